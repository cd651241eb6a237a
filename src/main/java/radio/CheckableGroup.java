package radio;

/**
 * A group of views of which one at a time is checked, like the tabs of a radio group.
 */
public interface CheckableGroup {

    /**
     * The id of the checked view, or View.NO_ID when the group holds none.
     */
    int getCheckedId();
}
