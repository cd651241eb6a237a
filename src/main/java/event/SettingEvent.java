package event;

/**
 * A sort or pin setting of the album lists changed: they reload.
 */
public class SettingEvent {
    public static SettingEvent create() {
        return new SettingEvent();
    }
}
