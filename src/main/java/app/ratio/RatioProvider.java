package app.ratio;

import android.content.Context;

import com.prisario.gallery.R;
import com.prisario.photoeditor.entity.RatioEntity;

import app.resources.DrawableIds;

import java.util.ArrayList;
import java.util.List;

/**
 * The crop tool's aspect ratios: the free one first (position 1), then the common fixed ones. Also
 * the gradients the background panels offer, as gradient drawable ids.
 */
public abstract class RatioProvider {

    /**
     * The text bubbles: the image drawn behind a text, and its type (0 = no bubble: nothing is
     * drawn and the text keeps the background of its mode).
     */
    public static final int[] bubbleImages = {R.drawable.text_bubble_none, R.drawable.text_bubble_oval,
            R.drawable.text_bubble_round, R.drawable.text_bubble_square};
    public static final int[] bubbleTypes = {0, 1, 2, 3};

    public static final int[] drawableIds = {
            DrawableIds.background_gradient_1, DrawableIds.background_gradient_2, DrawableIds.background_gradient_3,
            DrawableIds.background_gradient_4, DrawableIds.background_gradient_5, DrawableIds.background_gradient_6
    };

    private static final float[][] FIXED_RATIOS = {
            {1, 1}, {4, 3}, {3, 4}, {3, 2}, {2, 3}, {16, 9}, {9, 16}
    };

    public static List<RatioEntity> getRatios(Context context) {
        List<RatioEntity> ratios = new ArrayList<>();
        ratios.add(new RatioEntity(1, 0, 0));
        for (int i = 0; i < FIXED_RATIOS.length; i++) {
            ratios.add(new RatioEntity(i + 2, FIXED_RATIOS[i][0], FIXED_RATIOS[i][1]));
        }
        return ratios;
    }
}
