/*
 * Binds an audio chat message to a reused list row that holds both an outgoing and an incoming
 * layout. setModel stores the message and shows only the layout for its side. Each getter then
 * picks the send or receive view by that side, looking it up with findViewById on every call.
 * resetHolder must run after setModel, because it reads the stored message to hide progress views,
 * choose the play, pause or download icon, stamp the time, colour the bubble and set the delivery
 * tick.
 */
package com.cynevia.im.holder.chatholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;
import com.cynevia.im.ui.CircularProgressBar;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.FileManager;
import com.cynevia.im.util.TimeUtil;

public class ViewHolderAudio extends ViewHolderRootMSG {
    private View rootView;
    /**
     * Points to the same object as the inherited message once setModel has run; some getters
     * branch on this field and others on message, so both must be set before any getter is called.
     */
    AudioMsg audioMsg;

    /**
     * Applies the shared typeface once to the time, label and length texts of both layouts, since
     * the row may later be bound to either side.
     */
    public ViewHolderAudio(View itemView) {
        super(itemView);
        this.rootView=itemView;
        TextView t1 = (TextView) rootView.findViewById(R.id.layout_audio_send).findViewById(R.id.audio_time);
        t1.setTypeface(Constants.TYPEFACE);
        TextView t2 = (TextView) rootView.findViewById(R.id.layout_audio_receive).findViewById(R.id.audio_rvc_time);
        t2.setTypeface(Constants.TYPEFACE);
        TextView t3 = (TextView) rootView.findViewById(R.id.layout_audio_receive).findViewById(R.id.audio_label_rcv);
        t3.setTypeface(Constants.TYPEFACE);
        TextView t4 = (TextView) rootView.findViewById(R.id.layout_audio_send).findViewById(R.id.audio_label_send);
        t4.setTypeface(Constants.TYPEFACE);
        TextView t5 = (TextView) rootView.findViewById(R.id.layout_audio_send).findViewById(R.id.audio_length);
        t5.setTypeface(Constants.TYPEFACE);
        TextView t6 = (TextView) rootView.findViewById(R.id.layout_audio_receive).findViewById(R.id.audio_rcv_length);
        t6.setTypeface(Constants.TYPEFACE);

    }

    /**
     * Rows are reused, so state an earlier message may have left (clickable parent, visible nib,
     * progress bars, icon) is put back before this message's state is drawn.
     */
    public void resetHolder() {
        getParentView().setClickable(false);
        getMsgNibView().setVisibility(TextView.INVISIBLE);
        getCircularProgressBar().setVisibility(View.INVISIBLE);
        getSpinBar().setVisibility(View.INVISIBLE);
        getAttachSource().setVisibility(View.INVISIBLE);
        // && binds tighter than ||, so the second test reads as (sender with status above SENDING)
        // or (receiver whose file is on disk). A sender that fails both of the first two tests
        // keeps its previous icon, because the third test applies only to receivers, who get the
        // download icon while the file is absent.
        if (audioMsg.isSender() && audioMsg.getMsgStatus() < Constants.SENT)
            getAttachSource().setImageResource(R.drawable.playbtn);
        else if (audioMsg.isSender() && audioMsg.getMsgStatus() > Constants.SENDING || !audioMsg.isSender() && FileManager.fileExistAudio(audioMsg.getBasepath(), audioMsg.getAmazonName()))
            getAttachSource().setImageResource(R.drawable.pauseicon);
        else if (!audioMsg.isSender() && !FileManager.fileExistAudio(audioMsg.getBasepath(), audioMsg.getAmazonName()))
            getAttachSource().setImageResource(R.drawable.download);
        //Set time for message
        getTimeText().setText(TimeUtil.displayTime(Long.parseLong(audioMsg.getMsgtime())));

        // For outgoing messages the bubble and nib follow the status: SENDING gives the progress
        // pair, SENT the sent pair and any other status the normal pair. Incoming messages always
        // get the normal receiver pair.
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


        // Only outgoing rows have a status icon, since getDeleiveryStatus returns null otherwise.
        // SENDING, SENT and DELIVERED map to the not-sent, sent and seen icons, and any other
        // status hides it.
        if (message.isSender()) {
            getDeleiveryStatus().setVisibility(View.VISIBLE);
            if (message.getMsgStatus() == Constants.SENDING) {
                getDeleiveryStatus().setImageResource(R.drawable.ic_not_sent_all);
            } else if (message.getMsgStatus() == Constants.SENT) {
                getDeleiveryStatus().setImageResource(R.drawable.ic_sent_all);
            } else if (message.getMsgStatus() == Constants.DELIVERED) {
                getDeleiveryStatus().setImageResource(R.drawable.ic_seen_all);
            }
            else
                getDeleiveryStatus().setVisibility(View.INVISIBLE);
            // A cooperate message swaps in the seen icon but keeps the visibility set above, so
            // with a status outside the three handled ones the image changes yet stays invisible.
            if(message.is_cooperate())
            {
                if(getDeleiveryStatus()!=null)
                    getDeleiveryStatus().setImageResource(R.drawable.ic_seen_all);
            }
          }

    }


    /**
     * Sets the typed field before super.setModel so both references agree, then hides the other
     * side with GONE so it takes no space.
     */
    public void setModel(AudioMsg msg) {
        audioMsg= msg;
        super.setModel(msg);
        if (audioMsg.isSender()) {
            rootView.findViewById(R.id.layout_audio_send).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_audio_receive).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.layout_audio_send).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_audio_receive).setVisibility(View.VISIBLE);
        }
    }



    public TextView getTimeText()
    {
        if (audioMsg.isSender())
        return (TextView)rootView.findViewById(R.id.audio_time);
        else
            return (TextView)rootView.findViewById(R.id.audio_rvc_time);
    }

    public LinearLayout getMSGParentView()
    {
        if (audioMsg.isSender())
            return (LinearLayout) rootView.findViewById(R.id.message_parent_audio_send);
        else
            return (LinearLayout) rootView.findViewById(R.id.message_parent_audio_receive);
    }

    public LinearLayout getParentView()
    {
        if (audioMsg.isSender())
            return (LinearLayout) rootView.findViewById(R.id.layout_audio_send);
        else
            return (LinearLayout) rootView.findViewById(R.id.layout_audio_receive);
    }


    public ImageView getAttachSource() {
        if (audioMsg.isSender())
            return (ImageView) rootView.findViewById(R.id.audio_player_icon);
        else
            return (ImageView) rootView.findViewById(R.id.audio_player_icon_rvc);
    }

    public ProgressBar getSpinBar() {
        if (audioMsg.isSender())
            return (ProgressBar) rootView.findViewById(R.id.audio_upload_progressbar);
        else
            return (ProgressBar) rootView.findViewById(R.id.audio_download_progress);
    }

    public CircularProgressBar getCircularProgressBar() {
        if (audioMsg.isSender())
            return (CircularProgressBar) rootView.findViewById(R.id.audio_progressbar);
        else
            return (CircularProgressBar) rootView.findViewById(R.id.audio_download_progressbar);
    }


    public TextView getMsgNibView()
    {
        if (message.isSender())
            return (TextView) rootView.findViewById(R.id.audio_message_nip);
        else
            return (TextView) rootView.findViewById(R.id.audio_message_nip_rcv);
    }


    /**
     * Picks the duration text for the side shown; nothing in this class writes to it.
     */
    public TextView getLengthText()
    {
        if (message.isSender())
            return (TextView) rootView.findViewById(R.id.audio_length);
        else
            return (TextView) rootView.findViewById(R.id.audio_rcv_length);
    }



    /**
     * Returns null for incoming messages, so callers must check the side first.
     */
    public ImageView getDeleiveryStatus()
    {
        if (message.isSender())
            return (ImageView) rootView.findViewById(R.id.layout_audio_send).findViewById(R.id.textview_status);
        else
            return null;
    }
}
