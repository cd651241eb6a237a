package com.prisario.photoeditor.manager.params;

/**
 * Opens the multi-fit screen (PhotoEditorLauncher.startMultiFit).
 */
public class MultiFitParams extends PhotoParams<MultiFitParams> {
}
