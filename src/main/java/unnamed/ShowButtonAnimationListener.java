/*
 * Animation listener on the chat screen. When its animation ends, it gives the send button its
 * full background and makes it visible.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;

/**
 * {@link Animation.AnimationListener} for showing the send button once the animation ends
 */
public class ShowButtonAnimationListener implements Animation.AnimationListener {

    final ChatActivity activity;

    public ShowButtonAnimationListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // onAnimationEnd fires once, after the last repeat, so a repeating animation changes the
        // button only at its very end.
        ChatActivity.getSendButton(activity).setBackgroundResource(R.drawable.full_send_button);
        ChatActivity.getSendButton(activity).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }
}
