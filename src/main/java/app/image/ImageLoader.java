/*
 * Static helpers that send Glide requests for gallery media into views, choosing size bounds,
 * rotation transforms, placeholders and error drawables for each kind of view: thumbnails, grid
 * and list cells, group covers and the full-screen viewer. initSizes must run first with a
 * Context, because every size field stays zero until then and fitSize, the override calls and the
 * size getters read them. Each entity's signature key goes into an ObjectKey, so a changed file
 * gets a new cache entry. Paths that fail to decode while the file still exists go into a shared
 * set, and later thumbnail and cover requests for them show a static drawable instead of a new
 * request.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.photoview.PhotoView;
import com.prisario.gallery.view.subscaleview.ImageSource;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import app.core.ImageFileUtils;
import app.resources.ResourceIds;
import util.MainThreadExecutor;
import app.util.FileUtils;
import util.ScreenUtils;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.util.HashSet;
import java.util.Set;

public abstract class ImageLoader {

    private static int maxWidth; //最大图片宽度
    private static int maxHeight; //最大图片高度
    /**
     * Set equal to maxWidth in initSizes; used as the single-value bound for entries that are not
     * images.
     */
    private static int targetWidth; //最大图片宽度
    /**
     * A quarter of the screen width; bounds cached thumbnails and the loadOriented requests.
     */
    private static int thumbWidth; //缩略图宽度
    /**
     * Screen width capped at 600; loadGridImage uses it as a cap and as the size for a view with
     * no measured width yet.
     */
    private static int listThumbWidth; //列表缩略图宽度
    private static int gridThumbSize; //网格模式缩略图宽度和高度，保持1：1的比例

    static int getGridThumbSize() {
        return gridThumbSize;
    }

    /**
     * Returns the live set rather than a copy, so callers see and change the same entries that the
     * loaders check.
     */
    static Set getFallbackUrls() {
        return fallbackUrls;
    }

    // Paths that failed to load; they get the default drawable without a new request
    private static final Set fallbackUrls = new HashSet();

    static int getThumbWidth() {
        return thumbWidth;
    }

    /**
     * Scales a size down to fit within maxWidth by maxHeight while keeping its aspect ratio, and
     * never scales up. An unknown size (zero or negative) falls back to a square of the smaller
     * limit, so limits of 720x1280 give 720x720.
     */
    public static int[] fitSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            int[] target = new int[2];
            target[0] = target[1] = Math.min(maxWidth, maxHeight);
            return target;
        }
        if (width <= maxWidth && height <= maxHeight) {
            return new int[]{width, height};
        }

        int[] target = new int[2];
        // The larger ratio picks the side that overflows most: 1440x1440 against 720x1280 gives
        // ratios 2.0 and 1.125, so the scale is 2.0 and the result is 720x720; the int casts
        // truncate.
        float scale = Math.max((float) width / maxWidth, (float) height / maxHeight);
        target[0] = (int) (width / scale);
        target[1] = (int) (height / scale);
        return target;
    }

    public static void clearImage(BaseActivity baseActivity, ImageView imageView) {
        // Glide rejects requests for a destroyed activity, so clearing is skipped in that case.
        if (baseActivity.isDestroyed()) {
            return;
        }

        try {
            Glide.with(baseActivity).clear(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * Blocks the calling thread until the bitmap is decoded. Glide refuses a blocking get on the
     * main thread, and that case, like any other failure or an interruption, returns null.
     */
    public static Bitmap loadBitmap(Context context, ImageEntity data) {
        try {
            int[] size = fitSize(data.getWidth(), data.getHeight());
            // The same fitted size goes to override and submit, and the rotation runs after
            // decoding, so a 90 degree orientation yields a bitmap with swapped sides.
            return Glide.with(context).asBitmap().load(data.getPath())
                    .override(size[0], size[1]).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).transform(new RotateTransform(data.getOrientation())).signature(new ObjectKey(data.getSignatureKey())).submit(size[0], size[1]).get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For a 1080x2340 screen this gives max 720x1280, list thumb 600, grid 360 and thumb 270.
     */
    public static void initSizes(Context context) {
        ImageLoader.maxWidth = Math.min(ScreenUtils.getScreenWidth(context), 720);
        ImageLoader.maxHeight = Math.min(ScreenUtils.getScreenHeight(context), 1280);
        ImageLoader.listThumbWidth = Math.min(ScreenUtils.getScreenWidth(context), 600);
        ImageLoader.targetWidth = ImageLoader.maxWidth;
        ImageLoader.gridThumbSize = ScreenUtils.getScreenWidth(context) / 3;
        ImageLoader.thumbWidth = ScreenUtils.getScreenWidth(context) / 4;
    }

    /**
     * Picks one of three request shapes by file type: SVG is loaded with defaults, WebP gets
     * RGB_565 decoding with a target that starts animated drawables, and every other file is
     * rotated by the entity's orientation.
     */
    public static void loadImage(Context context, ImageEntity entity, ImageView imageView) {
        try {
            if (ImageFileUtils.isSvgEntity(entity)) {
                Glide.with(context).load(entity.getPath()).into(imageView);
            } else if (ImageFileUtils.isWebpEntity(entity)) {
                Glide.with(context).load(entity.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.PREFER_RGB_565)
                        .signature(new ObjectKey(entity.getSignatureKey()))
                        .placeholder(ResourceIds.loadingDrawable)
                        .error(ResourceIds.imageDrawable)
                        .into(new DrawableImageViewTarget(imageView) {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // Overriding onResourceReady bypasses the base target's own
                                // handling, so the drawable is set and any animation is started
                                // here.
                                imageView.setImageDrawable(resource);
                                if (resource instanceof Animatable) {
                                    ((Animatable) resource).start();
                                }
                            }
                        });
            } else {
                Glide.with(context).load(entity.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).signature(new ObjectKey(entity.getSignatureKey()))
                        .transform(new RotateTransform(entity.getOrientation()))
                        .error(ResourceIds.imageDrawable).into(imageView);
            }
        } catch (Exception ex) {
        }
    }

    public static void loadLargeImage(Context context, ImageEntity entity, ScaleImageView scaleImageView, PhotoView photoView) {
        try {
            String url = entity.getPath();
            // Entries that are not images get a single request bounded to targetWidth and centered
            // inside, with the video drawable on error.
            if (!entity.isImage()) {
                Glide.with(context)
                        .load(url).priority(com.bumptech.glide.Priority.IMMEDIATE)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).signature(new ObjectKey(entity.getSignatureKey()))
                        .override(targetWidth)
                        .placeholder(ResourceIds.loadingDrawable).centerInside()
                        .error(ResourceIds.videoDrawable)
                        .into(scaleImageView);
            } else {
                Glide.with(context).load(url).priority(com.bumptech.glide.Priority.IMMEDIATE).override(maxWidth, maxHeight).centerInside()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).signature(new ObjectKey(entity.getSignatureKey()))
                        .placeholder(ResourceIds.loadingDrawable)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // Animated drawables are shown as they are. A BitmapDrawable
                                // becomes only the preview while the scale view is given the file
                                // path as its full source. Any other drawable type triggers a
                                // second, rotated request straight into the scale view.
                                if (resource instanceof Animatable) {
                                    scaleImageView.setImageDrawable(resource);
                                    ((Animatable) resource).start();
                                } else if (resource instanceof BitmapDrawable) {
                                    ImageSource source = ImageSource.uri(entity.getPath());
                                    // The bitmap decoded within maxWidth by maxHeight serves as
                                    // the cached preview; orientation and signature key are set on
                                    // the view before setImage.
                                    ImageSource thumb = ImageSource.cachedBitmap(((BitmapDrawable) resource).getBitmap());
                                    scaleImageView.setOrientation(entity.getOrientation());
                                    scaleImageView.setSignatureKey(entity.getSignatureKey());
                                    scaleImageView.setImage(source, thumb);
                                } else {
                                    Glide.with(context).load(url)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).signature(new ObjectKey(entity.getSignatureKey())).transform(new RotateTransform(entity.getOrientation())).into(scaleImageView);
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable drawable) {
                                // A failed WebP load hides the scale view, shows the PhotoView and
                                // sends it loadImage's WebP request; the swap is posted through
                                // MainThreadExecutor.
                                if (ImageFileUtils.isWebpEntity(entity)) {
                                    MainThreadExecutor.getInstance().execute(() -> {
                                        scaleImageView.setVisibility(View.GONE);
                                        photoView.setVisibility(View.VISIBLE);
                                        photoView.setActive(true);
                                        loadImage(context, entity, photoView);
                                    });
                                } else {
                                    super.onLoadFailed(drawable);
                                }
                            }
                        });
            }

        } catch (Exception ex) {
        }
    }

    public static void loadCachedImage(Context context, ImageEntity entity, ImageView imageView) {
        try {
            String path = entity.getPath();
            // A path already known to fail shows the static image or video drawable at once, with
            // no request, so a broken file is not decoded again on every rebind.
            if (fallbackUrls.contains(path)) {
                if (entity.isImage()) {
                    imageView.setImageResource(ResourceIds.imageDrawable);
                } else {
                    imageView.setImageResource(ResourceIds.videoDrawable);
                }
                return;
            }

            // override with one value is a square bound, so a thumbWidth of 270 requests at most
            // 270x270 before cropping.
            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(thumbWidth)
                    .signature(new ObjectKey(entity.getSignatureKey())).placeholder(ResourceIds.loadingDrawable);

            // Rotated entries use the combined crop-and-rotate transform with the image error
            // drawable. Unrotated ones use centerCrop and pick the error drawable by media type.
            if (entity.getOrientation() != 0) {
                builder = builder.transform(new CenterCropRotateTransform(entity.getOrientation())).error(ResourceIds.imageDrawable);
            } else if (entity.isImage()) {
                builder = builder.placeholder(ResourceIds.loadingDrawable).centerCrop()
                        .error(ResourceIds.imageDrawable);
            } else {
                builder = builder.placeholder(ResourceIds.loadingDrawable).centerCrop()
                        .error(ResourceIds.videoDrawable);
            }

            builder.into(new AnimatableImageTarget(imageView) {
                @Override
                protected void setResource(Object resource) {
                    applyDrawable((Drawable) resource);
                }

                protected void applyDrawable(Drawable resource) {
                    imageView.setImageDrawable(resource);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    super.onLoadFailed(drawable);
                    // WebP failures get one retry as a plain request into the view, without crop
                    // or rotation, posted to the main thread.
                    if (ImageFileUtils.isWebpEntity(entity)) {
                        MainThreadExecutor.getInstance().execute(() -> {
                            try {
                                Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.PREFER_RGB_565).override(getThumbWidth()).signature(new ObjectKey(entity.getSignatureKey())).placeholder(ResourceIds.loadingDrawable)
                                        .error(ResourceIds.imageDrawable).into(imageView);
                            } catch (Exception ex) {
                            }
                        });
                    } else if (FileUtils.exists(path)) {
                        // Recorded only while the file is still present, so a missing file is not
                        // remembered and a later call makes a new request.
                        fallbackUrls.add(path);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Follows the same pattern as loadCachedImage for an album cover, but bounded to gridThumbSize
     * and using the image drawable for every fallback.
     */
    public static void loadGroupCover(Context context, GroupEntity data, ImageView imageView) {
        try {
            String path = data.getPath();

            if (fallbackUrls.contains(path)) {
                imageView.setImageResource(ResourceIds.imageDrawable);
                return;
            }

            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.PREFER_RGB_565)
                    .override(gridThumbSize)
                    .signature(new ObjectKey(data.getSignatureKey()))
                    .placeholder(ResourceIds.loadingDrawable)
                    .error(ResourceIds.imageDrawable);

            // Only the unrotated branch reacts to failures with the WebP retry and the fallback
            // set; rotated covers show only the error drawable.
            if (data.getOrientation() == 0) {
                builder.centerCrop().into(new AnimatableImageTarget(imageView) {
                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable resource) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        super.onLoadFailed(drawable);
                        if (ImageFileUtils.isWebpPath(path)) {
                            MainThreadExecutor.getInstance().execute(() -> {
                                try {
                                    // The retry drops centerCrop but keeps the grid-size bound and
                                    // the same signature.
                                    Glide.with(context)
                                            .load(path)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.PREFER_RGB_565).override(getGridThumbSize()).signature(new ObjectKey(data.getSignatureKey())).placeholder(ResourceIds.loadingDrawable)
                                            .error(ResourceIds.imageDrawable).into(imageView);
                                } catch (Exception ex) {
                                }
                            });
                        } else if (FileUtils.exists(path)) {
                            fallbackUrls.add(path);
                        }
                    }
                });
            } else {
                builder.transform(new CenterCropRotateTransform(data.getOrientation())).into(new AnimatableImageTarget(imageView) {
                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable resource) {
                        imageView.setImageDrawable(resource);
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    public static void loadThumbnail(Context context, ImageEntity data, ImageView imageView) {
        try {
            String path = data.getPath();
            // GIFs are loaded through asGif. Rotated files are bounded to maxWidth by maxHeight
            // and rotated. The remaining files split by media type below.
            if (ImageFileUtils.isGifEntity(data)) {
                Glide.with(context).asGif().load(path).into(imageView);
            } else {
                if (data.getOrientation() != 0) {
                    Glide.with(context).load(path).override(maxWidth, maxHeight).centerInside()
                            .dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).signature(new ObjectKey(data.getSignatureKey()))
                            .transform(new RotateTransform(data.getOrientation()))
                            .error(ResourceIds.imageDrawable).into(imageView);
                } else {
                    RequestBuilder<Drawable> builder = Glide.with(context).load(path)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).signature(new ObjectKey(data.getSignatureKey()));
                    // Images carry no override, so Glide sizes them to the view; other media are
                    // bounded to targetWidth and centered inside.
                    if (data.isImage()) {
                        builder = builder.error(ResourceIds.imageDrawable);
                    } else {
                        builder = builder.override(targetWidth).centerInside()
                                .error(ResourceIds.videoDrawable);
                    }
                    builder.into(imageView);
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void loadGridImage(Context context, ImageEntity data, ImageView imageView) {
        // The request size is the view's current width capped at listThumbWidth. An unmeasured
        // view reads 0 and falls back to the cap, so with a cap of 600, width 0 gives 600 and
        // width 400 gives 400.
        int target = Math.min(imageView.getWidth(), listThumbWidth);
        if (target == 0) {
            target = listThumbWidth;
        }
        try {
            // WebP entries go through loadOriented, which bounds the request by thumbWidth rather
            // than the computed target.
            if (ImageFileUtils.isWebpEntity(data)) {
                ImageLoader.loadOriented(context, data.getPath(), data.getOrientation(), data.getSignatureKey(), imageView);
                return;
            }
            if (data.getOrientation() != 0) {
                Glide.with(context).load(data.getPath())
                        .transform(new CenterCropRotateTransform(data.getOrientation()))
                        .override(target).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).signature(new ObjectKey(data.getSignatureKey())).placeholder(ResourceIds.loadingDrawable)
                        .error(ResourceIds.imageDrawable).into(imageView);
            } else {
                RequestBuilder<Drawable> builder = Glide.with(context).load(data.getPath()).signature(new ObjectKey(data.getSignatureKey())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                // Inside the same square bound, non-images are fitted inside and images are
                // cropped to fill it.
                if (!data.isImage()) {
                    builder.override(target).centerInside()
                            .placeholder(ResourceIds.loadingDrawable).error(ResourceIds.videoDrawable).into(imageView);
                } else {
                    builder.override(target).centerCrop()
                            .placeholder(ResourceIds.loadingDrawable).error(ResourceIds.imageDrawable).into(imageView);
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void loadListImage(Context context, ImageEntity data, ImageView imageView) {
        try {
            // Rotated files are rotated with no size bound; unrotated non-images are bounded to
            // targetWidth, and images are left to the view size. No signature key is added here,
            // so cached results are keyed by path and request options.
            if (data.getOrientation() != 0) {
                Glide.with(context).load(data.getPath()).transform(new RotateTransform(data.getOrientation())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(ResourceIds.loadingDrawable)
                        .error(ResourceIds.imageDrawable).into(imageView);
            } else {
                RequestBuilder<Drawable> builder = Glide.with(context).load(data.getPath()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                if (!data.isImage()) {
                    builder.override(targetWidth).placeholder(ResourceIds.loadingDrawable).error(ResourceIds.videoDrawable).into(imageView);
                } else {
                    builder.placeholder(ResourceIds.loadingDrawable).error(ResourceIds.imageDrawable).into(imageView);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Thumbnail request at thumbWidth with RGB_565 decoding; only a nonzero orientation adds the
     * crop-and-rotate transform.
     */
    public static void loadOriented(Context context, String path, int orientation, String signatureKey, ImageView imageView) {
        try {
            RequestBuilder<Drawable> builder = Glide.with(context).load(path)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.PREFER_RGB_565)
                    .override(ImageLoader.getThumbWidth())
                    .signature(new ObjectKey(signatureKey)).placeholder(ResourceIds.loadingDrawable)
                    .error(ResourceIds.imageDrawable);
            if (orientation != 0) {
                builder = builder.transform(new CenterCropRotateTransform(orientation)).error(ResourceIds.imageDrawable);
            }
            builder.into(new DrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // As in loadImage, overriding onResourceReady bypasses the base target, so the
                    // drawable is set and its animation is started here.
                    imageView.setImageDrawable(resource);
                    if (resource instanceof Animatable) {
                        ((Animatable) resource).start();
                    }
                }
            });
        } catch (Exception ex) {
        }
    }
}
