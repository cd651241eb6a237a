/*
 * Robolectric tests of the main screen's album actions, each started from AppStart.launch and
 * driven through its buttons, menus, dialogs and the activities they start. The setup reuses
 * AlbumJobsTest's storage and adds a Trips album, so tests can check the file system through the
 * shared storage field after each action. Navigation follows started intents with follow and finds
 * rows by their text, while helpers here wrap the More menu, the tab chooser, the hidden-albums
 * screen, group creation, opening a photo and the album picker. Checks read adapters, dialogs,
 * preferences and files.
 */
package com.prisario.gallery.activity;

import static com.prisario.gallery.activity.AlbumJobsTest.chooseInSelectBarMenu;
import static com.prisario.gallery.activity.AlbumJobsTest.collectTexts;
import static com.prisario.gallery.activity.AlbumJobsTest.findByText;
import static com.prisario.gallery.activity.AlbumJobsTest.findInList;
import static com.prisario.gallery.activity.AlbumJobsTest.follow;
import static com.prisario.gallery.activity.AlbumJobsTest.longClick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.R;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppPrefs;
import app.core.ImageFileUtils;
import app.filepaths.GridSettings;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import gallery.adapter.GroupAlbumAdapter;
import gallery.adapter.SelectableImageAdapter;
import res.Ids;
import res.Strings;

/**
 * The main screen's album actions, each from the start through the screen's own buttons: the More
 * menu, the select bar and its more menu, the tab chooser, and the dialogs they open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenJobsTest {

    /**
     * The external storage root, set in setUp; tests resolve album files against it.
     */
    private File storage;

    /** The albums of AppStart, Holiday (AlbumJobsTest's) and Trips, each with one photo. */
    @Before
    public void albumsOfMyOwn() throws Exception {
        // Reuses AlbumJobsTest's setup so both classes see the same albums.
        new AlbumJobsTest().sameStorage();
        AlbumJobsTest.writeImage("Pictures/Trips/IMG_0200.jpg");
        // Read after the files are written, for the path checks below.
        storage = Environment.getExternalStorageDirectory();
    }

    @Test
    public void createAlbumFromMoreMenu() throws Exception {
        Activity main = AppStart.launch();
        chooseInMoreMenu(main, ResourceIds3.create);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds2.nameInputField)).setText("Beach");
        AppStart.tap(dialog.findViewById(ResourceIds2.positiveButton));
        // The positive button starts the picture picker; follow returns it.
        Activity picker = follow(main);
        assertTrue(picker instanceof AddSelectPictureActivity);
        List<View> photos = new ArrayList<>();
        AlbumJobsTest.collectByClass(picker.getWindow().getDecorView(), widget.ImageItemView.class, photos);
        // Taps each photo's check mark, selecting two photos.
        AlbumJobsTest.tapCheckMark(photos.get(0));
        AlbumJobsTest.tapCheckMark(photos.get(1));
        AppStart.tap(picker.findViewById(R.id.toolbar_done));
        // Confirming adds the selected photos to the new album.
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds2.confirmButton));
        AppStart.tap(findInList(main, "Beach"));
        RecyclerView grid = follow(main).findViewById(R.id.recycler_view);
        // Both chosen photos must be in the new album, each file inside the Beach folder.
        assertEquals(2, ((SelectableImageAdapter) grid.getAdapter()).getImages().size());
        for (Object image : ((SelectableImageAdapter) grid.getAdapter()).getImages()) {
            assertEquals(ImageFileUtils.getAlbumFile("Beach"), new File(((ImageEntity) image).getPath()).getParentFile());
        }
    }

    @Test
    public void emptyAlbumNameShowsTheMessage() throws Exception {
        Activity main = AppStart.launch();
        chooseInMoreMenu(main, ResourceIds3.create);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds2.nameInputField)).setText("  ");
        AppStart.tap(dialog.findViewById(ResourceIds2.positiveButton));
        assertEquals(main.getString(ResourceIds3.folder_name_empty), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the message, so the name can be fixed.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void hiddenAlbumsScreenHidesAnAlbumAndShowsItAgain() throws Exception {
        Activity main = AppStart.launch();
        toggleInHiddenAlbums(main, "Holiday");
        assertNull(findInList(main, "Holiday"));
        // Hiding only takes the album out of the list; its photo file stays on disk.
        assertTrue(new File(storage, "Pictures/Holiday/IMG_0100.jpg").exists());
        toggleInHiddenAlbums(main, "Holiday");
        assertNotNull(findInList(main, "Holiday"));
    }

    @Test
    public void groupMadeFromTheSelectBarOpensWithItsAlbum() throws Exception {
        Activity main = AppStart.launch();
        Activity group = makeGroupAndOpenIt(main, "Holiday", "Travel");
        assertTrue(group instanceof GroupListActivity);
        assertNotNull(findByText(group.getWindow().getDecorView(), "Holiday"));
    }

    @Test
    public void groupScreenShowsItsMenu() throws Exception {
        Activity main = AppStart.launch();
        Activity group = makeGroupAndOpenIt(main, "Holiday", "Travel");
        Toolbar toolbar = group.findViewById(Ids.toolbar);
        // The action view of menu_picker is tapped directly; it opens a dialog that must hold the
        // group settings row.
        View picker = toolbar.getMenu().findItem(R.id.menu_picker).getActionView();
        AppStart.tap(picker);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(findByText(menu.getWindow().getDecorView(), group.getString(R.string.group_settings)));
    }

    @Test
    public void selectAllSelectsEveryAlbum() throws Exception {
        Activity main = AppStart.launch();
        longClick(findInList(main, "Holiday"));
        AppStart.tap(main.findViewById(ResourceIds2.selectAllButton));
        // Select all marks its own button as selected.
        assertTrue(main.findViewById(ResourceIds2.selectAllButton).isSelected());
        // More than one album selected: rename, which takes one, is dimmed.
        assertEquals(0.3f, main.findViewById(ResourceIds2.actionRename).getAlpha(), 0.01f);
    }

    @Test
    public void albumGoesIntoAGroupFromTheGroupScreen() throws Exception {
        Activity main = AppStart.launch();
        makeGroupAndOpenIt(main, "Holiday", "Travel");
        longClick(findInList(main, "Trips"));
        // The select bar's more menu, scrolled to its last row: the albums' groups.
        AppStart.tap(main.findViewById(ResourceIds2.actionMore));
        // The select bar's more menu is a list popup, read from the application shadow.
        android.widget.ListView rows = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        rows.setSelection(rows.getCount() - 1);
        // Idling the main looper lets the list build the rows near the new selection before
        // findByText searches them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Taps the row titled by ResourceIds3.resource2131887131, which starts
        // GroupOperationActivity.
        AppStart.tap(findByText(rows, main.getString(ResourceIds3.resource2131887131)));
        Activity groups = follow(main);
        assertTrue(groups instanceof GroupOperationActivity);
        // Into the group, then paste the album there.
        AppStart.tap(findInList(groups, "Travel"));
        AppStart.tap(groups.findViewById(Ids.group_move_paste));
        // The group screen finishes after pasting, and Trips leaves the main list.
        assertTrue(groups.isFinishing());
        assertNull(findInList(main, "Trips"));
    }

    @Test
    public void selectAllOnTheTimelineSelectsEveryPhoto() throws Exception {
        // Set before launch, so the main screen opens on the photo timeline instead of albums.
        AppPrefs.getInstance().setAllTimeline(true);
        Activity main = AppStart.launch();
        RecyclerView grid = (RecyclerView) AlbumJobsTest.findByClass(main.getWindow().getDecorView(), RecyclerView.class);
        List<View> photos = new ArrayList<>();
        AlbumJobsTest.collectByClass(grid, widget.ImageItemView.class, photos);
        // A long click starts selection mode, which shows menu_select_all.
        longClick(photos.get(0));
        View selectAll = main.findViewById(R.id.menu_select_all);
        AppStart.tap(selectAll);
        assertTrue(selectAll.isSelected());
    }

    @Test
    public void copyWithoutStorageAccessOntoAPhotoOfTheSameNameKeepsBoth() throws Exception {
        // Trips holds a photo of its own under the name of Holiday's.
        AlbumJobsTest.writeImage("Pictures/Trips/IMG_0100.jpg");
        Activity album = openPhoto(AppStart.launch(), "Holiday");
        // The user has taken the storage permission back in the phone's settings.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(com.prisario.gallery.base.BaseActivity.getRequiredPermissions());
        AppStart.tap(album.findViewById(R.id.preview_popup_more));
        TrashJobsTest.choosePopupItem(album.getString(R.string.menu_copy_to));
        pickAlbum(follow(album), "Trips");
        // Same name: keep both, under a new name.
        Dialog sameName = ShadowDialog.getLatestDialog();
        // Option three is the keep-both choice; confirm then copies under a new name.
        AppStart.tap(sameName.findViewById(ViewIds.optionThreeLayout));
        AppStart.tap(sameName.findViewById(ViewIds.dialogConfirm));
        assertTrue(new File(storage, "Pictures/Trips/IMG_0100.jpg").exists());
        // The existing file keeps its name and the copy gets the _1 suffix.
        assertTrue(new File(storage, "Pictures/Trips/IMG_0100_1.jpg").exists());
    }

    @Test
    public void moveInTheViewerMovesThePhoto() throws Exception {
        Activity album = openPhoto(AppStart.launch(), "Holiday");
        AppStart.tap(album.findViewById(R.id.preview_popup_more));
        TrashJobsTest.choosePopupItem(album.getString(R.string.menu_move_to));
        pickAlbum(follow(album), "Trips");
        assertTrue(new File(storage, "Pictures/Trips/IMG_0100.jpg").exists());
        // Move leaves no file at the source, unlike copy below.
        assertFalse(new File(storage, "Pictures/Holiday/IMG_0100.jpg").exists());
    }

    @Test
    public void copyInTheViewerCopiesThePhoto() throws Exception {
        Activity album = openPhoto(AppStart.launch(), "Holiday");
        AppStart.tap(album.findViewById(R.id.preview_popup_more));
        TrashJobsTest.choosePopupItem(album.getString(R.string.menu_copy_to));
        pickAlbum(follow(album), "Trips");
        assertTrue(new File(storage, "Pictures/Trips/IMG_0100.jpg").exists());
        assertTrue(new File(storage, "Pictures/Holiday/IMG_0100.jpg").exists());
    }

    @Test
    public void renamedAlbumOpensWithItsPhotos() throws Exception {
        Activity main = AppStart.launch();
        longClick(findInList(main, "Holiday"));
        AppStart.tap(main.findViewById(ResourceIds2.actionRename));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.dialog_edit)).setText("Summer");
        AppStart.tap(dialog.findViewById(ViewIds.dialog_confirm));
        AppStart.tap(findInList(main, "Summer"));
        Activity album = follow(main);
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        List<?> images = ((SelectableImageAdapter) grid.getAdapter()).getImages();
        assertEquals(1, images.size());
        String path = ((ImageEntity) images.get(0)).getPath();
        // The one image must now point into the renamed folder, and the file must exist there.
        assertEquals(new File(storage, "Pictures/Summer/IMG_0100.jpg").getPath(), path);
        assertTrue(new File(path).exists());
    }

    @Test
    public void albumDetailsShowTheAlbumsSize() throws Exception {
        Activity main = AppStart.launch();
        longClick(findInList(main, "Holiday"));
        chooseInSelectBarMenu(main, ResourceIds3.resource2131887064);
        TextView size = ShadowDialog.getLatestDialog().findViewById(Ids.group_info_size);
        // The expected text is the file's length formatted the same way the dialog is expected to
        // show it.
        long bytes = new File(storage, "Pictures/Holiday/IMG_0100.jpg").length();
        assertEquals(Formatter.formatFileSize(main, bytes), size.getText().toString());
    }

    @Test
    public void hideOnThePhotosTabTakesTheAlbumOutOfTheLists() throws Exception {
        Activity main = AppStart.launch();
        // Hiding is done from the second tab; the main tab is checked too, and Trips must still be
        // listed.
        chooseTab(main, ResourceIds3.second_tab);
        longClick(findInList(main, "Holiday"));
        chooseInSelectBarMenu(main, StringIds.hide);
        assertNull(findInList(main, "Holiday"));
        chooseTab(main, ResourceIds3.main_tab);
        assertNull(findInList(main, "Holiday"));
        assertNotNull(findInList(main, "Trips"));
        assertTrue(new File(storage, "Pictures/Holiday/IMG_0100.jpg").exists());
    }

    @Test
    public void sortDialogSortsByNameDescendingThenByDate() throws Exception {
        // Each setLastModified must succeed, or the date order below would not be set; Trips gets
        // the older time.
        assertTrue(new File(storage, "Pictures/Trips/IMG_0200.jpg").setLastModified(978307200000L));
        assertTrue(new File(storage, "Pictures/Holiday/IMG_0100.jpg").setLastModified(1262304000000L));
        Activity main = AppStart.launch();
        chooseInMoreMenu(main, ResourceIds3.resource2131887795);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        // Exactly one OK text may appear in the dialog.
        assertEquals("one OK button", 1, texts.stream().filter(main.getString(android.R.string.ok)::equals).count());
        tapRow(dialog, main.getString(R.string.sort_row_name));
        tapRow(dialog, main.getString(R.string.sort_row_descending));
        AppStart.tap(dialog.findViewById(Ids.dialog_confirm));
        // Name, descending: the five of this test's albums in reverse alphabetical order.
        assertEquals(Arrays.asList("Trips", "Screenshots", "Holiday", "Download", "Camera"), albumOrder(main));
        chooseInMoreMenu(main, ResourceIds3.resource2131887795);
        dialog = ShadowDialog.getLatestDialog();
        tapRow(dialog, main.getString(R.string.sort_row_date));
        AppStart.tap(dialog.findViewById(Ids.dialog_confirm));
        // Newest first: the 2001 photo of Trips after the 2010 one of Holiday, both after today's.
        List<String> order = albumOrder(main);
        // Only the last two are checked; the other albums may fall in any order before them.
        assertEquals(order.toString(), Arrays.asList("Holiday", "Trips"), order.subList(order.size() - 2, order.size()));
    }

    @Test
    public void columnsDialogRowsAreTapped() throws Exception {
        Activity main = AppStart.launch();
        int columns = GridSettings.getInstance().getDisplayMode();
        // Picks a column count different from the current one: 2 when it is 4, otherwise 4.
        int wanted = columns == 4 ? 2 : 4;
        chooseInMoreMenu(main, ResourceIds3.resource2131886420);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Drawn on the theme's background, not on the check mark's.
        assertEquals(app.theme.ThemeManager.getInstance().getCurrentTheme().getBaseColor(),
                ((android.graphics.drawable.ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
        tapRow(dialog, main.getString(ResourceIds3.grid_count_format, String.valueOf(wanted)));
        AppStart.tap(dialog.findViewById(ResourceIds2.dialog_confirm));
        assertEquals(wanted, GridSettings.getInstance().getDisplayMode());
        RecyclerView grid = (RecyclerView) AlbumJobsTest.findByClass(main.getWindow().getDecorView(), RecyclerView.class);
        // The span count must be a multiple of the chosen columns: for example, 12 spans with 4
        // columns gives 0.
        assertEquals(0, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() % wanted);
        // Put back for the tests that follow.
        GridSettings.getInstance().setDisplayMode(columns);
    }

    @Test
    public void timelineDialogRowsAreTapped() throws Exception {
        Activity main = AppStart.launch();
        chooseInMoreMenu(main, ResourceIds3.resource2131888000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow(dialog, main.getString(Strings.order_true_label));
        AppStart.tap(dialog.findViewById(Ids.dialog_confirm));
        // Confirming saves the timeline preference, and the album list no longer shows Holiday.
        assertTrue(AppPrefs.getInstance().isAllTimeline());
        assertNull(findInList(main, "Holiday"));
    }

    @Test
    public void oneBackLeavesTheViewer() throws Exception {
        Activity album = openPhoto(AppStart.launch(), "Camera");
        PreviewLayout viewer = ((BasePreviewActivity) album).previewLayout;
        assertEquals(View.VISIBLE, viewer.getVisibility());
        album.onBackPressed();
        AppStart.settle();
        // One back hides the viewer, while the album screen stays open.
        assertNotEquals(View.VISIBLE, viewer.getVisibility());
        assertFalse(album.isFinishing());
    }

    /** The main screen's albums of this test's storage, in the order of its list. */
    private static List<String> albumOrder(Activity main) {
        List<String> order = new ArrayList<>();
        RecyclerView grid = (RecyclerView) AlbumJobsTest.findByClass(main.getWindow().getDecorView(), RecyclerView.class);
        for (Object album : ((GroupAlbumAdapter) grid.getAdapter()).getGroupList()) {
            String name = ((GroupEntity) album).getBucketName();
            // Only these five names are kept, so other albums in the list don't change the order
            // compared.
            if (Arrays.asList("Camera", "Screenshots", "Download", "Holiday", "Trips").contains(name)) {
                order.add(name);
            }
        }
        return order;
    }

    /** Taps the row of the dialog that shows the text. */
    private static void tapRow(Dialog dialog, String text) throws Exception {
        View label = findByText(dialog.getWindow().getDecorView(), text);
        // findByText gives null when no view shows the text; the assertion names the missing row.
        assertNotNull("no row " + text, label);
        AppStart.tap(label);
    }

    /** The main screen's More button, then the row with the title. */
    private static void chooseInMoreMenu(Activity main, int titleId) throws Exception {
        AppStart.tap(main.findViewById(ResourceIds2.menu_more));
        tapRow(ShadowDialog.getLatestDialog(), main.getString(titleId));
    }

    /** The title of the main screen opens the tab chooser. */
    private static void chooseTab(Activity main, int tabId) throws Exception {
        AppStart.tap(main.findViewById(ResourceIds2.toolbar_title));
        TrashJobsTest.choosePopupItem(main.getString(tabId));
    }

    /** Opens the hidden-albums screen from More, flips the album's switch and goes back. */
    private static void toggleInHiddenAlbums(Activity main, String album) throws Exception {
        chooseInMoreMenu(main, ResourceIds3.exclude_album);
        // The More row must start a screen; its intent builds ExcludeAlbumActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("no screen started", next);
        ActivityController<ExcludeAlbumActivity> screen = Robolectric.buildActivity(ExcludeAlbumActivity.class, next).setup();
        AppStart.settle();
        View row = findInList(screen.get(), album);
        // findInList may return a view inside the row; this walks up parents until one holds the
        // toggle.
        while (row.findViewById(ViewIds.item_hide_toggle) == null) {
            row = (View) row.getParent();
        }
        AppStart.tap(row.findViewById(ViewIds.item_hide_toggle));
        // The hidden-albums screen is torn down, then settle lets the main screen refresh its
        // list.
        screen.pause().stop().destroy();
        AppStart.settle();
    }

    /** Selects the album, makes a group of it from the select bar's menu and opens the group. */
    private static Activity makeGroupAndOpenIt(Activity main, String album, String name) throws Exception {
        longClick(findInList(main, album));
        // The row titled by ResourceIds3.resource2131887189 opens the name dialog for a new group.
        chooseInSelectBarMenu(main, ResourceIds3.resource2131887189);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.dialog_edit)).setText(name);
        AppStart.tap(dialog.findViewById(ViewIds.dialog_confirm));
        // The album leaves the main list once it is inside the group, and the group is listed by
        // its name.
        assertNull(findInList(main, album));
        AppStart.tap(findInList(main, name));
        return follow(main);
    }

    /** Opens the album from the main screen and its first photo in the viewer; returns the album's screen. */
    private static Activity openPhoto(Activity main, String albumName) throws Exception {
        AppStart.tap(findInList(main, albumName));
        Activity album = follow(main);
        List<View> photos = new ArrayList<>();
        AlbumJobsTest.collectByClass(album.getWindow().getDecorView(), widget.ImageItemView.class, photos);
        // Tapping a photo opens the viewer inside the album's own activity, which is why that
        // activity is returned.
        AppStart.tap(photos.get(0));
        return album;
    }

    private static void pickAlbum(Activity picker, String album) throws Exception {
        // The copy and move entries must lead to MoveToAlbumActivity.
        assertTrue(picker instanceof MoveToAlbumActivity);
        AppStart.tap(findInList(picker, album));
        // The files are moved or copied on a thread of their own.
        Thread.sleep(300);
        AppStart.settle();
    }
}
