/*
 * Drives the gallery's full-screen viewer end to end under Robolectric: after a fresh install the
 * app is launched through AppStart, the main grid is scrolled to its photo rows and the first
 * photo is tapped, which opens a PreviewLayout inside the main activity around a ViewPager2 of
 * entries. Helpers reach the viewer's controls by id, pick rows from its popup "more" menu, and
 * read the shown entry from the layout's private entity list. Each test then checks one outcome on
 * disk, in MediaDatabase, in preferences, in the window, or in the intents the activity started.
 * The three fields are set only by openViewer, so a test must call it before it uses them.
 */
package com.prisario.gallery.module.preview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.R;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.core.AppPrefs;
import host.wallpaper.WallpaperStandIn;

/** The full-screen viewer, opened from the photo grid of the main screen, and its actions. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {

    /**
     * The launched main activity; started activities and strings are read from it, and it is cast
     * to BasePreviewActivity to reach the viewer.
     */
    private Activity main;
    /**
     * The viewer layout hosted by the main activity rather than a separate activity; all control
     * lookups go through it.
     */
    private PreviewLayout viewer;
    /**
     * The viewer's pager; its current item indexes the entity list that current() reads.
     */
    private ViewPager2 pager;

    /** Settings are written to this test's new install. */
    @org.junit.Before
    public void newInstall() throws Exception {
        com.prisario.gallery.NewInstall.reset();
    }

    /** From the start: the main tab as a timeline grid, a tap on its first photo. */
    private void openViewer() throws Exception {
        // Set before launch so that the main screen is built from it.
        AppPrefs.getInstance().setAllTimeline(true);
        main = AppStart.launch();
        RecyclerView grid = findGrid(main.getWindow().getDecorView());
        // the photos lie below the albums' row: the user scrolls down to them
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // Runs the layout and posted work of the scroll so that the photo rows exist as children
        // before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null if no laid-out child is a photo holder.
        View firstPhoto = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Album rows and other holders share the grid, so a child is taken only when its view
            // holder's class is named ImageViewHolder.
            if (grid.getChildViewHolder(grid.getChildAt(i)).getClass().getSimpleName().equals("ImageViewHolder")) {
                firstPhoto = grid.getChildAt(i);
                break;
            }
        }
        AppStart.tap(firstPhoto);
        // The viewer lives in a field of the main activity, so no new activity is started by the
        // tap.
        viewer = ((BasePreviewActivity) main).previewLayout;
        pager = viewer.findViewById(R.id.preview_pager);
    }

    /**
     * Returns the entry shown now by reading PreviewLayout's private "entities" list and indexing
     * it with the pager's current item; a reflection failure becomes an AssertionError so that the
     * test fails.
     */
    private ImageEntity current() {
        try {
            java.lang.reflect.Field f = PreviewLayout.class.getDeclaredField("entities");
            f.setAccessible(true);
            return ((java.util.List<ImageEntity>) f.get(viewer)).get(pager.getCurrentItem());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The viewer's "more" menu, then its row of the given title. */
    private void choose(int titleId) throws Exception {
        tap(R.id.preview_popup_more);
        // The menu is the latest list popup window of the application, opened by the tap above.
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            // the list scrolled to each row in turn, as a finger does
            rows.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            // Child indexes count from the first visible row: with row 7 selected and row 3 first
            // visible, the row is child 4.
            View row = rows.getChildAt(i - rows.getFirstVisiblePosition());
            // contentEquals compares the string with the row's CharSequence text whatever its
            // concrete type.
            if (main.getString(titleId).contentEquals(((TextView) row).getText())) {
                AppStart.tap(row);
                return;
            }
        }
        // Reached only when no row carries the title, so a missing menu entry fails the test
        // instead of tapping nothing.
        fail("no row " + main.getString(titleId));
    }

    private void tap(int id) throws Exception {
        AppStart.tap(viewer.findViewById(id));
    }

    @Test
    public void opensPhotoFromGridAndSwipesToNeighbours() throws Exception {
        openViewer();
        assertEquals(View.VISIBLE, viewer.getVisibility());
        String first = current().getPath();
        // Jumps without smooth scrolling to the second entry; settling then lets the page change
        // land before the entry is read again.
        pager.setCurrentItem(1, false);
        AppStart.settle();
        assertNotEquals(first, current().getPath());
        // The neighbour must be a real file, not only a different path.
        assertTrue(new File(current().getPath()).exists());
    }

    @Test
    public void favouriteShowsInFavourites() throws Exception {
        openViewer();
        String path = current().getPath();
        tap(R.id.preview_popup_favorite);
        // A favourite is a collect time above zero on the photo's database row; the star control
        // must also show as selected.
        assertTrue(database.MediaDatabase.getInstance().findByPath(path).getCollectTime() > 0);
        assertTrue(viewer.findViewById(R.id.preview_popup_favorite).isSelected());
    }

    @Test
    public void rotateTurnsThePhoto() throws Exception {
        openViewer();
        File file = new File(current().getPath());
        assertTrue(file.getName().endsWith(".jpg"));
        tap(R.id.preview_popup_rotate);
        // The turn is written when the viewer closes.
        tap(R.id.preview_back);
        // Waits 300 ms of real time and then drains the main looper, so the orientation is read
        // only after closing has run its work.
        Thread.sleep(300);
        AppStart.settle();
        // One rotate is expected to be stored as EXIF orientation 90 degrees; a file without the
        // tag reads as 0 and fails.
        assertEquals(androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90,
                new androidx.exifinterface.media.ExifInterface(file.getPath()).getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void renameRenamesTheFile() throws Exception {
        openViewer();
        File before = new File(current().getPath());
        choose(R.string.menu_rename);
        // The rename dialog is the latest dialog shown after the menu row is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_edit)).setText("renamed");
        AppStart.tap(dialog.findViewById(R.id.dialog_confirm));
        assertFalse(before.exists());
        // The regex replaces everything before the first dot, so IMG_0001.jpg is expected to
        // become renamed.jpg in the same folder.
        assertTrue(new File(before.getParent(), before.getName().replaceAll("^[^.]*", "renamed")).exists());
    }

    @Test
    public void deleteMovesToTrash() throws Exception {
        openViewer();
        File before = new File(current().getPath());
        // no drawn control of this viewer leads to delete (only the private viewer's bottom menu
        // lists it): the viewer's answer to that menu row is called
        viewer.onItemClick(menu.DataItem.create(R.string.menu_delete), null);
        // Lets the delete request show its confirmation dialog before the latest dialog is
        // fetched.
        AppStart.settle();
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok));
        assertFalse(before.exists());
        // The removed file must also leave the media table, not only the folder.
        assertNull(database.MediaDatabase.getInstance().findByPath(before.getPath()));
    }

    @Test
    public void shareSendsTheUri() throws Exception {
        openViewer();
        tap(R.id.preview_popup_share);
        // Sharing starts a chooser; the real send intent is wrapped in its EXTRA_INTENT and must
        // carry a stream.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Native graphics mode gives real bitmap pixels, which the colour checks below need.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void setAsHomeWallpaperSetsTheWallpaper() throws Exception {
        openViewer();
        String path = current().getPath();
        choose(R.string.menu_set_as_wallpaper);
        // The dialog's second option is the choice for the home screen; the test expects it to
        // start the crop screen with the photo's path as data.
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.second_option));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(path, next.getData().getPath());
        // The crop screen is built from the very intent the viewer started, as the system would.
        Activity crop = org.robolectric.Robolectric.buildActivity(SetWallpaperActivity.class, next).setup().get();
        AppStart.settle();
        AppStart.tap(crop.findViewById(R.id.activity_crop_content));
        // Real time is given before settling so that the wallpaper has been written when the toast
        // and the manager are checked.
        Thread.sleep(300);
        AppStart.settle();
        assertEquals(crop.getString(R.string.current_wallpaper_set), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
        // the home screen holds the cropped photo (one colour all over), the lock screen nothing
        android.graphics.Bitmap home = WallpaperStandIn.getWallpaper(android.app.WallpaperManager.FLAG_SYSTEM);
        // A photo of one colour makes the source's corner pixel comparable with the wallpaper's
        // centre pixel whatever the crop or scaling did.
        int photo = android.graphics.BitmapFactory.decodeFile(path).getPixel(0, 0);
        int middle = home.getPixel(home.getWidth() / 2, home.getHeight() / 2);
        // Red and blue must match within 8 of 255 to allow for JPEG and scaling changes.
        assertEquals(android.graphics.Color.red(photo), android.graphics.Color.red(middle), 8);
        assertEquals(android.graphics.Color.blue(photo), android.graphics.Color.blue(middle), 8);
        assertNull(WallpaperStandIn.getWallpaper(android.app.WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void copyToAlbumOpensTheAlbumPicker() throws Exception {
        openViewer();
        choose(R.string.menu_copy_to);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(com.prisario.gallery.activity.MoveToAlbumActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void detailsShowInABottomSheet() throws Exception {
        openViewer();
        String path = current().getPath();
        tap(R.id.preview_popup_edit);
        // The details sheet is found by its tag, the ImageDetailDialog class name, in the main
        // activity's fragment manager.
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) main)
                .getSupportFragmentManager().findFragmentByTag(app.dialog.ImageDetailDialog.class.getName());
        assertEquals(path, ((TextView) sheet.getDialog().findViewById(R.id.file_path_value)).getText().toString());
    }

    @Test
    public void editOpensTheEditor() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        openViewer();
        // The user has given the program all-files access.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // Drains every activity start queued so far, so the next start read below can only come
        // from the tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The control with this id is expected to start PhotoEditorActivity, named by string
        // because the class is not referenced here.
        tap(R.id.preview_popup_wallpaper);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.prisario.photoeditor.activity.PhotoEditorActivity", next.getComponent().getClassName());
    }

    @Test
    public void slideshowPlaysOnAndStopsOnTheNextPhoto() throws Exception {
        openViewer();
        int at = pager.getCurrentItem();
        choose(R.string.menu_slide);
        // The slide time is treated as seconds; advancing the clock 100 ms past one interval (3100
        // ms for a time of 3) lets exactly one page change fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(app.core.GalleryConstants.slideTime * 1000L + 100));
        // Brings up the slideshow controls; the pager must by then have moved exactly one page.
        viewer.showSlideshowControls();
        AppStart.settle();
        // The modulo wraps the last page to the first: from page 4 of 5 the expected page is 0.
        assertEquals((at + 1) % pager.getAdapter().getItemCount(), pager.getCurrentItem());
    }

    @Test
    public void fileNameDisplayOptionIsKept() throws Exception {
        openViewer();
        // The file-name and file-path rows drive one preference, so choosing the path row must
        // turn the name display off.
        choose(R.string.detail_menu_show_filename);
        assertTrue(AppPrefs.getInstance().isDisplayFileName());
        choose(R.string.detail_menu_show_filepath);
        assertFalse(AppPrefs.getInstance().isDisplayFileName());
    }

    @Test
    public void maxBrightnessOptionBrightensTheViewer() throws Exception {
        AppPrefs.getInstance().setPreviewMaxBrightness(true);
        openViewer();
        // With the option on, the viewer's window asks for full brightness.
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        tap(R.id.preview_back);
        // A negative screen brightness means no override, so leaving the viewer hands brightness
        // back to the system setting.
        assertTrue(main.getWindow().getAttributes().screenBrightness < 0);
    }

    @Test
    public void stillWebpPhotoOpensInTheViewer() throws Exception {
        File still = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Stills/IMG_0300.webp");
        still.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(still)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out);
        }
        // Dating the file one hour (3,600,000 ms) ahead makes it the newest item, so it is the
        // first photo that openViewer taps.
        still.setLastModified(System.currentTimeMillis() + 3_600_000);
        openViewer();
        assertEquals(still.getPath(), current().getPath());
    }

    @Test
    public void playButtonPlaysTheVideo() throws Exception {
        File video = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_0001.mp4");
        video.getParentFile().mkdirs();
        // 1024 zero bytes at an .mp4 path; the test only needs the entry to be listed as a video,
        // not to play.
        java.nio.file.Files.write(video.toPath(), new byte[1024]);
        openViewer();
        int at = -1;
        // Stops at the first entry that is not an image, leaving at at -1 if there is none.
        for (int i = 0; i < pager.getAdapter().getItemCount() && at < 0; i++) {
            pager.setCurrentItem(i, false);
            if (!current().isImage()) at = i;
        }
        AppStart.settle();
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, from which the
        // video page's holder is taken.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        gallery.adapter.PreviewPagerAdapter.PreviewViewHolder page =
                (gallery.adapter.PreviewPagerAdapter.PreviewViewHolder) pages.findViewHolderForAdapterPosition(at);
        AppStart.tap(page.getPlayButton());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(com.prisario.gallery.activity.OldVideoPlayActivity.class.getName(), next.getComponent().getClassName());
        // The player receives the whole entry as the "imageEntity" parcelable extra.
        assertEquals(video.getPath(), ((ImageEntity) next.getParcelableExtra("imageEntity")).getPath());
    }

    /**
     * Depth-first search of the view tree for the first shown RecyclerView whose adapter has
     * items; returns null when none matches.
     */
    static RecyclerView findGrid(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getAdapter().getItemCount() > 0) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findGrid(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

}
