package event;

/**
 * The frame list changed (a download finished): frame lists redraw their checks.
 */
public class FrameRefreshEvent {
}
