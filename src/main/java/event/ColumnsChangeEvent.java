package event;

/**
 * The grid column count changed: grids recompute their span count.
 */
public class ColumnsChangeEvent {
}
