/*
 * Shows a full-screen list of subtitle results for one request, lets the user pick one, and starts
 * downloading it on confirm. The inner adapter binds each SubtitleInfo from the shared subtitles
 * list into a view holder. Tapping a row stores its info in the outer selectedInfo and rebinds all
 * rows. Each row marks itself selected when StringUtil.isEqual matches it to that choice. Confirm
 * reads selectedInfo, closes this dialog, opens a SubtitleDownloadDialog and passes it to
 * SubtitleDownloader.download. Dismissal resumes media indexing when the host is an
 * OldVideoPlayActivity that reports playback should resume.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.activity.OldVideoPlayActivity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import subtitle.SubtitleDownloadListener;
import app.core.StoragePaths;
import media.MediaIndexer;
import app.resources.DrawableIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import subtitle.SubtitleDownloader;
import app.theme.ThemeColors;
import app.theme.ThemeManager;
import util.AppContext;
import app.util.ColorUtil;
import util.ListUtils;
import util.StringUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SubtitleListDialog extends BaseDialogFragment implements View.OnClickListener {
    private final SubtitleRequest request;
    /**
     * A raw list of SubtitleInfo items, kept as the caller's list and read by index in the
     * adapter.
     */
    private final List subtitles;
    private final SubtitleDownloadListener callback;
    /**
     * Assigned in onCreateView; view holders call it to refresh every row after a selection.
     */
    private SubtitleAdapter adapter;
    /**
     * Null until a row is tapped; confirm refuses to continue while it is null.
     */
    private SubtitleInfo selectedInfo;

    public SubtitleListDialog(Context context, SubtitleRequest request, ArrayList subtitles, SubtitleDownloadListener callback) {
        this.request = request;
        this.subtitles = subtitles;
        this.callback = callback;
    }

    @Override
    protected final int getWindowWidth(Configuration newConfig) {
        // -1 is MATCH_PARENT, so the window fills the screen, in line with isFullWindow.
        return -1;
    }

    @Override
    protected final int getWindowHeight(Configuration newConfig) {
        return -1;
    }

    @Override
    public boolean isFullWindow() {
        return true;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android 9 and later the layout extends into display cutout areas on the short
            // edges; the base class then applies its own parameters.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.applyLayoutParams(params);
    }

    public void showToast(Activity activity, String message) {
        ToastUtils.show(activity, message);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.subtitle_confirm) {
            if (selectedInfo != null) {
                // Dismissing first fires the dismiss listener set in onCreateView, so indexing may
                // resume before the download dialog appears.
                dismiss();
                SubtitleDownloadDialog dialog = new SubtitleDownloadDialog(activity, request, selectedInfo);
                dialog.show();
                // The download dialog is shown before the download starts and is also handed to
                // the downloader.
                SubtitleDownloader.download(activity, request, selectedInfo, StoragePaths.getSubtitleDir(), dialog);
                // The toast goes to the activity that AppContext reports as on top, not
                // necessarily this dialog's own activity.
                showToast(AppContext.getInstance().getTopActivity(), activity.getString(StringIds.subtitle_downloading));
            } else {
                // With nothing selected, the dialog stays open and only a toast is shown.
                ToastUtils.show(activity, StringIds.subtitle_not_selected);
            }
        } else if (id == ViewIds.subtitle_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(activity).inflate(LayoutIds.dialog_subtitle_list, null);
        View backgroundView = contentView.findViewById(ViewIds.subtitle_list_content);
        backgroundView.setBackgroundResource(DrawableIds.dialog_background);
        RecyclerView recyclerView = contentView.findViewById(ViewIds.subtitle_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter is kept in the field so view holders can notify it after a tap.
        recyclerView.setAdapter(adapter = new SubtitleAdapter(LayoutInflater.from(activity)));
        // More than five results cap the content height at DialogUtils.getMaxListHeight(), so the
        // list scrolls inside it. Five or fewer keep the layout's own height.
        if (subtitles.size() > 5) {
            ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
            params.height = DialogUtils.getMaxListHeight();
            backgroundView.setLayoutParams(params);
        }
        contentView.findViewById(ViewIds.subtitle_cancel).setOnClickListener(this);
        contentView.findViewById(ViewIds.subtitle_confirm).setOnClickListener(this);
        setOnDismissListener(dialog -> {
            if (activity instanceof OldVideoPlayActivity && ((OldVideoPlayActivity) activity).shouldResumePlayback()) {
                MediaIndexer.getInstance().resume();
            }
        });
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // -1 by -1 is MATCH_PARENT in both directions. With decor fitting turned off, the
                // content can draw under the system bars.
                window.setLayout(-1, -1);
                window.setGravity(Gravity.CENTER);
                WindowCompat.setDecorFitsSystemWindows(window, false);
            }
        }
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    private class SubtitleAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        public SubtitleAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(subtitles);
        }

        public void bindItem(SubtitleViewHolder holder, int position) {
            // The cast is needed because subtitles is a raw List.
            holder.bind((SubtitleInfo) subtitles.get(position));
        }

        @Override
        public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubtitleViewHolder(inflater.inflate(LayoutIds.item_subtitle, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // This also handles the "updateState" payload updates: since the payload overload is
            // not overridden, RecyclerView's default sends them to this full bind.
            bindItem((SubtitleViewHolder) holder, position);
        }
    }

    private class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final ImageView iconView;
        private SubtitleInfo info;

        public SubtitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.subtitle_item_title);
            iconView = itemView.findViewById(ViewIds.subtitle_item_check);
            itemView.setOnClickListener(this);
            ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
            // Titles are white. The check icon's tint comes from a state list built from -1
            // (opaque white as an ARGB int) and the accent color, and updateSelection toggles the
            // icon's selected state.
            titleView.setTextColor(Color.WHITE);
            ImageViewCompat.setImageTintList(iconView, ColorUtil.createColorStateList(-1, colors.getAccentColor()));
        }

        private CharSequence buildTitle(SubtitleInfo info) {
            String rawTitle = info.getTitle();
            // Appends " language,size" to the title. Example: the title "Movie" with language "en"
            // becomes "Movie en," followed by the size as formatted by Formatter.
            String extraText = " " + info.getLanguage() + "," + Formatter.formatFileSize(itemView.getContext(), info.getSize());
            SpannableStringBuilder spanTitle = new SpannableStringBuilder(rawTitle + extraText);
            // Colors only the appended part. In the example the span runs from 5, the length of
            // "Movie", to the end of the text.
            spanTitle.setSpan(new ForegroundColorSpan(-1), rawTitle.length(), rawTitle.length() + extraText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanTitle;
        }

        private void updateSelection() {
            // With no choice yet, selectedInfo is null and the comparison decides against each
            // row's info.
            iconView.setSelected(StringUtil.isEqual(selectedInfo, info));
        }

        public void bind(SubtitleInfo info) {
            this.info = info;
            titleView.setText(buildTitle(info));
            updateSelection();
        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already chosen does nothing. Otherwise the new choice is
            // stored and every row is rebound, so the old row's check and the new one are both
            // refreshed.
            if (!StringUtil.isEqual(selectedInfo, info)) {
                selectedInfo = info;
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
            }
        }
    }
}
