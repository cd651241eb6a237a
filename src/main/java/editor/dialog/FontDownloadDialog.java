/*
 * Shows the download progress of one font and closes itself when the download ends. The font given
 * to newInstance is read back from the arguments, and its thumbnail is loaded from the server. The
 * dialog then registers itself with CacheCleaner as a download listener for as long as its view
 * exists. Callbacks whose url equals the font's download path update the title and progress bar.
 * An end status of 0 shows the finished state and closes the dialog four seconds later, and any
 * other status closes it at once.
 */
package editor.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.photoeditor.entity.FontEntity;

import ads.AdStateListener;

import app.config.ServerConfig;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import app.ids.StringIds;

import app.download.CacheCleaner;
import downloader.DownloadListener;

import util.DensityUtils;
import util.RoundDrawables;
import util.StringUtil;

import helper.ImageLoader;

/**
 * 文件下载
 */
public class FontDownloadDialog extends BaseDialogFragment<BActivity> implements View.OnClickListener, DownloadListener {


    private FontEntity fontEntity;
    private TextView title;
    private ProgressBar progress;
    /**
     * Uses dismissAllowingStateLoss so that a close posted for later does not throw if the
     * activity has already saved its state.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    public static FontDownloadDialog newInstance(FontEntity font) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_FONT", font);
        FontDownloadDialog fragment = new FontDownloadDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Drawable createBackground() {
        return RoundDrawables.create(DensityUtils.dp2px(activity, 14.0F), Color.WHITE);
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams attributes) {
        super.applyLayoutParams(attributes);
        // A negative y offset of 32 dp, converted to pixels, moves the window up from the position
        // its gravity gives.
        attributes.y = -DensityUtils.dp2px(activity, 32.0F);
    }

    @Override
    public void onProgress(String url, long currentLength, long totalLength) {
        if (fontEntity != null && StringUtil.isEqual(url, fontEntity.getDownloadPath())) {
            // Scales the byte fraction to the bar's maximum: 512 of 2048 bytes with a maximum of
            // 100 gives 25.
            progress.setProgress((int) (progress.getMax() * (currentLength / (float) totalLength)));
        }
    }

    @Override
    public void onStart(String url) {
        if (fontEntity != null && StringUtil.isEqual(url, fontEntity.getDownloadPath())) {
            title.setText(StringIds.font_downloading);
            progress.setProgress(0);
        }
    }

    @Override
    public void onEnd(String url, int status) {
        if (fontEntity != null && StringUtil.isEqual(url, fontEntity.getDownloadPath())) {
            if (status == 0) {
                title.setText(StringIds.font_downloaded);
                progress.setProgress(100);
                // Any close already queued is removed first, so a repeated success callback leaves
                // only one close pending.
                progress.removeCallbacks(dismissRunnable);
                progress.postDelayed(dismissRunnable, 4000);
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            fontEntity = getArguments().getParcelable("KEY_FONT");
        }
        View view = LayoutInflater.from(getContext()).inflate(ResourceIdsGroupG.dialog_font_download, null);
        view.findViewById(ResourceIds2.btn_close).setOnClickListener(this);
        ImageView cover = (ImageView) view.findViewById(ResourceIds2.image_font);
        ImageLoader.loadRounded(activity, ServerConfig.serverUrl + fontEntity.getThumbPath(), cover, 8);
        title = (TextView) view.findViewById(ResourceIds2.text_title);
        progress = (ProgressBar) view.findViewById(ResourceIds2.progress_bar);
        // Registered only after title and progress are assigned, so callbacks that arrive early
        // find the views.
        CacheCleaner.addListener(this);
        NativeAdsContainer adsContainer = (NativeAdsContainer) view.findViewById(ResourceIds2.native_ads);
        if (adsContainer != null) {
            adsContainer.setAdStateListener(new AdStateListener() {
                @Override
                public void onAdStateChanged(int adPosition, int adSize) {
                    // The divider line is hidden while the ad reports a size of 0 and shown
                    // otherwise.
                    view.findViewById(ResourceIds2.line).setVisibility(adSize == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The pending close and the listener are both removed, so neither one reaches the
        // destroyed views.
        progress.removeCallbacks(dismissRunnable);
        CacheCleaner.removeListener(this);
        super.onDestroyView();
    }
}
