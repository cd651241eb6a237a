/*
 * Shows a bottom sheet with the details of one image or video: size, times, folder, path,
 * location, resolution, note, duration and camera EXIF values. The entity travels through an
 * ImageViewModel kept in the activity's ViewModelStore. newInstance stores it there, and
 * createContentView reads it back from the same store, so newInstance must run before the view is
 * built. The edit button opens the activity's rename dialog and then refreshes the note rows. A
 * GestureDetector built at the end closes the sheet on a long downward fling while the scroll view
 * is at its top.
 */
package app.dialog;

import app.base.BaseSheetDialogFragment;
import app.core.TimeFormatUtil;
import app.resources.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ExifInfo;
import com.prisario.gallery.entity.ImageEntity;

import app.util.FileUtils;
import util.ScreenUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import event.EventBus;
import event.ImageInfoChangeEvent;

public class ImageDetailDialog extends BaseSheetDialogFragment {

    /**
     * Read from the activity-scoped ImageViewModel in createContentView. The edit callback reads
     * its note again after the rename dialog returns.
     */
    public ImageEntity entity;

    private ScrollView scrollView;
    public ImageView editButton;

    public TextView remarkLabel;
    public TextView remarkText;


    /**
     * Created as the last step of the try block, so it stays null if filling any earlier field
     * throws.
     */
    public GestureDetector gestureDetector;

    /**
     * Returns a dialog with no arguments. The entity is handed over only through the
     * activity-scoped view model, so whichever dialog builds its view next reads the most recently
     * stored entity.
     */
    public static ImageDetailDialog newInstance(BaseActivity baseActivity, ImageEntity mediaEntity) {
        ImageViewModel mediaViewModel = (ImageViewModel) new ViewModelProvider(baseActivity.getViewModelStore(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(baseActivity.getApplication())).get(ImageViewModel.class);
        mediaViewModel.setEntity(mediaEntity);
        return new ImageDetailDialog();
    }

    @Override
    protected float getDimAmount() {
        return 0.05f;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Uses the same activity store and factory as newInstance, so this gets the same
        // ImageViewModel instance. If nothing was stored, entity is null, and the first use inside
        // the try block throws into the catch.
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.activity.getApplication());
        entity = ((ImageViewModel) new ViewModelProvider(this.activity.getViewModelStore(), factory).get(ImageViewModel.class)).getEntity();
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.dialog_medias_info, null);
        this.editButton = (ImageView) inflate.findViewById(R.id.trash_name_edit_btn);
        // After the rename dialog confirms, note visibility is recomputed from the entity's
        // current note, and ImageInfoChangeEvent is posted so other screens refresh.
        this.editButton.setOnClickListener(v -> {
            // Whether the note is empty is captured before the rename dialog opens and passed to
            // it as its second argument.
            boolean isEmpty = TextUtils.isEmpty(ImageDetailDialog.this.entity.getNote());
            ((BaseActivity) ImageDetailDialog.this.activity).showImageRenameDialog(ImageDetailDialog.this.entity, isEmpty, value -> {
                if (TextUtils.isEmpty(ImageDetailDialog.this.entity.getNote())) {
                    ImageDetailDialog.this.remarkLabel.setVisibility(View.GONE);
                    ImageDetailDialog.this.remarkText.setVisibility(View.GONE);
                } else {
                    ImageDetailDialog.this.remarkLabel.setVisibility(View.VISIBLE);
                    ImageDetailDialog.this.remarkText.setVisibility(View.VISIBLE);
                    ImageDetailDialog.this.remarkText.setText(ImageDetailDialog.this.entity.getNote());
                }

                EventBus.getInstance().post(ImageInfoChangeEvent.create(ImageDetailDialog.this.entity));
            }, null);
        });

        this.remarkLabel = (TextView) inflate.findViewById(R.id.ll_note);
        this.remarkText = (TextView) inflate.findViewById(R.id.tv_file_note_value);
        this.scrollView = (ScrollView) inflate.findViewById(R.id.scroll);
        try {
            inflate.findViewById(R.id.item_container).setVisibility(View.VISIBLE);

            // Read-only entities get no edit button. The catch block below also hides it if
            // anything fails while filling the view.
            editButton.setVisibility(this.entity.isReadOnly() ? View.GONE : View.VISIBLE);
            long size = this.entity.getSize();
            // Uppercased, so a unit such as "kB" shows as "KB".
            String upperCase = Formatter.formatFileSize(this.activity, size).toUpperCase();
            // The path is kept for the EXIF read below. The created-time row shows the file's
            // on-disk last-modified time, while the updated row uses the entity's stored
            // modification date.
            String path = this.entity.getPath();
            ((TextView)inflate.findViewById(R.id.file_created_time_value)).setText(TimeFormatUtil.formatWithPattern(new File(this.entity.getPath()).lastModified(), "yyyy-MM-dd HH:mm"));
            ((TextView)inflate.findViewById(R.id.file_updated_time_value)).setText(TimeFormatUtil.formatWithPattern(this.entity.getDateModified(), "yyyy-MM-dd HH:mm"));
            ((TextView)inflate.findViewById(R.id.file_update_value)).setText(FileUtils.getPathInfo(this.entity.getPath()));
            // An empty address or the literal "unknow_address" hides the whole location row
            // instead of showing a blank value.
            if (TextUtils.isEmpty(this.entity.getAddress()) || this.entity.getAddress().equals("unknow_address")) {
                inflate.findViewById(R.id.ll_address_exif).setVisibility(View.GONE);
            } else {
                ((TextView)inflate.findViewById(R.id.exif_value)).setText(this.entity.getAddress());
            }

            TextView textView3 = (TextView)inflate.findViewById(R.id.file_size_value);
            textView3.setText(upperCase);
            int width = this.entity.getWidth();
            int height = this.entity.getHeight();
            NumberFormat decimalFormat = new DecimalFormat("0.0");
            TextView textView4 = (TextView)inflate.findViewById(R.id.color_space_simple);
            Object[] objArr = new Object[3];
            // Megapixels to one decimal: a width of 4000 and a height of 3000 give 12000000 / 1000
            // / 1000 = 12.0, so the string gets "12.0", 4000 and 3000.
            objArr[0] = decimalFormat.format(width * height / 1000.0f / 1000.0f);
            objArr[1] = width;
            objArr[2] = height;
            textView4.setText(this.activity.getString(R.string.image_pixel, objArr));
            // Only hidden when both sides are zero. A size known on one side only still shows,
            // with 0.0 megapixels.
            if (this.entity.getWidth() == 0 && this.entity.getHeight() == 0) {
                inflate.findViewById(R.id.color_space_simple).setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(this.entity.getNote())) {
                inflate.findViewById(R.id.ll_note).setVisibility(View.GONE);
                inflate.findViewById(R.id.tv_file_note_value).setVisibility(View.GONE);
            } else {
                ((TextView)inflate.findViewById(R.id.tv_file_note_value)).setText(this.entity.getNote());
            }

            ((TextView)inflate.findViewById(R.id.file_path_value)).setText(this.entity.getPath());
            // A zero duration, as for a still image, hides both the duration label and its value.
            if (entity.getDuration() == 0L) {
                inflate.findViewById(R.id.ll_duration).setVisibility(View.GONE);
                inflate.findViewById(R.id.tv_duration).setVisibility(View.GONE);
            } else {
                ((TextView)inflate.findViewById(R.id.tv_duration)).setText(TimeFormatUtil.formatDuration(entity.getDuration()));
            }

            // Parsed from the file at the path. The special-type row is hidden when the parsed
            // type is empty.
            ExifInfo exif = ExifInfo.fromPath(path);

            // Counts missing shooting parameters; the section is hidden when four are missing.
            int i;
            if (!TextUtils.isEmpty(exif.getSpecialType())) {
                ((TextView)inflate.findViewById(R.id.tv_special_type)).setText(exif.getSpecialType());
            } else {
                inflate.findViewById(R.id.tv_title_special_type).setVisibility(View.GONE);
                inflate.findViewById(R.id.tv_special_type).setVisibility(View.GONE);
            }

            // Counter seed: a missing size text starts the count at 1, otherwise at 0.
            if (exif.getSizeText() != null) {
                ((TextView)inflate.findViewById(R.id.file_size_value_curtail)).setText(exif.getSizeText());
                i = 0;
            } else {
                i = 1;
            }

            if (exif.getCamera() != null) {
                ((TextView)inflate.findViewById(R.id.file_camera_value)).setText(this.activity.getString(R.string.shoot_camera_value, exif.getCamera()));
            } else {
                ++i;
            }

            if (exif.getAperture() != null) {
                ((TextView)inflate.findViewById(R.id.file_light_value)).setText(this.activity.getString(R.string.shoot_aperture, exif.getAperture()));
            } else {
                ++i;
            }

            // View angle and pixel text are set when present but do not add to the counter, so i
            // can reach at most 4.
            if (exif.getViewAngle(this.activity) != null) {
                ((TextView)inflate.findViewById(R.id.file_view_angle_value)).setText(exif.getViewAngle(this.activity));
            }

            if (exif.getPixelText(this.activity) != null) {
                ((TextView)inflate.findViewById(R.id.file_pixel_value)).setText(exif.getPixelText(this.activity));
            }

            if (exif.getIso() != null) {
                ((TextView)inflate.findViewById(R.id.file_iso_value)).setText(exif.getIso());
            } else {
                ++i;
            }

            // The shooting section hides only when size text, camera, aperture and ISO are all
            // missing. With just one of them present, i is 3 and the section stays.
            if (i >= 4) {
                inflate.findViewById(R.id.ll_shoot_para).setVisibility(View.GONE);
            }

            this.gestureDetector = new GestureDetector(this.activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
                    // Dismisses when the finger moved down by at least a fifth of the screen
                    // height and the scroll view cannot scroll further up. On a 2000 px screen the
                    // threshold is 400 px, so a 450 px downward fling at the top closes the sheet.
                    // Upward flings give a negative distance and never pass.
                    if (((double) Math.round(motionEvent2.getRawY() - motionEvent.getRawY())) >= ((double) ScreenUtils.getScreenHeight(ImageDetailDialog.this.activity)) * 0.2d) {
                        ScrollView scrollTemp = ImageDetailDialog.this.scrollView;
                        if (!scrollTemp.canScrollVertically(-1)) {
                            ImageDetailDialog.this.dismiss();
                        }
                    }
                    // Returning false leaves the fling unconsumed, so other handlers still see it.
                    return false;
                }
            });
        } catch (Exception e) {
            // Any failure while filling the rows is logged and the edit button is hidden. The
            // partly filled view is still returned.
            e.printStackTrace();
            this.editButton.setVisibility(View.GONE);
        }
        return inflate;
    }

    /**
     * Holds the entity between newInstance and createContentView. Because it lives in the
     * activity's ViewModelStore, the value outlasts this fragment's own view.
     */
    public static class ImageViewModel extends ViewModel {
        private ImageEntity entity;

        public ImageEntity getEntity() {
            return this.entity;
        }

        public void setEntity(ImageEntity imageEntity) {
            this.entity = imageEntity;
        }
    }
}
