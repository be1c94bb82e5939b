/*
 * Reloads the followers list through the fragment each time the bound view loses focus; gaining
 * focus does nothing.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.fragment.FollowersFragment;

public class FollowersFocusListener implements View.OnFocusChangeListener {
    final FollowersFragment fragment;

    public FollowersFocusListener(FollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            FollowersFragment.reloadFollowers(this.fragment);
        }
    }
}
