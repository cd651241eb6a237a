package tools;

/**
 * The host's source of the photo editor's extra tools, handed over with the editor's settings
 * (EditorConfig.setToolSource). This host adds no tools of its own.
 */
public class ToolSource {
}
