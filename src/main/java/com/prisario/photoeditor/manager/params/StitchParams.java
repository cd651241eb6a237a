package com.prisario.photoeditor.manager.params;

/**
 * Opens the stitch screen (PhotoEditorLauncher.startStitch).
 */
public class StitchParams extends PhotoParams<StitchParams> {
}
