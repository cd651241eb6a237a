/*
 * Robolectric tests of the editor's frame and poster template tool. Each test picks a cell from
 * the picker's pages through thumb, confirms with OK, saves, and compares edge and middle pixels
 * with fixed colours or with the photo's own centre. The unreadable-list test writes a cut-off
 * frame list to the local path of the frame config and posts a FrameUpdateEvent. It then checks
 * that the frame strip keeps its cell count. thumb, centre and assertColour are package-visible,
 * and EditorPacksJobsTest reuses them.
 */
package com.prisario.gallery.activity;

import static com.prisario.gallery.EditorScreens.click;
import static com.prisario.gallery.EditorScreens.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.EditorScreens;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;
import com.prisario.photoeditor.activity.PhotoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;

import app.core.AppConfig;
import app.tab.BaseTabAdapter;
import event.EventBus;
import event.FrameUpdateEvent;

/** The editor's frame and poster tool: a built-in frame or poster template, confirmed, then Save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFrameJobsTest {

    /** The colours of the first built-in frame (a ring) and poster template (a band at the bottom). */
    private static final int FRAME_COLOUR = Color.rgb(255, 0, 255);
    /**
     * Both colours are matched through near, within 40 per channel.
     */
    private static final int BAND_COLOUR = Color.rgb(20, 20, 110);

    @Before
    public void setUp() throws Exception {
        NewInstall.reset();
    }

    @Test
    public void builtInFrameIsRoundTheSavedPicture() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        // The photo's centre colour, expected unchanged at the saved picture's centre because the
        // frame covers only the edges.
        int photo = centre(editor.getCurrentBitmap());
        click(editor, editor.getString(R.string.frame));
        // Page 0 holds the frames, and index 1 skips the "none" cell at index 0.
        AppStart.tap(thumb(editor, 0, 1));
        layOut(editor);
        // On screen: the ring at the photo's sides, across the middle of the picture shown.
        Bitmap shown = EditorScreens.shown(editor.findViewById(R.id.frame_view));
        // Counts the columns of the frame view's middle row that are near FRAME_COLOUR; a single
        // one passes.
        int ring = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            ring += near(FRAME_COLOUR, shown.getPixel(x, shown.getHeight() / 2)) ? 1 : 0;
        }
        assertTrue("the ring shown", ring > 0);
        click(editor, editor.getString(R.string.ok));

        Bitmap saved = BitmapFactory.decodeFile(EditorScreens.save(editor).getPath());
        // The corner (0, 0) and the middle of the bottom row must both show the ring, and the
        // centre must show the photo.
        assertColour(FRAME_COLOUR, saved.getPixel(0, 0));
        assertColour(FRAME_COLOUR, saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 1));
        assertColour(photo, centre(saved));
    }

    @Test
    public void posterTemplateBandShowsInTheSavedPicture() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        int photo = centre(editor.getCurrentBitmap());
        click(editor, editor.getString(R.string.frame));
        // Switches to the templates page by its tab text, then lays it out so its cells exist
        // before thumb looks for them.
        AppStart.tap(EditorScreens.find(editor.getWindow().getDecorView(), editor.getString(R.string.template)));
        layOut(editor);
        AppStart.tap(thumb(editor, 1, 0));
        layOut(editor);
        click(editor, editor.getString(R.string.ok));

        Bitmap saved = BitmapFactory.decodeFile(EditorScreens.save(editor).getPath());
        // The saved picture must be 1080 pixels wide, with height / width within 0.01 of 4/3,
        // which is 1440 for that width.
        assertEquals("output width", 1080, saved.getWidth());
        assertEquals("the template's shape (3:4)", 4 / 3f, saved.getHeight() / (float) saved.getWidth(), 0.01);
        // For a height of 1440, the band is checked at row 1260 (7/8) and the photo at row 480
        // (1/3).
        assertColour(BAND_COLOUR, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 7 / 8));
        assertColour(photo, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 3));
    }

    /** A frame list from the server that can't be read leaves the frames shown as they were. */
    @Test
    public void unreadableFrameListKeepsTheFramesShown() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        click(editor, editor.getString(R.string.frame));
        // Counts the cells in the adapter of the strip that holds cell 0.
        int cells = ((RecyclerView) thumb(editor, 0, 0).getParent()).getAdapter().getItemCount();
        assertEquals("none and three built-in frames", 4, cells);

        // The file is written where the frame config keeps its local copy, with its folders
        // created first.
        File serverCopy = new File(AppConfig.getConfigSource().getFrameMakeConfig(false).getLocalPath());
        serverCopy.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(serverCopy)) {
            // The JSON stops inside an open array, so it cannot be parsed.
            out.write("{\"types\": [{\"type\": \"Classic\", \"dataList\": [");
        }
        // After the update event, settle and layOut let any reload finish before the cells are
        // counted again.
        EventBus.getInstance().post(new FrameUpdateEvent());
        AppStart.settle();
        layOut(editor);
        assertEquals(cells, ((RecyclerView) thumb(editor, 0, 0).getParent()).getAdapter().getItemCount());
        // The file is deleted only when the assertions pass, because a failing assertion throws
        // before this line.
        serverCopy.delete();
    }

    /** The cell at index in the first strip of the picker's page (0 frames, 1 templates). */
    static View thumb(PhotoEditorActivity editor, int page, int index) throws Exception {
        // Reaches the page's root through the tab adapter's fragment for that page.
        ViewPager pager = editor.findViewById(R.id.view_pager);
        View root = ((BaseTabAdapter) pager.getAdapter()).getItem(page).getRootView();
        RecyclerView list = root.findViewById(R.id.recycle_view);
        // View holders exist only after a layout pass. Each miss therefore lays the screen out and
        // tries again, up to 10 times, before throwing AssertionError.
        for (int attempt = 0; attempt < 10; attempt++) {
            // Adapter position 1 of the outer list is the row holding the first strip of cells.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
            RecyclerView strip = row == null ? null : findList((ViewGroup) row.itemView);
            RecyclerView.ViewHolder cell = strip == null ? null : strip.findViewHolderForAdapterPosition(index);
            if (cell != null) {
                return cell.itemView;
            }
            layOut(editor);
        }
        throw new AssertionError("no cell " + index + " on page " + page);
    }

    /**
     * Looks only at direct children and returns the first RecyclerView, or null when there is
     * none.
     */
    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) group.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * For even sizes this picks the pixel just below and right of the centre point; for 64 x 48 it
     * is (32, 24).
     */
    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * The failure message prints both colours as 8-digit ARGB hex.
     */
    static void assertColour(int expected, int actual) {
        assertTrue(String.format("#%08X near #%08X", actual, expected), near(expected, actual));
    }

    /**
     * All three colour channels must differ by less than 40, and alpha is ignored. For example,
     * (230, 30, 240) is near (255, 0, 255).
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }
}
