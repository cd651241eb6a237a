// Stand-in for the maker's file-operation library (not served): runs file operations on the items given, item by item.
package app.fileop.source;

import android.content.Context;

import com.prisario.file.entity.OperationParam;

/** Told after each item how far the operation is. This one does nothing; subclasses may show it. */
public class OperationProgressListener {

    public void onProgress(Context context, int itemCount, int currentIndex, int progress, OperationParam param) {
    }
}
