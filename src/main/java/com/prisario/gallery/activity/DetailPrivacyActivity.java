/*
 * Opens DetailActivity's details screen for one private entity and keeps it tied to the lock state
 * through the event bus. A LockPrivateEvent re-runs the inherited onStorageReady; a
 * CancelLockEvent closes the screen.
 */
package com.prisario.gallery.activity;

import event.CancelLockEvent;
import event.LockPrivateEvent;

import event.Subscribe;

import android.app.Activity;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import util.DataCache;

import java.util.Collections;

public class DetailPrivacyActivity extends DetailActivity {
	/**
	 * Shows the details of one private entity: DetailActivity reads it from "preview_detail".
	 */
	public static void open(Activity activity, ImageEntity entity) {
		DataCache.put("preview_detail", Collections.singletonList(entity));
		AndroidUtil.start(activity, DetailPrivacyActivity.class);
	}

	@Override
	protected boolean isEventBusEnabled() {
		return true;
	}

	@Subscribe
	public void onLockPrivate(LockPrivateEvent event) {
		onStorageReady();
	}

	@Subscribe
	public void onCancelLock(CancelLockEvent event) {
		// Closing on cancel means the details never stay open after the lock flow is abandoned.
		finish();
	}
}
