/*
 * Text watcher on the chat message field that sends typing status and swaps the send button as the
 * text changes. Only afterTextChanged acts, and it reads the field's current text. When the field
 * is empty, it resets the button and sends a final typing status.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;

public class MessageTextWatcher implements TextWatcher {
    final ChatActivity activity;
    public MessageTextWatcher(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Typing status goes out on the first character and then at every length that is a
        // multiple of 7. For example, while typing up to 15 characters it fires at lengths 1, 7
        // and 14, which thins out the updates.
        if ((ChatActivity.getMessageInput(activity).getText().toString().length() % 7 == 0 && ChatActivity.getMessageInput(activity).getText().toString().length() > 0) || ChatActivity.getMessageInput(activity).getText().toString().length() == 1)
            ChatActivity.triggerTypingStatus(activity, editable.toString(), "typing", false);

        // When the field is empty, the send button gets a background chosen by chat type, the
        // input is marked empty, and typing status is sent with the final flag true.
        if (ChatActivity.getMessageInput(activity).getText().length() == 0) {
            if (ChatActivity.isCorporateChat(activity)) {
                ChatActivity.getSendButton(activity).setBackgroundResource(R.drawable.full_send_button);
                ChatActivity.setInputEmpty(activity, true);
            } else {
                ChatActivity.getSendButton(activity).setBackgroundResource(R.drawable.record_button);
                ChatActivity.setInputEmpty(activity, true);
            }
            ChatActivity.triggerTypingStatus(activity, editable.toString(), "typing", true);
        } else {
            ChatActivity.showSendButtonOf(activity);
        }
    }
}
