package event;

/**
 * The number of new items waiting to be shown; the next load of the image grid takes it as its limit.
 */
public class PendingCountEvent {
    private final int count;

    public PendingCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
