package assets;

import com.prisario.photoeditor.entity.FrameBean;

/**
 * The frames shipped inside the app rather than downloaded: those without a download path.
 */
public abstract class BuiltInAssets {

    public static boolean isBuiltIn(FrameBean.Frame frame) {
        return frame != null && (frame.getDownloadPath() == null || frame.getDownloadPath().isEmpty());
    }
}
