package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;

import org.robolectric.Robolectric;

import java.io.File;

import app.core.AppPrefs;
import database.MediaDatabase;

/**
 * Drives the editor screens as a user does: from the start to the viewer's edit button, taps on
 * what a screen shows, and Save.
 */
public abstract class EditorScreens {

    /** From the start: the main tab as a timeline, a tap on its first photo, then edit. */
    public static PhotoEditorActivity openPhotoEditor() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        AppPrefs.getInstance().setAllTimeline(true);
        Activity main = AppStart.launch();
        RecyclerView grid = findGrid(main.getWindow().getDecorView());
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildViewHolder(grid.getChildAt(i)).getClass().getSimpleName().equals("ImageViewHolder")) {
                AppStart.tap(grid.getChildAt(i));
                break;
            }
        }
        // The user has given the program all-files access, so the edited copy may go beside the photo.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        AppStart.tap(((BasePreviewActivity) main).previewLayout.findViewById(R.id.preview_popup_wallpaper));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), next.getComponent().getClassName());
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, next).setup().get();
        layOut(editor);
        return editor;
    }

    /** Lays the screen out in its window, the host's screen, draws it and lets its work finish. */
    public static void layOut(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        root.requestLayout();
        AppStart.settle();
        // The host draws no frame by itself: two drawings let a pager's page turn run to its end.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        root.draw(canvas);
        AppStart.settle();
    }

    /** Taps the view that shows the text where it is drawn. */
    public static void click(Activity screen, String text) throws Exception {
        View found = find(screen.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, found);
        AppStart.tap(found);
        layOut(screen);
    }

    /** What the screen shows where the view lies: the whole window drawn, cut to the view's place. */
    public static Bitmap shown(View view) {
        View root = view.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return Bitmap.createBitmap(screen, at[0], at[1], view.getWidth(), view.getHeight());
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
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

    /** Save: the screen closes with its picture written and listed in the gallery. */
    public static File save(Activity screen) throws Exception {
        click(screen, screen.getString(R.string.editor_save));
        AppStart.settle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File saved = null;
        for (Object o : MediaDatabase.getInstance().getAllImages()) {
            File f = new File(((ImageEntity) o).getPath());
            if (f.getName().startsWith(screen.getClass().getSimpleName().replace("Activity", ""))) {
                saved = f;
            }
        }
        assertNotNull("saved picture listed in the gallery", saved);
        assertTrue(saved.isFile());
        return saved;
    }

    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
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
}
