/*
 * Shows a bottom sheet with details of one media group: name, last modified time, formatted total
 * size, item count and, optionally, its parent folder path. All fields are filled once when the
 * view is built and stay unset when the group is null. The GestureDetector built here dismisses
 * the sheet on a long enough downward fling, but only for touch events handed to it through the
 * public field.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.entity.GroupEntity;

import app.core.TimeFormatUtil;
import util.ScreenUtils;

import java.io.File;

import res.Ids;
import res.Layouts;
import res.Strings;

import app.base.BaseSheetDialogFragment;

public class GroupInfoDialog extends BaseSheetDialogFragment {

    private final GroupEntity group;
    public GestureDetector gestureDetector;
    private final boolean showPath;

    public GroupInfoDialog(Context context, GroupEntity group, boolean showPath) {
        this.group = group;
        this.showPath = showPath;
    }

    @Override
    protected float getDimAmount() {
        return 0.05f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(activity).inflate(Layouts.dialog_group_info, null);
        if (group != null) {
            // Formatter turns the raw byte count into a readable size in the device locale.
            String size = Formatter.formatFileSize(activity, group.getSize());
            ((TextView) view.findViewById(Ids.group_info_title)).setText(group.getBucketName());
            ((TextView) view.findViewById(Ids.group_info_date)).setText(TimeFormatUtil.formatWithPattern(group.getLastModify(), "yyyy-MM-dd HH:mm:ss"));
            ((TextView) view.findViewById(Ids.group_info_size)).setText(size);
            ((TextView) view.findViewById(Ids.group_info_count)).setText(activity.getString(Strings.group_item_count, group.getCount()));
            if (showPath) {
                // The path shown is the directory containing group.getPath(), not the path itself.
                File file = new File(group.getPath());
                ((TextView) view.findViewById(Ids.group_info_path)).setText(file.getParentFile().getAbsolutePath());
            } else {
                // Hiding the path hides its label too, so no empty row remains.
                view.findViewById(Ids.group_info_path_label).setVisibility(View.GONE);
                view.findViewById(Ids.group_info_path).setVisibility(View.GONE);
            }
            if (group.getAlbumId() == 17) {
                view.findViewById(Ids.info_top_line).setVisibility(View.GONE);
                view.findViewById(Ids.group_info_path_top_line).setVisibility(View.GONE);
            }
        }
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // Raw Y is in screen coordinates, and a positive distance means the finger moved
                // down; on a 2000 px screen the limit is 400, so a 420 px fling closes the sheet
                // and an upward one never does.
                float distance = event2.getRawY() - event1.getRawY();
                // a downward swipe of at least a fifth of the screen height closes the dialog
                if (Math.round(distance) >= ScreenUtils.getScreenHeight(activity) * 0.2) {
                    dismiss();
                }
                // Returning false leaves the fling unconsumed whether or not the sheet was
                // dismissed.
                return false;
            }
        });
        return view;
    }
}
