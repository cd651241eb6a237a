/*
 * Shows a loading animation centred in a ConstraintLayout, using one drawable that is both the
 * view's background and what show and hide start and stop.
 */
package app.bridge;

import android.app.Activity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;

import drawable.LoadingDrawable;

import util.DensityUtils;

public class LoadingAnimationOverlay implements LoadingOverlay {

	/**
	 * One drawable per overlay; hide only stops it and leaves the view in the layout, so a later
	 * show just restarts it.
	 */
	private final LoadingDrawable animator = new LoadingDrawable();

	@Override
	public void hide(Activity activity, ConstraintLayout rootLayout) {
		animator.stop();
	}

	@Override
	public void show(Activity activity, ConstraintLayout rootLayout) {
		// The tag lookup keeps repeated show calls from adding a second loading view.
		if (rootLayout.findViewWithTag("loading_view") == null) {
			View loadingView = activity.getLayoutInflater().inflate(LayoutIds.layout_loading, null);
			loadingView.setBackground(animator);
			loadingView.setTag("loading_view");
			int size = DensityUtils.dp2px(activity, 60f);
			ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(size, size);
			// Pinning all four edges to the parent centres the square, whose side is 60 dp
			// converted to pixels.
			params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
			params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
			params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
			params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
			rootLayout.addView(loadingView, params);
		}
		animator.start();
	}
}
