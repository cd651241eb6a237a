// Stand-in for the maker's file-operation library (not served): runs file operations on the items given, item by item.
package app.fileop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.fileop.callback.OperationListener;
import app.fileop.source.OperationProgressListener;

import com.prisario.file.entity.OperationParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A file operation over a list of items, queued on task.TaskScheduler. run() goes through the
 * items on the scheduler's thread: the item check, onItemPrepare, the item's own work, onItemResult
 * and the progress; then the result callback gets the items and the success count on the main
 * thread. The stand-in asks for no permission and shows no screen of its own, so the cancel
 * callback is never called.
 */
public class FileOperation {

    public abstract static class OperationResultCallback {
        public abstract void onDone(List list, int successCount);
    }

    public interface ItemCheck {
        void check(OperationItem item);
    }

    private final Context context;
    private final List<OperationItem> items;
    private int mode = OperationParam.MODE_NONE;
    private boolean applyToAll;
    private boolean skipPrompt;
    private OperationProgressListener progressListener;
    private OperationListener operationListener;
    private ItemCheck itemCheck;
    private OperationResultCallback resultCallback;
    private Runnable cancelCallback;

    public FileOperation(Context context, List<OperationItem> items) {
        this.context = context;
        this.items = items;
    }

    public FileOperation setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public FileOperation setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
        return this;
    }

    public FileOperation setSkipPrompt(boolean skipPrompt) {
        this.skipPrompt = skipPrompt;
        return this;
    }

    public FileOperation setProgressListener(OperationProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public FileOperation setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
        return this;
    }

    public FileOperation setItemCheck(ItemCheck itemCheck) {
        this.itemCheck = itemCheck;
        return this;
    }

    public FileOperation setResultCallback(OperationResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public FileOperation setCancelCallback(Runnable cancelCallback) {
        this.cancelCallback = cancelCallback;
        return this;
    }

    public List<OperationItem> getItems() {
        return items;
    }

    /** Carries out every item; called by the scheduler off the main thread. */
    public void run() {
        List<OperationItem> list = new ArrayList<>(items);
        int success = 0;
        OperationParam param = new OperationParam();
        for (int i = 0; i < list.size(); i++) {
            OperationItem item = list.get(i);
            boolean ok = false;
            try {
                if (itemCheck != null) itemCheck.check(item);
                if (operationListener != null) operationListener.onItemPrepare(context, item);
                ok = item.execute(context, mode);
            } catch (Exception e) {
                Log.w("FileOperation", "item failed", e);
            }
            try {
                if (operationListener != null) operationListener.onItemResult(context, item, ok);
            } catch (Exception e) {
                Log.w("FileOperation", "item listener failed", e);
            }
            if (ok) success++;
            if (progressListener != null) {
                param.setPosition(i);
                progressListener.onProgress(context, list.size(), i, (i + 1) * 100 / list.size(), param);
            }
        }
        final int count = success;
        if (resultCallback != null) {
            new Handler(Looper.getMainLooper()).post(() -> resultCallback.onDone(list, count));
        }
    }
}
