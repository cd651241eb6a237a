// Stand-in for the outside subtitle service (OpenSubtitles; no registered User-Agent or API key
// here): a search finds nothing and a download fails, reported as the real client would.
package subtitle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

public abstract class SubtitleDownloader {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void search(Activity activity, SubtitleRequest request, SubtitleDownloadListener listener) {
        mainHandler.post(() -> listener.onSearchFinished(request, new ArrayList()));
    }

    public static void download(Activity activity, SubtitleRequest request, SubtitleInfo info, String directory, SubtitleDownloadListener listener) {
        mainHandler.post(() -> listener.onDownloadFinished(request, info, null));
    }
}
