/*
 * Robolectric tests that drive the photo editor's background tool by its button texts and taps,
 * save the picture and check pixels read back from the saved file. Each test starts from
 * NewInstall.reset, opens the editor through EditorScreens, picks a plain colour or a gradient,
 * confirms with Done, then decodes the file that EditorScreens.save returns. Colours are compared
 * per channel within a tolerance rather than exactly.
 */
package com.prisario.gallery.activity;

import static com.prisario.gallery.EditorScreens.click;
import static com.prisario.gallery.EditorScreens.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;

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

/** The photo editor's background tool: the photo fitted in a square over a chosen background, saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorBackgroundJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one opens the editor from the state NewInstall.reset
        // leaves rather than from an earlier test's choices.
        NewInstall.reset();
    }

    @Test
    public void colourBackgroundFillsTheMarginsOfTheSavedPicture() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        click(editor, editor.getString(R.string.editor_background));
        // The third colour of the colour row, purple (#9C27B0), unlike every photo of the start.
        AppStart.tap(((ViewGroup) editor.findViewById(R.id.color_recycler)).getChildAt(2));
        // Lays the screen out again after the tap, before the Done button is looked up by its
        // text.
        layOut(editor);
        click(editor, editor.getString(R.string.background_done));

        Bitmap saved = BitmapFactory.decodeFile(EditorScreens.save(editor).getPath());
        // Equal sides show the photo was fitted into a square.
        assertEquals(saved.getWidth(), saved.getHeight());
        // Rows 2 and height - 3 sit just inside the top and bottom edges, where the margins are.
        // For a height of 1080 that is rows 2 and 1077.
        assertNear(Color.rgb(0x9C, 0x27, 0xB0), saved.getPixel(saved.getWidth() / 2, 2));
        assertNear(Color.rgb(0x9C, 0x27, 0xB0), saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 3));
    }

    @Test
    public void gradientBackgroundRunsFromTopToBottomOfTheSavedPicture() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        click(editor, editor.getString(R.string.editor_background));
        click(editor, editor.getString(R.string.background_gradient));
        // The first gradient runs from red at the top to orange at the bottom.
        AppStart.tap(((ViewGroup) editor.findViewById(R.id.shader_recycler)).getChildAt(0));
        layOut(editor);
        // OK confirms the chosen gradient; Done then applies the background.
        click(editor, editor.getString(android.R.string.ok));
        click(editor, editor.getString(R.string.background_done));

        Bitmap saved = BitmapFactory.decodeFile(EditorScreens.save(editor).getPath());
        int top = saved.getPixel(saved.getWidth() / 2, 2);
        int bottom = saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 3);
        // The gradient passes if green rises by more than 50 from top to bottom while red stays
        // above 200 at both ends. For example, top (250, 10, 0) and bottom (250, 120, 0) pass,
        // because 120 - 10 = 110.
        assertTrue("top " + Integer.toHexString(top) + ", bottom " + Integer.toHexString(bottom),
                Color.green(bottom) - Color.green(top) > 50 && Color.red(top) > 200 && Color.red(bottom) > 200);
    }

    /**
     * Each of red, green and blue must differ by less than 16, and alpha is not checked. Against
     * the purple's red of 0x9C (156), 150 passes and 172 fails, since the difference is exactly
     * 16.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue("expected " + Integer.toHexString(expected) + ", was " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }
}
