/*
 * Keyboard listener for the emoji input library that logs open and close events. On close it also
 * folds away a shown emoji panel. Closing the panel, refocusing the message input and clearing the
 * emoji-shown flag happen together, so the flag keeps matching the screen.
 */
package unnamed;

import android.util.Log;

import com.cynevia.im.activity.ChatActivity;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;

public class KeyboardStateListener implements EmojIconActions.KeyboardListener {
    final ChatActivity activity;
    public KeyboardStateListener(ChatActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onKeyboardOpen() {
        Log.e("Keyboard", "open");
    }

    @Override
    public void onKeyboardClose() {
        if (ChatActivity.isEmojiShown(activity)) {
            activity.emojiActions.closeEmojIcon();
            ChatActivity.getMessageInput(activity).requestFocus();
            ChatActivity.setEmojiShown(activity, false);
        }
        Log.e("Keyboard", "close");
    }
}
