package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.core.ImageActions;
import app.filepaths.AlbumUtils;
import database.MediaDatabase;

/** Collage from the main screen, and edit on one photo: the editor screens save into the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditJobsTest {

    @Before
    public void setUp() throws Exception {
        NewInstall.reset();
    }

    @Test
    public void collageOfThePhotosIsSavedIntoTheGallery() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch();
        click(main.getWindow().getDecorView(), main.getString(R.string.collage_label));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.action_primary));
        AppStart.settle();
        Intent select = shadowOf(main).getNextStartedActivity();
        assertEquals(CollageSelectActivity.class.getName(), select.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(CollageSelectActivity.class, select).setup().get();
        AppStart.settle();
        androidx.recyclerview.widget.RecyclerView grid = findList(chooser.getWindow().getDecorView());
        layOut(grid);
        TextView count = chooser.findViewById(R.id.count_text_id);
        String two = chooser.getString(R.string.selected_count_format, 2, 9);
        for (int i = 0; i < grid.getChildCount() && !two.contentEquals(count.getText()); i++) {
            grid.getChildAt(i).performClick();
            layOut(grid);
        }
        assertEquals(two, count.getText().toString());
        chooser.findViewById(R.id.done_button_id).performClick();
        Intent editor = shadowOf(chooser).getNextStartedActivity();
        assertEquals(FreestyleActivity.class.getName(), editor.getComponent().getClassName());

        File saved = save(Robolectric.buildActivity(FreestyleActivity.class, editor).setup().get());
        assertEquals(new File(AlbumUtils.collagesPath).getAbsolutePath(), saved.getParentFile().getAbsolutePath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertTrue("taller than one photo", size.outHeight > 48);
        assertTrue(inGallery(saved));
    }

    @Test
    public void editedCopyOfOnePhotoIsSaved() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch();
        ImageEntity photo = (ImageEntity) MediaDatabase.getInstance().getAllImages().get(0);
        ImageActions.editImage(main, photo);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        File saved = save(Robolectric.buildActivity(PhotoEditorActivity.class, editor).setup().get());
        assertEquals(new File(photo.getPath()).getParent(), saved.getParent());
        assertTrue(inGallery(saved));
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static File save(Activity screen) throws Exception {
        click(screen.getWindow().getDecorView(), screen.getString(R.string.editor_save));
        AppStart.settle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File folder = null;
        for (Object o : MediaDatabase.getInstance().getAllImages()) {
            File f = new File(((ImageEntity) o).getPath());
            if (f.getName().startsWith(screen.getClass().getSimpleName().replace("Activity", ""))) {
                folder = f;
            }
        }
        assertNotNull("saved picture listed in the gallery", folder);
        assertTrue(folder.isFile());
        return folder;
    }

    private static boolean inGallery(File file) {
        List<?> all = MediaDatabase.getInstance().getAllImages();
        for (Object o : all) {
            if (((ImageEntity) o).getPath().equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    private static void click(Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        View found = find(root, text);
        assertNotNull("no view shows " + text, found);
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static void click(View view) {
        view.performClick();
    }

    /** The list that shows the photos to choose from. */
    private static androidx.recyclerview.widget.RecyclerView findList(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView
                && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() != null
                && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter().getItemCount() >= 2) {
            return (androidx.recyclerview.widget.RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
