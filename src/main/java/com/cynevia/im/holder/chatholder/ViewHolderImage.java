/*
 * Binds an image chat message to a reused row that holds both an outgoing and an incoming layout.
 * setModel stores the message and shows only the layout for its side. Each getter resolves the
 * view for that side with findViewById on every call. resetHolder depends on that stored model to
 * restore default visibility, fill the time and colour the bubble and delivery tick by status, so
 * it must run after setModel.
 */
package com.cynevia.im.holder.chatholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.model.ChatMsgModels.ImageMsg;
import com.cynevia.im.ui.CircularProgressBar;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.TimeUtil;

public class ViewHolderImage extends ViewHolderRootMSG {
    private View rootView;
    private ImageMsg imageMsg;
    

    /**
     * Styles the time text of both layouts up front, so the row is ready for either side.
     */
    public ViewHolderImage(View itemView) {
        super(itemView);
        rootView=itemView;
        TextView t1 = (TextView)rootView.findViewById(R.id.layout_image_send).findViewById(R.id.textView11);
        t1.setTypeface(Constants.TYPEFACE);
        TextView t2 = (TextView)rootView.findViewById(R.id.layout_image_receiver).findViewById(R.id.textView12);
        t2.setTypeface(Constants.TYPEFACE);
    }

    /**
     * Stores the typed model first, then the inherited one, so getters branching on either field
     * agree. It then removes the other side's layout with GONE.
     */
    public void setModel(ImageMsg msg) {
        imageMsg = msg;
        super.setModel(msg);
        if (imageMsg.isSender()) {
            rootView.findViewById(R.id.layout_image_send).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_image_receiver).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.layout_image_send).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_image_receiver).setVisibility(View.VISIBLE);
        }
    }
    

    public LinearLayout getMSGParentView()
    {
        if (imageMsg.isSender())
            return (LinearLayout) rootView.findViewById(R.id.image_parent_send);
        else
            return (LinearLayout) rootView.findViewById(R.id.image_parent_receiver);
    }

    public LinearLayout getParentView()
    {
        if (imageMsg.isSender())
            return (LinearLayout) rootView.findViewById(R.id.layout_image_send);
        else
            return (LinearLayout) rootView.findViewById(R.id.layout_image_receiver);
    }

    /**
     * Branches on the inherited message rather than imageMsg; after setModel both are the same
     * object.
     */
    public TextView getMsgNibView()
    {
        if (message.isSender())
            return (TextView) rootView.findViewById(R.id.image_message_nip_send);
        else
            return (TextView) rootView.findViewById(R.id.image_message_nip_rcv);
    }

    /**
     * Restores defaults a previous message may have left on this reused row. The time text is
     * hidden with GONE, but its text is still refreshed below, so it shows the current value once
     * other code makes it visible. The stored time is parsed with Long.parseLong, so a non-numeric
     * string throws NumberFormatException.
     */
    public void resetHolder() {
        rootView.findViewById(R.id.layout_image_root).setVisibility(View.VISIBLE);
        getTimeText().setVisibility(View.GONE);
        getParentView().setClickable(false);
        getMsgNibView().setVisibility(View.INVISIBLE);
        getCircularProgressBar().setVisibility(View.INVISIBLE);
        getSpinBar().setVisibility(View.INVISIBLE);

        //Set time for message
        getTimeText().setText(TimeUtil.displayTime(Long.parseLong(imageMsg.getMsgtime())));

        // Outgoing bubbles follow the status: SENDING gives the progress pair, SENT the sent pair
        // and anything else the normal pair. Incoming bubbles always use the normal receiver pair.
        if (message.isSender()) {
            if (message.getMsgStatus() == Constants.SENDING) {
                getMSGParentView().setBackgroundResource(R.drawable.chat_message_sender_box_progress);
                getMsgNibView().setBackgroundResource(R.drawable.chat_message_sender_nib_progress);
            } else if (message.getMsgStatus() == Constants.SENT) {
                getMSGParentView().setBackgroundResource(R.drawable.chat_message_sender_box_sent);
                getMsgNibView().setBackgroundResource(R.drawable.chat_message_sender_nib_sent);
            } else {
                getMSGParentView().setBackgroundResource(R.drawable.chat_message_sender_box_normal);
                getMsgNibView().setBackgroundResource(R.drawable.chat_message_sender_nib_normal);
            }
        } else {
            getMSGParentView().setBackgroundResource(R.drawable.chat_message_receiver_box_normal);
            getMsgNibView().setBackgroundResource(R.drawable.chat_message_receiver_nib_normal);
        }



        // Only senders have a status view. SENDING, SENT and DELIVERED map to the not-sent, sent
        // and seen icons, and any other status hides the view.
        if (message.isSender()) {
            getDeleiveryStatus().setVisibility(View.VISIBLE);
            if (message.getMsgStatus() == Constants.SENDING) {
                getDeleiveryStatus().setImageResource(R.drawable.ic_not_sent_all);
            } else if (message.getMsgStatus() == Constants.SENT) {
                getDeleiveryStatus().setImageResource(R.drawable.ic_sent_all);
            } else if (message.getMsgStatus() == Constants.DELIVERED) {
                getDeleiveryStatus().setImageResource(R.drawable.ic_seen_all);
            } else
                getDeleiveryStatus().setVisibility(View.INVISIBLE);

            // Cooperate messages get the seen icon, but visibility is left as set above, so a
            // status outside the three handled ones keeps the view invisible.
            if (message.is_cooperate()) {
                if (getDeleiveryStatus() != null)
                    getDeleiveryStatus().setImageResource(R.drawable.ic_seen_all);
            }
        }

        if (message.isSender()) {
            if (message.getMsgStatus() == Constants.SENDING) {
                getMSGParentView().setBackgroundResource(R.drawable.chat_message_sender_box_progress);
                getMsgNibView().setBackgroundResource(R.drawable.chat_message_sender_nib_progress);
            } else if (message.getMsgStatus() == Constants.SENT) {
                getMSGParentView().setBackgroundResource(R.drawable.chat_message_sender_box_sent);
                getMsgNibView().setBackgroundResource(R.drawable.chat_message_sender_nib_sent);
            } else {
                getMSGParentView().setBackgroundResource(R.drawable.chat_message_sender_box_normal);
                getMsgNibView().setBackgroundResource(R.drawable.chat_message_sender_nib_normal);
            }
        } else {
            getMSGParentView().setBackgroundResource(R.drawable.chat_message_receiver_box_normal);
            getMsgNibView().setBackgroundResource(R.drawable.chat_message_receiver_nib_normal);
        }
    }


    public ProgressBar getSpinBar() {
        if (imageMsg.isSender())
            return (ProgressBar) rootView.findViewById(R.id.image_upload_progressbar);
        else
            return (ProgressBar) rootView.findViewById(R.id.image_download_progress);
    }

    /**
     * Returns the image target for the side shown; nothing in this class loads an image into it.
     */
    public ImageView getImageView() {
        if (imageMsg.isSender())
            return (ImageView) rootView.findViewById(R.id.image_view_send);
        else
            return (ImageView) rootView.findViewById(R.id.image_view_receiver);
    }


    /**
     * Picks the circular progress view for the side shown; resetHolder hides it on every rebind.
     */
    public CircularProgressBar getCircularProgressBar() {
        if (imageMsg.isSender())
            return (CircularProgressBar) rootView.findViewById(R.id.image_download_progressbar_send);
        else
            return (CircularProgressBar) rootView.findViewById(R.id.image_download_progressbar_receiver);

    }

    public TextView getTimeText()
    {
        if (imageMsg.isSender())
            return (TextView)rootView.findViewById(R.id.textView11);
        else
            return (TextView)rootView.findViewById(R.id.textView12);
    }


    /**
     * Returns null for incoming messages, which have no status icon; callers must check the side
     * before using it.
     */
    public ImageView getDeleiveryStatus()
    {
        if (imageMsg.isSender())
            return (ImageView) rootView.findViewById(R.id.image_message_status);
        else
            return null;
    }
}
