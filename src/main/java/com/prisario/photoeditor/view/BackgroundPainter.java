package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.entity.BgParams;

/**
 * Draws the background that a BgParams describes (for FitView and FreestyleParentView): a plain
 * colour, a gradient drawable stretched over the area, or an image cropped to fill the area and
 * blurred by its level. The gradient and the blurred image are made once and kept while the
 * settings stay the same.
 */
public class BackgroundPainter {
    /** Side of the square bitmap a gradient drawable is drawn into before it is stretched. */
    private static final int GRADIENT_SIZE = 256;
    /** Shorter side an image is reduced to before it is blurred; drawing scales it back up. */
    private static final int BLUR_SIZE = 256;
    /** Box blurs run in each direction; three come close to a Gaussian blur. */
    private static final int BLUR_PASSES = 3;

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private int shaderGradient;
    private Shader shader;
    private Bitmap blurSource;
    private int blurLevel;
    private Bitmap blurred;

    public BackgroundPainter(Context context) {
        this.context = context;
    }

    /**
     * What the background is drawn from: an Integer colour, a Shader for a gradient, or a Bitmap
     * (null while an image background waits for its bitmap).
     */
    public Object getSource(BgParams params) {
        if (params.getType() == BgParams.TYPE_GRADIENT) {
            return getShader(params.getGradient());
        }
        if (params.getType() == BgParams.TYPE_IMAGE) {
            return getImage(params.getBitmap(), params.getBlurLevel());
        }
        return params.getColor();
    }

    public void draw(Canvas canvas, BgParams params, RectF area) {
        Object source = getSource(params);
        if (source instanceof Integer) {
            paint.setColor((Integer) source);
            canvas.drawRect(area, paint);
        } else if (source instanceof Shader) {
            matrix.setRectToRect(new RectF(0, 0, GRADIENT_SIZE, GRADIENT_SIZE), area, Matrix.ScaleToFit.FILL);
            ((Shader) source).setLocalMatrix(matrix);
            paint.setShader((Shader) source);
            canvas.drawRect(area, paint);
            paint.setShader(null);
        } else if (source instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) source;
            // Centre crop: the image covers the whole area and what sticks out is clipped.
            float scale = Math.max(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(area.centerX() - bitmap.getWidth() * scale / 2, area.centerY() - bitmap.getHeight() * scale / 2);
            canvas.save();
            canvas.clipRect(area);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
    }

    private Shader getShader(int gradient) {
        if (shader == null || shaderGradient != gradient) {
            Drawable drawable = ContextCompat.getDrawable(context, gradient);
            Bitmap bitmap = Bitmap.createBitmap(GRADIENT_SIZE, GRADIENT_SIZE, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, GRADIENT_SIZE, GRADIENT_SIZE);
            drawable.draw(new Canvas(bitmap));
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shaderGradient = gradient;
        }
        return shader;
    }

    private Bitmap getImage(Bitmap bitmap, int level) {
        if (bitmap == null || level <= 0) {
            return bitmap;
        }
        if (blurred == null || blurSource != bitmap || blurLevel != level) {
            blurred = blur(bitmap, level);
            blurSource = bitmap;
            blurLevel = level;
        }
        return blurred;
    }

    /**
     * A blurred copy of source, made on a reduced copy: box blurs whose radius is level percent of
     * the shorter side.
     */
    private static Bitmap blur(Bitmap source, int level) {
        float scale = Math.min(1f, (float) BLUR_SIZE / Math.min(source.getWidth(), source.getHeight()));
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null, new RectF(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        int radius = Math.max(1, Math.round(Math.min(width, height) * level / 100f));
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            // Each run blurs the rows and writes them as columns, so two runs cover both directions
            // and bring the pixels back to their places.
            blurRows(pixels, buffer, width, height, radius);
            blurRows(buffer, pixels, height, width, radius);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel of every row of src with radius neighbours on each side (the edge pixel
     * stands for those beyond the edge) and writes row y as column y of dst.
     */
    private static void blurRows(int[] src, int[] dst, int width, int height, int radius) {
        int window = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int alpha = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = src[row + Math.min(Math.max(i, 0), width - 1)];
                alpha += pixel >>> 24;
                red += (pixel >> 16) & 0xff;
                green += (pixel >> 8) & 0xff;
                blue += pixel & 0xff;
            }
            for (int x = 0; x < width; x++) {
                dst[x * height + y] = ((alpha / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);
                int leaving = src[row + Math.max(x - radius, 0)];
                int entering = src[row + Math.min(x + radius + 1, width - 1)];
                alpha += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
