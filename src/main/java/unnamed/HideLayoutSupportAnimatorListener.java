/*
 * Listener for the io.codetail SupportAnimator that completes a menu hide. When the animation
 * ends, the layout becomes invisible and the chat activity's menu-hidden flag is set. The other
 * callbacks are empty, so a cancel leaves the flag as it was.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.cynevia.im.activity.ChatActivity;

import io.codetail.animation.SupportAnimator;

public class HideLayoutSupportAnimatorListener implements SupportAnimator.AnimatorListener {
    final ChatActivity activity;
    final LinearLayout layout;

    public HideLayoutSupportAnimatorListener(ChatActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd() {

        layout.setVisibility(View.INVISIBLE);
        ChatActivity.setMenuHidden(activity, true);
    }

    @Override
    public void onAnimationCancel() {

    }

    @Override
    public void onAnimationRepeat() {

    }
}
