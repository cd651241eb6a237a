/*
 * Shows a crop screen over the host activity's current bitmap. The bitmap is fetched on a
 * background executor, handed to CropView on the UI thread, and then a CropConfig from the
 * fragment arguments can restore the ratio index, crop rectangle and lock state. Ratio taps in a
 * horizontal list, the header buttons and the bottom transform buttons all drive the same
 * CropView. Confirming crops asynchronously, passes the bitmap and a new CropConfig to the
 * activity, and closes the fragment. The activity field is set in onAttach, and initView relies on
 * it already being set.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.RatioEntity;
import com.lfj.crop.CropConfig;
import com.lfj.crop.CropView;

import java.util.List;

import base.BaseFragment;
import util.BackgroundExecutor;
import app.picker.RatioAdapter;
import app.ratio.RatioProvider;
import app.core.ViewUtil;
import app.resources.R;
import editor.dialog.CropSizeDialog;

public class CropFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, CropView.OnCropSizeListener {
    private PhotoEditorActivity activity;
    private CropView cropView;
    private RecyclerView ratioList;
    private RatioAdapter ratioAdapter;
    private TextView sizeText;
    private ImageView lockIcon;
    private List<RatioEntity> ratios;
    private RatioEntity selectedRatio;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    /**
     * Set by showResultBitmap. While true, confirming passes a null CropConfig to the activity
     * instead of the ratio index and crop info.
     */
    private boolean fromResult;

    /**
     * initView reads the config back under the same "key_crop_config" key. A null config skips the
     * restore step.
     */
    public static CropFragment newInstance(CropConfig cropConfig) {
        CropFragment cropFragment = new CropFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_crop_config", cropConfig);
        cropFragment.setArguments(bundle);
        return cropFragment;
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Captured by the UI-thread runnable below and used only after the bitmap is shown.
        CropConfig cropConfig = getArguments().getParcelable("key_crop_config");
        // onTouch always returns true, so any touch that reaches the root view is consumed here.
        view.setOnTouchListener(this);
        view.findViewById(R.id.crop_header_cancel).setOnClickListener(this);
        view.findViewById(R.id.crop_header_confirm).setOnClickListener(this);
        view.findViewById(R.id.crop_header_size).setOnClickListener(this);
        sizeText = (TextView) view.findViewById(R.id.crop_header_text);
        lockIcon = (ImageView) view.findViewById(R.id.crop_header_lock);
        lockIcon.setOnClickListener(this);

        view.findViewById(R.id.crop_header_cancel).setOnClickListener(this);
        view.findViewById(R.id.crop_header_confirm).setOnClickListener(this);
        view.findViewById(R.id.crop_bottom_flip_horizontal).setOnClickListener(this);
        view.findViewById(R.id.crop_bottom_flip_vertical).setOnClickListener(this);
        view.findViewById(R.id.crop_bottom_rotate_left).setOnClickListener(this);
        view.findViewById(R.id.crop_bottom_rotate_right).setOnClickListener(this);

        // List positions double as the ratio index stored in CropConfig. Entry 0 is the default
        // that showSourceBitmap applies.
        ratios = RatioProvider.getRatios(activity);
        ratioList = (RecyclerView) view.findViewById(R.id.ratio_list);
        ratioList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        ratioAdapter = new RatioAdapter(activity, ratios, new RatioAdapter.RatioListener() {
            @Override
            public boolean isSelected(RatioEntity info) {
                return info.equals(selectedRatio);
            }

            @Override
            public void onRatioSelected(RatioEntity info) {
                // Tapping the ratio that is already selected is ignored, so the aspect change and
                // its animation are not repeated.
                if (info.equals(selectedRatio)) return;
                applyRatio(info, true);
            }
        });
        ratioList.setAdapter(ratioAdapter);

        cropView = (CropView) view.findViewById(R.id.crop_drag_view);
        cropView.setOnCropSizeListener(this);

        activity.showLoading(true);
        // Loads the source bitmap off the main thread, then restores the saved crop state
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The bitmap is fetched from the activity only if none was set earlier through
                // showSourceBitmap or showResultBitmap.
                if (sourceBitmap == null) {
                    sourceBitmap = activity.getCurrentBitmap();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showLoading(false);
                        // showSourceBitmap resets the view to ratio 0, so the saved config must be
                        // applied after it to take effect.
                        showSourceBitmap(sourceBitmap);
                        if (cropConfig != null) {
                            // The saved index is used directly as a list position. setCropInfo
                            // runs after applyRatio, so the saved crop info is the last state
                            // applied.
                            applyRatio(ratios.get(cropConfig.getRatioIndex()), false);
                            cropView.setCropInfo(cropConfig.getCropInfo());
                            ratioAdapter.refreshSelection();
                            // The lock icon is restored as selected only for ratio index 0 with a
                            // nonzero saved ratio.
                            if (cropConfig.getRatioIndex() == 0 && cropConfig.getCropInfo().ratio != 0.0F) {
                                lockIcon.setSelected(true);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCropSizeChanged(int width, int height) {
        // Shows the crop size as, for example, "1080 x 720".
        sizeText.setText(width + " x " + height);
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    /**
     * Records the entry as selectedRatio so the adapter's isSelected check and the saved index
     * follow it.
     */
    public void applyRatio(RatioEntity ratioEntity, boolean animate) {
        this.selectedRatio = ratioEntity;
        // The entry at position 1 shows the lock icon, clears it, and passes an aspect of 0.0F.
        // Every other entry hides the lock and passes width divided by height.
        if (ratioEntity.getPosition() == 1) {
            lockIcon.setVisibility(View.VISIBLE);
            lockIcon.setSelected(false);
            cropView.setAspectRatio(0.0F, animate);
            return;
        }
        lockIcon.setVisibility(View.GONE);
        cropView.setAspectRatio(ratioEntity.getWidth() / ratioEntity.getHeight(), animate);
    }

    public void showSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        cropView.setBitmap(bitmap);
        applyRatio(ratios.get(0), false);
        ratioAdapter.refreshSelection();
    }

    /**
     * Same reset as showSourceBitmap, but it also marks the fragment as showing a result and drops
     * the previous resultBitmap.
     */
    public void showResultBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        cropView.setBitmap(bitmap);
        applyRatio(ratios.get(0), false);
        ratioAdapter.refreshSelection();
        fromResult = true;
        resultBitmap = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity, otherwise the cast throws ClassCastException.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.crop_header_cancel) {
            close();
        } else if (id == R.id.crop_header_confirm) {
            // A tap while a crop is still running is ignored, so only one crop callback is
            // outstanding.
            if (this.cropView.isCropping()) return;
            this.cropView.crop(new CropView.CropCallback() {
                @Override
                public void onCropStart() {
                }

                @Override
                public void onCropFinished(Bitmap bitmap, CropView.CropInfo cropInfo) {
                    // indexOf returns -1 if selectedRatio is null or not in the list.
                    CropConfig cropConfig = new CropConfig(ratios.indexOf(selectedRatio), cropInfo);
                    activity.onCropResult(bitmap, false, true, fromResult ? null : cropConfig);
                    close();
                }
            });
        } else if (id == R.id.crop_header_size) {
            // The size dialog opens only when the tap is not a double click. Otherwise the tap
            // does nothing.
            if (!ViewUtil.isDoubleClick()) {
                CropSizeDialog cropSizeDialog = new CropSizeDialog(cropView);
                cropSizeDialog.setOnSizeSetListener(new CropSizeDialog.OnSizeSetListener() {
                    @Override
                    public void onSizeSet(int width, int height) {
                        cropView.setCropSize(width, height);
                    }
                });
                cropSizeDialog.show(activity.getHostFragmentManager(), CropSizeDialog.class.getSimpleName());
            }
        } else if (id == R.id.crop_header_lock) {
            // Toggles the icon state and passes the same value to CropView, keeping the two in
            // step.
            boolean isSelected = !lockIcon.isSelected();
            lockIcon.setSelected(isSelected);
            cropView.setRatioLocked(isSelected);
        } else if (id == R.id.crop_bottom_flip_horizontal) {
            cropView.flipHorizontal();
        } else if (id == R.id.crop_bottom_flip_vertical) {
            cropView.flipVertical();
        } else if (id == R.id.crop_bottom_rotate_left) {
            cropView.rotateLeft();
        } else if (id == R.id.crop_bottom_rotate_right) {
            // Crops the current view, stores the bitmap in resultBitmap for getResultBitmap, then
            // hands this fragment to a CropResultTask run by the activity.
            if (cropView.isCropping()) return;
            cropView.crop(new CropView.CropCallback() {
                @Override
                public void onCropStart() {
                }

                @Override
                public void onCropFinished(Bitmap bitmap, CropView.CropInfo cropInfo) {
                    resultBitmap = bitmap;
                    activity.executeTask(new CropResultTask(CropFragment.this));
                }
            });
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ps_fragment_crop;
    }
}
