package selection;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

public abstract class GroupListBuilder {

    /**
     * Whether a picture can go into a collage: a still image whose file is still there.
     */
    public static boolean canSelectImage(Context context, ImageEntity image) {
        return image != null && image.isImage() && !TextUtils.isEmpty(image.getPath()) && new File(image.getPath()).exists();
    }
}
