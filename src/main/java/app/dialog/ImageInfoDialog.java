/*
 * Shows a bottom sheet of file details for a list of media entities. The layout depends on the
 * list size. With more than one entity, only the count and the summed file size are shown. With
 * one entity, the sheet fills the same per-file rows as the single-image detail sheet: times,
 * folder, location, resolution, note, duration and EXIF shooting values. In both cases a
 * GestureDetector is created that closes the sheet on a long downward fling while the scroll view
 * is at its top.
 */
package app.dialog;

import app.base.BaseSheetDialogFragment;
import app.core.TimeFormatUtil;
import app.resources.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.gallery.entity.ExifInfo;
import com.prisario.gallery.entity.ImageEntity;

import app.util.FileUtils;
import util.ScreenUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

public class ImageInfoDialog extends BaseSheetDialogFragment {
    /**
     * Raw list. Each element is cast to ImageEntity when read, so any other element type throws
     * into the catch in createContentView.
     */
    public List entities;
    private ScrollView scrollView;
    public GestureDetector gestureDetector;

    /**
     * Keeps the given list reference as is; later changes to that list are seen when the view is
     * built.
     */
    public ImageInfoDialog(Context context, List list) {
        this.entities = list;
    }

    @Override
    protected float getDimAmount() {
        return 0.05f;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.dialog_image_info, null);
        this.scrollView = (ScrollView) inflate.findViewById(R.id.scroll);
        try {
            // Multi-selection summary: the per-item container is hidden and the count row is shown
            // instead.
            if (this.entities.size() > 1) {
                inflate.findViewById(R.id.ll_number).setVisibility(View.VISIBLE);
                inflate.findViewById(R.id.item_container).setVisibility(View.GONE);
                Iterator it = this.entities.iterator();
                // Running total of bytes across the list. For files of 2000000 and 3500000 bytes,
                // j ends at 5500000 before it is formatted and uppercased.
                long j = 0;
                while (it.hasNext()) {
                    j += ((ImageEntity) it.next()).getSize();
                }
                String upperCase = Formatter.formatFileSize(activity, j).toUpperCase();
                ((TextView) inflate.findViewById(R.id.tv_number_photo_video)).setText(activity.getString(R.string.photo_video_number_hint, new Object[]{Integer.valueOf(this.entities.size())}));
                ((TextView) inflate.findViewById(R.id.tv_number_size)).setText(upperCase);
            } else {
                // Reached with a size of one or zero. An empty list throws at get(0), and the
                // catch leaves the view unfilled except for the item container made visible here.
                inflate.findViewById(R.id.item_container).setVisibility(View.VISIBLE);
                ImageEntity imageEntity = (ImageEntity) this.entities.get(0);
                long size = imageEntity.getSize();
                String upperCase2 = Formatter.formatFileSize(this.activity, size).toUpperCase();
                String path = imageEntity.getPath();
                ((TextView) inflate.findViewById(R.id.file_created_time_value)).setText(TimeFormatUtil.formatWithPattern(new File(imageEntity.getPath()).lastModified(), "yyyy-MM-dd HH:mm"));
                ((TextView) inflate.findViewById(R.id.file_updated_time_value)).setText(TimeFormatUtil.formatWithPattern(imageEntity.getDateModified(), "yyyy-MM-dd HH:mm"));
                ((TextView) inflate.findViewById(R.id.file_update_value)).setText(FileUtils.getPathInfo(imageEntity.getPath()));
                // An empty address or the literal "unknow_address" hides the location row.
                if (TextUtils.isEmpty(imageEntity.getAddress()) || imageEntity.getAddress().equals("unknow_address")) {
                    inflate.findViewById(R.id.ll_address_exif).setVisibility(View.GONE);
                } else {
                    ((TextView) inflate.findViewById(R.id.exif_value)).setText(imageEntity.getAddress());
                }
                TextView textView3 = (TextView) inflate.findViewById(R.id.file_size_value);
                textView3.setText(upperCase2);
                int width = imageEntity.getWidth();
                int height = imageEntity.getHeight();
                NumberFormat decimalFormat = new DecimalFormat("0.0");
                TextView textView4 = (TextView) inflate.findViewById(R.id.color_space_simple);
                Object[] objArr = new Object[3];
                // Megapixels to one decimal: 1920 × 1080 gives 2073600 / 1000 / 1000 = 2.0736,
                // shown as "2.1".
                objArr[0] = decimalFormat.format(width * height / 1000.0f / 1000.0f);
                objArr[1] = Integer.valueOf(width);
                objArr[2] = Integer.valueOf(height);
                textView4.setText(activity.getString(R.string.image_pixel, objArr));
                // The resolution row is hidden only when both width and height are zero.
                if (imageEntity.getWidth() == 0 && imageEntity.getHeight() == 0) {
                    inflate.findViewById(R.id.color_space_simple).setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(imageEntity.getNote())) {
                    inflate.findViewById(R.id.ll_note).setVisibility(View.GONE);
                    inflate.findViewById(R.id.tv_file_note_value).setVisibility(View.GONE);
                } else {
                    ((TextView) inflate.findViewById(R.id.tv_file_note_value)).setText(imageEntity.getNote());
                }
                ((TextView) inflate.findViewById(R.id.file_path_value)).setText(imageEntity.getPath());
                // Only the duration value is hidden here; the ll_duration row container is left as
                // laid out.
                if (imageEntity.getDuration() == 0) {
                    inflate.findViewById(R.id.tv_duration).setVisibility(View.GONE);
                } else {
                    ((TextView) inflate.findViewById(R.id.tv_duration)).setText(TimeFormatUtil.formatDuration(imageEntity.getDuration()));
                }
                ExifInfo exif = ExifInfo.fromPath(path);
                if (!TextUtils.isEmpty(exif.getSpecialType())) {
                    ((TextView) inflate.findViewById(R.id.tv_special_type)).setText(exif.getSpecialType());
                } else {
                    inflate.findViewById(R.id.tv_title_special_type).setVisibility(View.GONE);
                    inflate.findViewById(R.id.tv_special_type).setVisibility(View.GONE);
                }

                // Counts missing shooting parameters; the section is hidden when four are missing.
                int i;
                // Counter seed for missing shooting values: 1 when there is no size text, else 0.
                if (exif.getSizeText() != null) {
                    ((TextView) inflate.findViewById(R.id.file_size_value_curtail)).setText(exif.getSizeText());
                    i = 0;
                } else {
                    i = 1;
                }
                if (exif.getCamera() != null) {
                    ((TextView) inflate.findViewById(R.id.file_camera_value)).setText(this.activity.getString(R.string.shoot_camera_value, new Object[]{exif.getCamera()}));
                } else {
                    i++;
                }
                if (exif.getAperture() != null) {
                    ((TextView) inflate.findViewById(R.id.file_light_value)).setText(this.activity.getString(R.string.shoot_aperture, new Object[]{exif.getAperture()}));
                } else {
                    i++;
                }
                // View angle and pixel text are not counted, so i tops out at 4.
                if (exif.getViewAngle(this.activity) != null) {
                    ((TextView) inflate.findViewById(R.id.file_view_angle_value)).setText(exif.getViewAngle(this.activity));
                }
                if (exif.getPixelText(this.activity) != null) {
                    ((TextView) inflate.findViewById(R.id.file_pixel_value)).setText(exif.getPixelText(this.activity));
                }
                if (exif.getIso() != null) {
                    ((TextView) inflate.findViewById(R.id.file_iso_value)).setText(exif.getIso());
                } else {
                    i++;
                }
                // The section disappears only when size text, camera, aperture and ISO are all
                // absent.
                if (i >= 4) {
                    inflate.findViewById(R.id.ll_shoot_para).setVisibility(View.GONE);
                }
            }
            // Built after either branch, so it exists for both the summary and the single-file
            // layout, unless an earlier step threw.
            this.gestureDetector = new GestureDetector(this.activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
                    // Returns early unless the downward drag is at least 20% of the screen height
                    // and the scroll view is already at its top. A 300 px drag on a 2000 px screen
                    // (threshold 400) is ignored.
                    if (((double) Math.round(motionEvent2.getRawY() - motionEvent.getRawY())) < ((double) ScreenUtils.getScreenHeight(ImageInfoDialog.this.activity)) * 0.2d || ImageInfoDialog.this.scrollView.canScrollVertically(-1)) {
                        return false;
                    }
                    ImageInfoDialog.this.dismiss();
                    // Returns false even after dismissing, so the fling is not consumed.
                    return false;
                }
            });
        } catch (Exception e) {
            // Errors are only logged. The view is returned with whatever rows were filled before
            // the failure.
            e.printStackTrace();
        }
        return inflate;
    }
}
