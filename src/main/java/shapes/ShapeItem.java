package shapes;

import android.graphics.Path;

/**
 * A shape of the shape cutout: a closed outline drawn in a square of {@link #SIZE} units, to be
 * scaled to where it is shown. The path is shared; users transform a copy of it.
 */
public class ShapeItem {

    /** The side of the square the path is drawn in. */
    public static final float SIZE = 100f;

    private final Path path;

    public ShapeItem(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }
}
