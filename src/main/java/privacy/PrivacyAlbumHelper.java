package privacy;

import app.core.ImageActions;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import database.MediaDatabase;

import java.util.Collections;
import java.util.List;

import util.BackgroundExecutor;

/** Makes a whole album private: its items of the page's media type move to a private album of the same name. */
public final class PrivacyAlbumHelper {

    private PrivacyAlbumHelper() {
    }

    public static void setPrivate(BaseActivity activity, GroupEntity group, int mediaType) {
        BackgroundExecutor.getInstance().execute(() -> {
            List<ImageEntity> images = MediaDatabase.getInstance().queryImagesOfAlbumsByType(Collections.singletonList(group), mediaType);
            if (images.isEmpty()) {
                return;
            }
            activity.runOnUiThread(() -> ImageActions.moveToPrivate(activity, images, group.getBucketName(), null));
        });
    }
}
