package event;

/**
 * The slide mode changed: the media grid reloads from the start.
 */
public class SlideModeChangeEvent {
}
