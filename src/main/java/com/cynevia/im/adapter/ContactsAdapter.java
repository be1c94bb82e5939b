/*
 * Binds User contacts to list_item_contact rows. Each row shows the name and a "+"-prefixed
 * number, a follow button whose selected state comes from app_status, and a picture or initials.
 * Help entries get a fixed look. Filtering goes through a new ContactsFilter built around this
 * adapter on each getFilter call. The static setFilteredContacts swaps the shown list, while
 * allItems keeps the list given to the constructor. The static accessors give code holding an
 * adapter reference access to its context and both lists.
 */
package com.cynevia.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import application.MainApplication;

import com.androidquery.AQuery;
import com.cynevia.im.R;
import com.cynevia.im.holder.ViewHolderChat;
import com.cynevia.im.model.BaseModel;
import com.cynevia.im.model.User;
import com.cynevia.im.util.AmazonUtils;
import com.cynevia.im.util.Utils;

import java.util.ArrayList;

import unnamed.ContactImageClickListener;
import unnamed.ContactsFilter;

/**
 * Binds User contacts and supports filtering through ContactsFilter. allItems starts as the
 * same list object as items.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ViewHolderChat> implements Filterable {

    private ArrayList<BaseModel> items;

    private ArrayList<BaseModel> allItems;

    private Context context;

    private View.OnClickListener clickListener;

    public static Context getContext(ContactsAdapter adapter) {
        return adapter.context;
    }

    /**
     * Replaces only items, so the rows shown change while allItems still holds the full list. It
     * does not notify the RecyclerView.
     */
    public static ArrayList setFilteredContacts(ContactsAdapter adapter, ArrayList items) {
        adapter.items = items;
        return items;
    }

    public static ArrayList getAllContacts(ContactsAdapter adapter) {
        return adapter.allItems;
    }

    public static ArrayList getFilteredContacts(ContactsAdapter adapter) {
        return adapter.items;
    }

    public ContactsAdapter(Context context, ArrayList<BaseModel> items, View.OnClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
        this.allItems = items;
    }

    @Override
    public ViewHolderChat onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false);
        // The same listener is set on the row view and handed to the holder. Contact rows get no
        // long-click listener.
        view.setOnClickListener(clickListener);
        return new ViewHolderChat(view, clickListener, null);
    }


    @Override
    public void onBindViewHolder(ViewHolderChat holder, int position) {
        // A non-User item keeps the holder's previous model, which the casts below then use.
        if (items.get(position) instanceof User) {
            holder.setModel(items.get(position));
        }
        holder.getProfilePic().setImageBitmap(null);
        holder.getProfilePic().setImageResource(0);
        String number;
        // A NullPointerException while reading the phone leaves the number as an empty string.
        try {
            number = ((User) holder.getModel()).getPhone();
        } catch (NullPointerException e) {
            number = "";
        }
        String name = (((User) holder.getModel()).getName());

        // When the name equals the number, the row shows "+number" as its name and an empty
        // second line. Otherwise the number goes on the second line.
        if(name.equalsIgnoreCase(number)) {
            holder.getName().setText("+"+number);
            holder.getText().setText("");
        } else {
            holder.getText().setText("+"+number);
            holder.getName().setText(name);
        }
        // Undoes what a help-entry bind hides on a recycled holder: the follow button and second
        // line become visible again and the picture clickable. This runs only when the button is
        // currently GONE.
        if(holder.getFollowBtn().getVisibility() == View.GONE) {
            holder.getFollowBtn().setVisibility(View.VISIBLE);
            holder.getText().setVisibility(View.VISIBLE);
            holder.getProfilePic().setClickable(true);
        }
        // The follow button is selected when isApp_status is false and unselected when it is true.
        if (!((User) holder.getModel()).isApp_status())
            holder.getFollowBtn().setSelected(true);
        else
            holder.getFollowBtn().setSelected(false);
        String profileUrl = ((User) holder.getModel()).getProfile_picture_url();
        if (profileUrl != null && profileUrl.length() > 0 && !profileUrl.equals("blank_string_key")) {
            holder.getLettersTextView().setVisibility(View.INVISIBLE);
            holder.getProfilePic().setVisibility(View.VISIBLE);
            AQuery aQueryProfileImage = new AQuery(context);
            aQueryProfileImage.id(holder.getProfilePic()).image(AmazonUtils.createAttachmentUrl(context, profileUrl).toString(), true, true, 96, R.drawable.ic_user, aQueryProfileImage.getCachedImage(R.drawable.ic_user), 0);
        } else {
            holder.getProfilePic().setVisibility(View.INVISIBLE);
            holder.getLettersTextView().setVisibility(View.VISIBLE);
            holder.getLettersTextView().setText(Utils.parseLettersFromName(name));
            // The initials background is keyed on the contact's number.
            Utils.changeBackground(holder.getLettersTextView(), number);
        }
        final User user = (User) holder.getModel();
        // Installed before the help-entry check, so help rows still get this wrapper listener.
        holder.getWraper().setOnClickListener(new ContactImageClickListener(this ,user ,profileUrl));
        // Help entries ("CYNEVIA-HELP" or "Contacts Help") override the normal bind that ran above.
        // They get the app name and a "?" badge, no follow button, and a picture that can't be
        // clicked.
        if (name.equals("CYNEVIA-HELP") || name.equals("Contacts Help")) {
            holder.getProfilePic().setImageResource(R.drawable.ic_contacts_help);
            holder.getText().setVisibility(View.GONE);
            holder.getName().setText(MainApplication.getAppContext().getString(R.string.app_name));
            holder.getFollowBtn().setVisibility(View.GONE);
            holder.getLettersTextView().setVisibility(View.VISIBLE);
            holder.getLettersTextView().setText("?");
            holder.getProfilePic().setClickable(false);
            holder.getProfilePic().setVisibility(View.INVISIBLE);
            holder.getLettersTextView().setText("?");
            Utils.changeBackground(holder.getLettersTextView(), "#41b0e5");
        }

    }
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new ContactsFilter(this);
    }
}
