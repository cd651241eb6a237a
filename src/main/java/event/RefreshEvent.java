package event;

/**
 * The current item's data changed (rotation, subtitle): the preview redraws its current page.
 */
public class RefreshEvent {
}
