/*
 * Shows download progress for one frame: newInstance stores the frame in the arguments, and
 * onCreateView reads it back, builds the view and registers with CacheCleaner, whose onStart,
 * onProgress and onEnd callbacks then update the status text and progress bar. Only callbacks
 * whose path equals the frame's download path are acted on. A successful end schedules dismissTask
 * after a delay, while a failed end or the close button closes the dialog at once; onDestroyView
 * cancels the pending task and unregisters the listener.
 */
package editor.dialog;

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
import com.prisario.photoeditor.entity.FrameBean;

import ads.AdStateListener;

import app.config.ServerConfig;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import app.download.CacheCleaner;
import downloader.DownloadListener;

import helper.ImageLoader;

import util.DensityUtils;
import util.RoundDrawables;
import util.StringUtil;

public class FrameDownloadDialog extends BaseDialogFragment<BActivity> implements View.OnClickListener, DownloadListener {
    private FrameBean.Frame frame;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * One shared Runnable instance, so removeCallbacks can find and cancel a post made earlier
     * with the same object.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            FrameDownloadDialog.this.dismissAllowingStateLoss();
        }
    };

    public static FrameDownloadDialog newInstance(FrameBean.Frame frame) {
        Bundle bundle = new Bundle();
        // The frame travels in the fragment arguments under KEY_FRAME, which Android keeps when it
        // re-creates the fragment, rather than through a constructor.
        bundle.putParcelable("KEY_FRAME", frame);
        FrameDownloadDialog frameDownloadDialog = new FrameDownloadDialog();
        frameDownloadDialog.setArguments(bundle);
        return frameDownloadDialog;
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams layoutParams) {
        super.applyLayoutParams(layoutParams);
        // A negative y shifts the window by 32dp, converted to pixels for the screen density,
        // after the base class has set its own values.
        layoutParams.y = -DensityUtils.dp2px(this.activity, 32.0f);
    }

    @Override
    public void onProgress(String path, long current, long total) {
        if (this.frame != null && StringUtil.isEqual(path, this.frame.getDownloadPath())) {
            // Scales the fraction to the bar's maximum: 512 of 2048 bytes with max 100 gives 0.25
            // x 100 = 25.
            this.progressBar.setProgress((int) ((((float) current) / ((float) total)) * ((float) this.progressBar.getMax())));
        }
    }

    @Override
    public void onStart(String path) {
        if (this.frame != null && StringUtil.isEqual(path, this.frame.getDownloadPath())) {
            this.statusText.setText(StringIds.downloading);
            this.progressBar.setProgress(0);
        }
    }

    @Override
    public void onEnd(String path, int type) {
        if (this.frame != null && StringUtil.isEqual(path, this.frame.getDownloadPath())) {
            // Any type other than 0 closes the dialog at once, without the complete text.
            if (type != 0) {
                dismissAllowingStateLoss();
                return;
            }
            this.statusText.setText(StringIds.downloadComplete);
            this.progressBar.setProgress(100);
            // Close automatically a few seconds after a successful download.
            this.progressBar.removeCallbacks(this.dismissTask);
            this.progressBar.postDelayed(this.dismissTask, 4000);
        }
    }

    public void onClick(View view) {
        dismissAllowingStateLoss();
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            this.frame = getArguments().getParcelable("KEY_FRAME");
        }
        final View inflate = LayoutInflater.from(getContext()).inflate(LayoutIds.layoutDownloadDialog, null);
        inflate.findViewById(ViewIds.closeDownload).setOnClickListener(this);
        ImageLoader.loadRounded(this.activity, ServerConfig.serverUrl + this.frame.getPreview(), (ImageView) inflate.findViewById(ViewIds.previewImage), 8);
        this.statusText = (TextView) inflate.findViewById(ViewIds.statusView);
        this.progressBar = (ProgressBar) inflate.findViewById(ViewIds.progressId);
        // Registered only after statusText and progressBar are assigned, so callbacks arriving
        // from here on find both set.
        CacheCleaner.addListener(this);
        NativeAdsContainer nativeAdsContainer = (NativeAdsContainer) inflate.findViewById(ViewIds.adContainer);
        if (nativeAdsContainer != null) {
            nativeAdsContainer.setAdStateListener(new AdStateListener() {
                @Override
                public void onAdStateChanged(int index, int count) {
                    // The ad hint shows only while at least one ad is present.
                    inflate.findViewById(ViewIds.adHint).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
        return inflate;
    }

    public void onDestroyView() {
        // Drops a pending auto-dismiss and unregisters before the view goes, so no later callback
        // or timer touches the old views.
        this.progressBar.removeCallbacks(this.dismissTask);
        CacheCleaner.removeListener(this);
        super.onDestroyView();
    }

    @Override
    protected Drawable createBackground() {
        return RoundDrawables.create(DensityUtils.dp2px(this.activity, 14.0f), -1);
    }
}
