package com.prisario.gallery.activity;

import event.CancelLockEvent;
import event.LockPrivateEvent;

import event.Subscribe;

/**
 * Lock events arrive over the event bus: locking reruns storage setup, cancelling closes.
 */
public class DetailPrivacyActivity extends DetailActivity {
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
		finish();
	}
}
