/*
 * Checks how the manifest routes other apps' requests by asking the package manager which
 * activities match each intent, with no screen opened. It also opens the wallpaper and viewer
 * screens directly with no photo in the intent and expects each to close at once. The handlers
 * helper turns a query into activity class names, so an exact one-element list means exactly one
 * screen answers.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Which requests of other apps the manifest hands to which screen, and requests that carry no photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherAppRequestRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri video = Uri.parse("file:///sdcard/DCIM/Camera/VID_0001.mp4");

    @Before
    public void device() {
        // Registers an external storage directory with Robolectric's environment before each test
        // starts an activity.
        ShadowEnvironment.addExternalDir("emulated");
    }

    @Test
    public void requestsReachTheScreenThatReadsThem() {
        // Comparing with a one-element list rejects both no handler and a second handler for the
        // same request.
        assertEquals(List.of(PickPhotoActivity.class.getName()),
                handlers(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)));
        assertEquals(List.of(PickPhotoActivity.class.getName()),
                handlers(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image")));
        assertEquals(List.of(PhotoPreviewIntentActivity.class.getName()),
                handlers(new Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/mp4")));
        // A video cannot be a wallpaper.
        assertTrue(handlers(new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(video, "video/mp4")).isEmpty());
    }

    @Test
    public void wallpaperRequestWithoutAPhotoIsRefused() {
        // setClass makes the intent explicit, so the manifest filters are skipped and the screen
        // gets an intent with no data; setup runs create, start and resume.
        Activity crop = Robolectric.buildActivity(SetWallpaperActivity.class,
                new Intent(Intent.ACTION_ATTACH_DATA).setClass(app, SetWallpaperActivity.class)).setup().get();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void viewRequestWithoutAPhotoEnds() {
        Activity viewer = Robolectric.buildActivity(PhotoPreviewIntentActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(app, PhotoPreviewIntentActivity.class)).setup().get();
        assertTrue(viewer.isFinishing());
    }

    /**
     * Returns the class names of all matching activities in the order the package manager lists
     * them; flags 0 adds no extra match options, and the list is empty when nothing matches.
     */
    private List<String> handlers(Intent request) {
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(request, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }
}
