/*
 * Collects a file name and a set of languages for finding subtitles for one media entity, then
 * starts the search. onCreateView fills the name from the entity's path and shows the stored
 * languages and a source link as clickable spans. The spans and both buttons all route to the
 * single onClick, which dispatches on view id. languages holds the current choice and is replaced
 * whenever the language picker returns. Confirm builds a SubtitleRequest, opens a
 * SubtitleDownloadDialog and hands it to SubtitleDownloader.search. It also clears resumeVideo so
 * the dismiss listener leaves media indexing paused.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.activity.OldVideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.country.Language;

import media.MediaIndexer;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import span.LinkClickSpan;
import subtitle.LanguageStore;
import subtitle.SubtitleDownloader;
import app.theme.ThemeManager;
import util.EditTextUtils;
import util.LogUtils;
import util.ToastUtils;

import java.io.File;
import java.util.List;

public class SubtitleSearchDialog extends BaseDialogFragment implements View.OnClickListener {
    private final ImageEntity imageEntity;
    private View backgroundView;
    private TextView linkText;
    private TextView languageText;
    private EditText fileNameEdit;
    /**
     * Language objects in display order; set by updateLanguages and sent with the request on
     * confirm.
     */
    private List languages;
    /**
     * Cleared only when a search starts, so every other dismissal may resume indexing.
     */
    private boolean resumeVideo = true;

    public SubtitleSearchDialog(Context context, ImageEntity entity) {
        this.imageEntity = entity;
    }

    private void updateLanguages(List languages) {
        StringBuilder text = new StringBuilder(activity.getResources().getString(StringIds.language) + ": ");
        // start marks where the names begin, so the span covers the names but not the label.
        // Example: if the label string is "Language", the text becomes "Language: English,French"
        // and the span runs from 10 to 24.
        int start = text.length();
        this.languages = languages;
        for (int i = 0; i < this.languages.size(); i++) {
            Language language = (Language) this.languages.get(i);
            text.append(language.getDisplayName());
            // Commas go only between names, never after the last one.
            if (i != this.languages.size() - 1) {
                text.append(",");
            }
        }
        SpannableStringBuilder spanText = new SpannableStringBuilder(text.toString());
        LinkClickSpan span = new LinkClickSpan(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        // The span forwards its clicks to this dialog's onClick.
        span.setOnClickListener(this);
        spanText.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        languageText.setText(spanText);
    }

    private CharSequence buildLinkText() {
        String showText = activity.getResources().getString(StringIds.subtitle_source_hint, "www.opensubtitles.org");
        SpannableStringBuilder spanText = new SpannableStringBuilder(showText);
        LinkClickSpan span = new LinkClickSpan(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        span.setOnClickListener(this);
        int start = showText.indexOf("www.opensubtitles.org");
        // If the formatted hint does not contain the domain, the span starts at the beginning of
        // the text instead.
        if (start < 0) start = 0;
        // 21 is the length of "www.opensubtitles.org"
        spanText.setSpan(span, start, start + 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spanText;
    }

    @Override
    protected final int getWindowWidth(Configuration newConfig) {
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
            String name = EditTextUtils.getText(fileNameEdit, true);
            // An empty name keeps the dialog open and shows a toast.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(this.activity, StringIds.file_name_empty);
                return;
            }
            SubtitleRequest request = new SubtitleRequest().setImageEntity(imageEntity).setLanguages(languages).setFileName(name).setUserAgent("YOUR_USER_AGENT");
            // No SubtitleInfo is passed here because nothing has been chosen yet; this path only
            // searches.
            SubtitleDownloadDialog dialog = new SubtitleDownloadDialog(this.activity, request, null);
            dialog.show();
            SubtitleDownloader.search(this.activity, request, dialog);
            showToast(this.activity, activity.getString(StringIds.subtitle_searching));
            // This must be cleared before dismiss(). The dismiss listener reads it and would
            // otherwise resume indexing while the search runs.
            resumeVideo = false;
            dismiss();
        } else if (id == ViewIds.subtitle_cancel) {
            dismiss();
        } else if (id == ViewIds.subtitle_language) {
            // The picker's result replaces languages and rebuilds the language text.
            DialogUtils.showListDialog(this.activity, list -> updateLanguages(list));
        } else if (id == ViewIds.subtitle_link) {
            linkText.setText(linkText.getText());
            Uri uri = Uri.parse("https://www.opensubtitles.org");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // Browser.EXTRA_APPLICATION_ID lets a browser reuse one window for requests from this
            // package.
            it.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
            // Starting the browser can fail, for example when no app handles the intent. The error
            // is logged only when logging is enabled, and the dialog stays open.
            try {
                activity.startActivity(it);
            } catch (Exception e) {
                if (LogUtils.enabled) {
                    LogUtils.error("Exception", e);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(activity).inflate(LayoutIds.dialog_subtitle_search, null);
        linkText = contentView.findViewById(ViewIds.subtitle_link);
        // LinkMovementMethod is what lets clicks on the span reach onClick; languageText gets the
        // same treatment below.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        linkText.setText(buildLinkText());
        backgroundView = contentView.findViewById(ViewIds.subtitle_search_content);
        backgroundView.setBackgroundResource(DrawableIds.dialog_background);
        languageText = contentView.findViewById(ViewIds.subtitle_language);
        languageText.setMovementMethod(LinkMovementMethod.getInstance());
        fileNameEdit = contentView.findViewById(ViewIds.subtitle_file_name);
        // Limits the name to 80 characters. The default is the last path segment, so a path ending
        // in "/clips/a.mp4" gives "a.mp4".
        EditTextUtils.setMaxLength(fileNameEdit, 80);
        fileNameEdit.setText(new File(imageEntity.getPath()).getName());
        if (ThemeManager.getInstance().getCurrentTheme().isDarkMode()) {
            fileNameEdit.setHighlightColor(fileNameEdit.getResources().getColor(ColorIds.highlight_dark));
        } else {
            fileNameEdit.setHighlightColor(fileNameEdit.getResources().getColor(ColorIds.highlight_light));
        }

        contentView.findViewById(ViewIds.subtitle_cancel).setOnClickListener(this);
        contentView.findViewById(ViewIds.subtitle_confirm).setOnClickListener(this);
        // This runs after languageText has been found, because updateLanguages writes into it.
        updateLanguages(LanguageStore.getSelectedLanguages());
        setOnDismissListener(dialog -> {
            // Resumes indexing only if no search was started and the host is a video player that
            // reports playback should resume.
            if (resumeVideo && activity instanceof OldVideoPlayActivity && ((OldVideoPlayActivity) activity).shouldResumePlayback()) {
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
}
