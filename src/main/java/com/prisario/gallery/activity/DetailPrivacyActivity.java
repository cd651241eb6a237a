package com.prisario.gallery.activity;

import events.CancelLockEvent;
import events.LockPrivateEvent;

import pd.h_2;

/**
 * Lock events arrive over the event bus: locking reruns storage setup, cancelling closes.
 */
public class DetailPrivacyActivity extends DetailActivity {
	@Override
	protected boolean isEventBusEnabled() {
		return true;
	}

	@h_2
	public void onLockPrivate(LockPrivateEvent event) {
		onStorageReady();
	}

	@h_2
	public void onCancelLock(CancelLockEvent event) {
		finish();
	}
}
