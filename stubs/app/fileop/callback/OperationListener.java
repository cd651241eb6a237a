// Stand-in for the maker's file-operation library (not served): runs file operations on the items given, item by item.
package app.fileop.callback;

import android.content.Context;

import app.fileop.OperationItem;

/** Told about each item: before it runs, and its result. Called on the operation's thread. */
public interface OperationListener {

    void onItemResult(Context context, OperationItem item, boolean success);

    void onItemPrepare(Context context, OperationItem item);
}
