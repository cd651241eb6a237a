/*
 * Shows download progress for a single template. newInstance puts the template in the arguments;
 * onCreateView restores it, inflates the shared download layout, loads the preview and subscribes
 * to CacheCleaner download events. Events are filtered by the template's download path: start
 * resets the bar to 0, progress scales it, and end either closes at once or shows completion and
 * schedules dismissTask. TemplateListDialog creates and shows this dialog when a template's
 * download begins.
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
import com.prisario.photoeditor.entity.TemplateBean;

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

public class TemplateDownloadDialog extends BaseDialogFragment<BActivity> implements View.OnClickListener, DownloadListener {
    private TemplateBean.Template template;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * A single instance is needed because removeCallbacks matches the same object that was posted.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            TemplateDownloadDialog.this.dismissAllowingStateLoss();
        }
    };

    public static TemplateDownloadDialog newInstance(TemplateBean.Template template) {
        Bundle bundle = new Bundle();
        // KEY_TEMPLATE is the key onCreateView reads back; fragment arguments are restored when
        // Android re-creates the fragment.
        bundle.putParcelable("KEY_TEMPLATE", template);
        TemplateDownloadDialog templateDownloadDialog = new TemplateDownloadDialog();
        templateDownloadDialog.setArguments(bundle);
        return templateDownloadDialog;
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams layoutParams) {
        super.applyLayoutParams(layoutParams);
        // Lifts the window by 32dp, as pixels, through a negative y after the base class has
        // filled the parameters.
        layoutParams.y = -DensityUtils.dp2px(this.activity, 32.0f);
    }

    @Override
    public void onProgress(String path, long current, long total) {
        if (this.template != null && StringUtil.isEqual(path, this.template.getDownloadPath())) {
            // Converts bytes done into bar units: with max 100, 1000 of 4000 gives 0.25 x 100 =
            // 25.
            this.progressBar.setProgress((int) ((((float) current) / ((float) total)) * ((float) this.progressBar.getMax())));
        }
    }

    @Override
    public void onStart(String path) {
        if (this.template != null && StringUtil.isEqual(path, this.template.getDownloadPath())) {
            this.statusText.setText(StringIds.downloading);
            this.progressBar.setProgress(0);
        }
    }

    @Override
    public void onEnd(String path, int type) {
        if (this.template != null && StringUtil.isEqual(path, this.template.getDownloadPath())) {
            // Every non-zero type closes the dialog immediately; only type 0 shows the complete
            // text and a full bar.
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
            this.template = getArguments().getParcelable("KEY_TEMPLATE");
        }
        final View inflate = LayoutInflater.from(getContext()).inflate(LayoutIds.layoutDownloadDialog, null);
        inflate.findViewById(ViewIds.closeDownload).setOnClickListener(this);
        // Preview URL is the server base plus the template's preview path; 8 is the corner radius
        // handed to the loader.
        ImageLoader.loadRounded(this.activity, ServerConfig.serverUrl + this.template.getPreview(), (ImageView) inflate.findViewById(ViewIds.previewImage), 8);
        this.statusText = (TextView) inflate.findViewById(ViewIds.statusView);
        this.progressBar = (ProgressBar) inflate.findViewById(ViewIds.progressId);
        // Done after statusText and progressBar are set, since the callbacks write to both.
        CacheCleaner.addListener(this);
        NativeAdsContainer nativeAdsContainer = (NativeAdsContainer) inflate.findViewById(ViewIds.adContainer);
        if (nativeAdsContainer != null) {
            nativeAdsContainer.setAdStateListener(new AdStateListener() {
                @Override
                public void onAdStateChanged(int index, int count) {
                    // The hint appears only while an ad is present.
                    inflate.findViewById(ViewIds.adHint).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
        return inflate;
    }

    public void onDestroyView() {
        // Removing the pending dismiss and the listener before super.onDestroyView keeps later
        // events and the timer off destroyed views.
        this.progressBar.removeCallbacks(this.dismissTask);
        CacheCleaner.removeListener(this);
        super.onDestroyView();
    }

    @Override
    protected Drawable createBackground() {
        return RoundDrawables.create(DensityUtils.dp2px(this.activity, 14.0f), -1);
    }
}
