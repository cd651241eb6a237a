package app.model;

/**
 * What a text-info dialog acts on when its confirm button is pressed.
 */
public interface ActionTarget {
}
