package event;

/**
 * The date view type of the image grids changed: the grids reload.
 */
public class DateViewChangeEvent {
}
