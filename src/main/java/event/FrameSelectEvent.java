package event;

import com.prisario.photoeditor.entity.FrameBean;

/**
 * A frame was picked in the frame dialog.
 */
public class FrameSelectEvent {
    private final FrameBean.Frame frame;

    public FrameSelectEvent(FrameBean.Frame frame) {
        this.frame = frame;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }
}
