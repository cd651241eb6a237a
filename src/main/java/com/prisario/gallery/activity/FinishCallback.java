package com.prisario.gallery.activity;

import com.prisario.gallery.base.BaseActivity;

class FinishCallback implements BaseActivity.DoneCallback {
    final AddPrivacyActivity activity;

    FinishCallback(AddPrivacyActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onDone() {
        // The activity finishes 100 ms after the move reports done, posted on its window.
        this.activity.getWindow().getDecorView().postDelayed(() -> {
            this.activity.finish();
        }, 100);
    }
}
