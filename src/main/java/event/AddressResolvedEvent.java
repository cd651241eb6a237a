package event;

/**
 * Places were resolved for items: finished is false after a partial batch, true after the last one.
 */
public class AddressResolvedEvent {
    public final boolean finished;

    private AddressResolvedEvent(boolean finished) {
        this.finished = finished;
    }

    public static AddressResolvedEvent create(boolean finished) {
        return new AddressResolvedEvent(finished);
    }
}
