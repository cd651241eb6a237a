package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.filepaths.AlbumUtils;
import app.resources.ResourceIds3;
import app.verify.SecurityPrefs;
import favorite.FavoriteManager;
import menu.DataItem;

/**
 * The select bars, each button from the start: a private album's (move, share, delete, copy), the
 * Recent screen's and the scan results' (album, share, delete, more, and each row of Recent's more),
 * and similar photos' and the duplicate scan's delete, which keep one photo of each group.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectBarJobsTest {

    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void newInstall() throws Exception {
        NewInstall.reset();
        ReflectionHelpers.setStaticField(FavoriteManager.class, "instance", null);
        AppPrefs.getInstance().setPassword(null);
        SecurityPrefs.getInstance().saveLockState(0);
        SecurityPrefs.getInstance().setErrorCount(0);
        GalleryConstants.privacyUnlocked = false;
        // The album list of the last screen that loaded one; a new install has none.
        AlbumUtils.groupList = null;
    }

    @After
    public void dropPrivateStore() {
        ReflectionHelpers.setStaticField(FavoriteManager.class, "instance", null);
    }

    /** Private album, one photo selected, Share: the photo goes to the system's chooser. */
    @Test
    public void privateAlbumShares() throws Exception {
        AlbumPrivacyActivity album = openPrivateAlbum("Camera");
        selectFirst(album);
        AppStart.tap(album.findViewById(R.id.more_button));
        assertSharedTo(album, 1);
    }

    /** Private album, one photo selected, Delete: asked first, then the photo is gone. */
    @Test
    public void privateAlbumDeletes() throws Exception {
        AlbumPrivacyActivity album = openPrivateAlbum("Camera");
        selectFirst(album);
        AppStart.tap(album.findViewById(R.id.moveButton));
        confirm();
        assertEquals(3, FavoriteManager.getInstance().getImages(false).size());
        assertEquals(1, FavoriteManager.getInstance().getAlbumImages("Camera").size());
    }

    /** Private album, one photo selected, Copy → Move out, another private album: it is put there. */
    @Test
    public void privateAlbumPutsThePhotoInTheChosenAlbum() throws Exception {
        AlbumPrivacyActivity album = openPrivateAlbum("Camera");
        selectFirst(album);
        AppStart.tap(album.findViewById(R.id.menu_button));
        TrashJobsTest.choosePopupItem(album.getString(R.string.move_out));
        MoveToPrivacyAlbumActivity picker = PrivacyAlbumJobsTest.follow(album, MoveToPrivacyAlbumActivity.class);
        AppStart.tap(PrivacyJobsTest.findByText(picker.getWindow().getDecorView(), "Download"));
        assertEquals(2, FavoriteManager.getInstance().getAlbumImages("Download").size());
    }

    /** Private album, one photo selected, Move: it goes back to its folder, out of the private space. */
    @Test
    public void privateAlbumMovesThePhotoBack() throws Exception {
        AlbumPrivacyActivity album = openPrivateAlbum("Download");
        selectFirst(album);
        AppStart.tap(album.findViewById(R.id.relocate_button));
        assertTrue(new File(storage, "Download/poster.jpg").exists());
        assertEquals(0, FavoriteManager.getInstance().getAlbumImages("Download").size());
    }

    /** A bar button with nothing selected (the one photo pressed again) shows the code's message. */
    @Test
    public void barButtonWithNothingSelectedSaysSo() throws Exception {
        AlbumPrivacyActivity album = openPrivateAlbum("Download");
        selectFirst(album);
        selectFirst(album);
        AppStart.tap(album.findViewById(R.id.more_button));
        assertEquals(album.getString(ResourceIds3.resource2131887681), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    /** Recent, a photo selected, Album: with a private password set, it goes into the private space. */
    @Test
    public void recentAlbumButtonHidesThePhoto() throws Exception {
        AppPrefs.getInstance().setPassword("0125");
        Activity recent = openRecent();
        File photo = selectFirstPhoto(recent);
        AppStart.tap(recent.findViewById(R.id.storage_action_button));
        assertFalse(photo.exists());
        assertEquals(1, FavoriteManager.getInstance().getImages(false).size());
    }

    /** Recent, a photo selected, Share: it goes to the chooser. */
    @Test
    public void recentShares() throws Exception {
        Activity recent = openRecent();
        selectFirstPhoto(recent);
        AppStart.tap(recent.findViewById(R.id.more_button));
        assertSharedTo(recent, 1);
    }

    /** Recent, a photo selected, Delete: asked first, then the file is gone. */
    @Test
    public void recentDeletes() throws Exception {
        Activity recent = openRecent();
        File photo = selectFirstPhoto(recent);
        AppStart.tap(recent.findViewById(R.id.moveButton));
        confirm();
        assertFalse(photo.exists());
    }

    /** Recent, two photos, More → Preview: the viewer opens on the two. */
    @Test
    public void recentMorePreviewOpensTheViewerOnThem() throws Exception {
        RecentImageActivity recent = openRecent();
        List two = selectTwoPhotos(recent);
        chooseInMore(recent, R.string.preview);
        assertEquals(View.VISIBLE, recent.previewLayout.getVisibility());
        assertEquals(two, recent.previewLayout.getEntities());
    }

    /** Recent, two photos, More → Slideshow mode: the viewer plays the Recent photos, as the slideshow entry does. */
    @Test
    public void recentMoreSlideshowModePlaysTheRecentPhotos() throws Exception {
        RecentImageActivity recent = openRecent();
        selectTwoPhotos(recent);
        chooseInMore(recent, R.string.slideshow_mode);
        assertEquals(View.VISIBLE, recent.previewLayout.getVisibility());
        RecyclerView grid = recent.findViewById(R.id.album_detail_recycle_view);
        assertEquals(((gallery.adapter.SelectableImageAdapter) grid.getAdapter()).getImages(), recent.previewLayout.getEntities());
    }

    /** Recent, two photos, More → Remove from recent: the base's markPrivate(..., !favoriteMode) pair marks them. */
    @Test
    public void recentMoreRemoveFromRecentMarksThem() throws Exception {
        RecentImageActivity recent = openRecent();
        List<ImageEntity> two = selectTwoPhotos(recent);
        chooseInMore(recent, R.string.remove_from_recent);
        assertEquals(recent.getString(R.string.cloud_netdisk_collect_success), ShadowToast.getTextOfLatestToast());
        for (ImageEntity photo : two) {
            assertTrue(photo.getPath(), stored(photo).isFavorite());
        }
    }

    /** Recent, two photos, More → Delete: asked first, then both files are gone. */
    @Test
    public void recentMoreDeleteAsksAndDeletesThem() throws Exception {
        RecentImageActivity recent = openRecent();
        List<ImageEntity> two = selectTwoPhotos(recent);
        chooseInMore(recent, R.string.delete);
        confirm();
        for (ImageEntity photo : two) {
            assertFalse(photo.getPath(), new File(photo.getPath()).exists());
        }
    }

    /** Recent, two unlabelled photos, More → the renamer: both get the name typed. */
    @Test
    public void recentMoreRenamerNamesThem() throws Exception {
        RecentImageActivity recent = openRecent();
        List<ImageEntity> two = selectTwoPhotos(recent);
        chooseInMore(recent, R.string.photoRenamerTitle);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(app.ids.ViewIds.dialog_edit)).setText("Trip");
        AppStart.tap(dialog.findViewById(app.ids.ViewIds.dialog_confirm));
        for (ImageEntity photo : two) {
            assertEquals("Trip", stored(photo).getNote());
        }
    }

    /** Recent, two photos, More → Collage, then the collage choice: the collage picker opens with them. */
    @Test
    public void recentMoreCollageOpensTheCollagePickerWithThem() throws Exception {
        RecentImageActivity recent = openRecent();
        List<ImageEntity> two = selectTwoPhotos(recent);
        chooseInMore(recent, R.string.collage);
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.action_secondary));
        Intent picker = shadowOf(recent).getNextStartedActivity();
        assertEquals(CollageSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(two, util.DataCache.get("selected_images_data", false));
    }

    /** Recent, the one photo pressed again, More: the code's message, no list. */
    @Test
    public void recentMoreWithNothingSelectedSaysSo() throws Exception {
        RecentImageActivity recent = openRecent();
        selectFirst(recent);
        selectFirst(recent);
        AppStart.tap(recent.findViewById(R.id.menu_button));
        assertEquals(recent.getString(ResourceIds3.resource2131887681), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow());
    }

    /** Scan results (the copies selected), Album: they go into the private space. */
    @Test
    public void scanResultsAlbumButtonHidesThem() throws Exception {
        AppPrefs.getInstance().setPassword("0125");
        ScanResultActivity result = openScanResults();
        int selected = result.getSelectedList().size();
        assertTrue(selected > 0);
        AppStart.tap(result.findViewById(R.id.storage_action_button));
        assertEquals(selected, FavoriteManager.getInstance().getImages(false).size());
    }

    /** Scan results, Share: the selected copies go to the chooser. */
    @Test
    public void scanResultsShare() throws Exception {
        ScanResultActivity result = openScanResults();
        int selected = result.getSelectedList().size();
        AppStart.tap(result.findViewById(R.id.more_button));
        assertSharedTo(result, selected);
    }

    /** Scan results (two pairs of copies, single photos): one of each pair is selected; Delete leaves one of each. */
    @Test
    public void scanResultsDeleteKeepsOneOfEachPair() throws Exception {
        ScanResultActivity result = openScanResults();
        List<File> selected = new ArrayList<>();
        for (Object image : result.getSelectedList()) {
            selected.add(new File(((com.prisario.gallery.entity.ImageEntity) image).getPath()));
        }
        assertEquals(2, selected.size());
        AppStart.tap(result.findViewById(R.id.moveButton));
        confirm();
        for (File file : selected) {
            assertFalse(file.getPath(), file.exists());
        }
        for (String name : new String[]{"dog", "sea"}) {
            assertTrue(name, new File(storage, "DCIM/Camera/" + name + ".jpg").exists() ^ new File(storage, "Download/" + name + "_copy.jpg").exists());
        }
        for (String single : new String[]{"DCIM/Camera/IMG_0001.jpg", "DCIM/Camera/IMG_0002.jpg", "Pictures/Screenshots/Screenshot_0001.png", "Download/poster.jpg"}) {
            assertTrue(single, new File(storage, single).exists());
        }
    }

    /** Scan results, More: the list of actions for the selection opens. */
    @Test
    public void scanResultsMoreOpensTheMenu() throws Exception {
        ScanResultActivity result = openScanResults();
        AppStart.tap(result.findViewById(R.id.menu_button));
        List<Integer> expected = new ArrayList<>();
        for (Object item : result.getMainList()) {
            expected.add(((DataItem) item).getTitleId());
        }
        assertFalse(expected.isEmpty());
        assertEquals(expected, popupTitles());
    }

    /** Similar photos, select all, Delete: one photo of the group is left. */
    @Test
    public void similarPhotosSelectAllThenDeleteKeepsOne() throws Exception {
        File first = new File(storage, "DCIM/Camera/IMG_SHOT_1.jpg");
        File second = new File(storage, "DCIM/Camera/IMG_SHOT_2.jpg");
        CleanJobsTest.writeNoise(first, 320, 240, 90, 3);
        CleanJobsTest.writeNoise(second, 320, 240, 70, 3);
        first.setLastModified(1500000000000L);
        second.setLastModified(1500000001000L);
        Activity cleaner = CleanJobsTest.openCleaner();
        allowAllFiles();
        AppStart.tap(cleaner.findViewById(R.id.clean_similar_item));
        Activity similar = CleanJobsTest.follow(CleanJobsTest.follow(cleaner));
        View selectAll = similar.findViewById(R.id.select_button);
        AppStart.tap(selectAll);
        AppStart.tap(selectAll);
        assertTrue(selectAll.isSelected());
        AppStart.tap(similar.findViewById(R.id.moveButton));
        confirm();
        assertTrue(first.exists() != second.exists());
    }

    // ---- helpers ----

    /** Opens the private space with every photo moved in, then the private album of that name. */
    private static AlbumPrivacyActivity openPrivateAlbum(String name) throws Exception {
        PrivacyActivity privacy = PrivacyAlbumJobsTest.openWithPhotos();
        AppStart.tap(PrivacyJobsTest.findByText(privacy.getWindow().getDecorView(), name));
        return PrivacyAlbumJobsTest.follow(privacy, AlbumPrivacyActivity.class);
    }

    /** Long-presses the first photo of the grid, which starts select mode with it selected. */
    private static void selectFirst(Activity screen) throws Exception {
        PrivacyAlbumJobsTest.images(screen.getWindow().getDecorView()).get(0).performLongClick();
        AppStart.settle();
    }

    private static RecentImageActivity openRecent() throws Exception {
        Activity main = AppStart.launch();
        AppStart.tap(CleanJobsTest.findText(main.getWindow().getDecorView(), main.getString(app.ids.StringIds.recentTitle)));
        Activity recent = CleanJobsTest.follow(main);
        assertTrue(recent instanceof RecentImageActivity);
        allowAllFiles();
        return (RecentImageActivity) recent;
    }

    /** Long-presses the first and second photos of the Recent grid; returns the two selected. */
    private static List<ImageEntity> selectTwoPhotos(RecentImageActivity recent) throws Exception {
        selectFirst(recent);
        PrivacyAlbumJobsTest.images(recent.getWindow().getDecorView()).get(1).performLongClick();
        AppStart.settle();
        List<ImageEntity> selected = recent.getSelectedList();
        assertEquals(2, selected.size());
        return selected;
    }

    /** Taps the select bar's More and the row of that title in the list it opens. */
    private static void chooseInMore(Activity screen, int titleId) throws Exception {
        AppStart.tap(screen.findViewById(R.id.menu_button));
        TrashJobsTest.choosePopupItem(screen.getString(titleId));
    }

    /** The stored record of the photo. */
    private static ImageEntity stored(ImageEntity photo) {
        for (ImageEntity image : database.MediaDatabase.getInstance().getAllImages()) {
            if (image.getPath().equals(photo.getPath())) {
                return image;
            }
        }
        throw new AssertionError("not stored: " + photo.getPath());
    }

    /** Selects the first photo of the Recent grid and returns its file. */
    private static File selectFirstPhoto(Activity recent) throws Exception {
        selectFirst(recent);
        RecyclerView grid = recent.findViewById(R.id.album_detail_recycle_view);
        List selected = ((gallery.adapter.SelectableImageAdapter) grid.getAdapter()).getSelection().getSelectedItems();
        assertEquals(1, selected.size());
        return new File(((com.prisario.gallery.entity.ImageEntity) selected.get(0)).getPath());
    }

    /** Settings → scan for duplicates, with two photos (dog, sea) and a copy of each on the device. */
    private ScanResultActivity openScanResults() throws Exception {
        for (String name : new String[]{"dog", "sea"}) {
            File original = new File(storage, "DCIM/Camera/" + name + ".jpg");
            CleanJobsTest.writeNoise(original, 320, 240, 90, name.hashCode());
            File copy = new File(storage, "Download/" + name + "_copy.jpg");
            copy.getParentFile().mkdirs();
            java.nio.file.Files.copy(original.toPath(), copy.toPath());
        }
        Activity main = AppStart.launch();
        allowAllFiles();
        AppStart.tap(main.findViewById(R.id.menu_more));
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.choice_recycler_view);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (main.getString(R.string.settings).contentEquals(((android.widget.TextView) menu.getChildAt(i).findViewById(R.id.choice_item_title)).getText())) {
                AppStart.tap(menu.getChildAt(i).findViewById(R.id.choice_item));
            }
        }
        Activity settings = CleanJobsTest.follow(main);
        AppStart.tap(settings.findViewById(R.id.scan_image_layout));
        Activity scan = CleanJobsTest.follow(settings);
        Thread.sleep(1500);
        AppStart.settle();
        return (ScanResultActivity) CleanJobsTest.follow(scan);
    }

    /** The user has given the app all-files access (which the private space asks for). */
    private static void allowAllFiles() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
    }

    /** Confirms the dialog that asks before deleting, and lets the deletion run. */
    private static void confirm() throws Exception {
        AppStart.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("asked first", dialog != null && dialog.isShowing());
        AppStart.tap(dialog.findViewById(R.id.confirm_ok));
    }

    private static void assertSharedTo(Activity screen, int count) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(count, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** The title ids of the popup list that the last tap opened. */
    private static List<Integer> popupTitles() {
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertNotNull("no popup", popup);
        android.widget.ListAdapter items = ReflectionHelpers.getField(popup, "mAdapter");
        List<Integer> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((DataItem) items.getItem(i)).getTitleId());
        }
        return titles;
    }
}
