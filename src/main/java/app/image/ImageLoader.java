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

import app.core.FileUtils;
import app.resources.ResourceIds;
import app.util.MainThreadExecutor;
import app.util.PathUtils;
import app.util.ScreenUtils;

import g3.d_2;

import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers that build image requests for gallery views. The sizes stay zero until initSizes
 * runs. Every loader catches and drops its exceptions, so callers never see a failure.
 */
public abstract class ImageLoader {

    private static int maxWidth; //最大图片宽度
    private static int maxHeight; //最大图片高度
    private static int targetWidth; //最大图片宽度
    private static int thumbWidth; //缩略图宽度
    private static int listThumbWidth; //列表缩略图宽度
    private static int gridThumbSize; //网格模式缩略图宽度和高度，保持1：1的比例

    static int getGridThumbSize() {
        return gridThumbSize;
    }

    /**
     * This returns the live set, not a copy. Changes made through it alter which paths
     * loadCachedImage and loadGroupCover skip.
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
     * Scales down to fit within maxWidth x maxHeight, keeping the aspect ratio, and never scales
     * up. Needs initSizes to have run. With bounds 720x1280, a 4000x3000 image gives scale
     * max(5.556, 2.344) = 5.556, so 720x540.
     */
    public static int[] fitSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            int[] target = new int[2];
            // Unknown or non-positive dimensions give a square of the smaller bound: 720x720 with
            // bounds 720x1280.
            target[0] = target[1] = Math.min(maxWidth, maxHeight);
            return target;
        }
        if (width <= maxWidth && height <= maxHeight) {
            return new int[]{width, height};
        }

        int[] target = new int[2];
        float scale = Math.max((float) width / maxWidth, (float) height / maxHeight);
        // The cast truncates, so a result can be one pixel under the exact ratio.
        target[0] = (int) (width / scale);
        target[1] = (int) (height / scale);
        return target;
    }

    /**
     * Does nothing for a destroyed activity. Any exception while clearing is ignored.
     */
    public static void clearImage(BaseActivity baseActivity, ImageView imageView) {
        if (baseActivity.isDestroyed()) {
            return;
        }

        try {
            Glide.w(baseActivity).m(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null on any exception, so callers must handle null. The size comes from fitSize, so
     * missing width or height metadata yields a square request.
     */
    public static Bitmap loadBitmap(Context context, ImageEntity data) {
        try {
            int[] size = fitSize(data.getWidth(), data.getHeight());
            return Glide.u(context).c().O0(data.getPath())
                    .a0(size[0], size[1]).h(o2.j_2.e).s0(new RotateTransform(data.getOrientation())).l0(new d_2(data.getSignatureKey())).T0(size[0], size[1]).get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Must run before any loader. On a 1080x2340 screen this gives maxWidth 720, maxHeight 1280,
     * listThumbWidth 600, gridThumbSize 360 and thumbWidth 270, using integer division.
     */
    public static void initSizes(Context context) {
        ImageLoader.maxWidth = Math.min(ScreenUtils.getScreenWidth(context), 720);
        ImageLoader.maxHeight = Math.min(ScreenUtils.getScreenHeight(context), 1280);
        ImageLoader.listThumbWidth = Math.min(ScreenUtils.getScreenWidth(context), 600);
        // targetWidth always equals maxWidth.
        ImageLoader.targetWidth = ImageLoader.maxWidth;
        ImageLoader.gridThumbSize = ScreenUtils.getScreenWidth(context) / 3;
        ImageLoader.thumbWidth = ScreenUtils.getScreenWidth(context) / 4;
    }

    /**
     * Three routes: SVG with no extra options, WebP through a custom target that starts the
     * animation, and everything else rotated by its orientation.
     */
    public static void loadImage(Context context, ImageEntity entity, ImageView imageView) {
        try {
            if (FileUtils.isSvgEntity(entity)) {
                Glide.u(context).v(entity.getPath()).J0(imageView);
            } else if (FileUtils.isWebpEntity(entity)) {
                Glide.u(context).v(entity.getPath())
                        .h(o2.j_2.e).l(m2.b_2.PREFER_RGB_565)
                        .l0(new d_2(entity.getSignatureKey()))
                        .b0(ResourceIds.loadingDrawable)
                        .k(ResourceIds.imageDrawable)
                        .G0(new e3.h_2<Drawable>() {
                            @Override
                            public void e(Drawable resource, f3.b_2<? super Drawable> transition) {
                                // The drawable is set before its animation is started.
                                imageView.setImageDrawable(resource);
                                ((Animatable) resource).start();
                            }
                        });
            } else {
                Glide.u(context).v(entity.getPath())
                        .h(o2.j_2.e).l0(new d_2(entity.getSignatureKey()))
                        .s0(new RotateTransform(entity.getOrientation()))
                        .k(ResourceIds.imageDrawable).J0(imageView);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Non-image entities load straight into the scale view at targetWidth with the video
     * placeholder. Images are routed by the type of the decoded result.
     */
    public static void loadLargeImage(Context context, ImageEntity entity, ScaleImageView scaleImageView, PhotoView photoView) {
        try {
            String url = entity.getPath();
            if (!entity.isImage()) {
                Glide.u(context)
                        .v(url).c0(com.bumptech.glide.Priority.IMMEDIATE)
                        .h(o2.j_2.e).l0(new d_2(entity.getSignatureKey()))
                        .Z(targetWidth)
                        .b0(ResourceIds.loadingDrawable).e()
                        .k(ResourceIds.videoDrawable)
                        .J0(scaleImageView);
            } else {
                Glide.u(context).v(url).c0(com.bumptech.glide.Priority.IMMEDIATE).a0(maxWidth, maxHeight).e()
                        .h(o2.j_2.e).l0(new d_2(entity.getSignatureKey()))
                        .b0(ResourceIds.loadingDrawable)
                        .G0(new e3.h_2<Drawable>() {
                            @Override
                            public void e(Drawable resource, f3.b_2<? super Drawable> transition) {
                                // Animated results skip the tiled path and play directly in the
                                // scale view.
                                if (resource instanceof Animatable) {
                                    scaleImageView.setImageDrawable(resource);
                                    ((Animatable) resource).start();
                                } else if (resource instanceof BitmapDrawable) {
                                    // For a static bitmap, the decoded bitmap becomes the preview
                                    // while ScaleImageView gets the file path as its source.
                                    // Orientation and signature key are passed before setImage.
                                    ImageSource source = ImageSource.uri(entity.getPath());
                                    ImageSource thumb = ImageSource.cachedBitmap(((BitmapDrawable) resource).getBitmap());
                                    scaleImageView.setOrientation(entity.getOrientation());
                                    scaleImageView.setSignatureKey(entity.getSignatureKey());
                                    scaleImageView.setImage(source, thumb);
                                } else {
                                    // Any other drawable type gets a second request with rotation
                                    // applied.
                                    Glide.u(context).v(url)
                                            .h(o2.j_2.e).l0(new d_2(entity.getSignatureKey())).s0(new RotateTransform(entity.getOrientation())).J0(scaleImageView);
                                }
                            }

                            @Override
                            public void f(Drawable drawable) {
                                // For WebP, the scale view is replaced by photoView and the image
                                // is reloaded through loadImage. This runs through the main-thread
                                // executor because it changes view visibility.
                                if (FileUtils.isWebpEntity(entity)) {
                                    MainThreadExecutor.getInstance().execute(() -> {
                                        scaleImageView.setVisibility(View.GONE);
                                        photoView.setVisibility(View.VISIBLE);
                                        photoView.setActive(true);
                                        loadImage(context, entity, photoView);
                                    });
                                } else {
                                    super.f(drawable);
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
            // Paths already recorded skip the request and get the static placeholder for their
            // type.
            if (fallbackUrls.contains(path)) {
                if (entity.isImage()) {
                    imageView.setImageResource(ResourceIds.imageDrawable);
                } else {
                    imageView.setImageResource(ResourceIds.videoDrawable);
                }
                return;
            }

            RequestBuilder<Drawable> builder = Glide.u(context)
                    .v(path).h(o2.j_2.e)
                    .l(m2.b_2.PREFER_RGB_565)
                    .Z(thumbWidth)
                    .l0(new d_2(entity.getSignatureKey())).b0(ResourceIds.loadingDrawable);

            // Rotated entries get the crop-and-rotate transform plus the image placeholder, even
            // for videos.
            if (entity.getOrientation() != 0) {
                builder = builder.s0(new CenterCropRotateTransform(entity.getOrientation())).k(ResourceIds.imageDrawable);
            } else if (entity.isImage()) {
                builder = builder.b0(ResourceIds.loadingDrawable).c()
                        .k(ResourceIds.imageDrawable);
            } else {
                builder = builder.b0(ResourceIds.loadingDrawable).c()
                        .k(ResourceIds.videoDrawable);
            }

            builder.G0(new AnimatableImageTarget(imageView) {
                @Override
                protected void setResource(Object resource) {
                    applyDrawable((Drawable) resource);
                }

                protected void applyDrawable(Drawable resource) {
                    imageView.setImageDrawable(resource);
                }

                @Override
                public void f(Drawable drawable) {
                    // After the base handling, WebP retries once with a plain request on the main
                    // thread. Other paths are recorded only if the file still exists, so a missing
                    // file is tried again on the next bind.
                    super.f(drawable);
                    if (FileUtils.isWebpEntity(entity)) {
                        MainThreadExecutor.getInstance().execute(() -> {
                            try {
                                Glide.u(context).v(path).h(o2.j_2.e).l(m2.b_2.PREFER_RGB_565).Z(getThumbWidth()).l0(new d_2(entity.getSignatureKey())).b0(ResourceIds.loadingDrawable)
                                        .k(ResourceIds.imageDrawable).J0(imageView);
                            } catch (Exception ex) {
                            }
                        });
                    } else if (PathUtils.exists(path)) {
                        fallbackUrls.add(path);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Same scheme as loadCachedImage at gridThumbSize, but with only the image placeholder.
     */
    public static void loadGroupCover(Context context, GroupEntity data, ImageView imageView) {
        try {
            String path = data.getPath();

            if (fallbackUrls.contains(path)) {
                imageView.setImageResource(ResourceIds.imageDrawable);
                return;
            }

            RequestBuilder<Drawable> builder = Glide.u(context)
                    .v(path).h(o2.j_2.e).l(m2.b_2.PREFER_RGB_565)
                    .Z(gridThumbSize)
                    .l0(new d_2(data.getSignatureKey()))
                    .b0(ResourceIds.loadingDrawable)
                    .k(ResourceIds.imageDrawable);

            // Only this unrotated branch retries WebP and records fallbacks. A rotated cover is
            // never added to fallbackUrls here.
            if (data.getOrientation() == 0) {
                builder.c().G0(new AnimatableImageTarget(imageView) {
                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable resource) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void f(Drawable drawable) {
                        super.f(drawable);
                        if (FileUtils.isWebpPath(path)) {
                            MainThreadExecutor.getInstance().execute(() -> {
                                try {
                                    Glide.u(context)
                                            .v(path)
                                            .h(o2.j_2.e).l(m2.b_2.PREFER_RGB_565).Z(getGridThumbSize()).l0(new d_2(data.getSignatureKey())).b0(ResourceIds.loadingDrawable)
                                            .k(ResourceIds.imageDrawable).J0(imageView);
                                } catch (Exception ex) {
                                }
                            });
                        } else if (PathUtils.exists(path)) {
                            fallbackUrls.add(path);
                        }
                    }
                });
            } else {
                builder.s0(new CenterCropRotateTransform(data.getOrientation())).G0(new AnimatableImageTarget(imageView) {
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
            // GIFs get a request without a signature key, size or placeholder.
            if (FileUtils.isGifEntity(data)) {
                Glide.u(context).l().O0(path).J0(imageView);
            } else {
                if (data.getOrientation() != 0) {
                    // Rotated items are bounded to maxWidth x maxHeight before rotating.
                    Glide.u(context).v(path).a0(maxWidth, maxHeight).e()
                            .i().h(o2.j_2.e).l0(new d_2(data.getSignatureKey()))
                            .s0(new RotateTransform(data.getOrientation()))
                            .k(ResourceIds.imageDrawable).J0(imageView);
                } else {
                    RequestBuilder<Drawable> builder = Glide.u(context).v(path)
                            .h(o2.j_2.e).l0(new d_2(data.getSignatureKey()));
                    if (data.isImage()) {
                        builder = builder.k(ResourceIds.imageDrawable);
                    } else {
                        // Videos are bounded by targetWidth and get the video placeholder.
                        builder = builder.Z(targetWidth).e()
                                .k(ResourceIds.videoDrawable);
                    }
                    builder.J0(imageView);
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void loadGridImage(Context context, ImageEntity data, ImageView imageView) {
        // Uses the view width capped at listThumbWidth. An unmeasured view reports 0 and falls
        // back to listThumbWidth, e.g. 600 on a 1080-wide screen.
        int target = Math.min(imageView.getWidth(), listThumbWidth);
        if (target == 0) {
            target = listThumbWidth;
        }
        try {
            // WebP goes through loadOriented at thumbWidth, ignoring target.
            if (FileUtils.isWebpEntity(data)) {
                ImageLoader.loadOriented(context, data.getPath(), data.getOrientation(), data.getSignatureKey(), imageView);
                return;
            }
            if (data.getOrientation() != 0) {
                Glide.u(context).v(data.getPath())
                        .s0(new CenterCropRotateTransform(data.getOrientation()))
                        .Z(target).h(o2.j_2.e).l0(new d_2(data.getSignatureKey())).b0(ResourceIds.loadingDrawable)
                        .k(ResourceIds.imageDrawable).J0(imageView);
            } else {
                RequestBuilder<Drawable> builder = Glide.u(context).v(data.getPath()).l0(new d_2(data.getSignatureKey())).h(o2.j_2.e);
                if (!data.isImage()) {
                    builder.Z(target).e()
                            .b0(ResourceIds.loadingDrawable).k(ResourceIds.videoDrawable).J0(imageView);
                } else {
                    builder.Z(target).c()
                            .b0(ResourceIds.loadingDrawable).k(ResourceIds.imageDrawable).J0(imageView);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * No signature key is applied to these requests.
     */
    public static void loadListImage(Context context, ImageEntity data, ImageView imageView) {
        try {
            if (data.getOrientation() != 0) {
                Glide.u(context).v(data.getPath()).s0(new RotateTransform(data.getOrientation())).h(o2.j_2.e).b0(ResourceIds.loadingDrawable)
                        .k(ResourceIds.imageDrawable).J0(imageView);
            } else {
                RequestBuilder<Drawable> builder = Glide.u(context).v(data.getPath()).h(o2.j_2.e);
                if (!data.isImage()) {
                    builder.Z(targetWidth).b0(ResourceIds.loadingDrawable).k(ResourceIds.videoDrawable).J0(imageView);
                } else {
                    builder.b0(ResourceIds.loadingDrawable).k(ResourceIds.imageDrawable).J0(imageView);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Thumbnail-width request. Orientation 0 adds no transform, and animated results are started
     * after they are set.
     */
    public static void loadOriented(Context context, String path, int orientation, String signatureKey, ImageView imageView) {
        try {
            RequestBuilder<Drawable> builder = Glide.u(context).v(path)
                    .h(o2.j_2.e).l(m2.b_2.PREFER_RGB_565)
                    .Z(ImageLoader.getThumbWidth())
                    .l0(new d_2(signatureKey)).b0(ResourceIds.loadingDrawable)
                    .k(ResourceIds.imageDrawable);
            if (orientation != 0) {
                builder = builder.s0(new CenterCropRotateTransform(orientation)).k(ResourceIds.imageDrawable);
            }
            builder.G0(new e3.h_2<Drawable>() {
                @Override
                public void e(Drawable resource, f3.b_2<? super Drawable> transition) {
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
