/*
 * Binds a text chat message to a reused row holding both an outgoing and an incoming layout.
 * setModel stores the message and shows one side. Getters resolve views for that side through
 * findViewById on each call. resetHolder then, in that order after setModel, restores sizes and
 * visibility, fills the trimmed text, sets the delivery icon and bubble background, and formats
 * the time. Unlike the media holders, it has no cooperate override for the status icon.
 */
package com.cynevia.im.holder.chatholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.model.ChatMsgModels.TextMsg;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.TimeUtil;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class ViewHolderText extends ViewHolderRootMSG {
    private View rootView;
    private TextMsg textMsg;

    /**
     * Styles the content and time texts of both layouts up front, so the row can later show either
     * side.
     */
    public ViewHolderText(View itemView) {
        super(itemView);
        rootView = itemView;

        EmojiconTextView t1 = (EmojiconTextView) rootView.findViewById(R.id.layout_message_send).findViewById(R.id.message_content_send);
        t1.setTypeface(Constants.TYPEFACE);
        EmojiconTextView t2 = (EmojiconTextView) rootView.findViewById(R.id.layout_message_receiver).findViewById(R.id.message_content_receive);
        t2.setTypeface(Constants.TYPEFACE);
        TextView t3 = (TextView) rootView.findViewById(R.id.layout_message_send).findViewById(R.id.text_view_chat_time);
        t3.setTypeface(Constants.TYPEFACE);
        TextView t4 = (TextView) rootView.findViewById(R.id.layout_message_receiver).findViewById(R.id.text_view_chat_time_receive);
        t4.setTypeface(Constants.TYPEFACE);

    }

    /**
     * Resets both content views to wrap-content width and height regardless of side, so any size
     * set on this reused row for an earlier message is cleared. The time is hidden with GONE but
     * still filled at the end.
     */
    public void resetHolder() {

        rootView.findViewById(R.id.message_content_send).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.findViewById(R.id.message_content_receive).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        getTxt_message_time().setVisibility(View.GONE);
        getMsgNibView().setVisibility(View.INVISIBLE);
        // Leading and trailing whitespace is removed before display.
        getTxt_message_content().setText(textMsg.getMsgContent().trim());

        // For senders, SENDING, SENT and DELIVERED map to the not-sent, sent and seen icons, and
        // any other status hides the icon. Receivers have no status view.
        if (textMsg.isSender()) {
            getDeleiveryStatus().setVisibility(View.VISIBLE);
            if (textMsg.getMsgStatus() == Constants.SENDING) {
                getDeleiveryStatus().setImageResource(R.drawable.ic_not_sent_all);
            } else if (textMsg.getMsgStatus() == Constants.SENT) {
                getDeleiveryStatus().setImageResource(R.drawable.ic_sent_all);
            } else if (textMsg.getMsgStatus() == Constants.DELIVERED) {
                getDeleiveryStatus().setImageResource(R.drawable.ic_seen_all);
            }
            else
                getDeleiveryStatus().setVisibility(View.INVISIBLE);
        }

        // The status background goes on the inner bubble from getParentView, not the outer side
        // layout. Outgoing uses the progress, sent or normal pair; incoming always uses the
        // receiver pair.
        if (textMsg.isSender()) {
            if (textMsg.getMsgStatus() == Constants.SENDING) {
                getParentView().setBackgroundResource(R.drawable.chat_message_sender_box_progress);
                getMsgNibView().setBackgroundResource(R.drawable.chat_message_sender_nib_progress);
            } else if (textMsg.getMsgStatus() == Constants.SENT) {
                getParentView().setBackgroundResource(R.drawable.chat_message_sender_box_sent);
                getMsgNibView().setBackgroundResource(R.drawable.chat_message_sender_nib_sent);
            } else {
                getParentView().setBackgroundResource(R.drawable.chat_message_sender_box_normal);
                getMsgNibView().setBackgroundResource(R.drawable.chat_message_sender_nib_normal);
            }
        } else {
            getParentView().setBackgroundResource(R.drawable.chat_message_receiver_box_normal);
            getMsgNibView().setBackgroundResource(R.drawable.chat_message_receiver_nib_normal);
        }
        //Set time for message
        getTxt_message_time().setText(TimeUtil.displayTime(Long.parseLong(textMsg.getMsgtime())));
    }

    /**
     * Sets the typed field before the inherited one so both agree, then removes the other side's
     * layout with GONE.
     */
    public void setModel(TextMsg msg) {
        textMsg = msg;
        super.setModel(msg);
        if (textMsg.isSender()) {
            rootView.findViewById(R.id.layout_message_receiver).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_message_send).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.layout_message_receiver).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_message_send).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the outer layout for the side shown; setModel toggles these two layouts.
     */
    public LinearLayout getMSGParentView() {
        if (textMsg.isSender())
            return (LinearLayout) rootView.findViewById(R.id.layout_message_send);
        else
            return (LinearLayout) rootView.findViewById(R.id.layout_message_receiver);
    }

    public TextView getMsgNibView() {
        if (textMsg.isSender())
            return (TextView) rootView.findViewById(R.id.message_nip_send);
        else
            return (TextView) rootView.findViewById(R.id.message_nip_rcv);
    }

    /**
     * Returns the inner bubble container that carries the status background.
     */
    public LinearLayout getParentView() {
        if (textMsg.isSender())
            return (LinearLayout) rootView.findViewById(R.id.message_parent_send);
        else
            return (LinearLayout) rootView.findViewById(R.id.message_parent_rcv);
    }

    /**
     * The covariant return type lets callers get a TextMsg without a cast.
     */
    @Override
    public TextMsg getModel() {
        return textMsg;
    }

    public TextView getTxt_message_content() {
        if (textMsg.isSender())
            return (EmojiconTextView) rootView.findViewById(R.id.layout_message_send).findViewById(R.id.message_content_send);
        else
            return (EmojiconTextView) rootView.findViewById(R.id.layout_message_receiver).findViewById(R.id.message_content_receive);

    }

    public TextView getTxt_message_time() {
        if (textMsg.isSender())
            return (TextView) rootView.findViewById(R.id.layout_message_send).findViewById(R.id.text_view_chat_time);
        else
            return (TextView) rootView.findViewById(R.id.layout_message_receiver).findViewById(R.id.text_view_chat_time_receive);

    }

    /**
     * Returns null for incoming messages; resetHolder only calls it inside the sender branch.
     */
    public ImageView getDeleiveryStatus() {
        if (textMsg.isSender())
            return (ImageView) rootView.findViewById(R.id.layout_message_send).findViewById(R.id.message_status);
        else
            return null;
    }
}
