/*
 * Drives album screens from launch, as a user would. It opens an album's details dialog from the
 * selection bar, groups two albums under a new name, and on that group screen changes the sort
 * order and view mode and recreates the screen with its menu open. The shared steps (`longClick`,
 * `findByText`, `chooseInSelectBarMenu`, `follow`, `collectTexts`, `findByClass`) come from
 * `AlbumJobsTest` through the static import. Every test launches the app again through
 * `AppStart.launch` after the `@Before` setup.
 */
package com.prisario.gallery.activity;

import static com.prisario.gallery.activity.AlbumJobsTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.AppPrefs;

/** Album details and the group screen's sort and view mode, each from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumDetailJobsTest {

    @Before
    public void newInstall() throws Exception {
        // The reset comes first, so that `sameStorage` and the launch that follows work on new
        // singletons and the new application.
        NewInstall.reset();
        new AlbumJobsTest().sameStorage();
    }

    @Test
    public void albumDetailsShowNameAndCount() throws Exception {
        Activity main = AppStart.launch();
        // A long press on the Camera album starts selection mode, which the select-bar menu needs.
        longClick(findByText(main.getWindow().getDecorView(), "Camera"));
        // Chooses the select-bar entry with this string id; the dialog it opens is read below.
        chooseInSelectBarMenu(main, app.resources.ResourceIds3.resource2131887064);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Camera", String.valueOf(((android.widget.TextView) dialog.findViewById(res.Ids.group_info_title)).getText()));
        // `AppStart` puts two camera photos on storage, so the count text must contain "2".
        assertTrue(String.valueOf(((android.widget.TextView) dialog.findViewById(res.Ids.group_info_count)).getText()).contains("2"));
    }

    /** Groups Holiday (one photo) and Camera (two) under "Travel" and opens the group. */
    private static GroupListActivity openGroup() throws Exception {
        Activity main = AppStart.launch();
        // The long press selects Holiday, and the following tap adds Camera to the selection.
        longClick(findByText(main.getWindow().getDecorView(), "Holiday"));
        AppStart.tap(findByText(main.getWindow().getDecorView(), "Camera"));
        chooseInSelectBarMenu(main, app.resources.ResourceIds3.resource2131887189);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(app.ids.ViewIds.dialog_edit)).setText("Travel");
        AppStart.tap(dialog.findViewById(app.ids.ViewIds.dialog_confirm));
        // Tapping the new Travel entry opens the group; `follow` returns the screen that tap
        // started.
        AppStart.tap(findByText(main.getWindow().getDecorView(), "Travel"));
        return (GroupListActivity) follow(main);
    }

    /** The group screen's menu button, then the row with the title. */
    private static void chooseInGroupMenu(GroupListActivity group, int titleId) throws Exception {
        // The tap goes to the menu item's action view, because `AppStart.tap` needs a view that is
        // drawn and has a size.
        AppStart.tap(((androidx.appcompat.widget.Toolbar) group.findViewById(res.Ids.toolbar)).getMenu().findItem(R.id.menu_picker).getActionView());
        // The row is found by its text in the newest dialog's window.
        AppStart.tap(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), group.getString(titleId)));
    }

    @Test
    public void groupMenuOpenWhileTurning() throws Exception {
        // Builds the group screen again from the same intent under a controller, so that it can be
        // recreated.
        org.robolectric.android.controller.ActivityController<GroupListActivity> controller =
                org.robolectric.Robolectric.buildActivity(GroupListActivity.class, openGroup().getIntent()).setup();
        AppStart.settle();
        // Recreating while the menu dialog is open checks that the rebuilt screen still lists
        // Holiday.
        AppStart.tap(((androidx.appcompat.widget.Toolbar) controller.get().findViewById(res.Ids.toolbar)).getMenu().findItem(R.id.menu_picker).getActionView());
        controller.recreate();
        AppStart.settle();
        assertNotNull(findByText(controller.get().getWindow().getDecorView(), "Holiday"));
    }

    @Test
    public void sortGroupBySize() throws Exception {
        GroupListActivity group = openGroup();
        // The first pass sorts ascending and the second descending, on the same screen.
        for (boolean desc : new boolean[]{false, true}) {
            chooseInGroupMenu(group, R.string.sort_by);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Chooses the `sort_type2` option; the assertion below depends on Camera's two photos
            // against Holiday's one.
            AppStart.tap(dialog.findViewById(res.Ids.sort_type2));
            AppStart.tap(dialog.findViewById(desc ? res.Ids.sort_bottom : res.Ids.sort_top));
            AppStart.tap(dialog.findViewById(res.Ids.sort_confirm));
            List<String> texts = new ArrayList<>();
            collectTexts(group.getWindow().getDecorView(), texts);
            // Compares the positions of the names among the drawn texts: Camera comes before
            // Holiday only in the descending pass.
            assertEquals(desc, texts.indexOf("Camera") < texts.indexOf("Holiday"));
        }
    }

    @Test
    public void groupViewAsList() throws Exception {
        GroupListActivity group = openGroup();
        // Reads the current mode first, so the test switches to the other one whatever the
        // starting state.
        boolean list = AppPrefs.getInstance().isViewAsList();
        chooseInGroupMenu(group, R.string.view_as);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Taps the toggle opposite to the current mode, then confirms it.
        AppStart.tap(dialog.findViewById(list ? app.resources.ResourceIds2.toggle_off_item : app.resources.ResourceIds2.toggle_on_item));
        AppStart.tap(dialog.findViewById(app.resources.ResourceIds2.dialog_confirm));
        assertEquals(!list, AppPrefs.getInstance().isViewAsList());
        androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView)
                findByClass(group.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        // After the switch, the grid uses a `GridLayoutManager` exactly when the screen was a list
        // before.
        assertEquals(list, grid.getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager);
        // Holiday must still be listed in the new layout.
        assertNotNull(findByText(group.getWindow().getDecorView(), "Holiday"));
    }
}
