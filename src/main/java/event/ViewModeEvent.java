package event;

/**
 * The view mode of the main screen changed.
 */
public class ViewModeEvent {
}
