package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util.FileUtils;
import util.BackgroundExecutor;

/**
 * Unpacks the editor's downloaded zips (frames, templates) into their folders.
 */
public abstract class ZipUtils {

    public interface UnzipCallback {
        void onUnzipFinished();
    }

    /**
     * Unpacks zipPath into dir, creating it. Entries that would land outside dir are skipped.
     * Returns whether the whole zip was unpacked; when it was not, dir is removed.
     */
    public static boolean unzip(String zipPath, String dir) {
        File target = new File(dir);
        if (!target.exists() && !target.mkdirs()) {
            return false;
        }
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            String root = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A part-unpacked folder would pass for a whole one later, so it goes.
            FileUtils.deleteRecursively(target);
            return false;
        }
    }

    /**
     * True when dir already exists, otherwise unpacks the zip into it.
     */
    public static boolean ensureUnzipped(String zipPath, String dir) {
        return new File(dir).exists() || unzip(zipPath, dir);
    }

    /**
     * Unpacks on the background executor, then tells the callback (on that thread) if it worked.
     */
    public static void unzipAsync(String zipPath, String dir, UnzipCallback callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            if (unzip(zipPath, dir) && callback != null) {
                callback.onUnzipFinished();
            }
        });
    }
}
