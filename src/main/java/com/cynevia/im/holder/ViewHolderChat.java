/*
 * Holds the views of one chat-style list row. The constructor looks up its child views once,
 * records the profile picture's laid-out size, and starts the picture and letters views as
 * invisible. Clicks on the text area go to the listener passed in at construction. Both
 * textWrapper and the wrapper layout carry the holder as their tag, so a click handler can recover
 * the holder and its model from the clicked view, as FollowersFragment.onClick does. The model is
 * attached separately through setModel.
 */
package com.cynevia.im.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.model.BaseModel;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.RippleEffect;
import com.cynevia.im.util.RoundedBorderImageView;

public class ViewHolderChat extends RecyclerView.ViewHolder {
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private TextView nameView, textView, textWrapper;
    private BaseModel model;
    private TextView timeView, categoryView;
    private TextView followBtn;
    private TextView unreadView;
    private ImageView richMedia;
    private RoundedBorderImageView profilePic;
    private int profileHeight, profileWidth;

    private TextView lettersView;
    private RelativeLayout wrapper;

    ViewHolderChat holder;

    public ViewHolderChat(View v, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(v);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        bindViews(v);
    }

    public void setHolder(ViewHolderChat holder) {
        this.holder = holder;
    }

    private void bindViews(View v) {
        nameView = (TextView) v.findViewById(R.id.tvName);
        textWrapper = (TextView) v.findViewById(R.id.textWrapper);
        textView = (TextView) v.findViewById(R.id.tvText);
        timeView = (TextView) v.findViewById(R.id.tvTime);
        profilePic = (RoundedBorderImageView) v.findViewById(R.id.profilePic);
        categoryView = (TextView) v.findViewById(R.id.tvCategory);
        followBtn = (TextView) v.findViewById(R.id.tvFollow);
        unreadView = (TextView) v.findViewById(R.id.tvUnread);
        richMedia = (ImageView) v.findViewById(R.id.rich_media);
        lettersView = (TextView) v.findViewById(R.id.tvLetters);
        lettersView.setTypeface(Constants.TYPEFACE);

        wrapper = (RelativeLayout) v.findViewById(R.id.layoutWrapper);
        // init the height according to design
        profileHeight = profilePic.getLayoutParams().height;
        profileWidth = profilePic.getLayoutParams().width;
        // INVISIBLE rather than GONE keeps their space in the row while they are hidden.
        profilePic.setVisibility(View.INVISIBLE);
        lettersView.setVisibility(View.INVISIBLE);

        RippleEffect.applyRippleEffect(textWrapper, "#88C0C0C0");

        // The listeners and the tag on wrapper are attached only when the row has a textWrapper.
        // wrapper gets the tag but no click listener, and a long-click listener is added only when
        // one was supplied.
        if (textWrapper != null) {
            textWrapper.setTag(this);
            wrapper.setTag(this);
            textWrapper.setOnClickListener(clickListener);
            if (longClickListener != null) {
                textWrapper.setOnLongClickListener(longClickListener);
            }
        }

        applyTypefaces();
    }

    private void applyTypefaces() {
        // The null checks let this holder serve layouts that lack some of these text views.
        if (nameView != null) nameView.setTypeface(Constants.TYPEFACE_MEDIUM);
        if (textView != null) textView.setTypeface(Constants.TYPEFACE);
        if (timeView != null) timeView.setTypeface(Constants.TYPEFACE_LIGHT);
        if (categoryView != null) categoryView.setTypeface(Constants.TYPEFACE);
        if (followBtn != null) followBtn.setTypeface(Constants.TYPEFACE);
        if (unreadView != null) unreadView.setTypeface(Constants.TYPEFACE);
    }


    /**
     * Read by click handlers after they find this holder through a view's tag.
     */
    public BaseModel getModel() {
        return model;
    }

    public void setModel(BaseModel model) {
        this.model = model;
    }

    public TextView getName() {
        return nameView;
    }

    public TextView getText() {
        return textView;
    }

    public ImageView getRichMedia() {
        return richMedia;
    }

    public TextView getTime() {
        return timeView;
    }

    public ImageView getProfilePic() {
        return profilePic;
    }

    public TextView getCategory() {
        return categoryView;
    }

    public TextView getFollowBtn() {
        return followBtn;
    }

    public TextView getUnread() {
        return unreadView;
    }

    public int getProfileImageWidth() {
        return profileWidth;
    }

    public int getProfileImageHeight() {
        return profileHeight;
    }

    public RelativeLayout getWraper() {
        return wrapper;
    }

    public TextView getLettersTextView() {
        return lettersView;
    }

    public TextView getTextWraper() {
        return textWrapper;
    }
}
