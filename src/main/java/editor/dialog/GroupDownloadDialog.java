/*
 * Shows download progress for one resource group, using the same flow as the frame and template
 * dialogs: the group comes in through the arguments, onCreateView builds the view and subscribes
 * to CacheCleaner, and the download callbacks drive the status text and progress bar. Callbacks
 * are matched against the group's name, not a download path, so only events reported under that
 * name change anything. A successful end closes the dialog after 4000 ms; a failed end or the
 * close button closes it at once.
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
import com.prisario.photoeditor.entity.ResourceBean;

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

public class GroupDownloadDialog extends BaseDialogFragment<BActivity> implements View.OnClickListener, DownloadListener {
    private ResourceBean.GroupBean group;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Kept as a single field so the same instance can be both posted to and removed from the
     * progress bar's queue.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            GroupDownloadDialog.this.dismissAllowingStateLoss();
        }
    };

    public static GroupDownloadDialog newInstance(ResourceBean.GroupBean groupBean) {
        Bundle bundle = new Bundle();
        // Stored under KEY_GROUP_BEAN and read back in onCreateView; arguments outlive fragment
        // re-creation, so the group is restored along with the fragment.
        bundle.putParcelable("KEY_GROUP_BEAN", groupBean);
        GroupDownloadDialog groupDownloadDialog = new GroupDownloadDialog();
        groupDownloadDialog.setArguments(bundle);
        return groupDownloadDialog;
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams layoutParams) {
        super.applyLayoutParams(layoutParams);
        // Offsets the window by 32dp in negative y, converted to pixels, on top of the base class
        // layout parameters.
        layoutParams.y = -DensityUtils.dp2px(this.activity, 32.0f);
    }

    @Override
    public void onProgress(String path, long current, long total) {
        if (this.group != null && StringUtil.isEqual(path, this.group.getGroup_name())) {
            // current/total is computed in float and scaled by getMax: 3 of 4 parts with max 100
            // gives 0.75 x 100 = 75.
            this.progressBar.setProgress((int) ((((float) current) / ((float) total)) * ((float) this.progressBar.getMax())));
        }
    }

    @Override
    public void onStart(String path) {
        if (this.group != null && StringUtil.isEqual(path, this.group.getGroup_name())) {
            this.statusText.setText(StringIds.downloading);
            this.progressBar.setProgress(0);
        }
    }

    @Override
    public void onEnd(String path, int type) {
        if (this.group != null && StringUtil.isEqual(path, this.group.getGroup_name())) {
            // Only type 0 leads on to the complete state; every other type dismisses straight
            // away.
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
            this.group = getArguments().getParcelable("KEY_GROUP_BEAN");
        }
        final View inflate = LayoutInflater.from(getContext()).inflate(LayoutIds.layoutDownloadDialog, null);
        inflate.findViewById(ViewIds.closeDownload).setOnClickListener(this);
        // The image URL is the server base joined to the group's background path, drawn with
        // corner radius 8.
        ImageLoader.loadRounded(this.activity, ServerConfig.serverUrl + this.group.getGroup_bg_url(), (ImageView) inflate.findViewById(ViewIds.previewImage), 8);
        this.statusText = (TextView) inflate.findViewById(ViewIds.statusView);
        this.progressBar = (ProgressBar) inflate.findViewById(ViewIds.progressId);
        // Subscription happens after the views are found, so early callbacks can update them;
        // onDestroyView undoes it.
        CacheCleaner.addListener(this);
        NativeAdsContainer nativeAdsContainer = (NativeAdsContainer) inflate.findViewById(ViewIds.adContainer);
        if (nativeAdsContainer != null) {
            nativeAdsContainer.setAdStateListener(new AdStateListener() {
                @Override
                public void onAdStateChanged(int index, int count) {
                    // The hint is shown only while the container reports at least one ad.
                    inflate.findViewById(ViewIds.adHint).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
        return inflate;
    }

    public void onDestroyView() {
        // Cancels the delayed dismiss and unsubscribes first, so neither can reach this fragment's
        // views after they are destroyed.
        this.progressBar.removeCallbacks(this.dismissTask);
        CacheCleaner.removeListener(this);
        super.onDestroyView();
    }

    @Override
    protected Drawable createBackground() {
        return RoundDrawables.create(DensityUtils.dp2px(this.activity, 14.0f), -1);
    }
}
