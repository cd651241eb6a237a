// Stand-in for the maker's file-operation library (not served): the queue that runs file operations one after another.
package task;

import app.filedialog.AccreditDelegate;
import app.filedialog.ProgressDialogDelegate;
import app.filedialog.ScopeAccreditDelegate;
import app.fileop.FileOperation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued FileOperations one at a time on a background thread. The views set here draw the
 * library's permission and progress screens; the stand-in needs no permission screen and keeps
 * them only to hand them on.
 */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private AccreditDelegate accreditView;
    private ProgressDialogDelegate progressView;
    private ScopeAccreditDelegate scopeView;

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void enqueue(FileOperation operation) {
        executor.execute(operation::run);
    }

    public TaskScheduler setAccreditView(AccreditDelegate view) {
        this.accreditView = view;
        return this;
    }

    public TaskScheduler setProgressView(ProgressDialogDelegate view) {
        this.progressView = view;
        return this;
    }

    public TaskScheduler setScopeView(ScopeAccreditDelegate view) {
        this.scopeView = view;
        return this;
    }

    public AccreditDelegate getAccreditView() {
        return accreditView;
    }

    public ScopeAccreditDelegate getScopeView() {
        return scopeView;
    }

    public ProgressDialogDelegate getProgressView() {
        return progressView;
    }

    // The colours and progress drawable the library's screens are drawn with (set by Settings
    // when the theme changes).
    private android.graphics.drawable.Drawable progressDrawable;
    private int themeColor;
    private int accentColor;
    private int dividerColor;
    private int iconColor;

    public TaskScheduler setProgressDrawable(android.graphics.drawable.Drawable drawable) {
        this.progressDrawable = drawable;
        return this;
    }

    public TaskScheduler setThemeColor(int color) {
        this.themeColor = color;
        return this;
    }

    public TaskScheduler setAccentColor(int color) {
        this.accentColor = color;
        return this;
    }

    public TaskScheduler setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    public TaskScheduler setIconColor(int color) {
        this.iconColor = color;
        return this;
    }
}
