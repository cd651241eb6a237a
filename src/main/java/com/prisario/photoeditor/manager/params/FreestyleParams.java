package com.prisario.photoeditor.manager.params;

/**
 * Opens the freestyle screen (PhotoEditorLauncher.startFreestyle).
 */
public class FreestyleParams extends PhotoParams<FreestyleParams> {
}
