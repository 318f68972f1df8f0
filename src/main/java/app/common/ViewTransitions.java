/*
 * Fades a group of views out together and then removes them from the layout, or makes hidden views
 * visible again. fadeOutAndHide drives one animator from alpha 1 to 0 and applies each frame to
 * every view. Its end listener hides the views and restores full alpha, so showVisible can bring
 * them back opaque.
 */
package app.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public class ViewTransitions {

    public static void fadeOutAndHide(final View[] views, Long time) {
        final ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for(View view : views) view.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        // time is in milliseconds and is unboxed here, so it must not be null.
        fadeOutAnimator.setDuration(time);
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Views leave the layout only after the fade ends, so they keep their space while
                // fading; their alpha is put back so that showing them again shows them whole.
                for(View view : views) { view.setVisibility(View.GONE); view.setAlpha(1f); }
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        fadeOutAnimator.start();
    }

    public static void showVisible(final View[] views) {
        // Views that are already visible are left alone, and alpha is not touched.
        for(View view : views) if(view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE)
            view.setVisibility(View.VISIBLE);
    }

}
