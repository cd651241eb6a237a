/*
 * Launches the app and checks the main screen, its tab chooser and options menu, and that refusing
 * storage permission ends the app without opening the main screen. Tests render in Robolectric's
 * native graphics mode. The texts helper gathers the strings of the visible TextViews in a view
 * tree, so album names and counts can be checked across the whole window.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start: launcher, splash, and the main screen with the albums made from the device's files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobTest {


    @Test
    public void startShowsTheAlbumsOfTheDevicesFiles() throws Exception {
        Activity main = AppStart.launch();
        assertTrue(main instanceof MainActivity);
        // The texts of the whole window are gathered once and printed in each failure message, so
        // a missing album name shows what was on screen.
        List<String> texts = texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Camera"));
        assertTrue(texts.toString(), texts.contains("Download"));
        assertTrue(texts.toString(), texts.contains("Screenshots"));
        assertTrue(texts.toString(), texts.contains("2"));
    }

    @Test
    public void tabChooserAndOptionsMenuOpen() throws Exception {
        Activity main = AppStart.launch();
        TextView title = main.findViewById(R.id.toolbar_title);
        AppStart.tap(title);
        ListPopupWindow tabs = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(tabs.isShowing());
        // Three tabs are offered; tapping the row at index 1 sets the toolbar title to the second
        // tab's string.
        assertEquals(3, tabs.getListView().getAdapter().getCount());
        AppStart.tap(tabs.getListView().getChildAt(1));
        assertEquals(main.getString(R.string.second_tab), title.getText().toString());

        // The more item is looked up inside the first Toolbar found in the window, through
        // PrivacyJobsTest's find helper; its tap opens a dialog.
        AppStart.tap(PrivacyJobsTest.find(main.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class).findViewById(R.id.menu_more));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        assertTrue(picker.isShowing());
    }

    @Test
    public void refusingStorageEndsTheApp() throws Exception {
        Activity splash = AppStart.startSplash(false);
        // Answers the splash's last permission request with the same request code and names,
        // denying each one.
        int request = shadowOf(splash).getLastRequestedPermission().requestCode;
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request, asked, denied);
        // Idling the main looper for two seconds lets delayed work after the refusal run before
        // the finishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        // Drains every started intent and fails if any targets MainActivity; an intent with no
        // component passes.
        for (android.content.Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(MainActivity.class.getName()));
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE is skipped with all its children, so hidden texts never
        // count.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
