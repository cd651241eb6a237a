package app.apply;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.view.editor.fit.FitView;

/**
 * Puts a loaded background item's bitmap on the canvas as its image background.
 */
public class ImageApplyListener extends CustomTarget<Bitmap> {
    private final FitView fitView;

    public ImageApplyListener(FitView fitView) {
        this.fitView = fitView;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        fitView.setBgBitmap(bitmap);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
