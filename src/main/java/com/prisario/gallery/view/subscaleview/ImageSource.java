package com.prisario.gallery.view.subscaleview;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/** What a ScaleImageView shows: a file (by uri or path) or a bitmap already decoded. */
public final class ImageSource {
    private final Uri uri;
    private final Bitmap bitmap;
    private final boolean cached;

    private ImageSource(Uri uri, Bitmap bitmap, boolean cached) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.cached = cached;
    }

    /** A file path, or a uri string (content://, file://). */
    public static ImageSource uri(String uri) {
        if (uri == null) throw new NullPointerException("uri");
        return new ImageSource(uri.contains("://") ? Uri.parse(uri) : Uri.fromFile(new File(uri)), null, false);
    }

    public static ImageSource uri(Uri uri) {
        if (uri == null) throw new NullPointerException("uri");
        return new ImageSource(uri, null, false);
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap, false);
    }

    /** A bitmap owned by a cache: the view must not recycle it. */
    public static ImageSource cachedBitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap, true);
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isCached() {
        return cached;
    }
}
