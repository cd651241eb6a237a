package event;

/**
 * A request to rotate the item shown in the preview by degree.
 */
public class RotateImageEvent {
    public final int degree;

    public RotateImageEvent(int degree) {
        this.degree = degree;
    }
}
