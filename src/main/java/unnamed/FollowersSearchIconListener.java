/*
 * Toggles the soft keyboard when the bound view is clicked. With SHOW_FORCED a hidden keyboard is
 * shown, and a visible one is hidden.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cynevia.im.fragment.FollowersFragment;

public class FollowersSearchIconListener implements View.OnClickListener {
    final FollowersFragment fragment;

    public FollowersSearchIconListener(FollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment must be attached so getActivity() is not null; a null InputMethodManager
        // skips the toggle.
        InputMethodManager imm = (InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
