/*
 * Plays one video full screen from an ImageEntity passed as a parcelable extra. interceptCreate
 * reads the entity, finishing the activity if it or the Intent is missing, and applies an optional
 * screen-orientation extra before the base class continues. onViewReady sets the file name as
 * title, wires the buttons, and builds a VideoPlayer that closes the activity when playback
 * finishes. The controller's visibility callbacks show and hide the controls layout. onPause
 * records whether playback was running before pausing, and onResume resumes.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import app.util.FileUtils;
import app.dialog.DialogUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.MyController;
import com.prisario.gallery.module.video.VideoPlayer;

public class OldVideoPlayActivity extends BaseActivity implements View.OnClickListener, MyController.VisibilityListener {

    /**
     * Extra key under which open stores the entity and interceptCreate reads it.
     */
    public static String EXTRA_IMAGE_ENTITY = "imageEntity";

    private ImageEntity imageEntity;
    private LinearLayout controlsLayout;
    private VideoPlayer player;
    /**
     * Captured in onPause before pausing, so it reflects the state just before the screen left the
     * foreground.
     */
    private boolean wasPlaying;

    /**
     * Plays the given video; the viewer calls this from its play button.
     */
    public static void open(Activity activity, ImageEntity entity) {
        Intent intent = new Intent(activity, OldVideoPlayActivity.class);
        intent.putExtra(EXTRA_IMAGE_ENTITY, entity);
        activity.startActivity(intent);
    }

    /**
     * Whether the video was playing when the screen last went to the background, so that the
     * subtitle dialogs may let it go on when they close.
     */
    public boolean shouldResumePlayback() {
        return wasPlaying;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        View mediaBar = (View) findViewById(ResourceIds2.video_layout);
        TextView titleText = (TextView) findViewById(ResourceIds2.video_title);
        // imageEntity is set by interceptCreate, which finishes the activity when the extra is
        // missing.
        titleText.setText(FileUtils.getFileName(this.imageEntity.getPath()));
        findViewById(ResourceIds2.top_layout).setOnClickListener(this);
        findViewById(ResourceIds2.back).setOnClickListener(this);
        findViewById(ResourceIds2.video_subtitle_file).setOnClickListener(this);
        findViewById(ResourceIds2.video_subtitle_search).setOnClickListener(this);
        // The player is bound to the media bar and plays the entity's path parsed as a Uri.
        // onError only defers to the base behavior.
        player = new VideoPlayer(mediaBar, this, Uri.parse(imageEntity.getPath())) {
            @Override
            public boolean onError(MediaPlayer media, int error, int extra) {
                return super.onError(media, error, extra);
            }

            @Override
            public void onPlayFinished() {
                OldVideoPlayActivity.this.finish();
            }
        };
        player.getController().setVisibilityListener(this);
        controlsLayout = (LinearLayout) findViewById(ResourceIds2.controls_layout);
        // The controls start hidden until the controller calls show.
        controlsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupG.activity_old_video_play;
    }

    @Override
    protected boolean interceptCreate(Bundle bundle) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return true;
        } else {
            imageEntity = (ImageEntity) intent.getParcelableExtra(EXTRA_IMAGE_ENTITY);
            if (imageEntity == null) {
                finish();
                return true;
            } else {
                // The orientation is changed only when the extra is present and differs from the
                // current request.
                if (intent.hasExtra(MediaStore.EXTRA_SCREEN_ORIENTATION)) {
                    int v = intent.getIntExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, -1);
                    if (v != this.getRequestedOrientation()) {
                        this.setRequestedOrientation(v);
                    }
                }
                // Returning the base result lets the base class still stop creation.
                return super.interceptCreate(bundle);
            }
        }
    }

    @Override
    protected boolean shouldApplyTheme() {
        // This screen opts out of the app theme.
        return false;
    }

    @Override
    public void hide() {
        controlsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Clicks on top_layout match no branch and do nothing. The subtitle-search button opens
        // the image info dialog.
        if (view.getId() == ResourceIds2.back) {
            finish();
        } else if (view.getId() == ResourceIds2.video_subtitle_file) {
            ActivitySubtitleList.start(this, imageEntity);
        } else if (view.getId() == ResourceIds2.video_subtitle_search) {
            DialogUtils.showImageInfoDialog(this, imageEntity);
        }
    }

    @Override
    public void onPause() {
        // This must be read before pause(); afterwards it would always be false.
        wasPlaying = player.isPlaying();
        player.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Playback resumes before the base class's onResume runs.
        player.resume();
        super.onResume();
    }

    @Override
    public void show() {
        controlsLayout.setVisibility(View.VISIBLE);
    }
}
