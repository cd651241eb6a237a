// Stand-in for the maker's file-operation library (not served): runs file operations on the items given, item by item.
package app.fileop.source;

import android.net.Uri;

/** A file given by its parts, for items that are not media entities. */
public interface FileItem {

    Uri getUri(int index);

    String getName();

    String getMimeType();

    String getPath();
}
