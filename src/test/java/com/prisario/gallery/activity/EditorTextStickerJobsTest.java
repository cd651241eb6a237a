/*
 * Robolectric tests that drive the photo editor's text and sticker tools the way a user would,
 * then save and check the decoded file's pixels. Each test opens the editor through
 * EditorScreens.openPhotoEditor, acts through taps, drags and dialogs, and reads the result back
 * from views or from the saved picture. EditorScreens.layOut runs after each step that changes the
 * sticker, so later reads see the new size and style. Colour checks use countNear over the middle
 * third of the picture and a summed red, green and blue distance, so small shifts from compression
 * or anti-aliasing still pass.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.gallery.AppStart;
import com.prisario.gallery.EditorScreens;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.core.AppConfig;
import sticker.TextSticker;

/** The photo editor's text and sticker tools, from the viewer's edit button to Save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTextStickerJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the state NewInstall.reset sets up.
        NewInstall.reset();
    }

    @Test
    public void styledTextInABubbleIsSavedWhereItWasPlaced() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        EditText input = openTextInput(editor);
        input.setText("Hi");
        // Confirming the dialog places the sticker; the layOut after it is what lets
        // getCurrentSticker return it.
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        EditorScreens.layOut(editor);
        TextSticker text = ((StickerView) editor.findViewById(R.id.editor_sticker_view)).getCurrentSticker();
        assertNotNull(text);

        // The helper lays out after the tap, so isBold and later widths reflect the change.
        tap(editor, R.id.text_style_b);
        assertTrue(text.isBold());
        tap(editor, R.id.bubble_tab);
        RecyclerView bubbles = editor.findViewById(R.id.bubble_list);
        // Adapter position 1 is expected to give bubble type 1; findViewHolderForAdapterPosition
        // returns null for an unbound row, so the bubble tab must already be laid out.
        AppStart.tap(bubbles.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(1, text.getBubbleType());
        tap(editor, R.id.adjust_tab);
        // Width is read before the drag so the later comparison shows the letter spacing widened
        // the sticker.
        int narrow = text.getWidth();
        drag(editor.findViewById(R.id.text_letter_spacing_seek), 0.5f);
        EditorScreens.layOut(editor);
        assertTrue(text.getLetterSpacing() > 0);
        assertTrue(text.getWidth() > narrow);

        Bitmap saved = BitmapFactory.decodeFile(EditorScreens.save(editor).getPath());
        assertTrue("the magenta bubble at the middle", countNear(saved, 0xFFFF00FF) > 4);
        // A corner pixel more than 100 away from magenta shows the bubble covers only part of the
        // picture, not all of it.
        assertTrue("the photo left at its corner", distance(saved.getPixel(0, 0), 0xFFFF00FF) > 100);
    }

    @Test
    public void textOverTheLengthLimitIsCutWithTheDialogsMessage() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        EditText input = openTextInput(editor);
        StringBuilder longText = new StringBuilder();
        // Builds exactly 120 characters, the limit the toast names.
        while (longText.length() < 120) {
            longText.append("a");
        }
        input.setText(longText);
        input.setSelection(120);
        // Inserting one more character at the end of a full field must leave the length at 120;
        // the input filter drops the extra character and shows the toast.
        input.getText().insert(120, "b");
        assertEquals(120, input.getText().length());
        assertEquals(editor.getString(R.string.input_max_length, 120), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void builtInStickerIsSavedOnThePicture() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        EditorScreens.click(editor, editor.getString(R.string.editor_sticker));
        ViewPager2 pager = editor.findViewById(R.id.group_view_pager);
        assertEquals("the built-in group first", 2, pager.getCurrentItem());
        // Page 2 is the one the pager opened on, so its grid is already bound.
        RecyclerView stickers = page(pager, 2);
        assertEquals(3, stickers.getAdapter().getItemCount());
        // The first laid-out child is the first sticker of the group.
        AppStart.tap(stickers.getChildAt(0));

        Bitmap saved = BitmapFactory.decodeFile(EditorScreens.save(editor).getPath());
        assertTrue("the cyan circle at the middle", countNear(saved, 0xFF00FFFF) > 4);
    }

    @Test
    public void customStickerIsListedInItsGroupAndPlaced() throws Exception {
        // The file is named by the current milliseconds, with no extension, in the directory the
        // custom group reads.
        File custom = new File(AppConfig.getDirPath("CustomSticker"), String.valueOf(System.currentTimeMillis()));
        custom.getParentFile().mkdirs();
        Bitmap purple = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        purple.eraseColor(0xFF8000FF);
        try (FileOutputStream out = new FileOutputStream(custom)) {
            purple.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        EditorScreens.click(editor, editor.getString(R.string.editor_sticker));
        TabLayout tabs = editor.findViewById(R.id.group_tab_layout);
        // Tab 1 is the custom group; layOut binds its page before the grid is read.
        AppStart.tap(tabs.getTabAt(1).view);
        EditorScreens.layOut(editor);
        RecyclerView stickers = page(editor.findViewById(R.id.group_view_pager), 1);
        View listed = stickers.getChildAt(0);
        // The item's content description carries the file path, which ties the listed item to the
        // file written above.
        assertEquals(custom.getPath(), listed.getContentDescription());
        AppStart.tap(listed);

        Bitmap saved = BitmapFactory.decodeFile(EditorScreens.save(editor).getPath());
        assertTrue("the purple sticker at the middle", countNear(saved, 0xFF8000FF) > 4);
    }

    /**
     * Clicks the text tool, checks that its dialog shows, and returns that dialog's input field;
     * callers then confirm through the same latest dialog.
     */
    static EditText openTextInput(PhotoEditorActivity editor) throws Exception {
        EditorScreens.click(editor, editor.getString(R.string.editor_text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.dialog_edit);
    }

    private static void tap(PhotoEditorActivity editor, int id) throws Exception {
        AppStart.tap(editor.findViewById(id));
        EditorScreens.layOut(editor);
    }

    /** A finger on the bar's start, moved to the fraction of its width, and lifted. */
    private static void drag(View bar, float fraction) {
        long time = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The target x lies inside the padded track: left padding plus track width times the
        // fraction. With width 200, paddings 10 and 10 and fraction 0.5, that is 10 + 180 × 0.5 =
        // 100.
        float end = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        // Down, move and up share one down time and are 50 ms apart, so the bar sees one
        // continuous drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, end, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, end, y, 0));
    }

    /** The grid of stickers of the panel's page at the position. */
    static RecyclerView page(ViewPager2 pager, int position) {
        // ViewPager2's first child is its inner RecyclerView; each page's item view is itself the
        // sticker grid. An unbound page gives a null holder, so the pager must be laid out first.
        return (RecyclerView) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pixels of the middle third of the picture within reach of the colour. */
    static int countNear(Bitmap picture, int color) {
        int count = 0;
        // Integer division sets the bounds: for a height of 300, rows 100 to 199 are scanned, and
        // columns are bounded the same way.
        for (int y = picture.getHeight() / 3; y < picture.getHeight() * 2 / 3; y++) {
            for (int x = picture.getWidth() / 3; x < picture.getWidth() * 2 / 3; x++) {
                // A distance under 90 counts as a match.
                if (distance(picture.getPixel(x, y), color) < 90) {
                    count++;
                }
            }
        }
        return count;
    }

    private static int distance(int first, int second) {
        // Sums the absolute red, green and blue differences and ignores alpha, giving 0 to 765.
        // For example, magenta against black is 255 + 0 + 255 = 510.
        return Math.abs(Color.red(first) - Color.red(second)) + Math.abs(Color.green(first) - Color.green(second))
                + Math.abs(Color.blue(first) - Color.blue(second));
    }
}
