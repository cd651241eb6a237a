/*
 * Drives the settings and feedback screens and the application's configuration hook, checking
 * stored values, shown labels and button enablement after each step. A @Before adds an emulated
 * external directory and grants the media and storage permissions. An @After puts trash time back
 * to 30, slide time to 3, theme mode to 1 and the light theme, because AppPrefs, GalleryConstants
 * and ThemeManager keep state between tests. Each test builds its own activity and works inside
 * dialogs fetched with ShadowDialog.getLatestDialog, so the order tap, fetch the latest dialog,
 * then act inside it must hold.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.R;
import com.prisario.gallery.base.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.theme.ThemeManager;

/**
 * The rules the settings jobs rest on: the labels of the keep time, the values the pickers refuse,
 * the feedback's minimum text and the theme following the system only in theme mode 0.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    /** The device as the app expects it at start: emulated storage and the media permissions. */
    @Before
    public void grantStorage() {
        // Registers an emulated external directory before any activity is built, so code that
        // looks up external storage has one.
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Puts back what these rules change (the preference holders and constants are static). */
    @After
    public void restoreSettings() {
        // The assignment inside the call sets the static field and passes the same value to the
        // stored preference, so both go back to 30 together; keepTimeLabelsAndRefusedValues leaves
        // them at 1.
        AppPrefs.getInstance().setTrashTime(GalleryConstants.trashTime = 30);
        AppPrefs.getInstance().setSlideTime(GalleryConstants.slideTime = 3);
        // Resetting the theme object as well as the mode keeps a dark theme set under mode 0 from
        // carrying into the next test.
        AppPrefs.getInstance().setThemeMode(1);
        ThemeManager.getInstance().setTheme(ThemeManager.getInstance().getLightTheme());
    }

    /**
     * Reads a TextView's text by id; the cast throws if the id names another view type.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void keepTimeLabelsAndRefusedValues() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // "Off" keeps deleted items for ever.
        AppStart.tap(settings.findViewById(R.id.trash_time_layout));
        // The dialog opened by tapping the keep-time row is taken as the most recent one; Off then
        // confirm should store -1 and show the 'always' label.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppStart.tap(dialog.findViewById(R.id.off_layout));
        AppStart.tap(dialog.findViewById(R.id.dialog_confirm));
        AppStart.settle();
        assertEquals(-1, GalleryConstants.trashTime);
        assertEquals(settings.getString(R.string.delete_always), text(settings, R.id.trash_time_text));
        // A custom 0 is refused and the dialog stays; a custom 1 day takes the singular label.
        AppStart.tap(settings.findViewById(R.id.trash_time_layout));
        dialog = ShadowDialog.getLatestDialog();
        AppStart.tap(dialog.findViewById(R.id.custom_layout));
        ((EditText) dialog.findViewById(R.id.custom_input)).setText("0");
        AppStart.tap(dialog.findViewById(R.id.dialog_confirm));
        // Confirming 0 must not dismiss: the same dialog stays showing and the latest toast is the
        // invalid-value text, checked right after the tap with no settle.
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.invalid_value_toast), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.custom_input)).setText("1");
        AppStart.tap(dialog.findViewById(R.id.dialog_confirm));
        AppStart.settle();
        assertFalse(dialog.isShowing());
        // After a valid 1, the preference holds 1 and the label is the singular string formatted
        // with "1".
        assertEquals(1, AppPrefs.getInstance().getTrashTime());
        assertEquals(settings.getString(R.string.delete_days_singular, "1"), text(settings, R.id.trash_time_text));
    }

    @Test
    public void slideshowSecondsRefuseZero() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Read before the dialog opens, so refusing 0 can be checked as leaving the stored seconds
        // unchanged.
        int before = AppPrefs.getInstance().getSlideTime();
        AppStart.tap(settings.findViewById(R.id.image_count_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppStart.tap(dialog.findViewById(R.id.count_custom_layout));
        ((EditText) dialog.findViewById(R.id.count_custom_input)).setText("0");
        AppStart.tap(dialog.findViewById(R.id.dialog_confirm));
        assertTrue(dialog.isShowing());
        assertEquals(before, AppPrefs.getInstance().getSlideTime());
        ((EditText) dialog.findViewById(R.id.count_custom_input)).setText("12");
        AppStart.tap(dialog.findViewById(R.id.dialog_confirm));
        // A custom 12 reaches both the static field and the preference; no settle runs between the
        // tap and these checks.
        assertEquals(12, GalleryConstants.slideTime);
        assertEquals(12, AppPrefs.getInstance().getSlideTime());
    }

    @Test
    public void feedbackNeedsFiveCharactersBesidesSpaces() {
        // With an empty input the submit button starts disabled.
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        EditText input = feedback.findViewById(R.id.input_text_id);
        View submit = feedback.findViewById(R.id.submit_button_id);
        assertFalse(submit.isEnabled());
        // "ab  cd " has seven characters but only four that are not spaces, so submit stays off;
        // "ab cde" has five non-space characters and turns it on.
        input.setText("ab  cd ");
        assertFalse(submit.isEnabled());
        input.setText("ab cde");
        assertTrue(submit.isEnabled());
    }

    @Test
    public void themeFollowsTheSystemOnlyInModeZero() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Configuration night = new Configuration(app.getResources().getConfiguration());
        // Clears the night bits of a copy of the current uiMode and sets NIGHT_YES; day does the
        // same with NIGHT_NO, so the two differ from the live configuration only in the night
        // flag.
        night.uiMode = (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        Configuration day = new Configuration(app.getResources().getConfiguration());
        day.uiMode = (day.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_NO;

        // In mode 0 the theme follows each configuration change: night gives a dark theme and day
        // a light one.
        AppPrefs.getInstance().setThemeMode(0);
        app.onConfigurationChanged(night);
        assertTrue(ThemeManager.getInstance().getCurrentTheme().isDarkMode());
        app.onConfigurationChanged(day);
        assertTrue(ThemeManager.getInstance().getCurrentTheme().isLightMode());

        // A chosen light theme stays light at night.
        AppPrefs.getInstance().setThemeMode(1);
        // In mode 1 the same night change leaves the light theme in place.
        app.onConfigurationChanged(night);
        assertTrue(ThemeManager.getInstance().getCurrentTheme().isLightMode());
    }
}
