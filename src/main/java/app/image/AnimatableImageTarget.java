/*
 * Glide view target that shows a drawable in an ImageView and keeps any Animatable result so its
 * playback follows the request lifecycle: onStart restarts it, while onStop and onLoadCleared stop
 * it. Subclasses decide how a resource is displayed through setResource. Start, failure and clear
 * events pass null to setResource and then show the supplied placeholder or error drawable.
 */
package app.image;

import app.core.AppConfig;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class AnimatableImageTarget extends ViewTarget<ImageView, Drawable> implements Transition.ViewAdapter {

    /**
     * Holds the last resource passed in if it was Animatable, otherwise null; onStart, onStop and
     * onLoadCleared act on it.
     */
    private Animatable animatable;

    public AnimatableImageTarget(ImageView view) {
        super(view);
    }

    private void updateAnimation(Object resource) {
        if (resource instanceof Animatable) {
            animatable = (Animatable) resource;
            // Playback starts only when the global animation flag is on; the reference is kept
            // either way, so onStart can start it later once the flag is set.
            if (AppConfig.animationEnabled) {
                animatable.start();
            }
        } else {
            animatable = null;
        }
    }

    private void applyResource(Object resource) {
        setResource(resource);
        updateAnimation(resource);
    }

    protected abstract void setResource(Object obj);

    @Override
    public void onResourceReady(Drawable obj, Transition transition) {
        // A true result means the transition already placed the drawable through the ViewAdapter
        // methods below, so only the animation state is updated.
        if (transition == null || !transition.transition(obj, this)) {
            applyResource(obj);
        } else {
            updateAnimation(obj);
        }
    }


    @Override
    public void onLoadFailed(Drawable drawable) {
        super.onLoadFailed(drawable);
        applyResource(null);
        setDrawable(drawable);
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        super.onLoadStarted(drawable);
        applyResource(null);
        setDrawable(drawable);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        super.onLoadCleared(drawable);
        // Stopped before the reference is dropped, because after applyResource(null) onStop can no
        // longer reach it.
        if (animatable != null) {
            animatable.stop();
        }
        applyResource(null);
        setDrawable(drawable);
    }

    @Override
    public Drawable getCurrentDrawable() {
        return view.getDrawable();
    }

    @Override
    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    @Override
    public void onStart() {
        if (animatable != null && AppConfig.animationEnabled) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        if (animatable != null) {
            animatable.stop();
        }
    }
}
