// Stand-in for SuperNova-Emoji's EmojIconActions (not on Maven Central), written from the app's
// calls: ShowEmojIcon opens a small popup of emoji that insert into the input at the cursor,
// closeEmojIcon closes it, and the keyboard listener hears the soft keyboard open and close.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    /**
     * Only these eight emoji, in a single row, are offered in this stub, unlike the library, whose
     * popup is a full emoji keyboard with pages of categories.
     */
    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE09",
            "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\u2764\uFE0F"};

    private final View rootView;
    private final EmojiconEditText input;
    private final PopupWindow popup;
    private KeyboardListener keyboardListener;
    private boolean keyboardOpen;

    /**
     * This stub ignores emojiButton, unlike the library, which swaps the button's icon between
     * emoji and keyboard as the popup opens and closes.
     */
    public EmojIconActions(Context context, View rootView, EmojiconEditText input, ImageView emojiButton) {
        this.rootView = rootView;
        this.input = input;
        LinearLayout row = new LinearLayout(context);
        for (final String emoji : EMOJI) {
            TextView key = new TextView(context);
            key.setText(emoji);
            key.setTextSize(28);
            key.setPadding(12, 12, 12, 12);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int start = Math.max(EmojIconActions.this.input.getSelectionStart(), 0);
                    int end = Math.max(EmojIconActions.this.input.getSelectionEnd(), 0);
                    EmojIconActions.this.input.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
                }
            });
            row.addView(key);
        }
        popup = new PopupWindow(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void ShowEmojIcon() {
        if (!popup.isShowing())
            popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void closeEmojIcon() {
        if (popup.isShowing())
            popup.dismiss();
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * The keyboard counts as open while it hides more than a quarter of the root view.
     */
    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        boolean open = height > 0 && height - visible.bottom > height / 4;
        if (open != keyboardOpen) {
            keyboardOpen = open;
            if (keyboardListener == null)
                return;
            if (open)
                keyboardListener.onKeyboardOpen();
            else
                keyboardListener.onKeyboardClose();
        }
    }
}
