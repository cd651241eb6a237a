package helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Loads the editor's pictures (previews of frames, templates, fonts) from a URL or path.
 */
public abstract class ImageLoader {

    public static void load(Context context, String url, ImageView imageView) {
        if (isGone(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Cropped to the view, with corners rounded by radiusDp.
     */
    public static void loadRounded(Context context, String url, ImageView imageView, int radiusDp) {
        if (isGone(context)) {
            return;
        }
        int radius = (int) (radiusDp * context.getResources().getDisplayMetrics().density);
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius))).into(imageView);
    }

    public static void loadResource(Context context, int resId, ImageView imageView) {
        if (isGone(context)) {
            return;
        }
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * The drawable resource, cropped to the view, with corners rounded by radiusDp.
     */
    public static void loadRounded(Context context, int resId, ImageView imageView, int radiusDp) {
        if (isGone(context)) {
            return;
        }
        int radius = (int) (radiusDp * context.getResources().getDisplayMetrics().density);
        Glide.with(context).load(resId).transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius))).into(imageView);
    }

    /**
     * Cancels a load still on its way into the view, so it cannot replace what is set next.
     */
    public static void clear(Context context, ImageView imageView) {
        if (isGone(context)) {
            return;
        }
        Glide.with(context).clear(imageView);
    }

    /**
     * The picture at path as a bitmap, handed to target.
     */
    public static void loadBitmap(Context context, String path, CustomTarget<Bitmap> target) {
        if (isGone(context)) {
            return;
        }
        Glide.with(context).asBitmap().load(path).into(target);
    }

    private static boolean isGone(Context context) {
        return context == null || (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()));
    }
}
