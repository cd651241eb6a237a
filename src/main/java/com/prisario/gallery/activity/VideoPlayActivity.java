package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.settings.SettingsManager;

import media.MediaIndexer;

/**
 * Full-screen player of the video that MediaIndexer holds as playing (set by playVideo just
 * before start). With loop play on, the video starts again at its end; otherwise the screen
 * closes.
 */
public class VideoPlayActivity extends BaseActivity {
    private static final String EXTRA_AUTO_PLAY = "auto_play";

    private VideoView videoView;
    private boolean wasPlaying;

    public static void start(Activity activity, boolean autoPlay) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra(EXTRA_AUTO_PLAY, autoPlay);
        activity.startActivity(intent);
    }

    /**
     * Whether the video was playing when the screen last lost the foreground (for example to a
     * dialog), so that it should go on afterwards.
     */
    public boolean shouldResumePlayback() {
        return wasPlaying;
    }

    @Override
    protected View createContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        return root;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        ImageEntity entity = MediaIndexer.getInstance().getPlayingEntity();
        if (entity == null) {
            finish();
            return;
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(entity.getPath());
        videoView.setOnCompletionListener(player -> {
            if (SettingsManager.getInstance().isLoopPlay()) {
                videoView.seekTo(0);
                videoView.start();
            } else {
                finish();
            }
        });
        if (getIntent().getBooleanExtra(EXTRA_AUTO_PLAY, true)) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        wasPlaying = videoView != null && videoView.isPlaying();
        if (wasPlaying) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPlaying && videoView != null) {
            videoView.start();
        }
    }
}
