package app.frame;

import com.prisario.photoeditor.entity.FrameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames of one type, and which frames are built in: shipped inside the app rather than
 * downloaded, so they have no download path.
 */
public abstract class FrameHelper {

    public static List<FrameBean.Frame> getFramesByType(FrameBean bean, String type) {
        List<FrameBean.Frame> frames = new ArrayList<>();
        for (FrameBean.Frame frame : bean.getFrames()) {
            if (frame.getType().equals(type)) {
                frames.add(frame);
            }
        }
        return frames;
    }

    public static boolean isBuiltIn(FrameBean.Frame frame) {
        return frame != null && (frame.getDownloadPath() == null || frame.getDownloadPath().isEmpty());
    }
}
