// Stand-in for CircularReveal's io.codetail.animation.SupportAnimator (not on Maven Central): the
// members the app calls, over a framework Animator.
package io.codetail.animation;

import android.view.animation.Interpolator;

public abstract class SupportAnimator {

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    /** An animator that plays this one backwards, e.g. a hiding reveal. */
    public abstract SupportAnimator reverse();

    public abstract void addListener(AnimatorListener listener);

    public abstract void setDuration(int duration);

    public abstract void setInterpolator(Interpolator interpolator);

    public abstract void start();
}
