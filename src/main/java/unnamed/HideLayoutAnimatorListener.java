/*
 * Animator listener that finishes hiding a menu layout. Only when the animation ends does it make
 * the layout invisible and set the chat activity's menu-hidden flag. Start, cancel and repeat do
 * nothing, so a cancelled animation leaves the flag unchanged.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.widget.LinearLayout;

import com.cynevia.im.activity.ChatActivity;

public class HideLayoutAnimatorListener implements Animator.AnimatorListener {
    final ChatActivity activity;
    final LinearLayout layout;
    public HideLayoutAnimatorListener(ChatActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        layout.setVisibility(View.INVISIBLE);
        ChatActivity.setMenuHidden(activity, true);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
