/*
 * Robolectric tests of the freestyle collage screen, reached from the main screen's collage button
 * with three photos chosen. openFreestyle walks the main screen, the collage dialog and the
 * selection screen, and builds each next activity from the intent the previous one started.
 * addPhotos does the same for the add-photo picker and feeds its result back with receiveResult.
 * Tests then set background, border, frame, sticker and text through the screen's own controls,
 * save, and check the file's album, its gallery entry and sampled pixels with the same summed
 * channel distance used by assertNear and count.
 */
package com.prisario.gallery.activity;

import static com.prisario.gallery.EditorScreens.click;
import static com.prisario.gallery.EditorScreens.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.EditorScreens;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.filepaths.AlbumUtils;
import database.MediaDatabase;

/** The freestyle screen from the main screen's collage button: its tools, then Save into the collages album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreestyleJobsTest {

    private static final int PURPLE = 0xFF9C27B0;
    private static final int PINK = 0xFFE91E63;
    private static final int MAGENTA_FRAME = 0xFFFF00FF;
    /**
     * Colours the fourth-photo check accepts: a sampled pixel within distance 60 of any one of
     * them passes.
     */
    private static final int[] PHOTOS = {Color.rgb(200, 60, 40), Color.rgb(40, 120, 200), Color.rgb(60, 160, 80), Color.rgb(230, 200, 40)};

    @Before
    public void setUp() throws Exception {
        NewInstall.reset();
    }

    @Test
    public void backgroundBorderPhotoFrameTextAndStickerAreSaved() throws Exception {
        FreestyleActivity freestyle = openFreestyle();
        click(freestyle, freestyle.getString(R.string.editor_background));
        click(freestyle, freestyle.getString(R.string.background_tab_color));
        // The third colour of the colour row, purple.
        AppStart.tap(((ViewGroup) freestyle.findViewById(R.id.color_recycler)).getChildAt(2));
        // Lays out so the background change is drawn before the border tool opens.
        layOut(freestyle);

        // Every photo gets a pink border, as wide as the bar goes.
        click(freestyle, freestyle.getString(R.string.freestyle_border));
        // Adapter position 3 of the value list; the pink count after Save depends on this choice.
        AppStart.tap(((RecyclerView) freestyle.findViewById(R.id.value_recycler)).findViewHolderForAdapterPosition(3).itemView);
        // Drags to the bar's right end, the widest setting.
        drag(freestyle.findViewById(R.id.seek_bar));
        layOut(freestyle);

        click(freestyle, freestyle.getString(R.string.frame));
        RecyclerView frames = freestyle.findViewById(R.id.frame_list);
        // Row 1 of the frame list holds its own horizontal strip; item 1 of that strip is the
        // frame whose magenta ring is checked.
        RecyclerView strip = frames.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frame_recycler_view);
        AppStart.tap(strip.findViewHolderForAdapterPosition(1).itemView);
        layOut(freestyle);
        // OK applies the frame and closes the frame panel.
        click(freestyle, freestyle.getString(android.R.string.ok));
        // On screen before Save: the ring along the edges of the canvas.
        Bitmap shown = EditorScreens.shown(freestyle.findViewById(R.id.freestyle_frame_view));
        // Samples the bottom edge's middle and the left edge's middle, the outermost pixels where
        // the ring is drawn.
        assertNear(MAGENTA_FRAME, shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 1));
        assertNear(MAGENTA_FRAME, shown.getPixel(0, shown.getHeight() / 2));

        // The border menu is reopened because it holds the add-photo entry; one more photo makes
        // four with the three from openFreestyle.
        click(freestyle, freestyle.getString(R.string.freestyle_border));
        addPhotos(freestyle, 1);

        click(freestyle, freestyle.getString(R.string.editor_sticker));
        ViewPager2 pager = freestyle.findViewById(R.id.group_view_pager);
        // The first sticker of the grid on the pager's page 2.
        AppStart.tap(((RecyclerView) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(2).itemView).getChildAt(0));
        // Back is pressed before the text tool is clicked; layOut lets the screen settle after it.
        freestyle.onBackPressed();
        layOut(freestyle);
        click(freestyle, freestyle.getString(R.string.editor_text));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).setText("Freestyle");
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        layOut(freestyle);

        File file = EditorScreens.save(freestyle);
        // Save must write into the collages album and register the file with MediaDatabase.
        assertEquals(new File(AlbumUtils.collagesPath).getAbsolutePath(), file.getParentFile().getAbsolutePath());
        assertTrue(inGallery(file));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        int width = saved.getWidth();
        int height = saved.getHeight();
        assertNear(MAGENTA_FRAME, saved.getPixel(0, 0));
        assertNear(MAGENTA_FRAME, saved.getPixel(width / 2, height - 1));
        // At 88% across and 60% down the purple background is expected to show.
        assertNear(PURPLE, saved.getPixel(width * 88 / 100, height * 6 / 10));
        // At the bar's default width the borders take about a third of this.
        assertTrue("wide pink borders", count(saved, PINK, 0, 0, width, height) > 120000);
        // Sampled at 30% across and 70% down, where the added photo is expected; any PHOTOS colour
        // within 60 passes.
        int fourth = saved.getPixel(width * 3 / 10, height * 7 / 10);
        boolean photo = false;
        for (int colour : PHOTOS) {
            // The or-assignment keeps the flag true once any colour matches.
            photo |= distance(colour, fourth) < 60;
        }
        assertTrue("the fourth photo at its place, " + Integer.toHexString(fourth), photo);
        // Both checks scan only the middle third, where the sticker and text are placed.
        assertTrue("the cyan sticker", count(saved, 0xFF00FFFF, width / 3, height / 3, width * 2 / 3, height * 2 / 3) > 4);
        assertTrue("the white text", count(saved, Color.WHITE, width / 3, height / 3, width * 2 / 3, height * 2 / 3) > 4);
    }

    /** The blur background: the screen's first photo as the background, blurred as far as the bar goes. */
    @Test
    // A taller screen, 320x640 dp: the canvas crops the photo's middle, clear of its darker left edge.
    @Config(qualifiers = "w320dp-h640dp-mdpi")
    public void blurBarBlursThePhotoBackground() throws Exception {
        FreestyleActivity freestyle = openFreestyle();
        // The first photo's file gets sharp black and white stripes, 8 pixels wide.
        Bitmap stripes = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        stripes.eraseColor(Color.WHITE);
        for (int x = 0; x < 64; x += 16) {
            // Draws black bars 8 pixels wide every 16 pixels (x = 0, 16, 32, 48), since a new
            // Paint fills in black by default.
            new Canvas(stripes).drawRect(x, 0, x + 8, 48, new Paint());
        }
        // The striped PNG replaces the first photo's file before the blur is chosen, so the
        // background is built from it.
        try (FileOutputStream out = new FileOutputStream(freestyle.getFirstPhotoPath())) {
            stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(freestyle, freestyle.getString(R.string.editor_background));
        click(freestyle, freestyle.getString(R.string.bg_group_color));
        layOut(freestyle);
        // Drags to the end for the strongest blur.
        drag(freestyle.findViewById(R.id.background_seek_bar));
        click(freestyle, freestyle.getString(android.R.string.ok));

        Bitmap saved = BitmapFactory.decodeFile(EditorScreens.save(freestyle).getPath());
        // A row under the photos: no black or white stripe is left, only the grey they blur into.
        int y = saved.getHeight() * 9 / 10;
        for (int x = 0; x < saved.getWidth(); x++) {
            int grey = saved.getPixel(x, y);
            // Every pixel in the row must be within 100 of Color.GRAY.
            assertTrue("blurred grey at " + x + ", " + Integer.toHexString(grey), distance(grey, Color.GRAY) < 100);
        }
    }

    /** Adding photos past the nine the screen takes shows the selection's limit message. */
    @Test
    public void addingPastNinePhotosShowsTheLimit() throws Exception {
        FreestyleActivity freestyle = openFreestyle();
        click(freestyle, freestyle.getString(R.string.freestyle_border));
        addPhotos(freestyle, 4);
        // Three photos from openFreestyle, plus 4 and 2, makes nine.
        addPhotos(freestyle, 2);
        // Clears older toasts, so the toast read below must come from this click.
        ShadowToast.reset();
        click(freestyle, freestyle.getString(R.string.freestyle_add_photo));
        assertEquals(String.format(freestyle.getString(R.string.selection_limit_message), 9), ShadowToast.getTextOfLatestToast());
        // No activity started means the picker was not opened.
        assertNull(shadowOf(freestyle).getNextStartedActivity());
    }

    /** From the start: the main screen's collage button, the freestyle collage, three photos. */
    private static FreestyleActivity openFreestyle() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch();
        click(main, main.getString(R.string.collage_label));
        // The dialog's primary action starts the selection screen; the chooser is then built from
        // the intent main started.
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.action_primary));
        CollageSelectActivity chooser = Robolectric.buildActivity(CollageSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        layOut(chooser);
        RecyclerView grid = CollageJobsTest.findGrid(chooser.getWindow().getDecorView());
        TextView count = chooser.findViewById(R.id.count_text_id);
        // The count text expected once three of at most nine photos are selected.
        String three = chooser.getString(R.string.selected_count_format, 3, 9);
        // Taps grid children one by one until the count reads three or the children run out; a
        // child that selects nothing is passed over.
        for (int i = 0; i < grid.getChildCount() && !three.contentEquals(count.getText()); i++) {
            AppStart.tap(grid.getChildAt(i));
            layOut(chooser);
        }
        assertEquals(three, count.getText().toString());
        AppStart.tap(chooser.findViewById(R.id.done_button_id));
        // FreestyleActivity is built from the intent the done button started.
        FreestyleActivity freestyle = Robolectric.buildActivity(FreestyleActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        layOut(freestyle);
        return freestyle;
    }

    /** The border menu's "add photo": the first photos of the selection screen, handed back. */
    private static void addPhotos(FreestyleActivity freestyle, int count) throws Exception {
        click(freestyle, freestyle.getString(R.string.freestyle_add_photo));
        Intent request = shadowOf(freestyle).getNextStartedActivity();
        // The picker is built from the very intent the screen started, so receiveResult below can
        // match it.
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, request).setup().get();
        List<View> photos = new ArrayList<>();
        collectPhotos(picker.getWindow().getDecorView(), photos);
        for (int i = 0; i < count; i++) {
            AppStart.tap(photos.get(i));
        }
        // If the taps alone finished the picker, OK is skipped.
        if (!picker.isFinishing()) {
            click(picker, picker.getString(android.R.string.ok));
        }
        // Hands the picker's result code and intent back to the freestyle screen as its activity
        // result.
        shadowOf(freestyle).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        layOut(freestyle);
    }

    private static void collectPhotos(View view, List<View> photos) {
        // Only ImageViews with a content description count as photos; the walk is depth-first, so
        // index 0 is the first in tree order.
        if (view instanceof ImageView && view.getContentDescription() != null) {
            photos.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPhotos(((ViewGroup) view).getChildAt(i), photos);
            }
        }
    }

    /** A finger from the bar's start to its end. */
    private static void drag(View bar) {
        long time = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        // Moves to the bar's full width, past its right padding, so the bar ends at its maximum.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
    }

    private static boolean inGallery(File file) {
        // Scans every image the database lists and compares absolute paths.
        for (Object o : MediaDatabase.getInstance().getAllImages()) {
            if (((com.prisario.gallery.entity.ImageEntity) o).getPath().equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    /** Pixels of the area within reach of the colour. */
    private static int count(Bitmap picture, int color, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (distance(picture.getPixel(x, y), color) < 90) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void assertNear(int expected, int actual) {
        // Passes when the summed channel distance is under 60, and prints both colours in hex on
        // failure.
        assertTrue("expected " + Integer.toHexString(expected) + ", was " + Integer.toHexString(actual), distance(expected, actual) < 60);
    }

    private static int distance(int first, int second) {
        return Math.abs(Color.red(first) - Color.red(second)) + Math.abs(Color.green(first) - Color.green(second))
                + Math.abs(Color.blue(first) - Color.blue(second));
    }
}
