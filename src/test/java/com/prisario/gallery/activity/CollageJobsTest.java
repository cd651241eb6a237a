/*
 * Drives the collage editor from the main screen's collage entry: choosing photos, then template,
 * spacing, background, filter, frame, text and sticker tools. Each test then decodes the saved
 * file and checks its pixels. openWideCollageChooser and openCollage bring every test to its
 * starting screen, and tapPhotos picks photos by cycling through the chooser's grid. Pixel checks
 * use tolerances: assertColor allows under 16 per channel, distance sums the three channel
 * differences, and countNear samples every second pixel on both axes. Seek bar values are read
 * back after the taps, so the geometry checks follow whatever progress the taps produced.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.EditorScreens;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;
import com.prisario.photoeditor.activity.CollageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.filepaths.AlbumUtils;

/** The wide collage from the main screen: its tools change the picture that Save puts in the collages album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobsTest {

    @Before
    public void setUp() throws Exception {
        NewInstall.reset();
    }

    @Test
    public void collageWithItsToolsIsSavedIntoTheCollagesAlbum() throws Exception {
        CollageActivity collage = openCollage();
        EditorScreens.click(collage, collage.getString(R.string.tab_template));
        RecyclerView templates = collage.findViewById(R.id.template_list_id);
        // The third template for three photos: three columns, 3:2.
        AppStart.tap(templates.findViewHolderForAdapterPosition(2).itemView);
        EditorScreens.click(collage, collage.getString(R.string.collage_spacing));
        SeekBar gap = collage.findViewById(R.id.first_seek_bar_id);
        SeekBar padding = collage.findViewById(R.id.second_seek_bar_id);
        SeekBar corner = collage.findViewById(R.id.third_seek_bar_id);
        // Taps land at 80% of each bar's track; the padding bar is left at its starting value.
        tap(gap, 0.8f);
        tap(corner, 0.8f);
        // The label beside the corner bar shows its progress as a plain number.
        assertEquals(String.valueOf(corner.getProgress()), ((TextView) collage.findViewById(R.id.third_value_id)).getText().toString());
        EditorScreens.click(collage, collage.getString(R.string.tab_background));
        RecyclerView colors = collage.findViewById(R.id.color_list_id);
        View swatch = colors.findViewHolderForAdapterPosition(5).itemView;
        // The expected colour is read from the swatch's own GradientDrawable, so the check needs
        // no colour constant.
        int background = ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
        AppStart.tap(swatch);
        AppStart.tap(collage.findViewById(R.id.confirm_button_id));
        EditorScreens.click(collage, collage.getString(R.string.collage_filter));
        EditorScreens.click(collage, "Scan lines");

        File saved = EditorScreens.save(collage);
        assertEquals(new File(AlbumUtils.collagesPath).getAbsolutePath(), saved.getParentFile().getAbsolutePath());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // 1080 by 720 is the 3:2 output this template gives.
        assertEquals(1080, picture.getWidth());
        assertEquals(720, picture.getHeight());
        // Spacing values are scaled by the height over 1000, here 0.72 px per unit; for example,
        // padding 20 gives an outer margin of 14.4 px.
        float unit = 720 / 1000f;
        float outer = padding.getProgress() * unit;
        // In the gap between the first and second column, where it has grown from its first size.
        float firstEdge = outer + (1080 - 2 * outer) / 3;
        // The sample lies half the scaled gap left of that edge, then 6 px right, at mid height;
        // for example, gap 50 (36 px) gives 364.8 - 18 + 6 = 352.8, rounded to 353.
        assertColor(background, picture.getPixel(Math.round(firstEdge - gap.getProgress() * unit / 2 + 6), 360));
        // The first photo's rounded corner, and its scan lines down the middle.
        assertColor(background, picture.getPixel(Math.round(outer + 6), Math.round(outer + 6)));
        int brightest = 0;
        int darkest = Integer.MAX_VALUE;
        // A vertical run at x 180, inside the first column, from 200 to 519; scan lines must bring
        // the darkest channel sum under 80% of the brightest.
        for (int y = 200; y < 520; y++) {
            int pixel = picture.getPixel(180, y);
            brightest = Math.max(brightest, Color.red(pixel) + Color.green(pixel) + Color.blue(pixel));
            darkest = Math.min(darkest, Color.red(pixel) + Color.green(pixel) + Color.blue(pixel));
        }
        assertTrue("scan lines: " + darkest + " to " + brightest, darkest < brightest * 0.8f);
    }

    @Test
    public void builtInFrameIsRoundTheSavedCollage() throws Exception {
        CollageActivity collage = openCollage();
        EditorScreens.click(collage, collage.getString(R.string.frame));
        RecyclerView types = collage.findViewById(R.id.frame_list);
        // The frame list's second row holds its own horizontal strip of frames.
        RecyclerView strip = types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frame_recycler_view);
        // The first built-in frame after "none": a magenta ring.
        AppStart.tap(strip.findViewHolderForAdapterPosition(1).itemView);
        AppStart.tap(collage.findViewById(R.id.frame_confirm));
        EditorScreens.layOut(collage);
        // On screen before Save: the ring along the edges of the collage.
        Bitmap shown = EditorScreens.shown(collage.findViewById(R.id.collage_frame_view));
        int magenta = Color.rgb(255, 0, 255);
        // The middle of the bottom edge and the middle of the left edge must both show the ring.
        assertColor(magenta, shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 1));
        assertColor(magenta, shown.getPixel(0, shown.getHeight() / 2));

        Bitmap picture = BitmapFactory.decodeFile(EditorScreens.save(collage).getPath());
        assertColor(magenta, picture.getPixel(0, 0));
        assertColor(magenta, picture.getPixel(picture.getWidth() / 2, picture.getHeight() - 1));
        // The centre must be more than 100 away from magenta in summed channel difference.
        assertTrue("the photos inside the ring", distance(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), magenta) > 100);
    }

    @Test
    public void textAndStickerAreSavedOnTheCollage() throws Exception {
        CollageActivity collage = openCollage();
        EditorScreens.click(collage, collage.getString(R.string.editor_text));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).setText("Hi");
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        EditorScreens.layOut(collage);
        AppStart.tap(collage.findViewById(R.id.bubble_tab));
        EditorScreens.layOut(collage);
        // The first bubble: magenta behind the text.
        AppStart.tap(((RecyclerView) collage.findViewById(R.id.bubble_list)).findViewHolderForAdapterPosition(1).itemView);
        // Back takes the text panel down, and the tool row shows again.
        collage.onBackPressed();
        EditorScreens.layOut(collage);
        EditorScreens.click(collage, collage.getString(R.string.editor_sticker));
        ViewPager2 groups = collage.findViewById(R.id.group_view_pager);
        // Page 0 of the sticker groups, then the item at adapter position 2, whose view is itself
        // a list of built-in stickers.
        RecyclerView builtIn = (RecyclerView) ((RecyclerView) groups.getChildAt(0)).findViewHolderForAdapterPosition(2).itemView;
        // The first built-in sticker, a cyan circle, comes at the middle; a finger moves it left.
        AppStart.tap(builtIn.getChildAt(0));
        View stickers = collage.findViewById(R.id.editor_sticker_view);
        // The drag starts at the sticker view's centre and moves left by a third of its width;
        // down, move and up share one down time, 50 ms apart.
        float x = stickers.getWidth() / 2f;
        float y = stickers.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - stickers.getWidth() / 3f, y, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - stickers.getWidth() / 3f, y, 0));

        Bitmap picture = BitmapFactory.decodeFile(EditorScreens.save(collage).getPath());
        // More than 20 sampled pixels, each standing for a 2 by 2 block, must lie near each
        // colour.
        assertTrue("the text's magenta bubble", countNear(picture, Color.rgb(255, 0, 255)) > 20);
        assertTrue("the cyan sticker", countNear(picture, Color.rgb(0, 255, 255)) > 20);
    }

    @Test
    public void pickingMorePhotosThanTheWideCollageTakesIsRefused() throws Exception {
        CollageSelectActivity chooser = openWideCollageChooser();
        // 19 taps against a limit of 18: the last must be refused with the limit toast, and the
        // count left at 18 of 18.
        tapPhotos(chooser, 19);
        assertEquals(chooser.getString(R.string.selection_limit_message, 18), ShadowToast.getTextOfLatestToast());
        assertEquals(chooser.getString(R.string.selected_count_format, 18, 18),
                ((TextView) chooser.findViewById(R.id.count_text_id)).getText().toString());
    }

    /** From the start: three photos in the wide collage, done, and its first-run guide closed. */
    private static CollageActivity openCollage() throws Exception {
        CollageSelectActivity chooser = openWideCollageChooser();
        tapPhotos(chooser, 3);
        AppStart.tap(chooser.findViewById(R.id.done_button_id));
        Intent next = shadowOf(chooser).getNextStartedActivity();
        // Done must ask for the collage editor; the editor is then built from that same intent.
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, next).setup().get();
        EditorScreens.layOut(collage);
        // The first open shows the guide.
        EditorScreens.click(collage, collage.getString(R.string.collage_guide_close));
        return collage;
    }

    /** From the start: collage on the main screen, then the wide collage (up to 18 photos). */
    private static CollageSelectActivity openWideCollageChooser() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch();
        EditorScreens.click(main, main.getString(R.string.collage_label));
        // The dialog's secondary action picks the wide collage, which reaches the chooser as type
        // 1.
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.action_secondary));
        Intent select = shadowOf(main).getNextStartedActivity();
        assertEquals(CollageSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(1, select.getIntExtra("type", 0));
        CollageSelectActivity chooser = Robolectric.buildActivity(CollageSelectActivity.class, select).setup().get();
        EditorScreens.layOut(chooser);
        return chooser;
    }

    /** Taps the photos of the chooser's grid one after another, round again after the last. */
    private static void tapPhotos(CollageSelectActivity chooser, int taps) throws Exception {
        RecyclerView grid = findGrid(chooser.getWindow().getDecorView());
        for (int i = 0; i < taps; i++) {
            // The position wraps modulo the item count; for example, 19 taps on 12 items hit
            // positions 0 to 11, then 0 to 6. Laying out after each tap keeps the holders bound
            // for the next lookup.
            AppStart.tap(grid.findViewHolderForAdapterPosition(i % grid.getAdapter().getItemCount()).itemView);
            EditorScreens.layOut(chooser);
        }
    }

    /** The shown grid of photos to choose from. */
    static RecyclerView findGrid(View view) {
        // Returns the first shown, non-empty RecyclerView with a GridLayoutManager, depth first;
        // hidden lists, empty lists and lists with other layouts are passed over.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getLayoutManager() instanceof GridLayoutManager
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger put down and lifted at the given fraction of the bar's track. */
    private static void tap(SeekBar bar, float fraction) {
        // x is measured along the track between the paddings; for example, a 500 px bar with 20 px
        // padding on each side, at 0.8, gives 20 + 0.8 * 460 = 388.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Pixels of the picture within reach of the colour. */
    private static int countNear(Bitmap picture, int color) {
        int count = 0;
        // Steps of 2 on both axes sample a quarter of the pixels; the threshold 90 applies to the
        // summed channel difference.
        for (int y = 0; y < picture.getHeight(); y += 2) {
            for (int x = 0; x < picture.getWidth(); x += 2) {
                if (distance(picture.getPixel(x, y), color) < 90) {
                    count++;
                }
            }
        }
        return count;
    }

    private static int distance(int first, int second) {
        // The sum of absolute red, green and blue differences, from 0 to 765; alpha is not
        // compared.
        return Math.abs(Color.red(first) - Color.red(second)) + Math.abs(Color.green(first) - Color.green(second))
                + Math.abs(Color.blue(first) - Color.blue(second));
    }

    private static void assertColor(int expected, int actual) {
        // Each channel must lie within 15 of the expected value, alpha not compared; the message
        // shows both colours as hex ARGB.
        assertTrue(String.format("expected #%08X, was #%08X", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 16
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }
}
