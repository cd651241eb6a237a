package event;

/**
 * The frame resources were updated: frame lists reload.
 */
public class FrameUpdateEvent {
}
