/*
 * Static helpers that build theme-tinted drawables for progress bars and icons, bind album group
 * headers, and adjust views: the keyboard, item animation, text handles and cursor, and alpha or
 * visibility across a view tree. The drawable builders read the current theme from ThemeManager at
 * call time, so each result follows the theme active when it was built. isDoubleClick keeps one
 * timestamp shared by every caller.
 */
package app.core;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds;
import app.theme.ColorTheme;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import res.DrawableUtil;

import util.DensityUtils;

public abstract class ViewUtil {
	/**
	 * Time of the last call isDoubleClick accepted; shared across all callers.
	 */
	private static long lastClickTime;

	public static Drawable createBottomProgressDrawable(Context context) {
		// The current theme must be a ColorTheme or the cast throws ClassCastException; the same
		// holds in buildProgressDrawable and createTintedDrawable.
		ColorTheme colorTheme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
		Drawable layerDrawable = DrawableUtil.getDrawable(context, ResourceIds.progressBackground);
		Drawable layerDrawable2 = DrawableUtil.getDrawable(context, ResourceIds.progressForeground);
		// Multiplying by the theme colour recolours a white source to that colour.
		layerDrawable2.setColorFilter(new LightingColorFilter(colorTheme.getCurrentColor(), 1));
		// Gravity 80 is Gravity.BOTTOM and orientation 2 is ClipDrawable.VERTICAL, so the fill
		// grows upward from the bottom as the level rises.
		LayerDrawable layerDrawable3 = new LayerDrawable(new Drawable[] { layerDrawable, new ClipDrawable(layerDrawable2, 80, 2) });
		// These match android.R.id.background and android.R.id.progress, which ProgressBar uses to
		// find the track and fill layers.
		layerDrawable3.setId(0, 16908288);
		layerDrawable3.setId(1, 16908301);
		return layerDrawable3;
	}

	public static Drawable buildProgressDrawable(Context context, boolean isBackgroundResource1, boolean isLeftClip) {
		ColorTheme colorTheme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
		Drawable backgroundDrawable = DrawableUtil.getDrawable(context, isBackgroundResource1 ? ResourceIds.progressBackground : ResourceIds.progressBackgroundAlt);
		Drawable progressDrawable = DrawableUtil.getDrawable(context, ResourceIds.progressForeground);
		progressDrawable.setColorFilter(new LightingColorFilter(colorTheme.getCurrentColor(), 1));
		// LEFT always clips from the left edge; START follows layout direction, so in a
		// right-to-left layout the fill grows from the right.
		ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, isLeftClip ? Gravity.LEFT : Gravity.START, ClipDrawable.HORIZONTAL);
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { backgroundDrawable, clipDrawable });
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);
		return layerDrawable;
	}

	public static Drawable createProgressDrawable(Context context) {
		// Left-anchored fill over the first background resource.
		return buildProgressDrawable(context, true, true);
	}
	public static Drawable getTintedIcon(Context context) {
		Drawable d =
				VectorDrawableCompat.create(
				context.getResources(),
				ResourceIds.tintedIcon, context.getTheme());
		// The icon colour comes from ThemeColors, so no ColorTheme cast is needed here.
		ThemeColors theme =
				ThemeManager.getInstance().getCurrentTheme();
		// create can return null, in which case no tint or bounds are set and null is returned.
		if (d != null) {
			d.setColorFilter(
					new LightingColorFilter(
							theme.getIconColor(),
							1
					)
			);
			int size =
					DensityUtils.dp2px(context, 24f);
			// Explicit 24 dp bounds let the icon go straight into setCompoundDrawables, which
			// draws with the bounds as given.
			d.setBounds(0, 0, size, size);
		}
		return d;
	}

	public static Drawable createProgressDrawable(Context context, boolean isBackgroundResource1) {
		// Start-anchored fill; the flag only picks the background resource.
		return buildProgressDrawable(context, isBackgroundResource1, false);
	}

	public static Drawable createTintedDrawable(Context context) {
		ColorTheme colorTheme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
		Drawable placeholderDrawable = getPlaceholderDrawable(context);
		placeholderDrawable.setColorFilter(new LightingColorFilter(colorTheme.getCurrentColor(), 1));
		return placeholderDrawable;
	}

	public static void disableItemAnimation(ViewPager2 viewPager2) {
		try {
			// Treats ViewPager2's first child as its RecyclerView. Any failure, such as a null or
			// different child, is swallowed and leaves animations unchanged.
			RecyclerView.ItemAnimator itemAnimator = ((RecyclerView) viewPager2.getChildAt(0)).getItemAnimator();
			if (itemAnimator instanceof SimpleItemAnimator) {
				((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
			}
		} catch (Exception unused) {
		}
	}

	public static Drawable getPlaceholderDrawable(Context context) {
		return DrawableUtil.getDrawable(context, ResourceIds.placeholder);
	}

	public static void hideKeyboard(BaseActivity baseActivity) {
		// The string is the input-method service name; the decor view's window token lets the
		// keyboard be hidden whatever view holds focus.
		InputMethodManager inputMethodManager = (InputMethodManager) baseActivity.getSystemService("input_method");
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(baseActivity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/** Returns true when called again within 500 ms of the last accepted call. */
	public static boolean isDoubleClick() {
		long currentTimeMillis = System.currentTimeMillis();
		// A repeat does not move lastClickTime, so calls at 0, 300 and 600 ms give false, true,
		// false: 600 is measured from 0. Math.abs also counts a clock set back by under 500 ms as
		// a repeat.
		if (Math.abs(currentTimeMillis - lastClickTime) < 500) {
			return true;
		}
		lastClickTime = currentTimeMillis;
		return false;
	}

	public static void setSelectHandleTint(EditText editText, int color) {
		Drawable textSelectHandleLeft;
		try {
			// The handle getters exist only from API 29, so older versions are left alone. An
			// exception from a null handle is swallowed and leaves the later handles untinted.
			if (Build.VERSION.SDK_INT >= 29) {
				Drawable textSelectHandle = editText.getTextSelectHandle();
				textSelectHandleLeft = editText.getTextSelectHandleLeft();
				Drawable textSelectHandleRight = editText.getTextSelectHandleRight();
				textSelectHandle.setTint(color);
				textSelectHandleLeft.setTint(color);
				textSelectHandleRight.setTint(color);
			}
		} catch (Exception unused) {
		}
	}

	public static void bindGroupHeader(View view, GroupEntity groupEntity) {
		TextView textView = (TextView) view.findViewById(ResourceIds2.groupTitle);
		TextView textView2 = (TextView) view.findViewById(ResourceIds2.groupSubtitle);
		// A null group leaves the views unchanged.
		if (groupEntity != null) {
			Drawable drawable = null;
			// Each id picks a title, subtitle and icon. Ids 13 and 11 leave the title text as it
			// was, and ids 12 and 11 set no icon, so they fall back to the default below.
			if (groupEntity.getAlbumId() == 3) {
				textView.setText(view.getContext().getString(ResourceIds3.titleAlbum3));
				textView2.setText(view.getContext().getString(ResourceIds3.subtitleAlbum3));
				drawable = DrawableUtil.getDrawable(view.getContext(), ResourceIds.iconAlbum3);
			} else if (groupEntity.getAlbumId() == 4) {
				textView.setText(view.getContext().getString(ResourceIds3.titleAlbum4));
				textView2.setText(view.getContext().getString(ResourceIds3.subtitleAlbum4));
				drawable = DrawableUtil.getDrawable(view.getContext(), ResourceIds.iconAlbum4);
			} else if (groupEntity.getAlbumId() == 2) {
				textView.setText(view.getContext().getString(ResourceIds3.titleAlbum2));
				textView2.setText(view.getContext().getString(ResourceIds3.subtitleAlbum2));
				drawable = DrawableUtil.getDrawable(view.getContext(), ResourceIds.iconAlbum2);
			} else if (groupEntity.getAlbumId() == 6) {
				textView.setText(view.getContext().getString(ResourceIds3.titleAlbum6));
				textView2.setText(view.getContext().getString(ResourceIds3.subtitleAlbum6));
				drawable = DrawableUtil.getDrawable(view.getContext(), ResourceIds.iconAlbum6);
			} else if (groupEntity.getAlbumId() == 12) {
				textView.setText(view.getContext().getString(ResourceIds3.titleAlbum12));
				// Id 12 clears the subtitle and shows the extra view instead.
				textView2.setText("");
				view.findViewById(ResourceIds2.groupExtra).setVisibility(View.VISIBLE);
			} else if (groupEntity.getAlbumId() == 9) {
				textView.setText(view.getContext().getString(ResourceIds3.titleAlbum9));
				textView2.setText("");
				drawable = DrawableUtil.getDrawable(view.getContext(), ResourceIds.iconAlbum9);

			}  else if (groupEntity.getAlbumId() == 13) {
				textView2.setText(view.getContext().getString(ResourceIds3.subtitleAlbum13));
				drawable = DrawableUtil.getDrawable(view.getContext(), ResourceIds.iconAlbum13);
			} else if (groupEntity.getAlbumId() == 11) {
				textView2.setText(view.getContext().getString(ResourceIds3.subtitleAlbum11));
			} else {
				textView.setText(view.getContext().getString(ResourceIds3.titleDefault));
				textView2.setText(view.getContext().getString(ResourceIds3.subtitleDefault));
			}
			// Every id without its own icon gets the default one.
			if (drawable == null) {
				drawable = DrawableUtil.getDrawable(view.getContext(), ResourceIds.iconDefault);
			}
			if (drawable != null) {
				if (ThemeManager.getInstance().getCurrentTheme().isDarkMode()) {
					// Dark mode dims the icon to 180 of 255 opacity.
					drawable.setAlpha(180);
				}
				// setCompoundDrawables uses the bounds as given, so they are set to the icon's
				// minimum size; the icon sits above the title.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(null, drawable, null, null);
			}
		}
	}

	public static void setAlphaRecursive(View view,  float alpha) {
		// Only leaf views get the alpha; containers keep their own, so the value does not compound
		// through nesting. Example: 0.5 on a group of two labels sets each label to 0.5 and leaves
		// the group's alpha untouched.
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int childCount = viewGroup.getChildCount();
			for (int index = 0; index < childCount; index++) {
				setAlphaRecursive(viewGroup.getChildAt(index), alpha);
			}
			return;
		}
		view.setAlpha(alpha);
	}

	public static void setVisibilityRecursive(View view,  int visibility) {
		// As with alpha, only leaves change; containers keep their own visibility, and an empty
		// container is left as it is.
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int childCount = viewGroup.getChildCount();
			for (int index = 0; index < childCount; index++) {
				setVisibilityRecursive(viewGroup.getChildAt(index), visibility);
			}
			return;
		}
		view.setVisibility(visibility);
	}

	/**
	 * Gives the text cursor of the field the colour (API 29 and later; older ones keep the theme's).
	 */
	public static void setCursorColor(android.widget.EditText editText, int color) {
		if (android.os.Build.VERSION.SDK_INT >= 29) {
			android.graphics.drawable.GradientDrawable cursor = new android.graphics.drawable.GradientDrawable();
			cursor.setColor(color);
			// 2 dp wide and as tall as the text size in pixels, both truncated to whole pixels.
			cursor.setSize((int) (2 * editText.getResources().getDisplayMetrics().density), (int) editText.getTextSize());
			editText.setTextCursorDrawable(cursor);
		}
	}
}
