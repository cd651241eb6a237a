/*
 * Shows one album's details from a GroupEntity passed as a Parcelable intent extra: name,
 * last-modified time, formatted size, item count and, if asked, its folder path. A downward fling
 * closes the screen. onViewReady sets up the toolbar, reads the "preview_detail" entity and the
 * "hasPath_detail" flag (default true), and fills the views. It then builds the GestureDetector
 * that dispatchTouchEvent feeds with every touch, so the fling is seen whichever child handles it.
 * Opening and finishing apply the same enter/exit transition pair.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;

import app.core.TimeFormatUtil;
import util.ScreenUtils;

import java.io.File;

import app.resources.AnimIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import app.theme.ThemeManager;

public class DetailAlbumActivity extends BaseActivity {
	/**
	 * Created in onViewReady; dispatchTouchEvent uses it for every touch after that.
	 */
	public GestureDetector gestureDetector;

	/**
	 * A null entity returns early and leaves the inflated layout text untouched.
	 */
	private void showAlbumDetail(GroupEntity groupEntity, boolean hasPath) {
		if (groupEntity == null) {
			return;
		}
		// Turns the byte count into a localized size string with a unit such as KB or MB.
		String mSize = Formatter.formatFileSize(this, groupEntity.getSize());
		((TextView) findViewById(ViewIds.album_name)).setText(groupEntity.getBucketName());
		((TextView) findViewById(ViewIds.album_date)).setText(TimeFormatUtil.formatWithPattern(groupEntity.getLastModify(), "yyyy-MM-dd HH:mm:ss"));
		((TextView) findViewById(ViewIds.album_size)).setText(mSize);
		((TextView) findViewById(ViewIds.album_count)).setText(getString(StringIds.album_count_format, groupEntity.getCount()));
		if (hasPath) {
			// The row shows the containing folder: a path "/sdcard/DCIM/Camera/a.jpg" gives
			// "/sdcard/DCIM/Camera". A bare name has no parent, so the row keeps its layout text.
			File file = new File(groupEntity.getPath());
			File parentFile = file.getParentFile();
			if (parentFile != null) {
				((TextView) findViewById(ViewIds.album_path)).setText(parentFile.getAbsolutePath());
			}
		} else {
			findViewById(ViewIds.album_path_title).setVisibility(View.GONE);
			findViewById(ViewIds.album_path).setVisibility(View.GONE);
		}

		// Album id 17 also hides the info row and its title, on top of the fields set above.
		if (groupEntity.getAlbumId() == 17) {
			findViewById(ViewIds.album_info_row).setVisibility(View.GONE);
			findViewById(ViewIds.album_info_title).setVisibility(View.GONE);
		}
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.activity_detail_album;
	}

	@Override
	protected void onViewReady(View view, Bundle savedInstanceState) {
		((CustomToolbarLayout) findViewById(ViewIds.toolbar_layout)).setup(this, StringIds.details);
		overridePendingTransition(AnimIds.activity_enter, AnimIds.activity_exit);
		// getParcelableExtra returns null when the extra is absent, which showAlbumDetail treats
		// as nothing to show.
		GroupEntity groupEntity = getIntent().getParcelableExtra("preview_detail");
		boolean hasPath = getIntent().getBooleanExtra("hasPath_detail", true);
		showAlbumDetail(groupEntity, hasPath);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// close when swiped down by at least a fifth of the screen height
				int step = Math.round(e2.getRawY() - e1.getRawY());
				// With a 2000 px screen the threshold is 400 px: a swipe from y=300 to y=760 gives
				// step 460 and closes. Upward swipes give a negative step and never close.
				if (step >= (ScreenUtils.getScreenHeight(DetailAlbumActivity.this) * 0.2)) {
					finish();
				}
				// Not consuming the fling matters little, because dispatchTouchEvent ignores the
				// detector's result anyway.
				return false;
			}
		});
		onSkinChanged(ThemeManager.getInstance().getCurrentTheme());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeding the detector here, before normal dispatch, lets it see the down event even when
		// a child consumes it; onTouchEvent would only get events no child handled.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so the transition applies to the closing animation.
		overridePendingTransition(AnimIds.activity_enter, AnimIds.activity_exit);
	}
}
