package com.prisario.gallery.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.filepaths.AdManager;

/**
 * Keeps a strong reference to the welcome screen. Message 9527 waits for AdManager.showMainInterstitial
 * before the main screen opens.
 */
class DelayHandler extends Handler {
    final WelcomeActivity welcomeActivity;

    DelayHandler(WelcomeActivity activity, Looper looper) {
        super(looper);
        welcomeActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 9527) {
            AdManager.showMainInterstitial(welcomeActivity, () ->
                     WelcomeActivity.goToMain(welcomeActivity));
        }
    }
}
