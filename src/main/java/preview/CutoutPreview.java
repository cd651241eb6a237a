package preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.IPhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.cutout.AlphaFrameLayout;

import java.util.List;

import res.Strings;

/**
 * A full-screen look at a cutout before it is saved: the cutout in the middle, on a checkerboard
 * or on a photo that the user picks to try it on. The picked photo goes back to the fragment that
 * opened the preview as the result of request {@link #REQUEST_SELECT_PHOTO}, extra
 * "key_selected_photo", and the fragment hands its path to {@link #setImagePath(String)}. A tap
 * beside the button closes the preview.
 */
public class CutoutPreview extends Dialog {

    public static final int REQUEST_SELECT_PHOTO = 49;

    private final Activity activity;
    private final ImageView backgroundView;
    private final ImageView cutoutView;

    public CutoutPreview(Activity activity, final Fragment fragment) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);

        AlphaFrameLayout root = new AlphaFrameLayout(activity);
        root.setForceAlpha(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        backgroundView = new ImageView(activity);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cutoutView = new ImageView(activity);
        cutoutView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cutoutView.setPadding(padding * 4, padding * 4, padding * 4, padding * 4);
        root.addView(cutoutView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView selectButton = new TextView(activity);
        selectButton.setText(Strings.selectPicture);
        selectButton.setTextColor(0xFFFFFFFF);
        selectButton.setBackgroundColor(0xB3000000);
        selectButton.setPadding(padding, padding, padding, padding);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectActivity.openActivity(CutoutPreview.this.activity, REQUEST_SELECT_PHOTO,
                        new SelectCallback(fragment), new PhotoSelectParams().setMaxPhotoCount(1));
            }
        });
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = padding * 2;
        root.addView(selectButton, buttonParams);
        setContentView(root);
    }

    /**
     * Shows the preview with the given cutout.
     */
    public void show(Bitmap cutout) {
        cutoutView.setImageBitmap(cutout);
        show();
    }

    /**
     * Puts the cutout on the photo at the given path.
     */
    public void setImagePath(String path) {
        Glide.with(activity).load(path).into(backgroundView);
    }

    /**
     * Hands the picked photo to the fragment, as the result of the request it reads, and closes
     * the selection screen.
     */
    private static class SelectCallback implements IPhotoSelectCallback {
        private final Fragment fragment;

        SelectCallback(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPhotosSelected(Activity selectionScreen, List photos) {
            Intent data = new Intent().putExtra("key_selected_photo", (ImageEntity) photos.get(0));
            selectionScreen.finish();
            fragment.onActivityResult(REQUEST_SELECT_PHOTO, Activity.RESULT_OK, data);
        }
    }
}
