package app.bridge;

import android.app.Activity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.LayoutIds;

import app.drawable.LoadingDrawable;

import app.util.DensityUtils;

public class LoadingAnimationOverlay implements LoadingOverlay {

	/**
	 * One drawable is shared by every call. It becomes the loading view's background and is
	 * started or stopped here.
	 */
	private final LoadingDrawable animator = new LoadingDrawable();

	@Override
	public void show(Activity activity, ConstraintLayout rootLayout) {
		animator.stop();
	}

	@Override
	public void hide(Activity activity, ConstraintLayout rootLayout) {
		// The tag set below lets later calls find the existing view, so it is added only once.
		if (rootLayout.findViewWithTag("loading_view") == null) {
			View loadingView = activity.getLayoutInflater().inflate(LayoutIds.layout_loading, null);
			loadingView.setBackground(animator);
			loadingView.setTag("loading_view");
			// 60 dp in pixels for this screen, for example 180 px at density 3.
			int size = DensityUtils.dpToPx(activity, 60f);
			ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(size, size);
			params.t = ConstraintLayout.LayoutParams.PARENT_ID;
			params.i = ConstraintLayout.LayoutParams.PARENT_ID;
			params.v = ConstraintLayout.LayoutParams.PARENT_ID;
			params.l = ConstraintLayout.LayoutParams.PARENT_ID;
			rootLayout.addView(loadingView, params);
		}
		animator.start();
	}
}
