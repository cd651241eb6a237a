/*
 * Shows one cleanup category as a card with an icon, a title and a result size. setType chooses
 * the icon and title from a type code. showLoading shows the loading spinner. setItems stores the
 * found entries, totals the sizes of those not hidden and switches to the result. A click hands
 * the items and type to the listener only once results are shown, and an empty result shows a
 * toast instead. The background follows the theme; ThemeManager notifies the view only while it is
 * attached.
 */
package com.prisario.gallery.module.clean.view;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.ThemeColors;
import app.theme.ThemeListener;
import app.theme.ThemeManager;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.loadingview.LoadingView;

import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

public class CleanItemView extends FrameLayout implements ThemeListener {
    /**
     * The view's own copy of the last setItems list, passed as is to the listener.
     */
    public final List items = new ArrayList();
    private ImageView iconView;
    private TextView titleView;
    private TextView sizeView;
    private View resultView;
    private LoadingView loadingView;
    private int type;
    private OnCleanActionListener listener;
    /**
     * Sum of sizes of non-hidden items, recomputed on each setItems.
     */
    private long totalSize;

    public CleanItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Applies the current theme once so the background is set from the start; theme changes
        // are followed while attached to a window.
        initViews();
        onSkinChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    private void initViews() {
        inflate(getContext(), LayoutIds.cleanItemLayout, this);
        iconView = findViewById(ViewIds.iconView);
        loadingView = findViewById(ViewIds.loadingView);
        resultView = findViewById(ViewIds.resultView);
        setOnClickListener(v -> {
            // Clicks are ignored while loading (result hidden) or when no listener is set.
            if (listener != null && resultView.getVisibility() == VISIBLE) {
                if (items.isEmpty()) {
                    ToastUtils.show(getContext(), StringIds.cleanEmpty);
                } else {
                    listener.onCleanAction(items, type);
                }
            }
        });
        titleView = findViewById(ViewIds.titleView);
        sizeView = findViewById(ViewIds.sizeView);
    }

    @Override
    public void onSkinChanged(ThemeColors theme) {
        setBackgroundResource(theme.isDarkMode() ? DrawableIds.itemBackgroundDark : DrawableIds.itemBackgroundLight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this);
        // Re-applied on attach because the theme may have changed while detached and unlistened.
        onSkinChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void showLoading() {
        // Guards against a missing loading view in the inflated layout.
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            resultView.setVisibility(GONE);
        }
    }

    public void setItems(List items) {
        // Copies rather than keeps the caller's list, and clears first so each call replaces the
        // previous items.
        this.items.clear();
        this.items.addAll(items);
        totalSize = 0;
        for (Object object : this.items) {
            // Every element must be a BaseImageEntity, and every non-hidden one an ImageEntity, or
            // the cast throws.
            BaseImageEntity item = (BaseImageEntity) object;
            if (!item.isHidden()) {
                totalSize += ((ImageEntity) item).getSize();
            }
        }
        resultView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        // The total is shown formatted as a file size for the current locale.
        sizeView.setText(Formatter.formatFileSize(getContext(), totalSize));
        sizeView.setVisibility(VISIBLE);
    }

    public void setListener(OnCleanActionListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
        // Codes 0 to 4 each pick an icon and title; any other code leaves them as they were.
        if (type == 0) {
            iconView.setImageResource(DrawableIds.iconCleanContraction);
            titleView.setText(StringIds.cleanContraction);
        } else if (type == 1) {
            iconView.setImageResource(DrawableIds.iconCleanCompression);
            titleView.setText(StringIds.cleanCompression);
        } else if (type == 2) {
            iconView.setImageResource(DrawableIds.iconCleanChaos);
            titleView.setText(StringIds.cleanChaos);
        } else if (type == 4) {
            iconView.setImageResource(DrawableIds.iconCleanBlur);
            titleView.setText(StringIds.cleanBlur);
        } else if (type == 3) {
            iconView.setImageResource(DrawableIds.iconCleanSimilar);
            titleView.setText(StringIds.cleanSimilar);
        }
    }

    /**
     * Replaces the shown text only; totalSize and items are unchanged.
     */
    public void setSizeText(String text) {
        sizeView.setText(text);
    }

    /**
     * Receives the view's live item list, not a copy, so changes the listener makes are seen by
     * the view.
     */
    public interface OnCleanActionListener {
        void onCleanAction(List items, int type);
    }
}
