/*
 * Glide target that puts a loaded bitmap on the view it was built for: FitView takes it as its
 * background bitmap, FreestyleParentView as its bitmap. Each constructor sets one of the two
 * fields, and onResourceReady tests fitView first.
 */
package app.apply;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

/**
 * Puts a loaded background item's bitmap on the canvas (the photo editor's or the freestyle
 * screen's) as its image background.
 */
public class ImageApplyListener extends CustomTarget<Bitmap> {
    private FitView fitView;
    private FreestyleParentView parentView;

    public ImageApplyListener(FitView fitView) {
        this.fitView = fitView;
    }

    public ImageApplyListener(FreestyleParentView parentView) {
        this.parentView = parentView;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        // fitView stays null when built with the FreestyleParentView constructor, which sends the
        // bitmap to the else branch.
        if (fitView != null) {
            fitView.setBgBitmap(bitmap);
        } else {
            parentView.setBitmap(bitmap);
        }
    }

    /**
     * Clearing the load changes nothing on either view.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
