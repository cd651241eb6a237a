package scroll;

/**
 * Where a list was scrolled to: the first visible row and its pixel offset from the top.
 */
public class ScrollPosition {
    public int position;
    public int offset;
}
