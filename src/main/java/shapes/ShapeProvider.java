package shapes;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shapes that the shape cutout offers, built once: circle, square, heart, star, triangle and
 * hexagon, each in the square of {@link ShapeItem#SIZE} units.
 */
public abstract class ShapeProvider {

    private static List<ShapeItem> shapes;

    public static synchronized List<ShapeItem> getShapes() {
        if (shapes == null) {
            List<ShapeItem> list = new ArrayList<>();
            list.add(new ShapeItem(createCircle()));
            list.add(new ShapeItem(createSquare()));
            list.add(new ShapeItem(createHeart()));
            list.add(new ShapeItem(createPolygon(10, 50f, 55f, 19.1f)));
            list.add(new ShapeItem(createPolygon(3, 57f, 65f, 0f)));
            list.add(new ShapeItem(createPolygon(6, 50f, 50f, 0f)));
            shapes = Collections.unmodifiableList(list);
        }
        return shapes;
    }

    private static Path createCircle() {
        Path path = new Path();
        path.addCircle(ShapeItem.SIZE / 2, ShapeItem.SIZE / 2, ShapeItem.SIZE / 2, Path.Direction.CW);
        return path;
    }

    private static Path createSquare() {
        Path path = new Path();
        path.addRect(0, 0, ShapeItem.SIZE, ShapeItem.SIZE, Path.Direction.CW);
        return path;
    }

    private static Path createHeart() {
        Path path = new Path();
        path.moveTo(50, 94);
        path.cubicTo(20, 72, 0, 52, 0, 30);
        path.cubicTo(0, 14, 12, 4, 27, 4);
        path.cubicTo(38, 4, 46, 11, 50, 20);
        path.cubicTo(54, 11, 62, 4, 73, 4);
        path.cubicTo(88, 4, 100, 14, 100, 30);
        path.cubicTo(100, 52, 80, 72, 50, 94);
        path.close();
        return path;
    }

    /**
     * A regular polygon pointing up, centred at (50, centerY), with the given outer radius. With
     * an inner radius above 0 the corners alternate between the two radii, which makes a star of
     * half as many points.
     */
    private static Path createPolygon(int corners, float outerRadius, float centerY, float innerRadius) {
        Path path = new Path();
        for (int i = 0; i < corners; i++) {
            float radius = innerRadius > 0 && i % 2 == 1 ? innerRadius : outerRadius;
            double angle = -Math.PI / 2 + 2 * Math.PI * i / corners;
            float x = ShapeItem.SIZE / 2 + (float) (radius * Math.cos(angle));
            float y = centerY + (float) (radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
