package event;

/**
 * Posted when a clean-up list of one kind of picture (its data type) has been reloaded.
 */
public class ImageTypeEvent {
    private final int dataType;

    public ImageTypeEvent(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }
}
