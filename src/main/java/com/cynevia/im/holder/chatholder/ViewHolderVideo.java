/*
 * Binds a video chat message to a reused row holding both an outgoing and an incoming layout.
 * setModel stores the message and shows one side, and each getter resolves the view for that side
 * with findViewById on every call. resetHolder must follow setModel. It hides progress views and
 * the time, chooses the thumbnail icon, then hides the thumbnail and sets the delivery icon and
 * bubble background from the status.
 */
package com.cynevia.im.holder.chatholder;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.model.ChatMsgModels.VideoMsg;
import com.cynevia.im.ui.CircularProgressBar;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.FileManager;
import com.cynevia.im.util.TimeUtil;

public class ViewHolderVideo extends ViewHolderRootMSG {
    private View rootView;
    private VideoMsg videoMsg;

    /**
     * Styles both time texts once, so the row can later show either side.
     */
    public ViewHolderVideo(View itemView) {
        super(itemView);
        rootView=itemView;
        TextView t1 = (TextView) rootView.findViewById(R.id.layout_video_send).findViewById(R.id.video_time_send);
        t1.setTypeface(Constants.TYPEFACE);
        TextView t2 = (TextView) rootView.findViewById(R.id.layout_video_receive).findViewById(R.id.video_time_rcv);
        t2.setTypeface(Constants.TYPEFACE);
    }

    /**
     * Restores defaults that an earlier message may have left on this reused row. The time is
     * hidden with GONE, while its text is still refreshed below from the stored time string parsed
     * as a long.
     */
    public void resetHolder() {
        rootView.findViewById(R.id.layout_video_root).setVisibility(View.VISIBLE);
        getParentView().setClickable(false);
        getAttachthumb().setVisibility(View.INVISIBLE);
        getCircularProgressBar().setVisibility(View.INVISIBLE);
        getSpingBar().setVisibility(View.INVISIBLE);
        getTimeText().setVisibility(View.GONE);
        getMsgNibView().setVisibility(View.INVISIBLE);
        // && binds tighter than ||, so the second test reads as (sender with status above SENDING)
        // or (receiver whose file is on disk). A sender failing both of the first two tests keeps
        // its previous icon, and only receivers without the file get the download icon.
        if (videoMsg.isSender() && videoMsg.getMsgStatus() < Constants.SENT)
            getAttachthumb().setImageResource(R.drawable.uploadbtn);
        else if (videoMsg.isSender() && videoMsg.getMsgStatus() > Constants.SENDING || !videoMsg.isSender() && FileManager.fileExistVideo(videoMsg.getBasepath(), videoMsg.getAmazonName()))
            getAttachthumb().setImageResource(R.drawable.play);
        else if (!videoMsg.isSender() && !FileManager.fileExistVideo(videoMsg.getBasepath(), videoMsg.getAmazonName()))
            getAttachthumb().setImageResource(R.drawable.downloadbtn);
        // With a model bound, the thumbnail is set to GONE after its icon is chosen, so the icon
        // shows only once other code makes it visible.
        if (message != null) {
            getAttachthumb().setVisibility(View.GONE);
        } else {
            Log.e("MessageAdapter", "Apply Model first then call resetModel");
        }

        //Set time for message
        getTimeText().setText(TimeUtil.displayTime(Long.parseLong(videoMsg.getMsgtime())));

        // For senders, SENDING, SENT and DELIVERED map to the not-sent, sent and seen icons, and
        // any other status hides the view. A cooperate message then gets the seen icon without
        // changing that visibility.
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
            if(message.is_cooperate())
            {
                if(getDeleiveryStatus()!=null)
                    getDeleiveryStatus().setImageResource(R.drawable.ic_seen_all);
            }}

        // The background goes on the inner parent from getParentView. Outgoing uses the progress,
        // sent or normal pair by status; incoming always uses the receiver pair.
        if (message.isSender()) {
            if (message.getMsgStatus() == Constants.SENDING) {
                getParentView().setBackgroundResource(R.drawable.chat_message_sender_box_progress);
                getMsgNibView().setBackgroundResource(R.drawable.chat_message_sender_nib_progress);
            } else if (message.getMsgStatus() == Constants.SENT) {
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

    }

    public TextView getMsgNibView() {
        if (message.isSender())
            return (TextView) rootView.findViewById(R.id.video_message_nip_send);
        else
            return (TextView) rootView.findViewById(R.id.video_message_nip_rcv);
    }

    /**
     * Sets the typed field before the inherited one so getters using either agree, then removes
     * the other side's layout with GONE.
     */
    public void setModel(VideoMsg msg) {
        videoMsg = msg;
        super.setModel(msg);
        if (videoMsg.isSender()) {
            rootView.findViewById(R.id.layout_video_send).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_video_receive).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.layout_video_send).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_video_receive).setVisibility(View.VISIBLE);
        }
    }

    public FrameLayout getMSGParentView() {
        if (videoMsg.isSender())

            return (FrameLayout) rootView.findViewById(R.id.video_player_layout_send);
        else
            return (FrameLayout) rootView.findViewById(R.id.video_player_layout_rcv);
    }

    public LinearLayout getParentView() {
        if (videoMsg.isSender())

            return (LinearLayout) rootView.findViewById(R.id.video_parent);
        else
            return (LinearLayout) rootView.findViewById(R.id.video_parent_rcv);
    }


    /**
     * Returns a play view separate from the thumbnail that getAttachthumb returns; resetHolder
     * does not touch it.
     */
    public ImageView getAttachSource() {
        if (videoMsg.isSender())

            return (ImageView) rootView.findViewById(R.id.video_play_view_send);
        else
            return (ImageView) rootView.findViewById(R.id.video_play_view_rcv);
    }

    public ProgressBar getSpingBar() {

        if (videoMsg.isSender()) {
            return (ProgressBar) rootView.findViewById(R.id.video_upload_progressbar);
        } else
            return (ProgressBar) rootView.findViewById(R.id.video_download_progress);
    }


    public ImageView getAttachthumb() {
        if (videoMsg.isSender())
            return (ImageView) rootView.findViewById(R.id.video_thumb_send);
        else
            return (ImageView) rootView.findViewById(R.id.video_thumb_rcv);
    }

    /**
     * This is the only getter here that checks for an unbound holder; it returns null when no
     * model is set.
     */
    public CircularProgressBar getCircularProgressBar() {
        if (videoMsg == null) {
            return null;
        }
        if (videoMsg.isSender())
            return (CircularProgressBar) rootView.findViewById(R.id.video_download_progressbar);
        else
            return (CircularProgressBar) rootView.findViewById(R.id.video_download_progress_rcv);
    }

    public TextView getTimeText()
    {
        if (videoMsg.isSender())
            return (TextView)rootView.findViewById(R.id.video_time_send);
        else
            return (TextView)rootView.findViewById(R.id.video_time_rcv);
    }
    /**
     * Returns null for incoming messages, so callers must check the side first.
     */
    public ImageView getDeleiveryStatus()
    {
        if (videoMsg.isSender())
            return (ImageView) rootView.findViewById(R.id.video_message_status);
        else
            return null;
    }


}
