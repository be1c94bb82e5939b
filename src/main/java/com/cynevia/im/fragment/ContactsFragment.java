/*
 * Lists phone contacts from the local database with a help entry appended. Tapping a contact opens
 * a chat with an app user or sends an SMS invite to anyone else. Pull-to-refresh checks
 * READ_CONTACTS, requesting it at runtime above API 22, and when online runs a SyncPhoneBook task
 * that is given this fragment. onSuccess passes the server response to UpdateContacts, and
 * onContactUpdated reloads from the database; offline and failed syncs fall back to the stored
 * copy. The static fields needsReload, index and top outlive fragment instances:
 * ContactUpdateReceiver sets needsReload, and onPause and onResume save and restore the scroll
 * position. While resumed, the fragment is registered with HomeActivity as the permission and
 * contact caller.
 */
package com.cynevia.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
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
import android.widget.Toast;

import application.AppSession;
import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.activity.ContactsHelpActivity;
import com.cynevia.im.activity.HomeActivity;
import com.cynevia.im.adapter.ContactsAdapter;
import com.cynevia.im.async.SyncPhoneBook;
import com.cynevia.im.async.UpdateContacts;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.holder.ViewHolderChat;
import com.cynevia.im.listener.PermissionResponse;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.listener.iContactUpdatedSuccess;
import com.cynevia.im.model.BaseModel;
import com.cynevia.im.model.User;
import com.cynevia.im.util.ConnectionDetector;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.Dialog;
import com.cynevia.im.util.PermissionsManager;
import com.cynevia.im.util.SMS;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ContactsAddMenuListener;
import unnamed.ContactsMenuClickListener;
import unnamed.ContactsQueryListener;
import unnamed.ContactsSearchCloseListener;

public class ContactsFragment extends Fragment
        implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, PermissionResponse, ServerConnectionListener, iContactUpdatedSuccess {

    public static TextView no_contact;
    /**
     * Set by ContactUpdateReceiver. populateData(false) reads it and resets it to false.
     */
    static boolean needsReload = false;
    /**
     * Adapter position of the first visible row, saved in onPause; -1 means nothing has been saved
     * yet, so onResume does not scroll.
     */
    public static int index = -1;
    /**
     * Pixel offset of that row's top edge from the padded top of the list, used together with
     * index.
     */
    public static int top = -1;
    Context context;
    LinearLayoutManager layoutManager;
    private ContactsAdapter adapter;
    private PermissionsManager permissionsManager;
    private DBUtils database;
    private View view;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView nothingFound;
    private TextView txtEmptyLitsMessage;
    private TextView txtSearch;
    private HashMap<String, String> phoneNameMap = new HashMap<>();
    /**
     * An AsyncTask can run only once, so populateData replaces this task with a new one after it
     * has finished.
     */
    private SyncPhoneBook syncTask = null;
    /**
     * Time stamp to force delay between list item button presses
     */
    private long lastClickTime = 0;
    private ArrayList<BaseModel> contacts = new ArrayList<>();

    // Gives the listener classes outside this package access to the adapter.
    public static ContactsAdapter getAdapter(ContactsFragment fragment) {
        return fragment.adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        database = DBUtils.getInstance();
        view = inflater.inflate(R.layout.fragment_contacts, container, false);
        view.setBackgroundColor(Color.parseColor("#eceff1"));
        // Each new view starts with an empty list, so the populateData(false) that follows always
        // reads the database.
        contacts = new ArrayList<>();


        this.setHasOptionsMenu(true);

        // The views must be looked up first, because loadContacts stops the spinner and
        // initAdapterIfAny sets the empty message.
        initUIComponents();
        populateData(false);
        initAdapterIfAny();
        applyTypeface(view);

        // The task is only prepared here; it first runs when a refresh calls populateData(true).
        syncTask = new SyncPhoneBook(getActivity().getApplicationContext(), this,
                3);

        // This replaces the manager set in initUIComponents, and it is the one onPause and
        // onResume use for scroll position.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    protected void initUIComponents() {

        recyclerView = (RecyclerView) view.findViewById(R.id.list_row_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        no_contact = (TextView) view.findViewById(R.id.no_contact);
        nothingFound = (TextView) view.findViewById(R.id.nothing_found);


        txtEmptyLitsMessage = (TextView) view.findViewById(R.id.txt_empty_chat);


        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void applyTypeface(View view) {
        TextView emptyTextView = (TextView) view.findViewById(R.id.txt_empty_chat);
        emptyTextView.setTypeface(Constants.TYPEFACE);

    }

    /**
     * With a refresh while online, a PENDING task is started, a RUNNING task produces a "sync in
     * progress" toast, and a FINISHED task is replaced and started. Offline, the stored contacts
     * are shown instead. Without a refresh, the database is read only when the list is empty or
     * needsReload is set; for example, returning with 50 contacts loaded and no flag skips the
     * read.
     */
    protected void populateData(boolean isRefresh) {
        if (isRefresh) {
            if (ConnectionDetector.isConnectingToInternet(getActivity())) {
                if (syncTask.getStatus() == AsyncTask.Status.PENDING) {
                    syncTask.execute();
                } else if (syncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    Toast.makeText(MainApplication.getAppContext(), getString(R.string.sync_progress), Toast.LENGTH_SHORT).show();
                }
                // This check is separate from the chain above, but a task just started there is
                // RUNNING rather than FINISHED, so it is never started twice in one call.
                if (syncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    syncTask = new SyncPhoneBook(getActivity().getApplicationContext(), this,
                            3);
                    syncTask.execute();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
                loadContacts();
                initAdapterIfAny();
            }
        } else if (contacts == null || contacts.size() == 0 || needsReload) {
            needsReload = false;
            loadContacts();
        }

    }

    /**
     * Refills contacts in place and does not notify the adapter; every caller in this class
     * follows it with initAdapterIfAny.
     */
    private void loadContacts() {
        database = DBUtils.getInstance();
        database.openDatabase();
        contacts.clear();
        contacts.addAll(database.getContacts());
        // The help entry is added only when real contacts exist, so an empty database still shows
        // the empty-list message. onClick recognises it by the name "CYNEVIA-HELP".
        if (contacts.size() != 0) {
            User helpUser = new User("CYNEVIA-HELP", "", "", "", "", false, true, 0);
            contacts.add(helpUser);
        }
        swipeRefreshLayout.setRefreshing(false);
        database.closeDatabase();

    }

    protected void initAdapterIfAny() {

        // Each call builds a new adapter over the same list and sets the empty message from it.
        // Because the help entry is added only to a non-empty list, a size of zero means there are
        // no real contacts.
        adapter = new ContactsAdapter(getActivity(), contacts, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        int vis = (contacts != null) && (contacts.size() == 0) ? View.VISIBLE : View.GONE;
        txtEmptyLitsMessage.setVisibility(vis);


    }

    @Override
    public void onSuccess(final ServerResponse serverResponse) {

        // A null response or a detached fragment falls back to the stored contacts.
        if (serverResponse != null && getActivity() != null) {
            // The fragment is passed as the listener; onContactUpdated reloads the list from the
            // database afterwards.
            new UpdateContacts(getActivity().getApplicationContext(), true, this).execute(serverResponse);
            // The spinner stops now, not when UpdateContacts finishes.
            swipeRefreshLayout.setRefreshing(false);

        } else {
            showSyncFailure();
        }
    }

    @Override
    public void onFailure(final ServerResponse serverResponse) {
        showSyncFailure();

    }

    /**
     * Shows the stored contacts again, and shows the toast only while the fragment is attached,
     * because getString and the toast need the activity.
     */
    private void showSyncFailure() {
        loadContacts();
        initAdapterIfAny();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        // Hides refresh and shows add-contact, the reverse of ChatsFragment. Taps on add-contact
        // go to ContactsAddMenuListener.
        refreshItem.setVisible(false);
        MenuItem addItem = menu.findItem(R.id.action_add_contact);
        addItem.setVisible(true);
        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addItem.setOnMenuItemClickListener(new ContactsAddMenuListener(this));
        searchItem.collapseActionView();
        MenuItemCompat.getActionView(searchItem);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The expand and close listeners get the menu and the add item so they can toggle it while
        // a search is open.
        searchView.setOnSearchClickListener(new ContactsMenuClickListener(this, menu, addItem));
        searchView.setOnCloseListener(new ContactsSearchCloseListener(this, menu, addItem));
        searchView.setQuery("", false);
        searchView.setQueryHint(getString(R.string.search_contacts));


        txtSearch = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        txtSearch.setText("");
        txtSearch.clearFocus();

        // Typed text is passed to ContactsQueryListener.
        searchView.setOnQueryTextListener(new ContactsQueryListener(this));


    }

    /**
     * Because it takes the menu as a second argument, this is not the one-argument Fragment
     * callback. For the search item it hides add-contact, then defers to the one-argument method.
     */
    public boolean onOptionsItemSelected(MenuItem item, Menu menu) {
        switch (item.getItemId()) {
            case R.id.action_search:
                menu.findItem(R.id.action_add_contact).setVisible(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Debounces taps to one per second: a tap at 5000 ms is handled, a tap at 5400 ms is
        // dropped, and a tap at 6100 ms is handled.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        ViewHolderChat holder = null;
        if ((holder = (ViewHolderChat) v.getTag()) instanceof ViewHolderChat) {
            User user = (User) holder.getModel();
            // The help row appended by loadContacts is recognised by name and opens the help
            // screen.
            if (user.getName().equals("CYNEVIA-HELP")) {
                startActivity(new Intent(MainApplication.getAppContext(), ContactsHelpActivity.class));
            } else if (user.isApp_status()) {
                // Compares the contact's phone with the session number, ignoring case, so the user
                // cannot open a chat with themselves.
                if (!AppSession.get(Constants.NUMBER).equalsIgnoreCase(user.getPhone())) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("corporate", false);
                    getActivity().startActivity(intent);
                } else {
                    Dialog.NetworkFailure(getActivity(), getString(R.string.you), getString(R.string.not_chat_with_yourself));
                }
            } else {
                // A contact without the app gets an SMS invite; "+" is put in front of the stored
                // phone number.
                SMS.sendSMS(getActivity(), "+" + user.getPhone(), getString(R.string.invite));
            }
        }

    }

    @Override
    public void onRefresh() {
        permissionsManager = PermissionsManager.getInstance(getActivity());
        // Above API 22 the permission is requested at runtime and the refresh stops here;
        // permissionGranted or permissionDenied continues it. On older versions the sync goes
        // ahead even without the check passing.
        if (!permissionsManager.hasPermission(getActivity(), android.Manifest.permission.READ_CONTACTS)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                permissionsManager.getPermissionifNotAvailble(android.Manifest.permission.READ_CONTACTS,
                        43);
                return;
            }
        }
        {
            getActivity().invalidateOptionsMenu();
            if (contacts != null) {
                swipeRefreshLayout.setRefreshing(true);
                populateData(true);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Saves the first visible row and its offset. For example, a child top of -40 with padding
        // 0 stores top = -40, and scrollToPositionWithOffset restores that partial scroll. With no
        // children, top is 0.
        index = layoutManager.findFirstVisibleItemPosition();
        View v = recyclerView.getChildAt(0);
        top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
        Log.d("test", "" + recyclerView.getScrollState());

        ((HomeActivity) getActivity()).setCallerPermission(null);
        ((HomeActivity) getActivity()).setCallerContact(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (index != -1) {
            layoutManager.scrollToPositionWithOffset(index, top);
        }
        // Hides the message when contacts exist, but never shows it here; initAdapterIfAny handles
        // the empty case.
        if (contacts.size() > 0) {
            txtEmptyLitsMessage.setVisibility(View.GONE);
        }
        ((HomeActivity) getActivity()).setCallerPermission(this);
        ((HomeActivity) getActivity()).setCallerContact(this);
    }

    @Override
    public void permissionGranted() {
        // Continues the refresh that onRefresh stopped to wait for the permission.
        getActivity().invalidateOptionsMenu();
        if (contacts != null) {
            swipeRefreshLayout.setRefreshing(true);
            populateData(true);
        }
    }

    @Override
    public void permissionDenied() {
        // Stops the spinner that the pull gesture started.
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(getActivity(), "Permission Denied Can't Sync!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The list is refilled in place; the adapter and the empty message are set from it again.
     */
    @Override
    public void onContactUpdated() {
        loadContacts();
        initAdapterIfAny();
    }

    /**
     * Only sets the flag; the reload happens at the next populateData(false), which runs when a
     * view is created. The class is static, so it can be created without a fragment instance.
     */
    public static class ContactUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            needsReload = true;
        }
    }
}
