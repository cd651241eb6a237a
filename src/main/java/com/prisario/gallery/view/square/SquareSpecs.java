package com.prisario.gallery.view.square;

/**
 * How a SquareFrameLayout derives its size: with BASE_WIDTH the height is width x ratio, with
 * BASE_HEIGHT the width is height x ratio.
 */
public class SquareSpecs {
    public static final int BASE_WIDTH = 0;
    public static final int BASE_HEIGHT = 1;

    private final int base;
    private final float ratio;

    private SquareSpecs(int base, float ratio) {
        this.base = base;
        this.ratio = ratio;
    }

    public static SquareSpecs create(int base, float ratio) {
        return new SquareSpecs(base, ratio);
    }

    public int getBase() {
        return base;
    }

    public float getRatio() {
        return ratio;
    }
}
