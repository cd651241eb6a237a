package com.prisario.gallery.module.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays one video inside the given container: it starts once prepared, keeps its place across
 * pause and resume, shows the controls on a tap and reports the end of the video. Subclasses
 * decide what an error or the end means for their screen.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final VideoView videoView;
    private final MyController controller = new MyController();
    private int position;

    public VideoPlayer(View container, Activity activity, Uri uri) {
        videoView = new VideoView(activity);
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(v -> controller.toggle());
        videoView.setVideoURI(uri);
    }

    public MyController getController() {
        return controller;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void pause() {
        if (videoView.isPlaying()) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
        controller.show(false);
    }

    public void resume() {
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
        controller.show(true);
    }

    @Override
    public void onPrepared(MediaPlayer media) {
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
        controller.show(true);
    }

    @Override
    public void onCompletion(MediaPlayer media) {
        position = 0;
        controller.release();
        onPlayFinished();
    }

    /**
     * Returns whether the error was handled; unhandled errors end playback quietly.
     */
    @Override
    public boolean onError(MediaPlayer media, int error, int extra) {
        return true;
    }

    /** The video has played to its end. */
    public void onPlayFinished() {
    }
}
