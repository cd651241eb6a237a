/*
 * Shows short styled toasts near the bottom or the top of the screen through Toaster; the int
 * overloads resolve a string resource first and delegate to the String versions.
 */
package app.core;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import com.prisario.gallery.base.BaseActivity;

import util.DensityUtils;
import util.ScreenUtils;

import app.theme.ThemeManager;

import toast.ToastBuilder;
import toast.ToastPosition;
import toast.ToastTextStyle;
import toast.Toaster;

public abstract class ToastUtil {
	public static void showBottomToast(BaseActivity baseActivity,  int resId) {
		showBottomToast(baseActivity, baseActivity.getString(resId));
	}

	public static void showTopToast(BaseActivity baseActivity,  int resId) {
		showTopToast(baseActivity, baseActivity.getString(resId));
	}

	public static void showBottomToast(BaseActivity baseActivity, String text) {
		// A 100 dp corner radius rounds the short ends fully into a pill, filled with the current
		// theme's base colour.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(DensityUtils.dp2px(baseActivity, 100.0f));
		gradientDrawable.setColor(ThemeManager.getInstance().getCurrentTheme().getBaseColor());
		// White 16 dp centred text with 6 dp padding, placed bottom-centre with a Y offset of a
		// fifth of the screen height, e.g. 400 px on a 2000 px screen.
		Toaster.show(new ToastBuilder(baseActivity).setText(text).setDuration(0).setTextStyle(new ToastTextStyle().setTextSize(DensityUtils.dp2px(baseActivity, 16.0f)).setGravity(Gravity.CENTER).setPadding(DensityUtils.dp2px(baseActivity, 6.0f)).setBackground(gradientDrawable).setTextColor(Color.WHITE)).setPosition(new ToastPosition().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setYOffset(ScreenUtils.getScreenHeight(baseActivity) / 5)));
	}


	public static void showTopToast(BaseActivity baseActivity,  String text) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(DensityUtils.dp2px(baseActivity, 100.0f));
		gradientDrawable.setColor(ThemeManager.getInstance().getCurrentTheme().getBaseColor());
		// Identical styling and offset to the bottom toast; only the gravity is TOP.
		Toaster.show(new ToastBuilder(baseActivity).setText(text).setDuration(0).setTextStyle(new ToastTextStyle().setTextSize(DensityUtils.dp2px(baseActivity, 16.0f)).setGravity(Gravity.CENTER).setPadding(DensityUtils.dp2px(baseActivity, 6.0f)).setBackground(gradientDrawable).setTextColor(Color.WHITE)).setPosition(new ToastPosition().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setYOffset(ScreenUtils.getScreenHeight(baseActivity) / 5)));
	}
}
