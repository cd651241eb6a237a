package com.prisario.gallery.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;
import com.prisario.gallery.view.lock.LockView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.filepaths.DisplaySettings;
import app.verify.SecurityPrefs;

/** The private space's relock choice, and the settings row that tells how long the trash keeps items. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelockAndKeepTimeJobsTest {

    @Before
    public void newInstall() throws Exception {
        NewInstall.reset();
        forgetLockChoice();
    }

    @After
    public void forgetLockChoice() {
        // The settings singletons outlive a test: no relock choice stays for the next one.
        AppPrefs.getInstance().setPassword(null);
        SecurityPrefs.getInstance().setLockState(0);
        SecurityPrefs.getInstance().saveLockState(0);
        ReflectionHelpers.setStaticField(DisplaySettings.class, "instance", null);
        GalleryConstants.privacyUnlocked = false;
    }

    /** Security → relock "Never": leaving the space and coming back needs no pattern; "Always" asks again. */
    @Test
    public void relockChoiceDecidesWhetherComingBackAsks() throws Exception {
        Activity main = AppStart.launch();
        AppPrefs.getInstance().setPassword("0125");
        PrivacyActivity privacy = openSpace(main);
        PrivacyAlbumJobsTest.draw(PrivacyJobsTest.find(privacy.getWindow().getDecorView(), LockView.class), 0, 1, 2, 5);
        AppStart.settle();

        chooseRelock(privacy, R.id.lock_never_item);
        privacy = leaveAndComeBack(main, privacy);
        assertNull("asked for the pattern", PrivacyJobsTest.find(privacy.getWindow().getDecorView(), LockView.class));

        chooseRelock(privacy, R.id.lock_always_item);
        privacy = leaveAndComeBack(main, privacy);
        assertNotNull("did not ask", PrivacyJobsTest.find(privacy.getWindow().getDecorView(), LockView.class));
    }

    /** Settings → "Keep deleted items" reads the number of days. */
    @Test
    public void keepTimeRowReadsTheDays() throws Exception {
        Activity main = AppStart.launch();
        AppStart.tap(PrivacyJobsTest.find(main.getWindow().getDecorView(), Toolbar.class).findViewById(R.id.menu_more));
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.choice_recycler_view);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (main.getString(R.string.settings).contentEquals(((TextView) menu.getChildAt(i).findViewById(R.id.choice_item_title)).getText())) {
                AppStart.tap(menu.getChildAt(i).findViewById(R.id.choice_item));
            }
        }
        Activity settings = CleanJobsTest.follow(main);
        String row = ((TextView) settings.findViewById(R.id.trash_time_text)).getText().toString();
        assertTrue(row, row.contains(String.valueOf(GalleryConstants.trashTime)));
    }

    private static PrivacyActivity openSpace(Activity main) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        AppStart.tap(PrivacyJobsTest.findByText(main.getWindow().getDecorView(), main.getString(R.string.privacy_title)));
        return PrivacyAlbumJobsTest.follow(main, PrivacyActivity.class);
    }

    /** The open space's menu → Security settings, where the user picks when the space locks again. */
    private static void chooseRelock(PrivacyActivity privacy, int item) throws Exception {
        AppStart.tap(PrivacyJobsTest.find(privacy.getWindow().getDecorView(), Toolbar.class).findViewById(R.id.more_menu_item_id));
        Dialog menu = ShadowDialog.getLatestDialog();
        AppStart.tap(PrivacyJobsTest.findByText(menu.getWindow().getDecorView(), privacy.getString(R.string.security_settings)));
        SecuritySettingActivity security = PrivacyAlbumJobsTest.follow(privacy, SecuritySettingActivity.class);
        AppStart.tap(security.findViewById(item));
        assertTrue(security.findViewById(item == R.id.lock_never_item ? R.id.lock_never_radio : R.id.lock_always_radio).isSelected());
        security.onBackPressed();
        AppStart.settle();
    }

    /** Leaves the space for the main screen, then opens it again from its tile. */
    private static PrivacyActivity leaveAndComeBack(Activity main, PrivacyActivity privacy) throws Exception {
        // Back on a screen that is not the task's root finishes it (the host's back handling does
        // not reach finish() here, so it is called as the system would).
        privacy.finish();
        AppStart.settle();
        return openSpace(main);
    }
}
