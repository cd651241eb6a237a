/*
 * Takes a photo through the trash, starting from the launched main screen: deleted from the Camera
 * album, then shown, restored, deleted for good, emptied, or expired by keep time.
 * FavoriteManager's image list is read as the trash's records, each with an original path and a
 * stored path, and tests compare that list before and after each action. Helpers chain screens:
 * follow builds whichever activity the last one started, confirm taps a button in the latest
 * dialog and waits for background file work, and find, withText and clickable locate views by
 * walking the view tree.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import favorite.FavoriteManager;

/**
 * The trash from the start: a photo deleted in its album goes to the trash, where the user can
 * look at it, restore it, delete it for good or empty the trash; the keep-time ends it by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrashJobsTest {

    /**
     * registerStats gives the external storage directory 200000 blocks, with 100000 free and
     * 100000 available.
     */
    @Before
    public void device() {
        // The phone has room to spare.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
    }

    /** Starts the gallery; the user has given it all-files access, which the trash asks for on Android 11+. */
    private static Activity start() throws Exception {
        Activity main = AppStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        // The app op is set after launch but before any trash action; trashFirstCameraPhoto checks
        // it through PathPermissionHelper.hasAccess.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        return main;
    }

    @Test
    public void deletedPhotoLeavesItsAlbumAndShowsInTrash() throws Exception {
        Activity main = start();

        String taken = trashFirstCameraPhoto(main);

        // The record's stored file exists while the original path is gone, so the file was moved
        // into the trash, not copied.
        ImageEntity item = inTrash(taken);
        assertNotNull(item);
        assertTrue(new File(item.getPath()).exists());
        assertFalse(new File(taken).exists());

        Activity trashScreen = openTrash(main);
        // The trash screen's adapter must hold the same record; contains relies on ImageEntity
        // equality.
        assertTrue(((gallery.adapter.ImageListAdapter) recycler(trashScreen).getAdapter()).getImages().contains(item));
    }

    @Test
    public void restorePutsTheFileBack() throws Exception {
        Activity main = start();
        String taken = trashFirstCameraPhoto(main);
        Activity trashScreen = openTrash(main);

        // A long click selects the item; the bottom export button then acts as restore, and the
        // dialog's OK confirms it.
        longClickItem(trashScreen, positionOf(trashScreen, taken));
        AppStart.tap(trashScreen.findViewById(app.ids.ViewIds.bottomExport));
        confirm(app.ids.ViewIds.buttonOk);

        assertTrue(new File(taken).exists());
        // A null lookup means the record has left the trash list.
        assertEquals(null, inTrash(taken));
    }

    @Test
    public void deleteForGoodRemovesTheFile() throws Exception {
        Activity main = start();
        String taken = trashFirstCameraPhoto(main);
        // The stored path is read before the trash screen opens, because the record is gone after
        // the delete.
        String stored = inTrash(taken).getPath();
        Activity trashScreen = openTrash(main);

        longClickItem(trashScreen, positionOf(trashScreen, taken));
        AppStart.tap(trashScreen.findViewById(app.ids.ViewIds.bottomTrash));
        confirm(res.Ids.confirm_ok);

        // Neither the stored copy nor the original file may remain.
        assertFalse(new File(stored).exists());
        assertFalse(new File(taken).exists());
        assertEquals(null, inTrash(taken));
    }

    @Test
    public void emptyTrashRemovesEveryItem() throws Exception {
        Activity main = start();
        trashFirstCameraPhoto(main);
        // Each call trashes whatever is the first Camera photo at that moment and asserts one new
        // record, so the trash then holds at least two.
        trashFirstCameraPhoto(main);
        // The list is captured before emptying, so each stored path can still be checked once the
        // records are gone.
        List<ImageEntity> trash = FavoriteManager.getInstance().getImageList();
        assertTrue(trash.size() >= 2);
        Activity trashScreen = openTrash(main);

        // Emptying goes through the more menu's popup row labelled with the delete string, then
        // the dialog's positive button.
        AppStart.tap(trashScreen.findViewById(app.ids.ViewIds.menuMore));
        choosePopupItem(trashScreen.getString(app.ids.StringIds.delete));
        confirm(app.resources.ResourceIds2.dialog_button_positive);

        for (ImageEntity item : trash) {
            assertFalse(new File(item.getPath()).exists());
        }
        assertTrue(FavoriteManager.getInstance().getImageList().isEmpty());
    }

    @Test
    public void itemPastTheKeepTimeIsRemovedOnTheNextStart() throws Exception {
        Activity main = start();
        ImageEntity item = inTrash(trashFirstCameraPhoto(main));
        // The main screen is finished so the next launch is a fresh start, which applies the keep
        // time.
        main.finish();

        // The default keep-time is 30 days: the item was trashed 31 days before the next start.
        item.setDeleteTime(item.getDeleteTime() - Duration.ofDays(31).toMillis());
        // Written back through updateFavorite so the next launch reads the back-dated time.
        FavoriteManager.getInstance().updateFavorite(item);
        AppStart.launch();

        assertFalse(new File(item.getPath()).exists());
        // Looked up by original path, because the record itself should have been removed.
        assertEquals(null, inTrash(item.getOriginalPath()));
    }

    @Test
    public void trashPreviewRestoresTheShownItem() throws Exception {
        Activity main = start();
        String taken = trashFirstCameraPhoto(main);
        Activity trashScreen = openTrash(main);

        // A plain tap opens the preview rather than selecting the item; the screen started must be
        // the trash preview activity.
        AppStart.tap(itemView(trashScreen, positionOf(trashScreen, taken)));
        Activity preview = follow(trashScreen);
        assertEquals(PhotoPreviewTrashActivity.class, preview.getClass());
        AppStart.tap(preview.findViewById(app.resources.ResourceIds2.menuButton));
        choosePopupItem(preview.getString(app.resources.ResourceIds3.restore));
        confirm(app.ids.ViewIds.buttonOk);

        assertTrue(new File(taken).exists());
        // After restoring from the preview's menu, the original file is back and the preview
        // closes itself.
        assertTrue(preview.isFinishing());
    }

    /** Opens the Camera album, selects its first photo, taps delete and confirms; returns its path. */
    private String trashFirstCameraPhoto(Activity main) throws Exception {
        // Fails early with a named message if start did not give all-files access, before any tap
        // is made.
        assertTrue("all-files access", app.storage.PathPermissionHelper.hasAccess());
        // Taps the nearest ancestor of the "Camera" label that has a click listener.
        AppStart.tap(clickable(withText(main.getWindow().getDecorView(), "Camera")));
        Activity album = follow(main);
        // Original paths are snapshotted before the delete; after it, the difference must be
        // exactly one path, the photo just trashed.
        List<String> before = originalPaths();
        // Long-clicking the first ImageItemView in the album's list selects it before the move
        // menu is used.
        View first = find(recycler(album), v -> v instanceof widget.ImageItemView).get(0);
        first.performLongClick();
        AppStart.settle();
        AppStart.tap(album.findViewById(app.resources.ResourceIds2.menu_move));
        confirm(res.Ids.confirm_ok);
        List<String> added = originalPaths();
        added.removeAll(before);
        assertEquals(1, added.size());
        String path = added.get(0);
        assertFalse(new File(path).exists());
        // The album is finished so a later call starts again from the main screen.
        album.finish();
        return path;
    }

    private static List<String> originalPaths() {
        List<String> paths = new ArrayList<>();
        for (ImageEntity item : FavoriteManager.getInstance().getImageList()) {
            paths.add(item.getOriginalPath());
        }
        return paths;
    }

    /** The position of the trash's record of the photo that was at originalPath in the trash screen. */
    private static int positionOf(Activity trashScreen, String originalPath) {
        // indexOf compares with the record from inTrash; a missing record gives -1 and fails the
        // assertion.
        int position = ((gallery.adapter.ImageListAdapter) recycler(trashScreen).getAdapter()).getImages().indexOf(inTrash(originalPath));
        assertTrue(position >= 0);
        return position;
    }

    /** The trash's record of the photo that was at originalPath, or null. */
    private static ImageEntity inTrash(String originalPath) {
        // Linear scan where the first match wins; originalPath must not be null, or equals throws.
        for (ImageEntity item : FavoriteManager.getInstance().getImageList()) {
            if (originalPath.equals(item.getOriginalPath())) {
                return item;
            }
        }
        return null;
    }

    private Activity openTrash(Activity main) throws Exception {
        // The more button opens a dialog; the row with the trash string is tapped through its
        // clickable ancestor.
        AppStart.tap(main.findViewById(app.resources.ResourceIds2.menu_more));
        Dialog menu = ShadowDialog.getLatestDialog();
        AppStart.tap(clickable(withText(menu.getWindow().getDecorView(), main.getString(app.resources.ResourceIds3.trash))));
        return follow(main);
    }

    private static Activity follow(Activity from) throws Exception {
        // Settles before reading the next started intent, builds the activity from the intent's
        // class name with the intent itself, and settles again before returning it.
        AppStart.settle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppStart.settle();
        return started;
    }

    private static void confirm(int buttonId) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When no dialog is showing, the failure message carries the latest toast text.
        assertTrue("no dialog; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), dialog != null && dialog.isShowing());
        AppStart.tap(dialog.findViewById(buttonId));
        // The file work runs on the scheduler's own thread; its result comes back to the main thread.
        Thread.sleep(500);
        AppStart.settle();
    }

    static void choosePopupItem(String title) throws Exception {
        AppStart.settle();
        // Only the app's latest ListPopupWindow is searched, and only rows that are TextViews
        // themselves.
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertNotNull("no popup", popup);
        ListView list = popup.getListView();
        // Goes over laid-out children, not adapter items, so a row that is not laid out is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && title.contentEquals(((TextView) row).getText())) {
                AppStart.tap(row);
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static void longClickItem(Activity activity, int position) throws Exception {
        itemView(activity, position).performLongClick();
        AppStart.settle();
    }

    private static View itemView(Activity activity, int position) {
        RecyclerView list = recycler(activity);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // the assert reports.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        return holder.itemView;
    }

    private static RecyclerView recycler(Activity activity) {
        // Takes the first shown RecyclerView in depth-first order.
        List<View> found = find(activity.getWindow().getDecorView(), v -> v instanceof RecyclerView && v.isShown());
        assertFalse("no list on " + activity.getClass().getSimpleName(), found.isEmpty());
        return (RecyclerView) found.get(0);
    }

    private static View withText(View root, String text) {
        List<View> found = find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
        assertFalse("no text " + text, found.isEmpty());
        return found.get(0);
    }

    private static View clickable(View view) {
        // Climbs parents until one has a click listener; returns null if none has one up to the
        // root.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static List<View> find(View root, Predicate<View> test) {
        List<View> out = new ArrayList<>();
        // Depth-first pre-order: a parent comes before its children in the result, and every match
        // is kept.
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
