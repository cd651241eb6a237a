package com.prisario.photoeditor.view.collage.template;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * One collage layout: the cells its photos go in, as fractions of the collage's width and height
 * (0 to 1, before any spacing), the collage's aspect ratio (width / height), and optionally a
 * thumbnail and a cell shape (an image whose alpha masks each cell), both asset paths.
 * Templates are made once by TemplateHelper, so a template is equal only to itself.
 */
public class Template {

    private final String thumbPath;
    private final String shapePath;
    private final float aspectRatio;
    private final List<RectF> cells;

    public Template(String thumbPath, String shapePath, float aspectRatio, List<RectF> cells) {
        this.thumbPath = thumbPath;
        this.shapePath = shapePath;
        this.aspectRatio = aspectRatio;
        this.cells = new ArrayList<>(cells);
    }

    /**
     * The thumbnail's asset path, or "" when the template has none.
     */
    public String getThumbPath() {
        return thumbPath == null ? "" : thumbPath;
    }

    /**
     * The asset path of the cell shape, or null when the cells are plain (rounded) rectangles.
     */
    public String getShapePath() {
        return shapePath;
    }

    /**
     * Width divided by height of the whole collage.
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * The number of cells, which is the number of photos the template takes.
     */
    public int getCellCount() {
        return cells.size();
    }

    /**
     * Cell {@code index} as fractions of the collage's width and height; the caller must not change it.
     */
    public RectF getCell(int index) {
        return cells.get(index);
    }
}
