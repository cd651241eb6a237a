/*
 * Drives other apps' requests end to end: each test builds the intent another app would send, open
 * resolves it through the package manager to the single matching activity, and Robolectric starts
 * that activity with the request. The tests then act as the user and check what leaves the app:
 * the picker's result Uri, the viewer's pager and chooser, and the bitmaps stored by
 * WallpaperStandIn. device prepares the photo library through AppStart.launch before each test and
 * fixes the two camera files the view and wallpaper requests point at.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.AppStart;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import host.wallpaper.WallpaperStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests from other apps, sent the way another app sends them and resolved through the
 * manifest: pick a photo, view a photo, set a photo as wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherAppRequestsTest {

    /**
     * Set in device; camera1 and camera2 are paths of two photos in the camera folder of external
     * storage.
     */
    private Application app;
    private File camera1;
    private File camera2;

    @Before
    public void device() throws Exception {
        // The gallery is installed and has been used: the phone's photos are in its lists.
        AppStart.launch();
        app = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        camera1 = new File(storage, "DCIM/Camera/IMG_0001.jpg");
        camera2 = new File(storage, "DCIM/Camera/IMG_0002.jpg");
    }

    @Test
    public void pickReturnsTheChosenPhotosUri() throws Exception {
        // A type with no data Uri still resolves to the picker, so the type alone is enough to
        // match its filter.
        Activity picker = open(new Intent(Intent.ACTION_PICK).setType("image/*"));
        assertEquals(PickPhotoActivity.class, picker.getClass());

        // Takes the first shown photo cell in tree order; get(0) throws if the grid shows none.
        View firstPhoto = find(picker.getWindow().getDecorView(), v -> v.isShown() && v instanceof widget.ImageItemView).get(0);
        AppStart.tap(firstPhoto);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Uri uri = shadowOf(picker).getResultIntent().getData();
        assertNotNull(uri);
        // Reading and decoding through the content resolver proves the returned Uri points at real
        // image data rather than being merely non-null.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void viewOpensTheFileAmongItsAlbum() throws Exception {
        Activity viewer = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(camera2), "image/jpeg"));
        assertEquals(PhotoPreviewIntentActivity.class, viewer.getClass());

        // get(0) is the first ViewPager2 in the view tree.
        ViewPager2 pager = (ViewPager2) find(viewer.getWindow().getDecorView(), v -> v instanceof ViewPager2).get(0);
        // The file and the other photo of its album, opened on the file.
        assertEquals(2, pager.getAdapter().getItemCount());
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child, which is the
        // only way here to reach the holder of the current page.
        androidx.recyclerview.widget.RecyclerView pages = (androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0);
        gallery.adapter.PreviewPagerAdapter.PreviewViewHolder page =
                (gallery.adapter.PreviewPagerAdapter.PreviewViewHolder) pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
        // The current page's entity is camera2, so the viewer opened on the requested file rather
        // than on the first photo of the album.
        assertEquals(camera2.getPath(), page.entity.getPath());
    }

    @Test
    public void viewedPhotoOffersSetAs() throws Exception {
        Activity viewer = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(camera2), "image/jpeg"));
        // The options button opens a popup; TrashJobsTest.choosePopupItem then picks the entry
        // whose title is the setAs string.
        AppStart.tap(viewer.findViewById(ResourceIds2.optionsButton));
        TrashJobsTest.choosePopupItem(viewer.getString(ResourceIds3.setAs));
        // Set as hands the photo to another app through the system chooser, so only the action of
        // the next started activity is checked.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());
    }

    @Test
    public void attachDataSetsTheWallpaper() throws Exception {
        Activity crop = open(new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(Uri.fromFile(camera1), "image/jpeg"));
        assertEquals(SetWallpaperActivity.class, crop.getClass());

        // Tapping the crop content confirms the wallpaper.
        AppStart.tap(crop.findViewById(com.prisario.gallery.R.id.activity_crop_content));

        // Both screens hold the photo, the red one of the camera album.
        Bitmap home = WallpaperStandIn.getWallpaper(WallpaperManager.FLAG_SYSTEM);
        // Samples the centre pixel; red above 150 with blue below 100 tells the reddish photo
        // apart from an empty or wrong bitmap.
        int middle = home.getPixel(home.getWidth() / 2, home.getHeight() / 2);
        assertTrue(Color.red(middle) > 150 && Color.blue(middle) < 100);
        // assertSame requires the very same bitmap object for the lock screen as for the home
        // screen.
        assertSame(home, WallpaperStandIn.getWallpaper(WallpaperManager.FLAG_LOCK));
        assertTrue(crop.isFinishing());
    }

    /** Resolves the request through the manifest, as the system does, and opens what it finds. */
    private Activity open(Intent request) throws Exception {
        // Flags 0 asks for plain matches; exactly one handler is required, and the failure message
        // names the request.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(request, 0);
        assertEquals("handlers of " + request, 1, found.size());
        // Copies the request so the activity still gets its action, data and type, and adds the
        // resolved class name the way the system would address it.
        Intent intent = new Intent(request).setClassName(app, found.get(0).activityInfo.name);
        // Loads the resolved class by name, so the test opens whatever the manifest chose rather
        // than a class it assumed.
        Activity activity = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        AppStart.settle();
        return activity;
    }

    /**
     * Collects every view under root, root included, that passes the test, in depth-first
     * pre-order, so get(0) is the topmost match in tree order.
     */
    private static List<View> find(View root, java.util.function.Predicate<View> test) {
        List<View> out = new ArrayList<>();
        if (test.test(root)) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), test));
            }
        }
        return out;
    }
}
