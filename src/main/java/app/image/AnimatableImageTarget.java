package app.image;

import app.core.AppConfig;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import e3.k_2;

/**
 * Keeps the current Animatable so lifecycle callbacks can start and stop it. Playback starts only
 * while AppConfig.animationEnabled is set.
 */
public abstract class AnimatableImageTarget extends k_2 implements f3.b_2.a_2 {

    private Animatable animatable;

    public AnimatableImageTarget(ImageView view) {
        super(view);
    }

    /**
     * A null or non-animatable resource drops the stored reference, so onStart cannot restart a
     * previous animation.
     */
    private void updateAnimation(Object resource) {
        if (resource instanceof Animatable) {
            animatable = (Animatable) resource;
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
    public void e(Object obj, f3.b_2 transition) {
        // When the transition has taken over the view, only the animation state is updated and the
        // resource is not set again.
        if (transition == null || !transition.a(obj, this)) {
            applyResource(obj);
        } else {
            updateAnimation(obj);
        }
    }


    @Override
    public void f(Drawable drawable) {
        super.f(drawable);
        // The stored animation is cleared before the given placeholder is shown.
        applyResource(null);
        setDrawable(drawable);
    }

    @Override
    public void g(Drawable drawable) {
        super.g(drawable);
        applyResource(null);
        setDrawable(drawable);
    }

    @Override
    public void j(Drawable drawable) {
        super.j(drawable);
        // Stops the animation before the reference is dropped.
        if (animatable != null) {
            animatable.stop();
        }
        applyResource(null);
        setDrawable(drawable);
    }

    public void setDrawable(Drawable drawable) {
        ((ImageView) d).setImageDrawable(drawable);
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
