/*
 * Shows a list of users from a local roster database in a RecyclerView, and asks the server for a
 * fresh list when the roster holds fewer than two entries. populateData chooses between that
 * network request and loadRoster. Server replies come back through onSuccess, which routes by
 * request code: 5 updates follow flags in place, 4 goes to FollowersSyncTask, and 11 or 6 go to
 * FollowersFetchTask. loadRoster and searchRoster replace the list from the database and rebuild
 * the adapter through initAdapterIfAny, which also sets the adapter's static header flags.
 * onCreateView must call initUIComponents before populateData, because populateData uses
 * recyclerView and swipeRefresh.
 */
package com.cynevia.im.fragment;

import android.content.Intent;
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
import android.widget.Toast;

import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.activity.CorporateProfileActivity;
import com.cynevia.im.adapter.FollowersAdapter;
import com.cynevia.im.dto.ContactsResponse;
import com.cynevia.im.dto.FollowResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.holder.ViewHolderChat;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.model.BaseModel;
import com.cynevia.im.model.User;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.KeyBoard;
import com.cynevia.im.util.Loading;
import com.cynevia.im.util.RestCallback;

import java.util.ArrayList;

import unnamed.FollowersFetchTask;
import unnamed.FollowersFocusListener;
import unnamed.FollowersQueryListener;
import unnamed.FollowersSearchCloseListener;
import unnamed.FollowersSearchIconListener;
import unnamed.FollowersSyncTask;

public class FollowersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ServerConnectionListener {
    private View rootView;
    private RecyclerView recyclerView;
    private FollowersAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView searchText, footerText, emptyView, noDataText, titleText;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * loadRoster and searchRoster replace this list rather than mutating it, so an adapter built
     * earlier still points at the old list; that is why a new adapter is built after every reload.
     */
    private ArrayList<BaseModel> followers = new ArrayList<>();
    public boolean isSyncFollowers = false;
    private boolean isLoading = false;
    private RestCallback<ContactsResponse> contactsCallback;
    /**
     * Static, so it is shared by every instance; when another screen sets it, the next onResume
     * reloads the roster from the database and clears it.
     */
    public static boolean isRefreshFollowedList = false;

    /**
     * isLoading keeps a second request from starting while one is in flight. A reply with code
     * 11 or 6, a null reply or a failure clears it.
     */
    protected void populateData(final boolean refresh) {
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();

        // if the roster is (nearly) empty and no fetch is running, make a
        // network call
        if (db.getRosterCount() < 2 && !isLoading) {
            // Clearing the list and attaching a fresh adapter shows an empty list with the spinner
            // while the request runs.
            followers.clear();
            isLoading = true;
            adapter = new FollowersAdapter(getActivity(), followers, this, this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(true);
            //load the fresh contact list
            contactsCallback = new RestCallback<>(this, 11);
            MainApplication.getRestClient().getApiService().trending(contactsCallback);

        }
        // else, use the database contacts
        else {
            loadRoster();
        }
        db.closeDatabase();
    }

    private void loadRoster() {
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        // The database result is copied into a new ArrayList that the fragment then owns.
        followers = new ArrayList<>(db.getRoster());
        if (followers.size() == 0) {
            FollowersAdapter.showHeader = true;
            FollowersAdapter.headerType = 4;
        } else {
            FollowersAdapter.showHeader = false;
        }
        db.closeDatabase();
        initAdapterIfAny();
    }

    private void searchRoster(String txt) {
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        followers = new ArrayList<>(db.searchRoster(txt));
        if (followers.size() == 0) {
            FollowersAdapter.showHeader = true;
            FollowersAdapter.headerType = 4;
        } else {
            FollowersAdapter.showHeader = false;
        }
        db.closeDatabase();
        initAdapterIfAny();
    }

    /**
     * Sets the adapter's static header flags from the list size before building the adapter. For
     * example, zero followers gives showHeader true and headerType 4, while three followers gives
     * showHeader false and leaves headerType at its last value. The flags are static, so they
     * apply to every FollowersAdapter.
     */
    protected void initAdapterIfAny() {
        if (followers.size() == 0) {
            FollowersAdapter.headerType = 4;
            FollowersAdapter.showHeader = true;
        } else {
            FollowersAdapter.showHeader = false;
        }
        adapter = new FollowersAdapter(getActivity(), followers, this, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(ServerResponse response) {
        if (response != null) {
            if (response.getRequestCode() == 5)
                applyFollowUpdate(response);
            else if (response.getRequestCode() == 4)
                new FollowersSyncTask(this).execute(response);
            else if (response.getRequestCode() == 11 || response.getRequestCode() == 6)
            {
                new FollowersFetchTask(this, response.getRequestCode()).execute(response);
                this.isLoading = false;
            }
            else
                Loading.cancel();
        } else {
            this.isLoading = false;
            swipeRefresh.setRefreshing(false);
            Loading.cancel();
        }
    }

    /**
     * Casts the reply to FollowResponse and each list entry to User, then matches entries whose
     * phone equals the reply's username. Every match is updated in memory and in the database.
     * Because the objects change in place, notifying the existing adapter is enough and no rebuild
     * is needed.
     */
    private void applyFollowUpdate(ServerResponse response) {
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        User cFollow;
        //update list here
        for (int id = 0; id < followers.size(); id++) {
            if (((User) followers.get(id)).getPhone().equals(((FollowResponse) response).getUsername())) {
                cFollow = (User) followers.get(id);
                if (((FollowResponse) response).isFollow()){
                    cFollow.setFollow(true);
                }
                else {
                    cFollow.setFollow(false);
                }
                db.updateRoster(cFollow);
            }
        }
        db.closeDatabase();
        adapter.notifyDataSetChanged();
        Loading.cancel();
    }

    @Override
    public void onFailure(ServerResponse errorResponse) {
        this.isLoading = false;
        Loading.cancel();
        swipeRefresh.setRefreshing(false);
        loadRoster();
        initAdapterIfAny();
        KeyBoard.hide(getActivity());
        Toast.makeText(getActivity(), getString(R.string.toastNoInternet), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        ViewHolderChat vh = (ViewHolderChat) v.getTag();
        if (vh instanceof ViewHolderChat) {
            Log.d("user_id",""+((User)vh.getModel()).getPrimary_id());

            Intent intent = new Intent(getActivity(), CorporateProfileActivity.class);
            intent.putExtra("user", (User) vh.getModel());
            intent.putExtra("user_id", ""+((User)vh.getModel()).getPrimary_id());
            // The profile screen receives the User object, its primary id as a string, and the
            // corporate flag set to true.
            intent.putExtra("corporate", true);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_followers, container, false);
        // The colour set here in code overrides any background set in the layout.
        rootView.setBackgroundColor(Color.parseColor("#eceff1"));
        setHasOptionsMenu(true);

        initUIComponents();
        populateData(false);
        titleText = (TextView) rootView.findViewById(R.id.textView_title);
        titleText.setTypeface(Constants.TYPEFACE_MEDIUM);
        initAdapterIfAny();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        return rootView;
    }

    protected void initUIComponents() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        footerText = (TextView) rootView.findViewById(R.id.footerText);
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        noDataText = (TextView) rootView.findViewById(R.id.textView);

        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.collapseActionView();

        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.edit).setVisible(false);
        searchMenuItem.setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.getActionView(searchMenuItem);

        View v = MenuItemCompat.getActionView(searchMenuItem);
        SearchView searchView = (SearchView) v;
        searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        searchText.setText("");
        searchText.clearFocus();
        searchView.setQuery("", false);
        searchView.setQueryHint(getString(R.string.menuSearch));

        searchView.setOnCloseListener(new FollowersSearchCloseListener(this));

        searchView.setOnQueryTextListener(new FollowersQueryListener(this));

        searchView.setOnSearchClickListener(new FollowersSearchIconListener(this));

        searchView.setOnFocusChangeListener(new FollowersFocusListener(this));
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefreshFollowedList) {
            loadRoster();
            isRefreshFollowedList = false;
        }
        // The spinner shows at resume only while a roster request is in flight.
        swipeRefresh.setRefreshing(isLoading);
        getActivity().closeOptionsMenu();
    }

    /**
     * The public static accessors expose the fragment's list, adapter and views to code outside
     * the class.
     */
    public static SwipeRefreshLayout getRefreshLayout(FollowersFragment fragment) {
        return fragment.swipeRefresh;
    }

    /**
     * setAdapter only swaps the field; it does not attach the adapter to recyclerView.
     */
    public static FollowersAdapter setAdapter(FollowersFragment fragment, FollowersAdapter adapter) {
        return fragment.adapter = adapter;
    }

    public static ArrayList setContactList(FollowersFragment fragment, ArrayList followers) {
        return fragment.followers = followers;
    }

    public static void searchFollowers(FollowersFragment fragment, String txt) {
        fragment.searchRoster(txt);
    }

    public static void reloadFollowers(FollowersFragment fragment) {
        fragment.loadRoster();
    }

    public static ArrayList getContactList(FollowersFragment fragment) {
        return fragment.followers;
    }

    public static FollowersAdapter getAdapter(FollowersFragment fragment) {
        return fragment.adapter;
    }

    public static TextView getEmptyView(FollowersFragment fragment) {
        return fragment.emptyView;
    }

    public static RecyclerView getRecyclerView(FollowersFragment fragment) {
        return fragment.recyclerView;
    }

}
