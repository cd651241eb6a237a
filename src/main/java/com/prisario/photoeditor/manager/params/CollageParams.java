package com.prisario.photoeditor.manager.params;

/**
 * Opens the collage screen (PhotoEditorLauncher.startCollage).
 */
public class CollageParams extends PhotoParams<CollageParams> {
}
