/*
 * Robolectric tests of the editor's crop, blur and custom sticker tools, and of the confirmation
 * shown when the custom sticker tool is left. Each test opens the editor from a fresh install and
 * drives a tool by button texts and view taps. It then checks the saved file's size or pixels, the
 * pixels a view draws, or the files written to the CustomSticker folder. For the blur test,
 * reopenOnStripes rewrites the gallery's photos as black and white stripes so a blur gives a
 * visible change. stroke and touch then fake a finger drag, and shown renders a view and samples
 * one pixel.
 */
package com.prisario.gallery.activity;

import static com.prisario.gallery.EditorScreens.click;
import static com.prisario.gallery.EditorScreens.find;
import static com.prisario.gallery.EditorScreens.layOut;
import static com.prisario.gallery.EditorScreens.openPhotoEditor;
import static com.prisario.gallery.EditorScreens.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.core.AppConfig;
import database.MediaDatabase;

/** The photo editor's crop, blur and custom sticker tools, from the viewer's edit button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCropBlurJobsTest {

    @Before
    public void setUp() throws Exception {
        NewInstall.reset();
    }

    @Test
    public void cropToARatioIsSaved() throws Exception {
        PhotoEditorActivity editor = openPhotoEditor();
        click(editor, editor.getString(R.string.editor_tool_crop));
        click(editor, "16:9");
        click(editor, editor.getString(android.R.string.ok));

        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile reads only the size into outWidth and outHeight
        // and decodes no pixels.
        BitmapFactory.decodeFile(save(editor).getPath(), size);
        // 16:9 is about 1.778. The 0.05 tolerance allows pixel rounding, so for example 1000 x 563
        // (1.776) passes.
        assertEquals(16f / 9f, size.outWidth / (float) size.outHeight, 0.05f);
    }

    @Test
    public void blurStrokeUndoneThenBlurredIsSaved() throws Exception {
        // The blur test needs striped photos, because a blur only changes the colours where
        // neighbouring pixels differ.
        PhotoEditorActivity editor = reopenOnStripes(openPhotoEditor());
        // This is the unedited photo, kept as the reference for the same coordinates in the saved
        // file.
        Bitmap photo = editor.getCurrentBitmap();
        click(editor, editor.getString(R.string.editor_tool_blur));
        AppStart.tap(editor.findViewById(R.id.view150));
        layOut(editor);
        View blurView = editor.findViewById(R.id.view61);
        // The unblurred pixel, compared after the stroke and again after the undo.
        int before = shown(blurView);

        stroke(blurView);
        // A blurred white stripe is pulled toward grey, so red must move by more than 25.
        assertTrue("the stroke blurs", Math.abs(Color.red(shown(blurView)) - Color.red(before)) > 25);
        AppStart.tap(editor.findViewById(R.id.view130));
        // After the tap on view130 the pixel must equal the pre-stroke value exactly, with no
        // tolerance.
        assertEquals("undone", before, shown(blurView));

        // The stroke is drawn a second time after the undo, and this time it is kept.
        stroke(blurView);
        // The first Done leaves the brush's panel, the second takes the blur.
        click(editor, editor.getString(R.string.blur_done));
        click(editor, editor.getString(R.string.blur_done));
        Bitmap saved = BitmapFactory.decodeFile(save(editor).getPath());
        // On the 64 x 48 stripes this is x = 33, y = 24. Since 33 / 4 = 8 is even, that pixel is
        // white, and it lies on the middle row the stroke crosses.
        int x = photo.getWidth() / 2 + 1;
        int y = photo.getHeight() / 2;
        assertTrue("blurred under the stroke", Math.abs(Color.red(saved.getPixel(x, y)) - Color.red(photo.getPixel(x, y))) > 25);
        // Row 3, near the top and away from the stroke, must change by less than 25.
        assertTrue("sharp away from it", Math.abs(Color.red(saved.getPixel(x, 3)) - Color.red(photo.getPixel(x, 3))) < 25);
    }

    @Test
    public void customStickerCutByAShapeIsKept() throws Exception {
        PhotoEditorActivity editor = openPhotoEditor();
        click(editor, editor.getString(R.string.editor_tool_custom_sticker));
        click(editor, editor.getString(R.string.cutout_shape_tab));
        AppStart.tap(editor.findViewById(R.id.save_button));
        layOut(editor);

        // Exactly one file must be in the CustomSticker folder, the sticker just saved.
        File[] stickers = new File(AppConfig.getDirPath("CustomSticker")).listFiles();
        assertEquals(1, stickers.length);
        Bitmap sticker = BitmapFactory.decodeFile(stickers[0].getPath());
        // The saved sticker is 300 x 300 pixels.
        assertEquals(300, sticker.getWidth());
        assertEquals(300, sticker.getHeight());
        // A transparent corner at (2, 2) and an opaque centre at (150, 150) show the shape cut
        // away the outside.
        assertEquals(0, Color.alpha(sticker.getPixel(2, 2)));
        assertEquals(255, Color.alpha(sticker.getPixel(150, 150)));
    }

    @Test
    public void leavingTheCustomStickerToolAsksFirst() throws Exception {
        PhotoEditorActivity editor = openPhotoEditor();
        click(editor, editor.getString(R.string.editor_tool_custom_sticker));
        // The back press comes while the custom sticker tool is still open.
        editor.onBackPressed();
        layOut(editor);
        // The newest dialog is expected to be the exit confirmation, found by its text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), editor.getString(R.string.editor_exit_confirm)));
        assertNotNull("the tool stays until confirmed", editor.findViewById(R.id.mode_group));

        // Tapping the dialog's exit button closes the tool, so mode_group is then gone.
        AppStart.tap(find(dialog.getWindow().getDecorView(), editor.getString(R.string.editor_exit)));
        layOut(editor);
        assertNull(editor.findViewById(R.id.mode_group));
    }

    /** Gives the gallery's photos upright stripes, which a blur turns grey, and opens the editor on them again. */
    private static PhotoEditorActivity reopenOnStripes(PhotoEditorActivity editor) throws Exception {
        // The stripes are 4 pixels wide: x / 4 % 2 gives columns 0 to 3 white, 4 to 7 black, and
        // so on. For example, x = 33 gives 8, which is white.
        Bitmap stripes = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < stripes.getWidth(); x++) {
            for (int y = 0; y < stripes.getHeight(); y++) {
                stripes.setPixel(x, y, x / 4 % 2 == 0 ? Color.WHITE : Color.BLACK);
            }
        }
        // Every image in the media database is overwritten in place. The file's extension chooses
        // PNG, and any other name gets JPEG at quality 100.
        for (Object image : MediaDatabase.getInstance().getAllImages()) {
            File file = new File(((ImageEntity) image).getPath());
            try (FileOutputStream out = new FileOutputStream(file)) {
                stripes.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        // A second editor is built from the first one's intent, so it opens on the rewritten file.
        PhotoEditorActivity reopened = Robolectric.buildActivity(PhotoEditorActivity.class, editor.getIntent()).setup().get();
        layOut(reopened);
        return reopened;
    }

    /** A finger drawn across the middle of the view. */
    private static void stroke(View view) {
        // The drag goes down 20 pixels from the left edge, through the middle, up 20 pixels from
        // the right edge, all on the view's middle row.
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, 20, y);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, y);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() - 20, y);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() - 20, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event is dispatched straight to the view, then recycled back to MotionEvent's pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The pixel the view shows just right of its middle, where the photo's white stripe is. */
    private static int shown(View view) {
        // Draws the view into an offscreen bitmap of the view's own size, so the pixel read is
        // what the view draws.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // If the 64-column photo spans the view's width, width / 64 is one photo column. This
        // point then lies just inside column 33, a white stripe. For a width of 1088 it is 544 +
        // 17 + 1 = 562.
        return screen.getPixel(view.getWidth() / 2 + view.getWidth() / 64 + 1, view.getHeight() / 2);
    }
}
