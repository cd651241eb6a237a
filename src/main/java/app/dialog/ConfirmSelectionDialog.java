/*
 * Asks the user to confirm an action on a selection, wording the message by item count and by
 * whether video wording applies. The constructor computes the count and the video flag once, so
 * later changes to the list are not reflected. Confirming dismisses the dialog before calling the
 * listener.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.gallery.entity.ImageEntity;

import app.core.GalleryConstants;

import java.util.List;

import res.Ids;
import res.Layouts;
import res.Strings;

import app.storage.PathPermissionHelper;

public class ConfirmSelectionDialog extends BaseDialog {

    private final int count;
    private final boolean hasVideo;
    private final View.OnClickListener confirmListener;

    public ConfirmSelectionDialog(Context context, List list, View.OnClickListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
        // The list must be non-null here, because its size is read before isVideoList gets to
        // check for null.
        this.count = list.size();

        this.hasVideo = isVideoList(list);
    }

    /**
     * Returns true, which selects the photo/video wording, on SDK levels above 29 without path
     * permission, or when deleteMode is 0, whatever the list holds. Otherwise returns true when any
     * item is a video or gif, so [photo, video] gives true.
     */
    public boolean isVideoList(List list) {
        if (Build.VERSION.SDK_INT > 29 && !PathPermissionHelper.hasAccess()) {
            return true;
        }

        if (GalleryConstants.deleteMode == 0) {
            return true;
        }

        if (null == list || list.isEmpty()) {
            return false;
        }

        // Every ImageEntity in the list is checked.
        for (Object item : list) {
            if (item instanceof ImageEntity) {
                ImageEntity imageEntity = (ImageEntity) item;
                if (imageEntity.isVideo() || imageEntity.isGif()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(Layouts.dialog_confirm_selection, null);

        // Only counts above 1 pick plural strings, so 0 and 1 share the singular form; for
        // example, 3 items with hasVideo true format selected_photos_videos with 3.
        boolean plural = count > 1;
        TextView textView = view.findViewById(Ids.confirm_message);
        if (hasVideo) {
            textView.setText(context.getString(plural ? Strings.selected_photos_videos : Strings.selected_photo_video, count));
        } else {
            textView.setText(context.getString(plural ? Strings.selected_photos : Strings.selected_photo, count));
        }

        view.findViewById(Ids.confirm_ok).setOnClickListener(v -> {
            // The dialog closes before the listener runs; a null listener just closes it.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        });

        view.findViewById(Ids.confirm_cancel).setOnClickListener(v -> dismiss());

        return view;
    }
}
