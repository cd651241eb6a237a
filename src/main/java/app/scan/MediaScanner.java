/*
 * Static helpers that find subtitle-type files, meaning files whose names end with a suffix from
 * SubtitleFormats, either on disk or through MediaStore. findSubtitles gathers files whose names
 * contain the media's file name, from the subtitle directory and from the media file's own folder.
 * It then puts the media's stored subtitle path first. queryMediaFiles asks the MediaStore Files
 * table, and listMediaFiles scans one directory with no name check. Each disk scan returns an
 * empty list for a missing directory or an error.
 */
package app.scan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.core.StoragePaths;
import app.subtitle.SubtitleFormats;
import app.util.FileUtils;
import util.IoUtils;
import util.LogUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.entity.FolderFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaScanner {
    private static List lyricPatterns = new ArrayList();

    public static List findSubtitles(ImageEntity image) {
        // Lowercased so it can be matched against the lowercased file names in listMatchingFiles.
        String name = FileUtils.getFileName(image.getPath()).toLowerCase();
        List<FolderFile> result = new ArrayList(listMatchingFiles(StoragePaths.getSubtitleDir(), name));
        String path = image.getPath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // The media's own folder is searched only when the file exists and has a parent.
            if (file.exists() && !TextUtils.isEmpty(file.getParent())) {
                result.addAll(listMatchingFiles(file.getParent(), name));
            }
        }

        // A stored subtitle path that is absolute and exists goes to index 0; removing it first
        // keeps an entry equal to it from appearing twice.
        if (image.getSubtitlePath() != null && image.getSubtitlePath().startsWith("/") && new File(image.getSubtitlePath()).exists()) {
            FolderFile folderFile = new FolderFile(image.getSubtitlePath());
            result.remove(folderFile);
            result.add(0, folderFile);
        }

        return result;
    }

    public static List queryMediaFiles(Context context) {
        // For suffixes a and b, the selection becomes _size>0 and (_data like '%a' or _data like
        // '%b'), which matches non-empty rows whose path ends with either suffix.
        String selection =  "_size>0 and ";
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{"_id", "_data"};
        List filterList = SubtitleFormats.getSuffixes(false);
        for (int i = 0; i < filterList.size(); i ++) {
            if (i == 0) {
                selection = selection + "(";
            }

            selection += "_data like '%" + (String) filterList.get(i) + "'";
            if (i != filterList.size() - 1) {
                selection += " or ";
            } else {
                selection += ")";
            }
        }
        Cursor cursor = null;
        // Stays null when the query returns no cursor or throws, so callers must handle a null
        // result.
        ArrayList files = null;

        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, null, "title asc");
            if (cursor != null) {
                files = new ArrayList(cursor.getCount());

                while(cursor.moveToNext()) {
                    File file = new File(cursor.getString(1));
                    // Rows whose file no longer exists on disk are skipped.
                    if (file.exists()) {
                        FolderFile folderFile = new FolderFile(file);
                        folderFile.setId(cursor.getLong(0));
                        files.add(folderFile);
                    }
                }
            }
        } catch (Exception e) {
            if (LogUtils.DEBUG) e.printStackTrace();
        } finally {
            // The cursor is closed in both the success and the failure path.
            IoUtils.closeQuietly(cursor);
        }

        return files;
    }

    public static List listMediaFiles(String directoryPath) {
        List out = new ArrayList();

        try {
            File dir = new File(directoryPath);
            if (!dir.exists() || !dir.isDirectory()) {
                return out;
            }

            // Uses getSuffixes(true) here, unlike the false used by queryMediaFiles and
            // MediaFileFilter.
            final List<String> suffixes = SubtitleFormats.getSuffixes(true);

            File[] files = dir.listFiles((parent, name) -> {
                if (!TextUtils.isEmpty(name)) {
                    String lower = name.toLowerCase();
                    for (String suffix : suffixes) {
                        if (lower.endsWith(suffix)) {
                            return true;
                        }
                    }
                }
                return false;
            });

            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file != null) {
                        out.add(new FolderFile(file));
                    }
                }
            }
        } catch (Exception e) {
            if (LogUtils.DEBUG) {
                e.printStackTrace();
            }
        }

        return out;
    }

    private static List listMatchingFiles(String dirPath, final String keyword) {
        List out = new ArrayList();
        try {
            File dir = new File(dirPath);
            if (!dir.exists() || !dir.isDirectory()) {
                return out;
            }
            final List<String> suffixes = SubtitleFormats.getSuffixes(true);
            File[] files = dir.listFiles((parent, fileName) -> {
                if (!TextUtils.isEmpty(fileName)) {

                    String lower = fileName.toLowerCase();
                    for (String suffix : suffixes) {
                        // 检查文件名是否以当前后缀结尾
                        if (lower.endsWith(suffix)) {

                            // A file must both end with a suffix and contain the keyword; an empty
                            // keyword matches nothing.
                            if (!TextUtils.isEmpty(keyword)) {
                                if (lower.contains(keyword)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            });

            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file != null) {
                        out.add(new FolderFile(file));
                    }
                }
            }
        } catch (Exception e) {
            if (LogUtils.DEBUG) {
                e.printStackTrace();
            }
        }

        return out;
    }

    static {
        lyricPatterns.add("\\[\\d{2}\\:\\d{2}\\.\\d{2}\\]");
        lyricPatterns.add("\\[\\d{2}\\:\\d{2}");
        lyricPatterns.add("\\[\\d{2}\\:\\d{2}\\:\\d{2}\\]");
    }
}
