package unnamed;

import android.support.v7.widget.RecyclerView;

import com.cynevia.im.activity.ChatActivity;

public class ChatScrollListener extends RecyclerView.OnScrollListener {
    final ChatActivity activity;
    public ChatScrollListener(ChatActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Every scroll state change while the menu is still shown schedules the menu to close.
        // onScrolled adds nothing to the default.
        if (!ChatActivity.isMenuHidden(activity)) {
            ChatActivity.scheduleMenuClose(activity);
        }
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);


    }
}
