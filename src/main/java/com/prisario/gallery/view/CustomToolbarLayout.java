package com.prisario.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import app.theme.ColorTheme;
import app.theme.ThemeManager;

import res.Ids;

/**
 * The title bar of the app's screens: a Toolbar in the theme's colours that becomes the screen's
 * action bar (so its options menu shows in it), with a back arrow that goes back and a title.
 * Screens may put their own views into the bar (addCustomView); the bar carries the id toolbar.
 */
public class CustomToolbarLayout extends FrameLayout {
    private final Toolbar toolbar;

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        toolbar.setId(Ids.toolbar);
        TypedValue value = new TypedValue();
        int height = (int) (56 * context.getResources().getDisplayMetrics().density);
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            height = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        applyTheme();
    }

    private void applyTheme() {
        ColorTheme theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme == null) {
            return;
        }
        setBackgroundColor(theme.getToolbarColor());
        toolbar.setTitleTextColor(theme.getTitleColor());
        Drawable icon = toolbar.getNavigationIcon();
        if (icon != null) {
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTintList(icon, ColorStateList.valueOf(theme.getTitleColor()));
            toolbar.setNavigationIcon(icon);
        }
    }

    /**
     * Makes the bar the activity's action bar, with a back arrow that calls onBackPressed and the
     * given title (a string resource id).
     */
    public void setup(Activity activity, int titleResId) {
        setup(activity, activity.getString(titleResId));
    }

    /**
     * As setup(Activity, int) with the title as text.
     */
    public void setup(final Activity activity, String title) {
        setup(activity, title, androidx.appcompat.R.drawable.abc_ic_ab_back_material, v -> activity.onBackPressed());
    }

    /**
     * Makes the bar the activity's action bar with the title (none when null) and a navigation
     * icon (none when 0) that runs the listener.
     */
    public void setup(Activity activity, String title, int navigationIconRes, View.OnClickListener navigationListener) {
        toolbar.setTitle(title);
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            if (((AppCompatActivity) activity).getSupportActionBar() != null) {
                ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(title != null);
            }
        }
        toolbar.setNavigationIcon(navigationIconRes == 0 ? null : AppCompatResources.getDrawable(activity, navigationIconRes));
        toolbar.setNavigationOnClickListener(navigationListener);
        applyTheme();
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Puts a view of the screen's own into the bar, after the title.
     */
    public void addCustomView(View view, ViewGroup.LayoutParams params) {
        toolbar.addView(view, params);
    }
}
