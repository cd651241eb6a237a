/*
 * Drives the gallery's main screen through Robolectric as a user would: listing albums, opening
 * one, pinning, moving photos, recent photos, setting a cover and deleting an album. Each test
 * starts from the storage folder that the @Before method empties and seeds with one extra album.
 * It launches the main screen, then moves from screen to screen: taps and long presses are sent as
 * touch events, and follow builds whichever activity the previous screen asked to start. The view
 * searches walk the decor view tree depth first, and the text searches skip any view that is not
 * VISIBLE, along with its subtree.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

/** The album jobs of the main screen, each from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {

    /**
     * The program keeps its album paths in statics made once per run, so every test here uses the
     * storage folder they point at, emptied first.
     */
    @Before
    public void sameStorage() throws Exception {
        // The storage root is taken two levels up from the camera album's path rather than from
        // the shadow environment, so the folders the tests write to are the ones the app's
        // precomputed paths name.
        File storage = new File(app.filepaths.AlbumUtils.cameraPath).getParentFile().getParentFile();
        // Removing the whole tree clears files left by earlier tests in the same run; mkdirs then
        // recreates the root empty.
        deleteTree(storage);
        storage.mkdirs();
        // Pointing the shadow environment at the same folder makes
        // Environment.getExternalStorageDirectory, used by writeImage and the assertions, agree
        // with the app's paths.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Public directories resolve under the parent of the downloads path, the same root that
        // path was built from.
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(app.filepaths.AlbumUtils.downloadsPath).getParentFile().toPath());
        // An album of the user's own, beside the ones AppStart makes.
        writeImage("Pictures/Holiday/IMG_0100.jpg");
    }

    /**
     * Writes a decodable 32 by 24 JPEG at a path relative to the shadowed storage root, creating
     * any missing folders first.
     */
    static void writeImage(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(32, 24, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Deletes depth first, children before their folder, since File.delete fails on a non-empty
     * folder; listFiles returns null for a plain file or a missing path, which ends the recursion
     * there.
     */
    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    @Test
    public void mainScreenListsEachAlbumOnce() throws Exception {
        Activity main = AppStart.launch();
        // Every visible text on the screen is gathered, and exact matches are counted, so a row
        // shown twice would give a count of two.
        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        assertEquals(1, texts.stream().filter("Camera"::equals).count());
        assertEquals(1, texts.stream().filter("Screenshots"::equals).count());
    }

    @Test
    public void openAlbumShowsItsPhotos() throws Exception {
        Activity main = AppStart.launch();
        // The tap only leads the main screen to ask for the album screen; follow then builds it
        // from that request.
        AppStart.tap(findByText(main.getWindow().getDecorView(), "Camera"));
        Activity album = follow(main);
        assertTrue(album instanceof AlbumImageActivity);
        androidx.recyclerview.widget.RecyclerView grid = album.findViewById(R.id.recycler_view);
        // One date header and the two photos of DCIM/Camera.
        assertEquals(3, grid.getAdapter().getItemCount());
        // getImages holds photos only, so 2 photos against 3 adapter items leaves exactly one
        // header item.
        assertEquals(2, ((gallery.adapter.SelectableImageAdapter) grid.getAdapter()).getImages().size());
    }

    @Test
    public void pinAlbumPutsItFirst() throws Exception {
        // A second user album, whose name gives the long press a row to find.
        writeImage("Pictures/Cats/IMG_0300.jpg");
        Activity main = AppStart.launch();
        // The long press puts the main screen into select mode with Cats selected; the select
        // bar's menu then acts on that selection.
        longClick(findByText(main.getWindow().getDecorView(), "Cats"));
        chooseInSelectBarMenu(main, ResourceIds3.resource2131887511);
        // The order is read back from the album data, not from the screen, so the check does not
        // depend on which rows are scrolled into view.
        List<com.prisario.gallery.entity.GroupEntity> albums = app.filepaths.AlbumUtils.loadCombinedList(main, app.core.GalleryConstants.TYPE_ALL);
        assertEquals("Cats", albums.get(0).getBucketName());
        // A positive pin time shows the pin was recorded, not just that Cats happened to sort
        // first.
        assertTrue(albums.get(0).getPinTime() > 0);
    }

    @Test
    public void movePhotosToAnotherAlbum() throws Exception {
        Activity main = AppStart.launch();
        AppStart.tap(findByText(main.getWindow().getDecorView(), "Camera"));
        AlbumImageActivity album = (AlbumImageActivity) follow(main);
        // A long press on the first photo cell found starts select mode in the album screen.
        longClick(findByClass(album.getWindow().getDecorView(), widget.ImageItemView.class));
        // The date header's box selects the two photos under it.
        AppStart.tap(album.findViewById(ResourceIds2.checkBox));
        AppStart.tap(album.findViewById(ResourceIds2.menu_more));
        // The popup entry is matched by its displayed title, so the string is resolved through the
        // album screen's resources.
        TrashJobsTest.choosePopupItem(album.getString(ResourceIds3.move_to_album));
        Activity picker = follow(album);
        assertTrue(picker instanceof MoveToAlbumActivity);
        // findInList scrolls the picker, since the Holiday row may lie below the first screenful.
        AppStart.tap(findInList(picker, "Holiday"));
        File storage = Environment.getExternalStorageDirectory();
        // The moved photos keep their file names in the Holiday folder, and the first one must no
        // longer be in the camera folder.
        assertTrue(new File(storage, "Pictures/Holiday/IMG_0001.jpg").exists());
        assertTrue(new File(storage, "Pictures/Holiday/IMG_0002.jpg").exists());
        assertFalse(new File(storage, "DCIM/Camera/IMG_0001.jpg").exists());
    }

    @Test
    public void recentPhotosByDate() throws Exception {
        Activity main = AppStart.launch();
        AppStart.tap(findByText(main.getWindow().getDecorView(), main.getString(app.ids.StringIds.recentTitle)));
        Activity recent = follow(main);
        assertTrue(recent instanceof RecentImageActivity);
        androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView)
                findByClass(recent.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        // The photos of the device, under their date headers.
        List<String> paths = new ArrayList<>();
        // getImages lists photos only, so the larger adapter count checked below means date header
        // rows sit among them.
        for (Object image : ((gallery.adapter.SelectableImageAdapter) grid.getAdapter()).getImages()) {
            paths.add(((com.prisario.gallery.entity.ImageEntity) image).getPath());
        }
        File storage = Environment.getExternalStorageDirectory();
        // A camera photo and a screenshot both present show the recent screen draws from more than
        // one album.
        assertTrue(paths.contains(new File(storage, "DCIM/Camera/IMG_0001.jpg").getPath()));
        assertTrue(paths.contains(new File(storage, "Pictures/Screenshots/Screenshot_0001.png").getPath()));
        assertTrue(grid.getAdapter().getItemCount() > paths.size());
    }

    @Test
    public void setAlbumCover() throws Exception {
        Activity main = AppStart.launch();
        longClick(findByText(main.getWindow().getDecorView(), "Camera"));
        // The cover entries of the select bar's menu, then "change cover".
        chooseInSelectBarMenu(main, ResourceIds3.resource2131887688);
        TrashJobsTest.choosePopupItem(main.getString(R.string.set_cover));
        Activity cover = follow(main);
        assertTrue(cover instanceof SetCoverActivity);
        List<View> photos = new ArrayList<>();
        collectByClass(cover.getWindow().getDecorView(), widget.ImageItemView.class, photos);
        // collectByClass keeps tree order, so the last cell is the last photo laid out; choosing
        // it finishes the cover screen.
        AppStart.tap(photos.get(photos.size() - 1));
        assertTrue(cover.isFinishing());
        File storage = Environment.getExternalStorageDirectory();
        for (Object o : app.filepaths.AlbumUtils.loadCombinedList(main, app.core.GalleryConstants.TYPE_ALL)) {
            com.prisario.gallery.entity.GroupEntity g = (com.prisario.gallery.entity.GroupEntity) o;
            // Only the album whose id is 1 is checked: it must have a stored cover path inside
            // DCIM/Camera.
            if (g.getAlbumId() == 1) {
                assertNotNull("cover stored", g.getCoverPath());
                assertEquals(new File(storage, "DCIM/Camera").getPath(), new File(g.getCoverPath()).getParent());
            }
        }
    }

    @Test
    public void deleteAlbum() throws Exception {
        Activity main = AppStart.launch();
        longClick(findByText(main.getWindow().getDecorView(), "Holiday"));
        // Delete asks for confirmation in a dialog, and only its positive button carries out the
        // removal.
        AppStart.tap(main.findViewById(ResourceIds2.actionDelete));
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds2.dialog_button_positive));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday/IMG_0100.jpg").exists());
        // Null means no visible view on the main screen still shows the album's name.
        assertNull(findByText(main.getWindow().getDecorView(), "Holiday"));
    }

    /** Scrolls the screen's list until a row with the text is shown. */
    static View findInList(Activity activity, String text) {
        // Only the first RecyclerView found depth first is searched; null comes back when no
        // position up to the last one shows the text.
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView)
                findByClass(activity.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // After each scroll the looper is idled, and the list is measured and laid out by hand
            // at its current size, so the row for the new position is bound into a child view
            // before the search.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View found = findByText(list, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Scrolls the view into sight and presses its middle as a finger does until the long press fires, then lifts. */
    static void longClick(View view) {
        assertNotNull(view);
        // The parents are asked to scroll the whole view into sight, so the press lands on it.
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Holding 100 ms past the system long-press timeout lets the long press fire before the
        // finger lifts.
        press(view, 0.5F, 0.5F, android.view.ViewConfiguration.getLongPressTimeout() + 100);
        // What the press starts (the list scrolling to the album) runs its course, and the screen
        // draws its next frame, in which the list lets go of the finished drag.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View root = view.getRootView();
        // A throwaway bitmap of the root's size receives the drawing; only what drawing triggers
        // matters.
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** A finger down on the view at the given fractions of its width and height, held, then lifted. */
    private static void press(View view, float fx, float fy, long holdMillis) {
        int[] at = new int[2];
        // Coordinates are in window space because the events go to the root view; for example, a
        // 100 by 40 view at (20, 300) pressed at 0.5, 0.5 is hit at (70, 320).
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * fx;
        float y = at[1] + view.getHeight() * fy;
        long time = android.os.SystemClock.uptimeMillis();
        // Down and up share one down time, so they form one gesture; idling for the hold lets
        // timed callbacks such as the long press run between them.
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMillis));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so successive calls follow successive
        // starts; the named class is built with that intent, and setup takes it through create,
        // start and resume.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppStart.settle();
        return a;
    }

    /** Taps the check mark that an image cell draws in its top right corner, as a finger does. */
    static void tapCheckMark(View cell) throws Exception {
        // The cell must be shown and have width, otherwise the fractions would not place the press
        // inside it.
        assertTrue("not drawn: " + cell, cell.isShown() && cell.getWidth() > 0);
        // 0.8 across and 0.2 down is near the top right corner; a 50 ms hold stays under the
        // long-press timeout, so it is a tap.
        press(cell, 0.8F, 0.2F, 50);
        AppStart.settle();
    }

    /** In select mode, the select bar's more button, then the entry with the title. */
    static void chooseInSelectBarMenu(Activity main, int titleId) throws Exception {
        // The more button is looked up by id on the given screen, so select mode must already be
        // on.
        AppStart.tap(main.findViewById(ResourceIds2.actionMore));
        TrashJobsTest.choosePopupItem(main.getString(titleId));
    }

    static View findByText(View view, String text) {
        // An invisible view hides its whole subtree; contentEquals compares against any
        // CharSequence, and the first match depth first is returned.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findByText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static View findByClass(View view, Class<?> c) {
        // Unlike findByText it ignores visibility, so it can return a hidden view; the first match
        // depth first is returned.
        if (c.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { View f = findByClass(((ViewGroup) view).getChildAt(i), c); if (f != null) return f; }
        }
        return null;
    }

    static void collectByClass(View view, Class<?> c, List<View> out) {
        // Adds every match in depth-first order, including matches nested inside a match, whatever
        // their visibility.
        if (c.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectByClass(((ViewGroup) view).getChildAt(i), c, out);
        }
    }

    static void collectTexts(View view, List<String> out) {
        // Adds the text of each visible TextView, buttons and other subclasses included, in tree
        // order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
