/*
 * Lists users with a follower count, a follow toggle and a picture or initials, with an optional
 * header row at position 0. The static showHeader and headerType choose whether that row exists
 * and what it shows. Because they are static, their values apply to every FollowersAdapter. With a
 * header, every adapter position after 0 is shifted down by one to index items. followUnfollowApi
 * sends a follow or unfollow request with request code 5, and the result goes to the
 * connectionListener given to the constructor.
 */
package com.cynevia.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import application.AppSession;
import application.MainApplication;

import com.androidquery.AQuery;
import com.cynevia.im.R;
import com.cynevia.im.holder.ViewHolderChat;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.model.BaseModel;
import com.cynevia.im.model.User;
import com.cynevia.im.util.AmazonUtils;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.Loading;
import com.cynevia.im.util.RestCallback;
import com.cynevia.im.util.Utils;

import java.util.ArrayList;

import unnamed.FollowClickListener;
import unnamed.FollowImageClickListener;
import unnamed.FollowersViewHolder;

public class FollowersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private ArrayList<BaseModel> items;

    private View.OnClickListener clickListener;

    private Context context;

    public static boolean showHeader = false;

    public static int headerType = 0;

    private ServerConnectionListener connectionListener;

    private long lastRequestId = 0;

    public static ArrayList getUsers(FollowersAdapter adapter) {
        return adapter.items;
    }

    public static Context getContext(FollowersAdapter adapter) {
        return adapter.context;
    }

    public FollowersAdapter(Context context, ArrayList<BaseModel> items, View.OnClickListener clickListener, ServerConnectionListener connectionListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.context = context;
        this.connectionListener = connectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Builds the header row only when showHeader is on and the view type is 0. getItemViewType
        // gives type 0 only to position 0 while showHeader is on.
        if (showHeader && viewType == 0) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_header, parent, false);

            ((TextView) view.findViewById(R.id.tvHeader)).setTypeface(Constants.TYPEFACE_MEDIUM);

            // A headerType of 2 shows only the title. A 3 adds the followed-company footer under
            // the title, and a 4 hides the title and shows the discover footer. Any other value
            // keeps the layout's defaults.
            if (headerType == 2) {
                ((TextView) view.findViewById(R.id.tvHeader)).setText(context.getString(R.string.header_title));
            } else if (headerType == 3) {
                ((TextView) view.findViewById(R.id.tvHeader)).setText(context.getString(R.string.header_title));
                ((TextView) view.findViewById(R.id.tvFooter)).setTypeface(Constants.TYPEFACE);
                ((TextView) view.findViewById(R.id.tvFooter)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tvFooter)).setText(context.getString(R.string.short_desc_followed_company));
            } else if (headerType == 4) {
                ((TextView) view.findViewById(R.id.tvHeader)).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.tvFooter)).setTypeface(Constants.TYPEFACE);
                ((TextView) view.findViewById(R.id.tvFooter)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tvFooter)).setText(context.getString(R.string.short_desc_discover));
            }

  viewHolder = new FollowersViewHolder(this, view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_follower, parent, false);
            // Regular rows get the shared click listener on the row view and no long-click
            // listener.
            view.setOnClickListener(clickListener);
            viewHolder = new ViewHolderChat(view, clickListener, null);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header holders are skipped. Every other holder is bound as a ViewHolderChat.
        if (!showHeader || !(viewHolder instanceof FollowersViewHolder)) {
            ViewHolderChat holder = (ViewHolderChat) viewHolder;
            // Removes the header's slot from the position. With a header, adapter position 3 reads
            // items index 2, and FollowClickListener below receives that item index.
            position = showHeader ? position - 1 : position;
            holder.getProfilePic().setImageBitmap(null);
            holder.getProfilePic().setImageResource(0);
            // A non-User item keeps the holder's previous model, which the casts below rely on.
            if (items.get(position) instanceof User) {
                holder.setModel(items.get(position));
            }

            String name = (((User) holder.getModel()).getName());
            if (name.length() > 24) {
                holder.getName().setText(name.substring(0, 24) + " ...");
            } else {
                holder.getName().setText(name);
            }
            // Shows the count followed by the "followers" string, for example "12 followers" for a
            // count of 12.
            holder.getText().setText(((User) holder.getModel()).getFollowers() + " " + context.getString(R.string.followers));
            holder.getText().setTypeface(Constants.TYPEFACE_LIGHT);
            holder.getFollowBtn().setVisibility(View.VISIBLE);
            // The button's selected state mirrors isFollow on every bind, so recycled rows never
            // keep another user's state.
            if (((User) holder.getModel()).isFollow()) {
                holder.getFollowBtn().setSelected(true);
            } else {
                holder.getFollowBtn().setSelected(false);
            }
            holder.getFollowBtn().setOnClickListener(clickListener);
            holder.getFollowBtn().setOnClickListener(new FollowClickListener(this,position,holder));
            String profileUrl = ((User) holder.getModel()).getProfile_picture_url();
            // A null or empty url, or "blank_string_key", falls back to initials coloured by the
            // user's phone.
            if (profileUrl != null && profileUrl.length() > 0 && !profileUrl.equals("blank_string_key")) {
                AQuery aQueryProfileImage = new AQuery(context);
                holder.getProfilePic().setVisibility(View.VISIBLE);
                holder.getLettersTextView().setVisibility(View.INVISIBLE);
                aQueryProfileImage.id(holder.getProfilePic()).image(AmazonUtils.createAttachmentUrl(context, profileUrl).toString(), true, true, 96, R.drawable.ic_user, aQueryProfileImage.getCachedImage(R.drawable.ic_user), 0);
            } else {
                holder.getProfilePic().setVisibility(View.INVISIBLE);
                holder.getLettersTextView().setVisibility(View.VISIBLE);
                holder.getLettersTextView().setText(Utils.parseLettersFromName(name));
                Utils.changeBackground(holder.getLettersTextView(), ((User) holder.getModel()).getPhone());
            }
            final User user = (User) holder.getModel();
            holder.getProfilePic().setOnClickListener(new FollowImageClickListener(this ,user, profileUrl));
        }
    }
    /**
     * When unFollow is true the action sent is "unfollow", otherwise "follow". Both ids are phone
     * numbers with Constants.XMPP_SERVER_NAME appended, and the loading dialog shows the follow
     * string while the request runs.
     */
    public void followUnfollowApi(boolean unFollow, User user) {
        Loading.show(context, false, context.getString(R.string.follow));
        RestCallback restCallback = new RestCallback(connectionListener, 5);
        MainApplication.getRestClient().getApiService().followOrUnfollow(unFollow ? "unfollow" : "follow", user.getPhone() + Constants.XMPP_SERVER_NAME, AppSession.get(Constants.NUMBER) + Constants.XMPP_SERVER_NAME, restCallback);

    }
    @Override
    public int getItemCount() {
        // With a header, the count is one extra row: 3 items give 4, and a null list gives 1.
        // Without a header, it is the list size, or 0 for null.
        return showHeader ? (items != null ? (items.size() + 1) : 1) : (items != null ? (items.size()) : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return showHeader && isHeaderPosition(position) ? 0 : 1;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }
}
