/*
 * Tests the private albums as a user reaches them: openUnlocked taps the private space tile on the
 * main screen and draws the pattern whose cells match the stored password, and addPhotos then
 * moves chosen photos in through the add screen. Each test then selects, moves or adds photos
 * through the toolbar, popups and dialogs and checks the outcome in FavoriteManager and on disk.
 * The newInstall setup clears the stored lock and FavoriteManager's static instance, because these
 * singletons would otherwise carry one test's private store into the next. Screens are reached
 * only through follow, which takes the intent a screen actually started and builds that activity
 * from it. The static helpers are shared with other tests.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.os.Environment;
import android.widget.EditText;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.verify.SecurityPrefs;
import favorite.FavoriteManager;

/** Private albums, each job from the start: open the private space, add photos, move them between albums and back out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyAlbumJobsTest {

    @Before
    public void newInstall() throws Exception {
        // Each setup step resets state a previous test may have left: stored passwords, lock
        // state, error count and the unlocked flag.
        NewInstall.reset();
        // Sets FavoriteManager's static field named instance to null through reflection, since the
        // class offers no public reset.
        org.robolectric.util.ReflectionHelpers.setStaticField(FavoriteManager.class, "instance", null);
        AppPrefs.getInstance().setPassword(null);
        AppPrefs.getInstance().setSafeNumberPassword(null);
        SecurityPrefs.getInstance().saveLockState(0);
        SecurityPrefs.getInstance().setErrorCount(0);
        // The unlocked flag is a shared static, so it must be cleared or the lock page could be
        // skipped.
        GalleryConstants.privacyUnlocked = false;
    }

    @org.junit.After
    public void dropPrivateStore() {
        // The private store's singleton would outlive this test's files.
        org.robolectric.util.ReflectionHelpers.setStaticField(FavoriteManager.class, "instance", null);
    }

    /** In the open space the user selects a photo and moves it back out: it returns to its folder. */
    @Test
    public void movePhotoOut() throws Exception {
        PrivacyActivity privacy = openWithPhotos();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        // After openWithPhotos the file no longer sits in its camera folder, which is the starting
        // point for moving it back out.
        assertFalse(camera.exists());
        selectPhoto(privacy);
        AppStart.tap(privacy.findViewById(R.id.relocate));
        // The move out asks for confirmation; the OK button of the newest dialog confirms it.
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
        assertTrue(camera.exists());
        // Four photos were moved in and one moved out, so the private store lists three.
        assertEquals(3, FavoriteManager.getInstance().getImages(false).size());
    }

    /** Select a photo, More → Move to album, pick another private album: it moves there. */
    @Test
    public void moveToOtherPrivateAlbum() throws Exception {
        PrivacyActivity privacy = openWithPhotos();
        MoveToPrivacyAlbumActivity picker = openMoveToAlbum(privacy);
        // "Download" is the text of a private album in the picker, which already exists because
        // some of the four photos came from that folder.
        AppStart.tap(PrivacyJobsTest.findByText(picker.getWindow().getDecorView(), "Download"));
        assertTrue(picker.isFinishing());
        assertEquals("Download", albumOf("IMG_0001.jpg"));
    }

    /** Move to album → New album: a named private album is made and the photo is in it. */
    @Test
    public void createPrivateAlbum() throws Exception {
        PrivacyActivity privacy = openWithPhotos();
        MoveToPrivacyAlbumActivity picker = openMoveToAlbum(privacy);
        // The new album entry is found by its string resource, so the test still works if the text
        // changes.
        AppStart.tap(PrivacyJobsTest.findByText(picker.getWindow().getDecorView(), picker.getString(R.string.new_album)));
        android.app.Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialog_edit)).setText("Trips");
        AppStart.tap(name.findViewById(R.id.dialog_confirm));
        assertTrue(picker.isFinishing());
        assertEquals("Trips", albumOf("IMG_0001.jpg"));
        // getAlbumInfoList().get(0) must be Trips, so the new album comes first in the list.
        assertEquals("Trips", FavoriteManager.getInstance().getAlbumInfoList().get(0).getBucketName());
    }

    /** A private album opens on its own photos; Add from album moves the chosen private photos into it. */
    @Test
    public void addFromAlbumToPrivateAlbum() throws Exception {
        PrivacyActivity privacy = openWithPhotos();
        AppStart.tap(PrivacyJobsTest.findByText(privacy.getWindow().getDecorView(), "Download"));
        AlbumPrivacyActivity album = follow(privacy, AlbumPrivacyActivity.class);
        // The album screen shows only its own photos, here one.
        assertEquals(1, images(album.getWindow().getDecorView()).size());
        AppStart.tap(album.findViewById(R.id.menuOptions));
        android.app.Dialog options = ShadowDialog.getLatestDialog();
        AppStart.tap(PrivacyJobsTest.findByText(options.getWindow().getDecorView(), album.getString(R.string.add_from_album)));
        AddSelectPrivacyActivity adder = follow(album, AddSelectPrivacyActivity.class);
        checkPhotos(adder, 4);
        AppStart.tap(adder.findViewById(R.id.toolbar_done));
        // The album ends up with four photos once the first four shown on the add screen are
        // confirmed.
        assertEquals(4, FavoriteManager.getInstance().getAlbumImages("Download").size());
    }

    /** With a private album, the photos moved in go to the album chosen in the picker, which shows its words. */
    @Test
    public void pickerMovesPhotosIntoTheChosenPrivateAlbum() throws Exception {
        PrivacyActivity privacy = openUnlocked();
        addPhotos(privacy, 1);
        // The first single photo's album name is remembered, because with a private album now in
        // place the second add shows a picker that offers it.
        String album = FavoriteManager.getInstance().getImages(false).get(0).getAlbumName();
        addPhotos(privacy, 3);
        // The picker is the newest dialog; it must show cancel and new album as well as the
        // existing album.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(PrivacyJobsTest.findByText(picker, privacy.getString(R.string.cancel)));
        assertNotNull(PrivacyJobsTest.findByText(picker, privacy.getString(R.string.new_album)));
        AppStart.tap(PrivacyJobsTest.findByText(picker, album));
        AppStart.tap(PrivacyJobsTest.findByText(picker, privacy.getString(R.string.ok)));
        // The one photo from the first add plus the three from the second makes four in the chosen
        // album.
        assertEquals(4, FavoriteManager.getInstance().getAlbumImages(album).size());
    }

    /**
     * Returns the album of the first private photo whose path ends with an underscore and the
     * given name, since a photo moved in keeps its name after a prefix; null when none matches.
     */
    static String albumOf(String name) {
        for (ImageEntity e : FavoriteManager.getInstance().getImages(false)) {
            if (e.getPath().endsWith("_" + name)) {
                return e.getAlbumName();
            }
        }
        return null;
    }

    /**
     * Matches by simple class name rather than by type, keeping only shown photo cells in
     * depth-first tree order.
     */
    static List<View> images(View root) {
        List<View> out = new ArrayList<>();
        for (View v : PrivacyJobsTest.all(root)) {
            if (v.getClass().getSimpleName().equals("ImageItemView") && v.isShown()) {
                out.add(v);
            }
        }
        return out;
    }

    /** Long-presses the last photo of the grid (IMG_0001, the last one moved in), which starts select mode. */
    private static void selectPhoto(PrivacyActivity privacy) throws Exception {
        List<View> photos = images(privacy.getWindow().getDecorView());
        // A long press, not a tap, starts select mode; the grid's last photo is taken.
        photos.get(photos.size() - 1).performLongClick();
        AppStart.settle();
    }

    /**
     * Select mode has to be on before the toolbar's more button offers move to album; the picker
     * screen is then built from the intent that was started.
     */
    private MoveToPrivacyAlbumActivity openMoveToAlbum(PrivacyActivity privacy) throws Exception {
        selectPhoto(privacy);
        AppStart.tap(privacy.findViewById(R.id.more));
        TrashJobsTest.choosePopupItem(privacy.getString(R.string.move_to_album));
        return follow(privacy, MoveToPrivacyAlbumActivity.class);
    }

    /** The user opens the private space with a pattern and adds every photo to it. */
    static PrivacyActivity openWithPhotos() throws Exception {
        PrivacyActivity privacy = openUnlocked();
        // Four is every photo the add screen offers; checkPhotos fails if it shows fewer.
        addPhotos(privacy, 4);
        return privacy;
    }

    /** The main screen's private space tile, then the pattern that opens it. */
    private static PrivacyActivity openUnlocked() throws Exception {
        Activity main = AppStart.launch();
        // The stored password 0125 is the cell list 0, 1, 2, 5 drawn below, one digit per cell.
        AppPrefs.getInstance().setPassword("0125");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Grants the all-files app op, which the private space requires before it opens.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        AppStart.tap(PrivacyJobsTest.findByText(main.getWindow().getDecorView(), main.getString(R.string.privacy_title)));
        PrivacyActivity privacy = follow(main, PrivacyActivity.class);
        draw(PrivacyJobsTest.find(privacy.getWindow().getDecorView(), com.prisario.gallery.view.lock.LockView.class), 0, 1, 2, 5);
        AppStart.settle();
        return privacy;
    }

    /** The space's add button, then the first photos of the add screen checked and confirmed. */
    private static void addPhotos(PrivacyActivity privacy, int count) throws Exception {
        View add = privacy.findViewById(R.id.add_privacy);
        // Uses whichever of the two add buttons exists and is shown on the current screen.
        if (add == null || !add.isShown()) {
            add = privacy.findViewById(R.id.addButton);
        }
        AppStart.tap(add);
        AddPrivacyActivity adder = follow(privacy, AddPrivacyActivity.class);
        checkPhotos(adder, count);
        AppStart.tap(adder.findViewById(R.id.confirm_add));
    }

    /** Taps the check mark of each of the first photos that the screen shows. */
    private static void checkPhotos(Activity screen, int count) throws Exception {
        List<View> photos = images(screen.getWindow().getDecorView());
        assertTrue(photos.size() >= count);
        // Only the first count photos in tree order are checked.
        for (View photo : photos.subList(0, count)) {
            AlbumJobsTest.tapCheckMark(photo);
        }
    }

    /**
     * Draws a pattern on a 3 by 3 grid by sending touch events to the last view named PatternView
     * under the lock.
     */
    static void draw(View lock, int... cells) {
        View pattern = null;
        for (View v : PrivacyJobsTest.all(lock)) {
            if (v.getClass().getSimpleName().equals("PatternView")) {
                pattern = v;
            }
        }
        // Each cell is a third of the shorter side, so the pattern is treated as a square.
        float size = Math.min(pattern.getWidth(), pattern.getHeight()) / 3F;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell n sits in column n % 3 and row n / 3 and is touched at its centre: with a 300
            // pixel pattern, size is 100, so cell 5 is touched at x 250, y 150.
            float x = (cells[i] % 3 + 0.5F) * size;
            float y = (cells[i] / 3 + 0.5F) * size;
            // Action 0 is ACTION_DOWN for the first cell and 2 is ACTION_MOVE for the rest; all
            // events share one timestamp.
            pattern.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, i == 0 ? 0 : 2, x, y, 0));
            if (i == cells.length - 1) {
                // Action 1 is ACTION_UP, sent only after the last cell so the drawn pattern ends
                // there.
                pattern.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 1, x, y, 0));
            }
        }
    }

    /**
     * Takes started intents off the screen's queue until one names cls, so any others started
     * before it are consumed and lost for later calls.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !cls.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(cls.getSimpleName() + " was not started", next);
        // The activity is built with the intent the app really sent, so its extras reach it as in
        // use.
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        AppStart.settle();
        return activity;
    }
}
