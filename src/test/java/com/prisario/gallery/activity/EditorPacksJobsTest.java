/*
 * Robolectric tests of packs the editor downloads from an AssetServer on 127.0.0.1. The server
 * serves a folder in the app's cache that setUp fills with plain-shape PNGs, zips and JSON lists.
 * setUp also marks the network as online, starts the server and points ServerConfig at its
 * address, and tearDown stops it. The tests download a frame, a cut-off frame pack, a sticker
 * group through the store screens, a font from the text panel, and a background group with the
 * server stopped. Robolectric records started activities instead of showing them, so follow builds
 * each next screen and back hands its result to the screen that started it. Pixel and cell helpers
 * come from EditorFrameJobsTest and EditorTextStickerJobsTest.
 */
package com.prisario.gallery.activity;

import static com.prisario.gallery.EditorScreens.click;
import static com.prisario.gallery.EditorScreens.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.EditorScreens;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.view.sticker.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.config.ServerConfig;
import app.feature.ProManager;
import font.FontManager;
import host.assets.AssetServer;
import sticker.TextSticker;

/**
 * The editor's packs from the asset server's stand-in on 127.0.0.1: a frame, a sticker group from
 * the store, a font from the text panel's store, and a group download with the server stopped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPacksJobsTest {
    /**
     * GREEN fills the frame ring, and ORANGE fills the solid square used for stickers, backgrounds
     * and previews.
     */
    private static final int GREEN = Color.rgb(0, 200, 0);
    private static final int ORANGE = Color.rgb(255, 140, 0);

    /**
     * Created anew in setUp for each test and stopped in tearDown. The failed-download test also
     * stops it partway through.
     */
    private AssetServer server;

    /** The server's folder: its lists, and packs of plain shapes (the font is Robolectric's clock font). */
    @Before
    public void setUp() throws Exception {
        NewInstall.reset();
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "asset-server");
        // The ring is a 120-pixel green square with everything inside a 12-pixel border cleared.
        // The dot has no border, so it is a solid orange square.
        byte[] ring = png(GREEN, 12);
        byte[] dot = png(ORANGE, 0);
        // The frame pack holds one entry named "frame", and the same PNG serves as its preview.
        write(root, "frame/ring_green.zip", zip("frame", ring));
        write(root, "frame/preview/ring_green.png", ring);
        write(root, "sticker/dots/1.png", dot);
        write(root, "bg/plain/1.png", dot);
        byte[] font;
        // The font bytes are read from the test classpath resource fonts/AndroidClock.ttf.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
            font = in.readAllBytes();
        }
        // The font pack holds two entries: clock.ttf and preview.
        write(root, "font/clock.zip", zip("clock.ttf", font, "preview", dot));
        // The frame list has one type, Classic, with one frame, ring_green. Its preview and url
        // are paths relative to the server's folder.
        write(root, "galleryfolder/frame_make.json", ("{\"types\": [{\"type\": \"Classic\", \"dataList\": [{\"name\": \"ring_green\","
                + " \"preview\": \"frame/preview/ring_green.png\", \"url\": \"frame/ring_green.zip\"}]}]}").getBytes());
        // The three %s fill in the group name, group_bg_url and the one dataList url. totalSize is
        // the dot PNG's length in bytes, as a string.
        String group = "{\"groups\": [{\"group_name\": \"%s\", \"group_bg_url\": \"%s\", \"totalSize\": \"" + dot.length
                + "\", \"dataList\": [{\"url\": \"%s\"}]}]}";
        // The sticker group Dots and the background group Meadow both point at the same orange
        // PNG.
        write(root, "galleryfolder/sticker_make.json", String.format(group, "Dots", "sticker/dots/1.png", "sticker/dots/1.png").getBytes());
        write(root, "galleryfolder/bg_make.json", String.format(group, "Meadow", "bg/plain/1.png", "bg/plain/1.png").getBytes());
        write(root, "galleryfolder/font_make.json", ("{\"types\": [{\"type\": \"Latin\", \"dataList\": [{\"name\": \"clock\","
                + " \"preview\": \"sticker/dots/1.png\", \"url\": \"font/clock.zip\"}]}]}").getBytes());
        // The phone is online.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is given a capability set with NET_CAPABILITY_INTERNET.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        // ServerConfig is given whatever address the started server reports.
        server = new AssetServer(root, 0);
        ServerConfig.setServerUrl(server.getAddress());
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server after every test, including the one that already stopped it.
        server.stop();
    }

    @Test
    public void frameNotOnThePhoneComesDownAndFramesTheSavedPicture() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        // The photo's centre, expected to remain at the saved picture's centre inside the ring.
        int photo = EditorFrameJobsTest.centre(editor.getCurrentBitmap());
        click(editor, editor.getString(R.string.frame));
        layOut(editor);
        // The server's list: the "none" cell, then its frame.
        AppStart.tap(EditorFrameJobsTest.thumb(editor, 0, 1));
        // settle lets the download finish before the check that the zip's "frame" entry was
        // unpacked to ring_green/frame.
        AppStart.settle();
        assertTrue(new File(ServerConfig.frameDir + "ring_green/frame").isFile());
        layOut(editor);
        click(editor, editor.getString(R.string.ok));

        Bitmap saved = BitmapFactory.decodeFile(EditorScreens.save(editor).getPath());
        // (0, 0) lies in the 12-pixel green border, and the cleared inside lets the photo show at
        // the centre.
        EditorFrameJobsTest.assertColour(GREEN, saved.getPixel(0, 0));
        EditorFrameJobsTest.assertColour(photo, EditorFrameJobsTest.centre(saved));
    }

    @Test
    public void frameWhosePackIsCutOffLeavesNoFolder() throws Exception {
        // Only the first 45 bytes of the zip are served.
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "asset-server");
        // The pack ends a few bytes into its frame's data.
        write(root, "frame/ring_green.zip", java.util.Arrays.copyOf(zip("frame", png(GREEN, 12)), 45));
        // The frame is not on the phone, whichever test ran before.
        File pack = new File(ServerConfig.frameDir + "ring_green.zip");
        // The zip is deleted first, then the unpacked file, then the folder, because File.delete
        // removes only empty folders.
        pack.delete();
        new File(ServerConfig.frameDir + "ring_green/frame").delete();
        new File(ServerConfig.frameDir + "ring_green").delete();
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        click(editor, editor.getString(R.string.frame));
        layOut(editor);
        AppStart.tap(EditorFrameJobsTest.thumb(editor, 0, 1));
        AppStart.settle();
        // The cut-off zip itself is on the phone, but no ring_green folder was made from it.
        assertTrue(pack.isFile());
        assertFalse(new File(ServerConfig.frameDir + "ring_green").exists());
        // The phone's storage outlives the test: the cut-off pack goes, as the next test expects none.
        pack.delete();
    }

    @Test
    @Config(shadows = PaidUser.class)
    public void stickerGroupFromTheStoreShowsInThePanelAndIsPlaced() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        click(editor, editor.getString(R.string.editor_sticker));
        AppStart.tap(editor.findViewById(R.id.shop_button));
        Activity shop = follow(editor);
        // The shop's first row opens the details screen for the Dots group.
        AppStart.tap(((RecyclerView) shop.findViewById(R.id.shop_list)).getChildAt(0));
        Activity details = follow(shop);
        ButtonProgressView download = details.findViewById(R.id.download_button);
        AppStart.tap(download);
        // A state of 2 after the first tap is taken to mean downloaded.
        assertEquals("downloaded", 2, download.getState());
        // The second tap comes once downloaded; back then requires the details screen to be
        // finishing.
        AppStart.tap(download);
        // Results go back one screen at a time: details to shop, then shop to editor.
        back(shop, details);
        back(editor, shop);

        ViewPager2 pager = editor.findViewById(R.id.group_view_pager);
        // Groups 0 to 2 are built in, so the downloaded group is expected at index 3.
        assertEquals("the group after the three built-in ones", 3, pager.getCurrentItem());
        View sticker = EditorTextStickerJobsTest.page(pager, 3).getChildAt(0);
        // The sticker's content description holds its file path, under stickerDir + "Dots/".
        assertTrue(sticker.getContentDescription().toString().startsWith(ServerConfig.stickerDir + "Dots/"));
        AppStart.tap(sticker);
        Bitmap saved = BitmapFactory.decodeFile(EditorScreens.save(editor).getPath());
        // More than 4 pixels near ORANGE show the placed sticker in the saved picture.
        assertTrue("the orange sticker at the middle", EditorTextStickerJobsTest.countNear(saved, ORANGE) > 4);
    }

    @Test
    public void fontFromTheTextStoreComesDownAndIsUsed() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        EditorTextStickerJobsTest.openTextInput(editor).setText("12");
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        layOut(editor);
        // The text sticker just added is kept, so its font can be checked after the store pick.
        TextSticker text = ((StickerView) editor.findViewById(R.id.editor_sticker_view)).getCurrentSticker();
        AppStart.tap(editor.findViewById(R.id.store_tab));
        layOut(editor);
        // The first row of the font list is the clock font from font_make.json.
        AppStart.tap(((RecyclerView) editor.findViewById(R.id.font_list)).getChildAt(0));

        // The font's unzip path must be fontDir + "clock", and FontManager must give a typeface
        // other than Typeface.DEFAULT.
        assertEquals(ServerConfig.fontDir + "clock", text.getFont().getUnzipPath());
        assertNotEquals(Typeface.DEFAULT, FontManager.getInstance().getTypeface(text.getFont()));
    }

    @Test
    public void groupDownloadWithTheServerStoppedFailsWithItsMessageAndLeavesNoFile() throws Exception {
        PhotoEditorActivity editor = EditorScreens.openPhotoEditor();
        click(editor, editor.getString(R.string.editor_background));
        layOut(editor);
        // The server's group, after the built-in ones of the image tab.
        click(editor, editor.getString(R.string.background_tab_image));
        // Meadow is the group from bg_make.json.
        click(editor, "Meadow");
        Activity details = follow(editor);
        // The server stops after the details screen opens and before Download is tapped.
        server.stop();
        AppStart.tap(details.findViewById(R.id.download_button));
        // The failure comes back from the download thread, later on a busy machine.
        for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
            // The loop settles up to 10 times and ends early once a toast appears.
            AppStart.settle();
        }

        assertEquals(details.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        // File.list gives null when the folder does not exist, so both null and an empty folder
        // pass.
        String[] left = new File(ServerConfig.backgroundDir + "Meadow").list();
        assertTrue("nothing written", left == null || left.length == 0);
    }

    /** The screen that from started last, brought up and laid out. */
    private static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity takes the last recorded start intent. The activity class named in
        // its component is then built, set up through resume, and laid out.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        layOut(screen);
        return screen;
    }

    /** The finished screen's result handed back to the screen that started it. */
    private static void back(Activity to, Activity finished) throws Exception {
        assertTrue(finished.isFinishing());
        // receiveResult delivers the finished screen's result code and intent for the request that
        // started it, matched through the finished screen's own intent.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        layOut(to);
    }

    /** A square of the colour, clear inside a border of the given width when it is not 0. */
    private static byte[] png(int colour, int border) {
        // Each square is 120 x 120. With a border of 12, the CLEAR paint empties the rectangle
        // from 12 to 108, leaving a 12-pixel ring. PNG keeps that transparency.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        if (border > 0) {
            Paint clear = new Paint();
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            new Canvas(bitmap).drawRect(border, border, 120 - border, 120 - border, clear);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A zip of the entries, given as name, bytes, name, bytes... */
    private static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Entries are read two at a time, a String name then its bytes, each becoming one zip
            // entry.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
            }
        }
        return out.toByteArray();
    }

    private static void write(File root, String path, byte[] data) throws Exception {
        File file = new File(root, path);
        // Missing folders are created first, and Files.write replaces any file already at the
        // path.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /** The user has paid: the sticker panel shows its store button. */
    @Implements(ProManager.class)
    public static class PaidUser {
        /**
         * Shadows ProManager.isPro so it always reports a paid user.
         */
        @Implementation
        public boolean isPro() {
            return true;
        }
    }
}
