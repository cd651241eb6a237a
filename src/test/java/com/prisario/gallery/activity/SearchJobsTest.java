/*
 * Robolectric tests that drive the search screen, opened from the main screen's search button, and
 * check the result list, suggestions, history, viewer, selection bars and the intents the screen
 * starts. Each test opens the screen with openSearch, enters text with type, and waits with
 * awaitResults before reading the views. The helpers shownImageNames, imageCells, texts and
 * viewWithText walk the view trees to turn what is drawn into plain lists that can be compared.
 * The place test writes its geotagged photos with takenAt before openSearch, so the screen finds
 * them when it loads.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.filepaths.AlbumUtils;
import gallery.adapter.AlbumGroupAdapter3;
import widget.ImageItemView;

/** The search screen's jobs, from the main screen's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Runs before each test, so each one starts from the state NewInstall.reset sets up; the
     * expected file names such as IMG_0001.jpg rely on that state.
     */
    @Before
    public void newInstall() throws Exception {
        NewInstall.reset();
    }

    @Test
    public void searchForANameFindsItsPhotosAndAlbum() throws Exception {
        SearchActivity search = openSearch();
        type(search, "camera");

        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result).getVisibility());
        assertEquals(List.of("IMG_0001.jpg", "IMG_0002.jpg"), shownImageNames(search));
        // The Camera album is shown as its own cell beside the photos, and the Download album is
        // not.
        assertTrue(texts(search.findViewById(R.id.image_list)).contains("Camera"));
        assertFalse(texts(search.findViewById(R.id.image_list)).contains("Download"));
    }

    @Test
    public void aSuggestionBecomesASearchKey() throws Exception {
        SearchActivity search = openSearch();
        type(search, "IMG");
        RecyclerView suggestions = search.findViewById(R.id.search_result_list);
        assertTrue(suggestions.getChildCount() > 0);
        // The first suggestion is taken as a month key; the check below fails if its key type is
        // anything but TYPE_MONTH.
        View month = suggestions.getChildAt(0);
        String label = ((TextView) month.findViewById(R.id.search_key_text)).getText().toString();

        AppStart.tap(month);
        // Tapping a suggestion runs the query again, so the test waits for it before reading the
        // keys.
        awaitResults(search);

        EditText edit = search.findViewById(R.id.search_edit);
        List<SearchKeyEntity> keys = ((com.prisario.gallery.view.search.SpannableEditText) edit).getSearchKeys();
        // The picked suggestion becomes the first key, and the text typed before it stays as the
        // second key.
        assertEquals(new SearchKeyEntity(SearchKeyEntity.TYPE_MONTH, label), keys.get(0));
        assertEquals("IMG", keys.get(1).getText());
        assertEquals(List.of("IMG_0001.jpg", "IMG_0002.jpg"), shownImageNames(search));
        // What was typed before picking the suggestion went into the history.
        assertEquals(List.of("IMG"), AlbumUtils.getSavedStringList());
    }

    @Test
    public void anEmptyQueryShowsTheHistory() throws Exception {
        SearchActivity search = openSearch();
        type(search, "poster");
        EditText edit = search.findViewById(R.id.search_edit);
        // Pressing the keyboard's search action is the step after which the query shows in the
        // history.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Clearing the field leaves an empty query, which swaps the result panel for the history
        // panel.
        AppStart.tap(search.findViewById(R.id.search_clear));

        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_result).getVisibility());
        ViewGroup history = search.findViewById(R.id.search_history_list);
        assertTrue(history.isShown());
        assertEquals(List.of("poster"), texts(history));
    }

    @Test
    public void aHistoryEntrySearchesAgain() throws Exception {
        SearchActivity search = openSearch();
        EditText edit = search.findViewById(R.id.search_edit);
        for (String query : List.of("Screenshot", "IMG")) {
            type(search, query);
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            AppStart.tap(search.findViewById(R.id.search_clear));
        }
        ViewGroup history = search.findViewById(R.id.search_history_list);
        // The newest query is listed first, so IMG, searched last, comes before Screenshot.
        assertEquals(List.of("IMG", "Screenshot"), texts(history));

        // Child 1 is Screenshot, the older entry; tapping it searches for it again.
        AppStart.tap(history.getChildAt(1));
        awaitResults(search);

        assertEquals(List.of("Screenshot_0001.png"), shownImageNames(search));
        // The entry used moves to the top.
        assertEquals(List.of("Screenshot", "IMG"), texts(history));
    }

    @Test
    public void aResultOpensTheViewerAndASelectionIsShared() throws Exception {
        SearchActivity search = openSearch();
        type(search, "IMG");
        List<ImageItemView> cells = imageCells(search.findViewById(R.id.image_list));

        AppStart.tap(cells.get(1));
        assertEquals(View.VISIBLE, search.previewLayout.getVisibility());
        // The second cell opens the viewer at index 1, so the viewer's index follows the order of
        // the shown cells.
        assertEquals(1, search.previewLayout.getCurrentIndex());
        // Back closes the viewer (a first press may only take away its slideshow controls).
        for (int i = 0; i < 3 && search.previewLayout.getVisibility() == View.VISIBLE; i++) {
            search.onBackPressed();
            AppStart.settle();
        }
        assertNotEquals(View.VISIBLE, search.previewLayout.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result).getVisibility());

        // A long press starts selection with just that cell chosen, so the share carries a single
        // stream.
        cells.get(1).performLongClick();
        AppStart.settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.bottom_container).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_select_bar).getVisibility());
        AppStart.tap(search.findViewById(R.id.search_select_bar).findViewById(app.ids.ViewIds.op_share));

        // Robolectric records the started intent instead of opening it, and the share is wrapped
        // in a chooser that holds the send intent.
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void aSelectedAlbumResultIsCopied() throws Exception {
        SearchActivity search = openSearch();
        type(search, "camera");
        View album = viewWithText(search.findViewById(R.id.image_list), "Camera");

        // Long-pressing the album cell selects the whole album, which brings up the tool bar with
        // the copy button.
        album.performLongClick();
        AppStart.settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_tool).getVisibility());
        AppStart.tap(search.findViewById(R.id.search_copy));

        Intent pick = shadowOf(search).getNextStartedActivity();
        assertEquals(MoveToAlbumActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("is_copy", false));
        List<String> names = new ArrayList<>();
        // The images to copy are handed over through DataCache under this key rather than in the
        // intent; sorting the names makes the check independent of their order.
        for (Object image : (List<?>) util.DataCache.get("move_or_copy_list", false)) {
            names.add(new File(((ImageEntity) image).getPath()).getName());
        }
        names.sort(null);
        assertEquals(List.of("IMG_0001.jpg", "IMG_0002.jpg"), names);
    }

    @Test
    public void photosTakenInTwoPlacesShowAsTwoPlacesAndOneIsFoundByName() throws Exception {
        // The photos must exist before openSearch so that the screen sees them when it loads.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        takenAt(new File(camera, "IMG_PARIS.jpg"), 48.85, 2.35);
        takenAt(new File(camera, "IMG_TOKYO.jpg"), 35.68, 139.69);
        SearchActivity search = openSearch();

        // the place list, one place in sight at a time
        RecyclerView placeList = search.findViewById(R.id.search_tag_list);
        // Two distinct GPS positions give two entries in the place list.
        assertEquals(2, placeList.getAdapter().getItemCount());
        List<String> places = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Only one place is in sight at a time, so each position is scrolled to, then the list
            // is measured and laid out again so that findViewByPosition has a view for it.
            placeList.scrollToPosition(i);
            placeList.measure(View.MeasureSpec.makeMeasureSpec(placeList.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(placeList.getHeight(), View.MeasureSpec.EXACTLY));
            placeList.layout(placeList.getLeft(), placeList.getTop(), placeList.getRight(), placeList.getBottom());
            places.addAll(texts(placeList.getLayoutManager().findViewByPosition(i)));
        }
        assertTrue(places.toString(), places.containsAll(List.of("Paris", "Tokyo")));
        type(search, "Paris");
        assertEquals(List.of("IMG_PARIS.jpg"), shownImageNames(search));
    }

    /** A photo whose EXIF holds the GPS position it was taken at. */
    static void takenAt(File file, double latitude, double longitude) throws Exception {
        file.getParentFile().mkdirs();
        // A small real JPEG is written first, because ExifInterface saves its tags into an
        // existing image file.
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setLatLong(latitude, longitude);
        exif.saveAttributes();
    }

    /** The list cell (the direct child of the list) that shows the text. */
    static View viewWithText(RecyclerView list, String text) {
        // Only direct children are tested, but texts searches all of their descendants, so a match
        // deep inside a cell returns the whole cell.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Failing here names the missing text, instead of a later null pointer.
        throw new AssertionError(text + " not shown");
    }

    static SearchActivity openSearch() throws Exception {
        Activity main = AppStart.launch();
        AppStart.tap(main.findViewById(R.id.menu_search));
        // The main screen's tap only records the intent; the test builds the activity from it and
        // runs it through setup, up to resumed.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        AppStart.settle();
        return search;
    }

    /** Types into the search field and waits out the debounce and the query. */
    static void type(SearchActivity search, String text) throws Exception {
        EditText edit = search.findViewById(R.id.search_edit);
        // Setting the text triggers the search, which starts after a delay, so the wait below is
        // needed.
        edit.setText(text);
        awaitResults(search);
    }

    /** Waits until the search shows its results (the progress view goes away). */
    static void awaitResults(SearchActivity search) throws Exception {
        // Settles once, then up to ten more times while the progress view is still visible; after
        // that it returns anyway, and the later checks fail if results never came.
        AppStart.settle();
        for (int i = 0; i < 10 && search.findViewById(R.id.search_progress).getVisibility() == View.VISIBLE; i++) {
            AppStart.settle();
        }
    }

    static List<String> shownImageNames(SearchActivity search) {
        RecyclerView list = search.findViewById(R.id.image_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> names = new ArrayList<>();
        // Names come from the adapter's list, sorted, and their count must match the drawn image
        // cells, so an image listed but not drawn fails the test.
        for (Object image : ((AlbumGroupAdapter3) list.getAdapter()).getImageList()) {
            names.add(new File(((ImageEntity) image).getPath()).getName());
        }
        names.sort(null);
        assertEquals(names.size(), imageCells(list).size());
        return names;
    }

    static List<ImageItemView> imageCells(View view) {
        List<ImageItemView> cells = new ArrayList<>();
        // Depth-first search; a cell's own children are not searched.
        if (view instanceof ImageItemView) {
            cells.add((ImageItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells.addAll(imageCells(((ViewGroup) view).getChildAt(i)));
            }
        }
        return cells;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view adds nothing, nor does any view inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A TextView, EditText included, adds its text only when it is not empty and is never
        // searched further; other groups are searched child by child in order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
