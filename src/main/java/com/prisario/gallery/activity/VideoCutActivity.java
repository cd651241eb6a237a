/*
 * Trims a video and saves the clip to a path the user picks. The entity arrives in the intent, a
 * VideoPlayer previews it on the SurfaceView, and a VideoBitmapLoader feeds thumbnails into the
 * VideoCutRangeView. Range and playhead positions travel as fractions from 0 to 1 and become
 * milliseconds by multiplying by the video duration. Saving opens an output dialog; a VideoCutTask
 * then reports progress into a dialog handle and, on completion, the file is registered with
 * MediaStoreHelper, an ActionEvent is posted and RESULT_OK is returned to the caller.
 */
package com.prisario.gallery.activity;

import app.core.MediaUris;
import app.filepaths.GlobalSwitches;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.video.TimeFormatter;
import app.video.VideoBitmapLoader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.cut.VideoCutRangeView;
import com.lb.library.AndroidUtil;

import cut.CutListener;
import cut.VideoCutTask;
import cut.VideoPlayer;

import util.SystemBarUtils;
import util.ToastUtils;

import media.MediaStoreHelper;

import event.EventBus;
import event.ActionEvent;

import audio.AudioPlayer;

import app.dialog.DialogUtils;
import app.detail.DialogHandle;

/**
 * 视频裁剪页面
 */
public class VideoCutActivity extends BaseActivity implements SurfaceHolder.Callback, VideoCutRangeView.OnRangeChangeListener, VideoPlayer.Listener, View.OnClickListener, VideoBitmapLoader.LoadCallback, CutListener {
    /**
     * The video being edited; it is read once from the intent and used by every later callback, so
     * the screen finishes at once if it is missing.
     */
    private ImageEntity entity;
    private VideoPlayer playerController;
    private VideoCutTask cutTask;
    private VideoCutRangeView rangeView;
    /**
     * Progress dialog handle shown once an output path is chosen; onCutProgress and onCutComplete
     * act on it only while it is set.
     */
    private DialogHandle cutListener;
    private SurfaceView surfaceView;
    private TextView startTimeText, endTimeText, durationText;
    private View cutButtonView;
    private ImageView leftButton, rightButton;
    private VideoBitmapLoader playerHelper;

    /**
     * Uses startActivityForResult, so the caller receives RESULT_OK after a successful save.
     */
    public static void start(Activity activity, ImageEntity entity, int requestCode) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra("video", entity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityVideoCut;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // Window flags are set before the layout is built: the screen stays on during playback and
        // cutting, and the system bars become translucent with a black navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SystemBarUtils.makeTranslucent(this);
        SystemBarUtils.setStatusBarLight(this, false);
        setNavigationBar(Color.BLACK, false);
        return super.interceptCreate(savedInstanceState);
    }

    /**
     * Turns off the base status bar padding; onViewReady pads only the title bar instead.
     */
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        entity = getIntent().getParcelableExtra("video");
        if (entity == null) {
            finish();
            return;
        }
        SystemBarUtils.addStatusBarPadding(findViewById(ViewIds.cutTitleBar));
        findViewById(ViewIds.cutBack).setOnClickListener(this);
        // The mask is either fully shown or fully hidden depending on GlobalSwitches.enabled.
        findViewById(ViewIds.cutMask).setAlpha(GlobalSwitches.enabled ? 1F : 0F);

        rightButton = findViewById(ViewIds.cutSave);
        rightButton.setOnClickListener(this);

        leftButton = findViewById(ViewIds.cutPlay);
        leftButton.setOnClickListener(this);

        cutButtonView = findViewById(ViewIds.cutPlayArea);
        cutButtonView.setOnClickListener(this);

        surfaceView = findViewById(ViewIds.cutSurface);
        surfaceView.getHolder().addCallback(this);

        rangeView = findViewById(ViewIds.cutRangeView);
        rangeView.setListener(this);
        startTimeText = findViewById(ViewIds.cutStartTime);
        endTimeText = findViewById(ViewIds.cutEndTime);
        durationText = findViewById(ViewIds.cutDuration);
        playerController = new VideoPlayer();
        playerController.setListener(this);
        playerController.setVideo(entity);
        // Controls stay disabled until the player calls onPrepared.
        setControlsEnabled(false);

        playerHelper = new VideoBitmapLoader();
        playerHelper.setListener(this);
        playerHelper.load(rangeView, entity);

        // Background audio is paused if playing so it does not mix with the preview.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().pause();
        }
    }

    private void setControlsEnabled(boolean enable) {
        leftButton.setEnabled(enable);
        rightButton.setEnabled(enable);
        rangeView.setEnabled(enable);
        cutButtonView.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ViewIds.cutBack) {
            onBackPressed();
        } else if (id == ViewIds.cutPlay) {
            playerController.play();
        } else if (id == ViewIds.cutPlayArea) {
            playerController.togglePlay();
        } else if (id == ViewIds.cutSave) {
            chooseOutputAndCut();
        }
    }

    private void chooseOutputAndCut() {
        // The dialog's callback receives the chosen output path; the progress dialog is shown
        // before the cut starts so the first progress report has somewhere to go.
        DialogUtils.showEntityDialog(this, entity, path -> {
            cutListener = DialogUtils.showAndReturnDialog(VideoCutActivity.this);
            cutVideo(path);
        });
    }

    private void cutVideo(String destPath) {
        // Only one cut may run at a time; a request made while one is running is dropped.
        if (VideoCutTask.isRunning()) {
            return;
        }
        // Fractions become milliseconds: for an 8,000 ms video with the range at 0.25 and 0.75,
        // the clip runs from 2,000 to 6,000 ms.
        long start = (long) (rangeView.getStartProgress() * entity.getDuration());
        long end = (long) (rangeView.getEndProgress() * entity.getDuration());
        cutTask = new VideoCutTask();
        cutTask.start(entity, destPath, start, end, this);
        // Preview playback is paused while the cut runs.
        playerController.pause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerController.pause();
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // The play button is visible only while playback is paused.
        leftButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player receives the surface once it exists; surfaceChanged and surfaceDestroyed do
        // nothing.
        playerController.setSurfaceHolder(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPrepared(ImageEntity entity) {
        // The player is started here and paused again at the end of this method.
        playerController.play();
        // Shows labels for the full range; touch is false, so the player's start and end positions
        // are not changed.
        onRangeChanged(rangeView, false, 0F, 1F);
        setControlsEnabled(true);
        // One second expressed as a fraction of the duration sets the shortest allowed clip; for a
        // 20,000 ms video that is 0.05.
        rangeView.setMinRange(1000f / entity.getDuration());

        // Posted so the parent has its measured size. The surface is scaled to fit inside the
        // parent while keeping the video's aspect ratio: a 1920x1080 video in a 1080x1920 parent
        // compares 1,166,400 with 3,686,400, takes the else branch and gets 1080x607.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) surfaceView.getParent();
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();
                int videoWidth = entity.getWidth();
                int videoHeight = entity.getHeight();
                int width, height;
                if (parentWidth * videoHeight > parentHeight * videoWidth) {
                    width = (int) (parentHeight * videoWidth * 1f / videoHeight);
                    height = parentHeight;
                } else {
                    width = parentWidth;
                    height = (int) (parentWidth * videoHeight * 1f / videoWidth);
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = width;
                params.height = height;
                surfaceView.setLayoutParams(params);
            }
        });
        playerController.pause();
    }

    @Override
    public void onProgress(int progress) {
        // Converts the player's position in milliseconds to a fraction for the range view's
        // playhead; touch is false, so if the view reports it back, onProgressChanged does not
        // seek again.
        float changeProgress = progress * 1f / entity.getDuration();
        rangeView.setProgress(changeProgress, false);
    }


    @Override
    public void onRangeChanged(VideoCutRangeView view, boolean touch, float start, float end) {
        // Fractions become milliseconds, e.g. a 60,000 ms video at 0.1 and 0.5 gives 6,000 and
        // 30,000 with a 24,000 ms duration label. Only touch changes move the player's limits, and
        // each limit is set only when it differs.
        int currentStart = (int) (start * entity.getDuration());
        int currentEnd = (int) (end * entity.getDuration());
        if (touch) {
            if (playerController.getStartPosition() != currentStart) {
                playerController.setStartPosition(currentStart);
            }
            if (playerController.getEndPosition() != currentEnd) {
                playerController.setEndPosition(currentEnd);
            }
        }
        startTimeText.setText(TimeFormatter.format(currentStart));
        endTimeText.setText(TimeFormatter.format(currentEnd));
        durationText.setText(getString(StringIds.cutDuration, TimeFormatter.format(currentEnd - currentStart)));
    }

    @Override
    public void onProgressChanged(VideoCutRangeView view, boolean touch, float progress) {
        // Only a drag by the user seeks the player.
        if (touch) {
            int currentProgress = (int) (progress * entity.getDuration());
            playerController.seekTo(currentProgress, false);
        }
    }

    @Override
    public void onLoaded(int position, ImageEntity entity, Bitmap bitmap) {
        // Each thumbnail is appended in the order it arrives.
        rangeView.addThumbnail(bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each field is null-checked because onViewReady returns before creating them when no
        // video was passed.
        if (playerController != null) {
            playerController.release();
        }
        if (playerHelper != null) {
            playerHelper.release();
        }
        if (cutTask != null) {
            cutTask.cancel();
        }
    }

    @Override
    public void onCutProgress(float progress) {
        // Progress of 0 is ignored; otherwise the fraction is shown as a percentage, so 0.42
        // becomes 42.
        if (cutListener != null && progress > 0F) {
            cutListener.setProgress((int) (progress * 100F));
        }
    }

    @Override
    public void onCutComplete(String destPath) {
        // A null path means the cut failed: a toast is shown and the screen ends.
        if (destPath != null) {
            if (cutListener != null) {
                cutListener.dismiss();
                MediaStoreHelper.getInstance().add(destPath);
                EventBus.getInstance().post(ActionEvent.create(0));
                // The message depends on write access to the source video's path: with it, a plain
                // success toast; without it, a toast naming where the clip was saved.
                if (MediaUris.hasWriteAccess(entity.getPath())) {
                    ToastUtils.show(this, StringIds.saveSuccess);
                } else {
                    ToastUtils.show(VideoCutActivity.this, getString(StringIds.savedToPath, destPath));
                }
                setResult(RESULT_OK);
                finish();
            }
        } else {
            ToastUtils.show(this, StringIds.cutFailed);
            AndroidUtil.end(this);
        }
    }
}
