/*
 * Shows the signed-in user's chats, read from the local database, in a RecyclerView with
 * pull-to-refresh, a search action and long-press deletion. populateData clears and refills the
 * shared list in place and then notifies the adapter, so every adapter built in initAdapterIfAny
 * sees the same list object. Tapping a chat marks its messages read, resolves the user record (or
 * the roster record for a cooperate chat) and opens ChatActivity. The fragment subscribes to
 * NEW_MSG events when the view is created and on resume, and unsubscribes on pause and stop; a
 * RECEIVE event posts a ChatsLoadRunnable to the UI thread. Listener classes in another package
 * reach the private adapter and cancelNotification through the two static accessors.
 */
package com.cynevia.im.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import application.AppSession;
import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.adapter.ChatAdapter;
import com.cynevia.im.holder.ViewHolderChat;
import com.cynevia.im.model.BaseModel;
import com.cynevia.im.model.Chat;
import com.cynevia.im.model.User;
import com.cynevia.im.observer.ChangeEvents;
import com.cynevia.im.observer.EventObserver;
import com.cynevia.im.observer.EventsListeners;
import com.cynevia.im.observer.ListinerCategory;
import com.cynevia.im.util.ConnectionDetector;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;

import java.util.ArrayList;

import unnamed.ChatDeleteDialogListener;
import unnamed.ChatsLoadRunnable;
import unnamed.ChatsMenuClickListener;
import unnamed.ChatsSearchCloseListener;

public class ChatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnLongClickListener, EventObserver {
    /**
     * Backing list for the adapter; this class only clears and refills it and never reassigns it,
     * so notifyDataSetChanged is enough to show new rows.
     */
    public ArrayList<BaseModel> list = new ArrayList<>();
    public DBUtils database;
    public RecyclerView recyclerView;
    public TextView no_contact;
    public TextView nothing_found;
    public TextView txtEmptyLitsMessage;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected View view;
    protected TextView txtSearch;
    private long lastClickTime = 0;
    private ChatAdapter adapter;

    // Gives the listener classes outside this package access to the adapter.
    public static ChatAdapter getAdapter(ChatsFragment fragment) {
        return fragment.adapter;
    }

    // Gives the listener classes outside this package access to cancelNotification.
    public static void cancelNotificationFor(ChatsFragment fragment, int id) {
        fragment.cancelNotification(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_chats, container, false);
        view.setBackgroundColor(Color.parseColor("#eceff1"));
        this.setHasOptionsMenu(true);

        // The views must be looked up first, because initAdapterIfAny uses recyclerView and
        // populateData uses swipeRefreshLayout, the adapter and txtEmptyLitsMessage.
        initUIComponents();
        initAdapterIfAny();
        populateData(false);

        // Registration is repeated in onResume, because onPause and onStop remove it.
        registerListeners();

        applyTypeface();

        return view;
    }

    private void applyTypeface() {
        txtEmptyLitsMessage.setTypeface(Constants.TYPEFACE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds a fresh adapter, re-subscribes to new-message events and reloads, so the list
        // reflects anything that changed while the fragment was paused.
        initAdapterIfAny();
        registerListeners();
        refreshList();
        Log.d("Chats", "Onresume");
    }

    /**
     * Loads the chats for the number stored in AppSession under Constants.NUMBER. If getMyChat
     * throws, the list has already been cleared and stays empty; if openDatabase throws, the old
     * rows remain. In both cases the spinner is stopped and the empty message is updated
     * afterwards.
     */
    protected void populateData(boolean isRefresh) {
        try {
            database = DBUtils.getInstance();
            database.openDatabase();
            list.clear();
            list.addAll(database.getMyChat(application.AppSession.get(Constants.NUMBER)));
        } catch (SQLiteException e) {
            Log.d("ChatsFragment", "Error: " + e.getMessage());
        } finally {
            // Runs on success and on error, so the database is closed after every load attempt.
            database.closeDatabase();
        }
        swipeRefreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
        final boolean hasChats = list != null && list.size() > 0;
        // For example, zero chats make the message VISIBLE; three chats hide it.
        txtEmptyLitsMessage.setVisibility(hasChats ? View.GONE : View.VISIBLE);
    }

    public void initAdapterIfAny() {
        // The fragment is passed as both the click and the long-click listener, so onClick and
        // onLongClick get the row views and expect each view's tag to be a ViewHolderChat.
        adapter = new ChatAdapter(getActivity(), list, this, this);
        recyclerView.setAdapter(adapter);
    }

    protected void initUIComponents() {

        recyclerView = (RecyclerView) view.findViewById(R.id.list_row_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        no_contact = (TextView) view.findViewById(R.id.no_contact);
        nothing_found = (TextView) view.findViewById(R.id.nothing_found);


        txtEmptyLitsMessage = (TextView) view.findViewById(R.id.txt_empty_chat);


        // A pull gesture calls onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);

    }


    @Override
    public void onClick(View v) {
        ViewHolderChat holder = null;
        // A null tag fails the instanceof test, so the tap does nothing.
        if ((holder = (ViewHolderChat) v.getTag()) instanceof ViewHolderChat) {
            boolean is_cooperate = ((Chat) holder.getModel()).is_cooperate();
            try {
                database = DBUtils.getInstance();
                database.openDatabase();
                // Marks every message from this sender's phone as read before the chat opens.
                database.setAllRead(((Chat) holder.getModel()).getSender().getPhone());
            } catch (SQLiteException e) {
                Log.e("ChatsFragment", "Error: " + e.getMessage());
            } finally {
                database.closeDatabase();
            }
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            User user = ((Chat) holder.getModel()).getSender();
            // If updateUserObject throws any exception, user keeps the sender object from the
            // chat, and that object is still sent to ChatActivity.
            try {
                database.openDatabase();
                user = database.updateUserObject(user);
            } catch (Exception e) {
                Log.d("setprimaryid", "Cooprate does not have primary id");
            } finally {
                database.closeDatabase();
            }

            intent.putExtra("user", user);
            intent.putExtra("user_id", ((Chat) holder.getModel()).getSender().getPhone());

            // For a cooperate chat, the "user" extra is replaced with the roster entry for the
            // same phone and "corporate" is set to true. If getRoster throws, roster stays null
            // and null is put under "user".
            if (is_cooperate) {
                User roster = null;
                try {
                    database = DBUtils.getInstance();
                    database.openDatabase();
                    roster = database.getRoster(((Chat) holder.getModel()).getSender().getPhone());
                } catch (SQLiteException e) {
                    Log.e("ChatsFragment", "Error: " + e.getMessage());
                } finally {
                    database.closeDatabase();
                }

                intent.putExtra("user", roster);
                intent.putExtra("corporate", true);
            }

            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Rebuilds the menu through onCreateOptionsMenu, which collapses and empties the search
        // field.
        getActivity().invalidateOptionsMenu();
        refreshList();
    }

    /**
     * Turns the spinner on and reloads synchronously; populateData turns it off again.
     */
    protected void refreshList() {
        if (list != null) {
            swipeRefreshLayout.setRefreshing(true);
            populateData(true);
        }
        if (ConnectionDetector.isConnectingToInternet(MainApplication.getAppContext())) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // This fragment hides add-contact and shows refresh. ContactsFragment does the reverse on
        // the same menu items.
        searchItem.collapseActionView();
        MenuItem addItem = menu.findItem(R.id.action_add_contact);
        addItem.setVisible(false);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setVisible(true);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.getActionView(searchItem);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The expand and close listeners get the menu and the refresh item so they can change what
        // is visible while a search is open.
        searchView.setOnSearchClickListener(new ChatsMenuClickListener(this, menu, refreshItem));
        searchView.setOnCloseListener(new ChatsSearchCloseListener(this, menu, refreshItem));

        // The SearchView's inner text field is found by its appcompat id, kept so onPause can
        // clear it, and emptied here so no earlier query remains.
        txtSearch = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        txtSearch.setText("");
        txtSearch.clearFocus();
        searchView.setQuery("", false);
        searchView.setQueryHint(getString(R.string.search));


    }

    private void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    @Override
    public boolean onLongClick(View v) {
        ViewHolderChat holder = (ViewHolderChat) v.getTag();
        // The phone and holder are captured for ChatDeleteDialogListener. Nothing is deleted
        // unless OK is pressed; Cancel just closes the dialog.
        final String phone = ((Chat) holder.getModel()).getSender().getPhone().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getContext().getString(R.string.delete_title))
                .setMessage(getContext().getString(R.string.delete_content))
                .setPositiveButton(getContext().getString(R.string.ok), new ChatDeleteDialogListener(this, phone, holder))
                .setNegativeButton(getContext().getString(R.string.cancel), null);
        final AlertDialog alertDialog = builder.create();
        // The styling below runs after show(), because the title, message and button views are
        // looked up from the shown dialog.
        alertDialog.show();

        // The platform title view is found by its resource name, "alertTitle" in the "android"
        // package.
        int textViewId = getResources().getIdentifier("alertTitle", "id", "android");
        TextView tv = (TextView) alertDialog.findViewById(textViewId);
        tv.setTypeface(Constants.TYPEFACE_MEDIUM);
        TextView content = (TextView) alertDialog.findViewById(android.R.id.message);
        content.setTypeface(Constants.TYPEFACE);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.colorAccent));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Constants.TYPEFACE);

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(R.color.colorAccent));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Constants.TYPEFACE);

        return true;
    }


    @Override
    public void broadCastEvent(ListinerCategory listinerCategory, ChangeEvents event, Bundle data) {
        // Other categories and events are ignored. runOnUiThread makes the reload touch views on
        // the main thread, whatever thread delivers the event.
        if(listinerCategory == ListinerCategory.NEW_MSG && event == ChangeEvents.RECEIVE){
            getActivity().runOnUiThread(new ChatsLoadRunnable(this));
        }
    }

    public void registerListeners() {
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.NEW_MSG);
    }

    public void unRegisterListeners() {
        EventsListeners.getInstance().unRegisterListener(this, ListinerCategory.NEW_MSG);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onPause, so no path that stops the fragment leaves it subscribed.
        unRegisterListeners();
    }

    @Override
    public void onPause() {
        // Clears any typed query so the search field is empty when the fragment comes back.
        if (txtSearch != null) {
            txtSearch.setText("");
        }
        super.onPause();
        unRegisterListeners();
    }

}
