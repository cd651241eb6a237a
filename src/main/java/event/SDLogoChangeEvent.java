package event;

/**
 * The "show SD card badge" setting changed: lists redraw their rows.
 */
public class SDLogoChangeEvent {
    public static SDLogoChangeEvent create() {
        return new SDLogoChangeEvent();
    }
}
