/*
 * Holds a notification row whose text and layout are reached through getters, with the typeface
 * set once when the holder is built.
 */
package com.cynevia.im.holder.chatholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.model.ChatMsgModels.NotificationMsg;
import com.cynevia.im.util.Constants;

public class ViewHolderNotification extends ViewHolderRootMSG {
    private View rootView;
    private NotificationMsg notificationMsg;


    public ViewHolderNotification(View itemView) {
        super(itemView);
        rootView=itemView;
        TextView t1 = (TextView) rootView.findViewById(R.id.notification_text);
        t1.setTypeface(Constants.TYPEFACE);
    }

    /**
     * Stores the message only in its own field and skips super.setModel, so the inherited message
     * keeps its earlier value. getModel is overridden to return this field instead.
     */
    public void setModel(NotificationMsg msg) {
        notificationMsg = msg;
    }

    public LinearLayout getMSGParentView()
    {
        return (LinearLayout) rootView.findViewById(R.id.notification_layout);
    }

    /**
     * The covariant return type gives callers a NotificationMsg without a cast.
     */
    @Override
    public NotificationMsg getModel() {
        return notificationMsg;
    }

    public TextView getNotificationTextView() {
        return (TextView) rootView.findViewById(R.id.notification_layout).findViewById(R.id.notification_text);
    }
}
