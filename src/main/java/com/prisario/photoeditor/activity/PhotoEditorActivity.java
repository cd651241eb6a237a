package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.lfj.crop.CropConfig;

import java.util.List;

import app.blur.BlurFragment;
import app.blur.CropFragment;
import app.blur.CustomStickerFragment;
import base.BaseFragment;

/**
 * The single-photo editor screen, opened by PhotoEditorLauncher with the photo to work on. The
 * photo becomes the edit bitmap; each tool of the tool row works on it over the screen and hands
 * its result back as the new edit bitmap; Save writes the edit bitmap.
 */
public class PhotoEditorActivity extends BaseEditorActivity {

    /** The longest side the edit bitmap is decoded to. */
    private static final int MAX_SIZE = 2048;

    private Bitmap editBitmap;
    private ImageView imageView;
    private LinearLayout toolRow;

    public static void openActivity(Activity activity, int requestCode, EditorParams params) {
        start(activity, PhotoEditorActivity.class, requestCode, params);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_photo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_editor;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        imageView = findViewById(R.id.editor_image);
        toolRow = findViewById(R.id.editor_tools);
        List<ImageEntity> photos = getPhotos();
        if (!photos.isEmpty()) {
            updateBitmap(decode(photos.get(0).getPath()));
        }
        addTool(R.drawable.editor_tool_crop, R.string.editor_tool_crop, v -> showFragment(CropFragment.newInstance(null)));
        addTool(R.drawable.editor_tool_blur, R.string.editor_tool_blur, v -> showFragment(new BlurFragment()));
        addTool(R.drawable.editor_tool_custom_sticker, R.string.editor_tool_custom_sticker, v -> showFragment(new CustomStickerFragment()));
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Adds a tool to the tool row: its icon over its name; a tap opens it.
     */
    private void addTool(int iconRes, int titleRes, View.OnClickListener opener) {
        TextView tool = new TextView(this);
        tool.setText(titleRes);
        tool.setTextColor(0xFFFFFFFF);
        tool.setGravity(Gravity.CENTER);
        tool.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        tool.setPadding(dp(12), dp(8), dp(12), dp(8));
        tool.setOnClickListener(opener);
        toolRow.addView(tool, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows a tool's fragment over the screen.
     */
    private void showFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.editor_fragment_container, fragment).commit();
    }

    /** The edit bitmap the tools work on. */
    public Bitmap getCurrentBitmap() {
        return editBitmap;
    }

    /** A tool's result becomes the edit bitmap. */
    public void updateBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        editBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public void showLoading(boolean loading) {
        findViewById(R.id.editor_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public FragmentManager getHostFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * The crop tool's result becomes the edit bitmap. This screen keeps no crop state, so the two
     * flags and the crop config go unused.
     */
    public void onCropResult(Bitmap bitmap, boolean firstFlag, boolean secondFlag, CropConfig cropConfig) {
        updateBitmap(bitmap);
    }

    /**
     * Runs a tool's task on the main thread, since it changes the tool's views.
     */
    public void executeTask(Runnable task) {
        runOnUiThread(task);
    }

    @Override
    protected Bitmap renderResult() {
        return editBitmap;
    }

    /**
     * A tool fragment takes the back press first; when it does not, it is closed.
     */
    @Override
    public void onBackPressed() {
        Fragment tool = getSupportFragmentManager().findFragmentById(R.id.editor_fragment_container);
        if (tool instanceof BaseFragment) {
            if (!((BaseFragment) tool).onBackPressed()) {
                ((BaseFragment) tool).close();
            }
            return;
        }
        super.onBackPressed();
    }
}
