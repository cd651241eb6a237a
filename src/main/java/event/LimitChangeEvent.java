package event;

/**
 * The interval limit chosen in the settings changed.
 */
public class LimitChangeEvent {
}
