/*
 * Builds a screen of the gallery images from the launcher's config and lets a tap pick or unpick
 * each photo, with the title showing the count against the maximum. When the count reaches the
 * maximum, or the done button is tapped, a copy of the picked list goes to the callback. The
 * callback and the limits travel together in a Request, which openActivity stores as the base
 * class's params and getRequest casts back.
 */
package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.IPhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;

import java.util.ArrayList;
import java.util.List;

import app.bridge.PhotoEditorLauncher;

/**
 * Lets the user pick up to the given number of photos from the gallery data the editor was set
 * up with. Reaching the maximum, or the done button, hands the picked photos to the callback.
 */
public class PhotoSelectActivity extends BaseEditorActivity implements View.OnClickListener {

    /**
     * Picked photos in the order they were tapped; a photo is in here at most once, because a
     * second tap removes it.
     */
    private final List<ImageEntity> selected = new ArrayList<>();
    private TextView doneButton;

    public static void openActivity(Activity activity, int requestCode, IPhotoSelectCallback callback, PhotoSelectParams params) {
        start(activity, PhotoSelectActivity.class, requestCode, new Request(callback, params));
    }

    @Override
    protected CharSequence getScreenTitle() {
        // Nothing is picked when the screen opens, so the title starts at, for example, "0/9"; the
        // tap handler rewrites it after that.
        return "0/" + getRequest().params.getMaxPhotoCount();
    }

    @Override
    protected View createTitleAction() {
        doneButton = new TextView(this);
        doneButton.setText(android.R.string.ok);
        doneButton.setPadding(dp(16), dp(12), dp(16), dp(12));
        doneButton.setOnClickListener(this);
        return doneButton;
    }

    @Override
    protected List<ImageEntity> getPhotos() {
        List<ImageEntity> photos = new ArrayList<>();
        // getAllImages yields plain Objects, so only ImageEntity items become photos and anything
        // else is skipped.
        for (Object item : PhotoEditorLauncher.getConfig().getGalleryData().getAllImages()) {
            if (item instanceof ImageEntity) {
                photos.add((ImageEntity) item);
            }
        }
        return photos;
    }

    @Override
    protected ImageView addPhoto(ImageEntity photo) {
        ImageView imageView = super.addPhoto(photo);
        imageView.setOnClickListener(v -> {
            // remove returns true only if the photo was picked, so one tap unpicks it (full
            // opacity) and the next picks it again (half opacity).
            if (selected.remove(photo)) {
                imageView.setAlpha(1f);
            } else {
                selected.add(photo);
                imageView.setAlpha(0.5f);
            }
            titleView.setText(selected.size() + "/" + getRequest().params.getMaxPhotoCount());
            // With a maximum of 3, the third pick triggers finishSelection at once, without the
            // done button.
            if (selected.size() >= getRequest().params.getMaxPhotoCount()) {
                finishSelection();
            }
        });
        return imageView;
    }

    /**
     * The done button finishes the selection. The tip views that a tool catalog binds to this
     * screen (CollageToolCatalog.bindTipView) lead to nothing here.
     */
    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            finishSelection();
        }
    }

    private void finishSelection() {
        // An empty pick list makes the done button do nothing.
        if (selected.isEmpty()) {
            return;
        }
        // A copy is handed over, so later taps on this screen do not change the list the callback
        // holds.
        getRequest().callback.onPhotosSelected(this, new ArrayList<>(selected));
    }

    private Request getRequest() {
        return (Request) params;
    }

    private static class Request {
        final IPhotoSelectCallback callback;
        final PhotoSelectParams params;

        Request(IPhotoSelectCallback callback, PhotoSelectParams params) {
            this.callback = callback;
            this.params = params;
        }
    }
}
