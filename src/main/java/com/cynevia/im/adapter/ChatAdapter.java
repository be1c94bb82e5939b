/*
 * Binds conversation summaries to list_item_chat rows in a RecyclerView. Each row shows a preview,
 * the sender name, an unread badge, a day-relative time and either a profile picture or initials.
 * The list is held by reference from the constructor, not copied. Each bind reads the contact name
 * from the database, opening and closing it. A ChatImageClickListener holding this adapter, the
 * chat and the picture url is installed on the row wrapper.
 */
package com.cynevia.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.cynevia.im.R;
import com.cynevia.im.holder.ViewHolderChat;
import com.cynevia.im.model.BaseModel;
import com.cynevia.im.model.Chat;
import com.cynevia.im.util.AmazonUtils;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.TimeUtil;
import com.cynevia.im.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.ChatImageClickListener;

public class ChatAdapter extends RecyclerView.Adapter<ViewHolderChat> {

    private ArrayList<BaseModel> items;

    private Context context;

    private View.OnClickListener onItemClickListener;

    private View.OnLongClickListener onItemLongClickListener;

    public static Context getContext(ChatAdapter adapter) {
        return adapter.context;
    }

    public ChatAdapter(Context context, ArrayList<BaseModel> items, View.OnClickListener onItemClickListener, View.OnLongClickListener onItemLongClickListener) {
        this.items = items;
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public ViewHolderChat onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat, parent, false);
        return new ViewHolderChat(view, onItemClickListener, onItemLongClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolderChat holder, int position) {
        // Clears any image left by a recycled holder before this row's picture or initials are
        // set.
        holder.getProfilePic().setImageBitmap(null);
        holder.getProfilePic().setImageResource(0);
        // A non-Chat item keeps the holder's previous model. Every later line casts that model to
        // Chat.
        if (items.get(position) instanceof Chat) {
            holder.setModel((Chat) items.get(position));
        }
        String message;

        // Types are compared case-insensitively with the image, video and audio string resources.
        // Rich media shows the lower-cased type as the preview plus a matching icon instead of the
        // message text.
        if (((Chat) holder.getModel()).getType().equalsIgnoreCase(context.getString(R.string.image))||((Chat) holder.getModel()).getType().equalsIgnoreCase(context.getString(R.string.video))||((Chat) holder.getModel()).getType().equalsIgnoreCase(context.getString(R.string.audio))) {

            message = ((Chat) holder.getModel()).getType().toLowerCase();
            holder.getRichMedia().setVisibility(View.VISIBLE);
            if(((Chat) holder.getModel()).getType().equalsIgnoreCase(context.getString(R.string.audio)))
            {
                holder.getRichMedia().setImageResource(R.drawable.ic_audio);
            }else if(((Chat) holder.getModel()).getType().equalsIgnoreCase(context.getString(R.string.video))){
                holder.getRichMedia().setImageResource(R.drawable.ic_video);
            }else if(((Chat) holder.getModel()).getType().equalsIgnoreCase(context.getString(R.string.image))){
                holder.getRichMedia().setImageResource(R.drawable.ic_camera_new);
            }
        } else {
            holder.getRichMedia().setVisibility(View.GONE);
            message = ((Chat) holder.getModel()).getText();
        }
        // Long previews are cut. A 42-character message shows its first 30 characters followed by
        // " ...".
        if(message.length() > 30){
            holder.getText().setText(message.substring(0,30) + " ...");
        }
        else{
            holder.getText().setText(message);
        }

        // The database is opened and closed on every bind only to resolve the display name.
        DBUtils dbUtils = DBUtils.getInstance();
        dbUtils.openDatabase();
        String name;
        // Corporate chats use the sender's own name. Other chats look up the contact name stored
        // for the sender's phone.
        if (((Chat) holder.getModel()).is_cooperate()) {
            name = ((Chat) holder.getModel()).getSender().getName();
        } else {
            name = dbUtils.getContactName(((Chat) holder.getModel()).getSender().getPhone());
        }
        dbUtils.closeDatabase();
        // Names longer than 24 characters are cut to 24 plus " ...".
        if(name.length() > 24){
            holder.getName().setText(name.substring(0, 24) + " ...");
        }
        else {
            holder.getName().setText(name);
        }

        if (((Chat) holder.getModel()).getUnReadCount() > 0) {
            holder.getUnread().setVisibility(View.VISIBLE);
            holder.getUnread().setText(((Chat) holder.getModel()).getUnReadCount() + "");
        } else {
            holder.getUnread().setVisibility(View.GONE);
        }

        // The chat time is stored as a string of a long. A non-numeric value makes parseLong throw
        // NumberFormatException.
        long time = Long.parseLong(((Chat) holder.getModel()).getTime());
        String chatTime = TimeUtil.displayDate(time);
        String chatTimeOnly = TimeUtil.displayTime(time);
        // getDate(0) yields yesterday and getDate(1) yields today, both as dd/MM/yyyy strings.
        String yesterDay = getDate(0);
        String today = getDate(1);

        // Exactly one of the three branches sets the label. A match with today shows only the
        // clock time, a match with yesterday shows "Yesterday", and any other day shows the full
        // date.
        if(chatTime.equals(yesterDay)){
            holder.getTime().setText("Yesterday");
        }
        if(chatTime.equals(today)){
            holder.getTime().setText(chatTimeOnly);
        }
        if(!chatTime.equals(yesterDay) && !chatTime.equals(today)){
            holder.getTime().setText(chatTime);
        }
        final Chat chat = (Chat) holder.getModel();
        String url = ((Chat) holder.getModel()).getSender().getProfile_picture_url();
        // A null or empty url, or the "blank_string_key" marker, counts as no picture, so initials
        // are shown instead.
        if (url != null && url.length() > 0 && !url.equalsIgnoreCase("blank_string_key")) {

            holder.getProfilePic().setVisibility(View.VISIBLE);
            holder.getLettersTextView().setVisibility(View.INVISIBLE);
            AQuery aQueryProfileImage = new AQuery(context);
            aQueryProfileImage.id(holder.getProfilePic()).image(AmazonUtils.createAttachmentUrl(context, url).toString(), true, true, 96, R.drawable.ic_user, aQueryProfileImage.getCachedImage(R.drawable.ic_user), 0);
        } else {
            holder.getProfilePic().setVisibility(View.INVISIBLE);
            holder.getLettersTextView().setVisibility(View.VISIBLE);
            holder.getLettersTextView().setText(Utils.parseLettersFromName(name));
            // The initials take the sender's name, but their background is keyed on the receiver's
            // phone.
            Utils.changeBackground(holder.getLettersTextView(), chat.getReceiver().getPhone());
        }
        holder.getWraper().setOnClickListener(new ChatImageClickListener(this ,chat ,url));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
    /**
     * A d of 0 moves the calendar back one day. Any other value leaves it at the current moment,
     * so the result is today's date.
     */
    public String getDate(int d)
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = dateFormat.format(new Date());
        switch (d)                          //subtracting days from current date
        {
            case 0: cal.add(Calendar.DATE, -1);
                break;

        }
        return dateFormat.format(cal.getTime());
    }

}
