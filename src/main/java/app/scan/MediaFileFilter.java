/*
 * A FileFilter that keeps existing, readable, non-hidden entries that are either directories or
 * files whose lowercased name ends with a suffix from SubtitleFormats.getSuffixes(false); with a
 * null entity it rejects everything.
 */
package app.scan;

import app.subtitle.SubtitleFormats;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.List;

public class MediaFileFilter implements FileFilter {
    private final ImageEntity entity;

    public MediaFileFilter(ImageEntity entity) {
        this.entity = entity;
    }

    @Override
    public boolean accept(File file) {
        if (this.entity == null) {
            return false;
        } else if (file.exists() && file.canRead() && !file.isHidden()) {
            List<String> list = SubtitleFormats.getSuffixes(false);
            if (file.isDirectory()) {
                return true;
            } else {
                String lowerCase = file.getName().toLowerCase();
                Iterator iterator = list.iterator();

                String suffix;
                // Loops until a suffix matches, returning true, or the suffixes run out, returning
                // false; an empty suffix list rejects every file.
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }

                    suffix = (String) iterator.next();
                } while (!lowerCase.endsWith(suffix));

                return true;
            }
        } else {
            return false;
        }
    }
}
