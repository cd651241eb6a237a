/*
 * Opens the single-photo editor for the first image in the media database and checks where its
 * saved copy lands. ImageActions.editImage makes the main screen start an activity. The test
 * checks that this is PhotoEditorActivity, builds it from the same intent, and has
 * EditorScreens.save return the saved file, whose folder must equal the source photo's.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.EditorScreens;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.core.ImageActions;
import database.MediaDatabase;

/** Edit on one photo: the editor screen saves its copy beside the photo, into the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditJobsTest {

    @Before
    public void setUp() throws Exception {
        NewInstall.reset();
    }

    @Test
    public void editedCopyOfOnePhotoIsSaved() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch();
        // get(0) needs the fresh install to have at least one image in the database.
        ImageEntity photo = (ImageEntity) MediaDatabase.getInstance().getAllImages().get(0);
        ImageActions.editImage(main, photo);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        File saved = EditorScreens.save(Robolectric.buildActivity(PhotoEditorActivity.class, editor).setup().get());
        assertEquals(new File(photo.getPath()).getParent(), saved.getParent());
    }
}
