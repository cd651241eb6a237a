package subtitle;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

/**
 * Results of SubtitleDownloader, delivered on the main thread. A failed download gives a null
 * path.
 */
public interface SubtitleDownloadListener {
    void onSearchFinished(SubtitleRequest request, ArrayList subtitles);

    void onDownloadFinished(SubtitleRequest request, SubtitleInfo info, String path);
}
