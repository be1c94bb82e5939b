/*
 * Runs when the chat-delete dialog is clicked. The chat for the stored key is deleted and the
 * notification for the chat's sender is cancelled, then a success toast is shown and the fragment
 * list is refreshed.
 */
package unnamed;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.cynevia.im.R;
import com.cynevia.im.fragment.ChatsFragment;
import com.cynevia.im.holder.ViewHolderChat;
import com.cynevia.im.model.Chat;
import com.cynevia.im.util.DBUtils;

public class ChatDeleteDialogListener implements DialogInterface.OnClickListener {
    final ChatsFragment fragment;
    final String chatKey;
    final RecyclerView.ViewHolder holder;

    public ChatDeleteDialogListener(ChatsFragment fragment, String chatKey, RecyclerView.ViewHolder holder) {
        this.fragment = fragment;
        this.chatKey = chatKey;
        this.holder = holder;
    }

    /**
     * The button in which is not checked, so any button this listener is attached to deletes the
     * chat.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An SQLiteException is logged and ends here, without the success toast and refresh; the
        // database is closed either way.
        try {
            // The instance is stored on the fragment, so the finally block and later fragment code
            // use the same object.
            fragment.database = DBUtils.getInstance();
            fragment.database.openDatabase();
            fragment.database.deleteChatWith(this.chatKey);
            // The holder must be a ViewHolderChat whose model is a Chat, or the cast throws. A
            // failure here comes after deleteChatWith, so the chat is already gone.
            ChatsFragment.cancelNotificationFor(fragment, ((Chat) ((ViewHolderChat) this.holder).getModel()).getSender().getPrimary_id());
        } catch (SQLiteException e) {
            Log.e("ChatsFragment", "Error: " + e.getMessage());
            // Exceptions other than SQLiteException also pass out after the finally block closes
            // the database.
            return;
        } finally {
            fragment.database.closeDatabase();
        }
        Toast.makeText(fragment.getActivity(), fragment.getContext().getString(R.string.chat_deleted_success), Toast.LENGTH_SHORT).show();
        fragment.onRefresh();
    }
}
