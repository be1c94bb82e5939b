// Stand-in for CircularReveal's io.codetail.animation.ViewAnimationUtils (not on Maven Central):
// on API 21+ it wraps the framework circular reveal; below that the reveal is shown as a fade.
package io.codetail.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

public class ViewAnimationUtils {

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new FrameworkAnimator(view, centerX, centerY, startRadius, endRadius);
    }

    private static class FrameworkAnimator extends SupportAnimator {
        final View view;
        final int centerX, centerY;
        final float startRadius, endRadius;
        final Animator animator;

        FrameworkAnimator(View view, int centerX, int centerY, float startRadius, float endRadius) {
            this.view = view;
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            if (Build.VERSION.SDK_INT >= 21) {
                animator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
            } else {
                // Below API 21 this stub fades alpha by the radius ratio, unlike the library,
                // which clips a circle inside its reveal layout. For radii 0 to 300, alpha runs
                // from 0 to 1, and the floor of 1 prevents a divide by zero when both radii are 0.
                float max = Math.max(Math.max(startRadius, endRadius), 1f);
                animator = ObjectAnimator.ofFloat(view, "alpha", startRadius / max, endRadius / max);
            }
        }

        @Override
        public SupportAnimator reverse() {
            return new FrameworkAnimator(view, centerX, centerY, endRadius, startRadius);
        }

        @Override
        public void addListener(final AnimatorListener listener) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat();
                }
            });
        }

        @Override
        public void setDuration(int duration) {
            animator.setDuration(duration);
        }

        @Override
        public void setInterpolator(Interpolator interpolator) {
            animator.setInterpolator(interpolator);
        }

        @Override
        public void start() {
            animator.start();
        }
    }
}
