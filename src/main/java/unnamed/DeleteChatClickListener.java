/*
 * Dialog button handler that deletes the stored chat with one contact, then empties the chat
 * activity's message list and refreshes its adapter. The database is opened and closed around the
 * delete through the shared DBUtils instance. A SQLiteException is logged and ends the handler
 * before the list or toast is touched.
 */
package unnamed;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.util.DBUtils;

public class DeleteChatClickListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;
    final String chatId;
    public DeleteChatClickListener(ChatActivity activity, String chatId) {
        this.activity = activity;
        this.chatId = chatId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        DBUtils database = null;
        try {
            database = DBUtils.getInstance();
            database.openDatabase();
            database.deleteChatWith(chatId);
        } catch (SQLiteException e) {
            Log.e("ChatsFragment", "Error: " + e.getMessage());
            return;
        } finally {
            // Runs on both the success path and the logged-exception return, so the database is
            // closed either way.
            database.closeDatabase();
        }
        // The in-memory list is cleared and the toast shown only when the database delete worked.
        ChatActivity.getMessages(activity).removeAll(ChatActivity.getMessages(activity));
        ChatActivity.getMessageAdapter(activity).notifyDataSetChanged();
        Toast.makeText(activity, activity.getString(R.string.chat_deleted_success), Toast.LENGTH_SHORT).show();
    }
}
