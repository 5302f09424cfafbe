package com.legendmohe.rappid.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * Replacement for the rappid animation helper.
 */
public class AnimationUtil {

    public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    private static final long ALPHA_DURATION = 300;

    public interface AnimateColorChangeListener {
        void onColorChange(int color);
    }

    /**
     * An animator (not started) that runs from one colour to another and reports each step.
     */
    public static ValueAnimator animateColorChange(int fromColor, int toColor, int duration,
                                                   final AnimateColorChangeListener listener) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onColorChange((Integer) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    public static void applyGoneWithAlphaAnimation(final View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(ALPHA_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    public static void applyVisibleWithAlphaAnimation(View view) {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(ALPHA_DURATION).withEndAction(null).start();
    }

    /**
     * Starts or stops the AnimationDrawable shown by the image view (its drawable or background).
     */
    public static void enableAnimationInImageView(ImageView imageView, boolean enable) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof AnimationDrawable)) {
            drawable = imageView.getBackground();
        }
        if (drawable instanceof AnimationDrawable) {
            if (enable) {
                ((AnimationDrawable) drawable).start();
            } else {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }
}
