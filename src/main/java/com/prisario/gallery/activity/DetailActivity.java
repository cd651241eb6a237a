/*
 * Shows the details of images placed in DataCache under "preview_detail", and closes at once when
 * that list is missing or empty. Several images show only a count and total size. A single image
 * shows its file data, size, resolution, note, duration and EXIF fields, and rows without values
 * are hidden. Every touch passes through a GestureDetector first, so a long downward fling closes
 * the page, and the same transition is applied on opening and on finish.
 */
package com.prisario.gallery.activity;

import app.core.TimeFormatUtil;
import app.resources.AnimIds;
import app.ids.ViewIds;
import app.ids.StringIds;
import app.ids.LayoutIds;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ExifInfo;

import util.DataCache;
import app.util.FileUtils;
import util.ScreenUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class DetailActivity extends BaseGalleryActivity {

    /**
     * Set in onViewReady after the list check, and fed every touch by dispatchTouchEvent.
     */
    public GestureDetector gestureDetector;

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        toolbarLayout.setTitle(getString(StringIds.detailsTitle));
        List imageList = (List) DataCache.get("preview_detail", false);
        if (imageList == null || imageList.isEmpty()) {
            finish();
            return;
        }
        showImageDetails(imageList);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            // A downward swipe of at least a fifth of the screen height closes the page.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Raw Y grows downward, so only downward swipes count. On a 2000 px screen the
                // threshold is 400 px, so a 450 px fling closes the page; returning false leaves
                // the event unconsumed.
                int swipeDistance = Math.round(e2.getRawY() - e1.getRawY());
                if (swipeDistance >= ScreenUtils.getScreenHeight(DetailActivity.this) * 0.2) {
                    finish();
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.detailLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes; the event still goes on to the views as usual.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The whole fill is inside one try, so an exception part way through, such as one from reading
     * EXIF, leaves the remaining fields unset and only prints the trace.
     */
    private void showImageDetails(List imageList) {
        try {
            if (imageList.size() > 1) {
                findViewById(ViewIds.multiInfoPanelId).setVisibility(View.VISIBLE);
                long totalSize = 0;
                // Sums every image's byte size, and the formatted text is upper-cased.
                for (ImageEntity temp : (List<ImageEntity>) imageList) totalSize += temp.getSize();
                String totalSizeText = Formatter.formatFileSize(this, totalSize).toUpperCase();
                ((TextView) findViewById(ViewIds.countLabelId)).setText(getString(StringIds.itemCountFormat, imageList.size()));
                ((TextView) findViewById(ViewIds.sizeTotalTextId)).setText(totalSizeText);
            } else {
                findViewById(ViewIds.singleInfoPanelId).setVisibility(View.VISIBLE);
                ImageEntity image = (ImageEntity) imageList.get(0);
                String fileSizeText = Formatter.formatFileSize(this, image.getSize()).toUpperCase();
                String path = image.getPath();
                // Two timestamps are shown: the file's lastModified on disk and the entity's
                // getDateModified, both as yyyy-MM-dd HH:mm.
                String modifyDate = TimeFormatUtil.formatWithPattern(new File(image.getPath()).lastModified(), "yyyy-MM-dd HH:mm");
                String addDate = TimeFormatUtil.formatWithPattern(image.getDateModified(), "yyyy-MM-dd HH:mm");
                ((TextView) findViewById(ViewIds.modifiedTimeId)).setText(modifyDate);
                ((TextView) findViewById(ViewIds.createdTimeId)).setText(addDate);
                ((TextView) findViewById(ViewIds.filePathId)).setText(FileUtils.getFileName(image.getPath()));
                // The address row is hidden both for an empty address and for the literal marker
                // "unknow_address".
                if (TextUtils.isEmpty(image.getAddress()) || image.getAddress().equals("unknow_address"))
                    findViewById(ViewIds.addressRowId).setVisibility(View.GONE);
                else ((TextView) findViewById(ViewIds.addressId)).setText(image.getAddress());
                ((TextView) findViewById(ViewIds.fileSizeId)).setText(fileSizeText);
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                // Resolution is width times height divided by one million, to one decimal: 4000 by
                // 3000 gives 12.0.
                NumberFormat formatter = new DecimalFormat("0.0");
                ((TextView) findViewById(ViewIds.resolutionId)).setText(getString(StringIds.resolutionFormat, formatter.format(((float) (imageWidth * imageHeight)) / 1000.0f / 1000.0f), imageWidth, imageHeight));
                // Hidden only when both dimensions are 0.
                if (image.getWidth() == 0 && image.getHeight() == 0)
                    findViewById(ViewIds.resolutionId).setVisibility(View.GONE);
                if (TextUtils.isEmpty(image.getNote())) {
                    findViewById(ViewIds.descRowId).setVisibility(View.GONE);
                    findViewById(ViewIds.descId).setVisibility(View.GONE);
                } else ((TextView) findViewById(ViewIds.descId)).setText(image.getNote());
                ((TextView) findViewById(ViewIds.fileNameId)).setText(image.getPath());
                // A duration of 0 hides the duration row.
                if (image.getDuration() == 0)
                    findViewById(ViewIds.durationId).setVisibility(View.GONE);
                else ((TextView) findViewById(ViewIds.durationId)).setText(TimeFormatUtil.formatDuration(image.getDuration()));
                ExifInfo imageInfo = ExifInfo.fromPath(path);
                if (!TextUtils.isEmpty(imageInfo.getCaption())) {
                    ((TextView) findViewById(ViewIds.cameraNameId)).setText(imageInfo.getCaption());
                } else {
                    findViewById(ViewIds.cameraRowId).setVisibility(View.GONE);
                    findViewById(ViewIds.cameraNameId).setVisibility(View.GONE);
                }
                // The EXIF section is hidden when none of its main fields is known.
                int missingFields = 0;
                if (imageInfo.getMake() != null)
                    ((TextView) findViewById(ViewIds.makeId)).setText(imageInfo.getMake());
                else missingFields++;
                if (imageInfo.getModel() != null)
                    ((TextView) findViewById(ViewIds.modelId)).setText(getString(StringIds.modelFormat, imageInfo.getModel()));
                else missingFields++;
                if (imageInfo.getLens() != null)
                    ((TextView) findViewById(ViewIds.exposureId)).setText(getString(StringIds.lensFormat, imageInfo.getLens()));
                else missingFields++;
                // Aperture and shutter are filled when known but do not count toward
                // missingFields.
                if (imageInfo.getAperture() != null)
                    ((TextView) findViewById(ViewIds.apertureId)).setText(imageInfo.getAperture());
                if (imageInfo.getShutter(this) != null)
                    ((TextView) findViewById(ViewIds.shutterId)).setText(imageInfo.getShutter(this));
                if (imageInfo.getIso() != null)
                    ((TextView) findViewById(ViewIds.isoId)).setText(imageInfo.getIso());
                else missingFields++;
                // Four fields are counted: make, model, lens and ISO, so 4 means all of them are
                // missing. With only ISO known the count is 3, and the section stays.
                if (missingFields >= 4)
                    findViewById(ViewIds.exifSectionId).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the same transition on every close, including the swipe and the early exit for an
     * empty list.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
    }
}
