/*
 * Drives the settings screen through its own UI under Robolectric and checks each chosen value
 * where it is stored and where it is shown. openSettings launches the app, taps the toolbar menu,
 * finds the Settings row in the choice dialog, checks the intent it recorded and builds
 * SettingActivity from that intent. Each test then taps a row, answers its dialog through choose
 * and reads back the static constants, AppPrefs, SettingsManager or the screen's text. The main
 * field is set by openSettings and later read by privateEntries and the theme test, and
 * restoreSettings resets the shared statics after every test.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.AppStart;
import com.prisario.gallery.R;
import com.prisario.privacy.PrivacyPolicyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.settings.SettingsManager;
import app.theme.ThemeManager;
import gallery.adapter.GroupAlbumAdapter;
import locale.LocaleHelper;
import menu.DataItem;

/**
 * The jobs of the settings screen, each begun from the start: the main screen's menu opens
 * Settings, a row is tapped and its dialog answered, and the value is read back where it is used.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Set only by openSettings, so privateEntries and the theme test must run after it; before
     * that it is null and reading its window throws.
     */
    private Activity main;

    /**
     * Puts back the settings these jobs change. The app's preference holders and constants are
     * static and outlive a test, so other tests in the same run would otherwise see them.
     */
    @After
    public void restoreSettings() {
        AppPrefs prefs = AppPrefs.getInstance();
        // The assignment inside the call sets the constant and passes the same value on, so both
        // the static field and the stored preference go back to 30; the trash test leaves both at
        // 60 and asserts each.
        prefs.setTrashTime(GalleryConstants.trashTime = 30);
        prefs.setSlideTime(GalleryConstants.slideTime = 3);
        prefs.setAutoSlideTime(GalleryConstants.autoSlideTime = 8);
        prefs.setAutoSlide(false);
        prefs.setHidePrivacyTab(GalleryConstants.hidePrivacyTab = false);
        prefs.setUseEnglish(false);
        // The theme test begins by asserting that the current theme is light, so the
        // ThemeManager's theme is put back along with the stored mode; it leaves mode 2 and the
        // dark theme.
        prefs.setThemeMode(1);
        ThemeManager.getInstance().setTheme(ThemeManager.getInstance().getLightTheme());
        // The video test reads these values back through a newly built screen, so they are reset
        // here rather than left for the next run.
        SettingsManager manager = SettingsManager.getInstance();
        manager.setOverlayMode(0);
        manager.setPlayMode(0);
        manager.setInterval(10);
        manager.setLoopPlay(false);
    }

    /** Launches the app, opens the main menu, picks Settings and builds the screen it starts. */
    private ActivityController<SettingActivity> openSettings() throws Exception {
        main = AppStart.launch();
        // The menu button is looked up inside the first Toolbar found depth-first, not across the
        // whole activity.
        AppStart.tap(findView(main.getWindow().getDecorView(), Toolbar.class).findViewById(R.id.menu_more));
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView list = menu.findViewById(R.id.choice_recycler_view);
        View settingsRow = null;
        // Only the rows the RecyclerView has laid out are children, so Settings must be among
        // them; if several titles matched, the last one would win.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.choice_item_title);
            if (main.getString(R.string.settings).contentEquals(title.getText())) {
                settingsRow = list.getChildAt(i).findViewById(R.id.choice_item);
            }
        }
        assertNotNull("no Settings entry in the main menu", settingsRow);
        AppStart.tap(settingsRow);
        // Under Robolectric the tap only records the intent; the test builds the activity itself
        // from that same intent, so the screen gets whatever extras the main screen put in it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its rows are bound before
        // any tap.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, next).setup();
        AppStart.settle();
        return settings;
    }

    private static void tapIn(Activity activity, int id) throws InterruptedException {
        AppStart.tap(activity.findViewById(id));
    }

    /** Taps the option and then the confirm button of the dialog shown last. */
    private static void choose(int optionId) throws InterruptedException {
        // Works on whatever dialog came last, so the tapped row must have opened one; the closing
        // assertFalse checks that confirming dismisses it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AppStart.tap(dialog.findViewById(optionId));
        AppStart.tap(dialog.findViewById(R.id.dialog_confirm));
        assertFalse(dialog.isShowing());
    }

    private static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if the screen lacks it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void trashKeepTimeIsKeptWhereTheTrashReadsIt() throws Exception {
        SettingActivity settings = openSettings().get();
        // Without all-files access the permission row stands in the trash row's place: the user grants it there.
        tapIn(settings, R.id.storage_permission_switch);
        // The mode is set before the result is delivered, so whatever the screen checks on return
        // already reads as granted; the result goes back on the same intent the switch started for
        // result.
        android.app.Application app = settings.getApplication();
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppStart.settle();
        // This tap works only once the grant has been handled, because until then the trash row is
        // not in its place.
        tapIn(settings, R.id.trash_time_layout);
        choose(R.id.sixty_layout);
        AppStart.settle();
        assertEquals(60, GalleryConstants.trashTime);
        assertEquals(60, AppPrefs.getInstance().getTrashTime());
        // The format argument is the string "60", not the number, so the expected text matches
        // what the screen formats.
        assertEquals(settings.getString(R.string.delete_days_plural, "60"), text(settings, R.id.trash_time_text));
    }

    @Test
    public void slideshowTimesAreUsedByTheSlideshow() throws Exception {
        SettingActivity settings = openSettings().get();
        tapIn(settings, R.id.image_count_layout);
        choose(R.id.count_5_layout);
        assertEquals(5, GalleryConstants.slideTime);
        assertEquals(5, AppPrefs.getInstance().getSlideTime());
        // The auto-slide delay row shows only while auto slide is on.
        assertEquals(View.GONE, settings.findViewById(R.id.video_count_layout).getVisibility());
        // Turning auto slide on is what lets the delay row below be tapped; the assertion above
        // showed it as GONE beforehand.
        tapIn(settings, R.id.auto_slide_switch);
        assertTrue(AppPrefs.getInstance().isAutoSlide());
        tapIn(settings, R.id.video_count_layout);
        choose(R.id.count_15_layout);
        assertEquals(15, GalleryConstants.autoSlideTime);
        assertEquals(15, AppPrefs.getInstance().getAutoSlideTime());
        // The image-count text still shows 5 after the auto-slide change, so the two delays are
        // kept apart.
        assertEquals(settings.getString(R.string.limit_count, 5), text(settings, R.id.image_count_text));
    }

    @Test
    public void hidingThePrivacyTabDropsThePrivateAlbum() throws Exception {
        ActivityController<SettingActivity> settings = openSettings();
        assertTrue(privateEntries() > 0);
        tapIn(settings.get(), R.id.hide_privacy_tab_switch);
        assertTrue(AppPrefs.getInstance().isHidePrivacyTab());
        // Settings is taken down and the main looper settled before counting, because the test
        // expects the main screen's list to lose the private entries only once Settings is gone.
        settings.pause().stop().destroy();
        AppStart.settle();
        assertEquals(0, privateEntries());
    }

    private int privateEntries() {
        // Reads the adapter of the main screen kept in main, so openSettings must have run first;
        // the cast throws if no such adapter is found.
        GroupAlbumAdapter adapter = (GroupAlbumAdapter) findAdapter(main.getWindow().getDecorView(), GroupAlbumAdapter.class);
        int count = 0;
        for (Object group : adapter.getGroupList()) {
            // Counts groups whose album id is 12; the hiding test expects more than zero before
            // the switch and zero after it.
            if (((com.prisario.gallery.entity.GroupEntity) group).getAlbumId() == 12) {
                count++;
            }
        }
        return count;
    }

    /**
     * Depth-first search that returns the first RecyclerView whose adapter is an instance of the
     * type, or null when no view in the tree matches.
     */
    private static RecyclerView.Adapter findAdapter(View view, Class<?> type) {
        if (view instanceof RecyclerView && type.isInstance(((RecyclerView) view).getAdapter())) {
            return ((RecyclerView) view).getAdapter();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView.Adapter found = findAdapter(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void videoOptionsAreKeptAndShownAgain() throws Exception {
        ActivityController<SettingActivity> controller = openSettings();
        SettingActivity settings = controller.get();
        tapIn(settings, R.id.overlay_mode_layout);
        choose(R.id.color_option_second_item);
        tapIn(settings, R.id.play_mode_layout);
        choose(R.id.thumbnail_option_third_item);
        tapIn(settings, R.id.interval_layout);
        choose(R.id.interval_item_30);
        tapIn(settings, R.id.loop_play_switch);
        assertEquals(1, SettingsManager.getInstance().getOverlayMode());
        assertEquals(2, SettingsManager.getInstance().getPlayMode());
        assertEquals(30, SettingsManager.getInstance().getInterval());
        assertTrue(SettingsManager.getInstance().isLoopPlay());
        // A new visit shows what was chosen.
        controller.pause().stop().destroy();
        // Built with no intent, so the labels it shows can come only from what SettingsManager
        // kept, not from the destroyed screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(again.getString(R.string.overlay_mode_auto_hide), text(again, R.id.overlay_mode_text));
        assertEquals(again.getString(R.string.play_mode_random), text(again, R.id.play_mode_text));
        // With the 30 chosen above, the interval label is limit_count formatted with the number
        // 30.
        assertEquals(again.getString(R.string.limit_count, 30), text(again, R.id.interval_text));
        assertTrue(again.findViewById(R.id.loop_play_switch).isSelected());
    }

    @Test
    public void themeSwitchRestylesOpenScreens() throws Exception {
        SettingActivity settings = openSettings().get();
        assertTrue(ThemeManager.getInstance().getCurrentTheme().isLightMode());
        tapIn(settings, R.id.theme_layout);
        choose(R.id.theme_dark);
        assertEquals(2, AppPrefs.getInstance().getThemeMode());
        assertTrue(ThemeManager.getInstance().getCurrentTheme().isDarkMode());
        assertEquals(settings.getString(R.string.theme_dark), text(settings, R.id.theme_text));
        // Screens already open were told: their status bar now has the dark theme's colour.
        int dark = ThemeManager.getInstance().getDarkTheme().getStatusBarColor();
        // main was launched earlier and never rebuilt, so its status bar colour changing shows
        // that open screens were restyled in place.
        assertEquals(dark, main.getWindow().getStatusBarColor());
        assertEquals(dark, settings.getWindow().getStatusBarColor());
    }

    @Test
    public void languageSwitchShowsTheScreensInEnglish() throws Exception {
        SettingActivity settings = openSettings().get();
        tapIn(settings, R.id.use_english_switch);
        assertTrue(AppPrefs.getInstance().isUseEnglish());
        assertEquals(Locale.ENGLISH, LocaleHelper.getLocale());
        // A screen built now is in the new language.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Checks the locale in the new screen's own configuration, not just the helper's value.
        assertEquals(Locale.ENGLISH, again.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void feedbackSendsAnEmailWithTextCategoriesAndImages() throws Exception {
        SettingActivity settings = openSettings().get();
        tapIn(settings, R.id.feedback_layout);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityFeedback.class.getName(), next.getComponent().getClassName());
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, next).setup().get();
        AppStart.settle();

        FlexboxLayout categories = feedback.findViewById(R.id.flex_categories);
        // Takes the first category chip; its text is later expected in the mail body after
        // "Category : ".
        TextView category = (TextView) categories.getChildAt(0);
        AppStart.tap(category);
        EditText input = feedback.findViewById(R.id.input_text_id);
        input.setText("The slideshow stops too soon");

        // The user adds a picture: the picker is asked for and answers with a photo.
        tapIn(feedback, R.id.add_button_id);
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        // The picker answers with a file Uri of a photo on external storage; the attachment list
        // must then have at least one item.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppStart.settle();
        RecyclerView attachments = feedback.findViewById(R.id.attachment_list_id);
        assertTrue(attachments.getAdapter().getItemCount() > 0);

        tapIn(feedback, R.id.submit_button_id);
        AppStart.settle();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The first recipient is compared with the fixed support address in full.
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("The slideshow stops too soon"));
        assertTrue(body, body.contains("Category : " + category.getText()));
        ArrayList<Uri> streams = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size()); // the picture and the recent log
        // The first stream is the picture: its name ends with an underscore and the photo's name,
        // so the attachment carries something in front of the original file name.
        assertTrue(streams.get(0).toString(), streams.get(0).toString().endsWith("_IMG_0001.jpg"));

        // Back from the mail app: a thank-you dialog whose button closes the screen.
        shadowOf(feedback).receiveResult(chooser, Activity.RESULT_OK, null);
        // Idling the main looper runs whatever the result posted, so the thank-you dialog is up
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        AppStart.tap(thanks.findViewById(R.id.button_ok));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void privacyPolicyShowsThePageInTheThemeColours() throws Exception {
        SettingActivity settings = openSettings().get();
        tapIn(settings, R.id.privacy_policy_layout);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        WebView web = findView(policy.getWindow().getDecorView(), WebView.class);
        // The loaded URL is compared in full, so any change to the page address breaks this test.
        assertEquals("https://apppolicy.example/gallery/AppPrivacy.html", shadowOf(web).getLastLoadedUrl());
        // Takes the first TextView in tree order as the title; a TextView placed before the title
        // in the layout would be picked up instead.
        TextView title = findView(policy.getWindow().getDecorView(), TextView.class);
        assertEquals(settings.getString(R.string.privacy_policy), title.getText().toString());
        assertEquals(ThemeManager.getInstance().getCurrentTheme().getTitleColor(), title.getCurrentTextColor());
    }

    /**
     * Depth-first search that returns the first view of the type, or null; the unchecked cast is
     * covered by the isInstance check before it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void consentAndPromoEntriesAnswerAtOnce() throws Exception {
        SettingActivity settings = openSettings().get();
        tapIn(settings, R.id.consent_layout);
        tapIn(settings, R.id.promo_layout);
        AppStart.settle();
        // No consent form, no gift wall: nothing is shown or started and the screen stays.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
        // The promo badge stays hidden after the promo row is tapped.
        assertEquals(View.GONE, settings.findViewById(R.id.promo_badge).getVisibility());
    }
}
