/*
 * Shows a web page named by the "url" and "title" extras, with JavaScript enabled and navigation
 * handled by WebViewNavigationCallback. handleBundle stores the page's user and a corporate flag.
 * Only corporate pages inflate the menu whose follow item calls followUser. The follow request is
 * sent with request code 5, and the result comes back to this activity through
 * ServerConnectionListener. A successful follow updates the local roster, opens a chat with that
 * user and closes this screen.
 */
package com.cynevia.im.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import application.AppSession;
import application.FontsOverride;
import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.dto.FollowResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.fragment.FollowersFragment;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.model.User;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.Loading;
import com.cynevia.im.util.RestCallback;

import unnamed.WebViewNavigationCallback;

public class WebViewActivity extends ParentActivity implements ServerConnectionListener{
    private WebView webView;

    private ViewSwitcher viewSwitcher;

    private User user;

    private boolean isCorporate;

    public static ViewSwitcher getViewSwitcher(WebViewActivity activity) {
        return activity.viewSwitcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eceff1")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before the menu is built and before followUser, since both read user and
        // isCorporate.
        handleBundle(getIntent().getExtras());

        initUIComponents();
        String url = getIntent().getExtras().getString("url");

        String title = getIntent().getExtras().getString("title");
        // A missing or empty url or title closes the screen without loading anything.
        // applyFonts still runs after finish().
        if (url == null || url.length() <= 0 || title == null || title.length()<=0) {
            finish();

        } else {
            getSupportActionBar().setTitle(title);
            webView.loadUrl(url);
        }
        applyFonts();
    }
    private void applyFonts() {
        FontsOverride.setActionModeTitle((String)getSupportActionBar().getTitle(), getSupportActionBar());
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home and back items both go to onBackPressed. Every case, handled or not, returns
        // the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
            break;

            case R.id.follow:
                followUser();
                break;

            case R.id.back:
                onBackPressed();
                break;

    }

    return super.onOptionsItemSelected(item);
}

    protected void handleBundle(Bundle extras) {
        // Null extras leave user null and isCorporate false, so no menu is inflated.
        if (extras != null) {
            user = (User)extras.getSerializable("user");
            isCorporate = extras.getBoolean("corporate", false);
        }
    }

    protected void initUIComponents() {
        viewSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitcher);
        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewNavigationCallback(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without the corporate flag, no items from R.menu.web are added to the bar.
        if (isCorporate) {
            getMenuInflater().inflate(R.menu.web, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void followUser() {
        Loading.show(WebViewActivity.this, false, "Please wait ....");
        // The request code 5 given here is the value onSuccess checks before acting on a response.
        RestCallback restCallback = new RestCallback(this, 5);
        // Both ids are built by appending Constants.XMPP_SERVER_NAME to a phone number. The target
        // is this page's user, and the follower is the signed-in number taken from AppSession.
        MainApplication.getRestClient().getApiService().followOrUnfollow("follow", user.getPhone() + Constants.XMPP_SERVER_NAME, AppSession.get(Constants.NUMBER) + Constants.XMPP_SERVER_NAME, restCallback);
    }

    private void openChatWithUser() {
        // Sets the static refresh flag on FollowersFragment before the chat screen opens.
        FollowersFragment.isRefreshFollowedList = true;
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("user_id", user.getPrimary_id() + "");
        intent.putExtra("corporate", true);
        startActivity(intent);
    }

    @Override
    public void onSuccess(ServerResponse response) {
        Loading.cancel();
        // A null response or a different request code only dismisses the loading dialog and leaves
        // the page open.
        if (response != null && response.getRequestCode() == 5) {
            // Runs before openChatWithUser so the user put into the chat intent already carries
            // the new follow state and count.
            updateFollowState(response);
            openChatWithUser();
            finish();
        }
    }

    private void updateFollowState(ServerResponse response) {
        DBUtils dbUtils = DBUtils.getInstance();
        dbUtils.openDatabase();
        // Casts on the assumption that request code 5 answers with a FollowResponse. Only a
        // positive follow writes anything: for example, 10 followers become 11, follow is set, and
        // the roster row is saved.
        if (((FollowResponse)response).isFollow()) {
            user.setFollowers(1 + user.getFollowers());
            user.setFollow(true);
            dbUtils.saveRoster(user);
        }
        // Reached in both branches, so the database opened above is always closed.
        dbUtils.closeDatabase();
    }

    @Override
    public void onFailure(ServerResponse error) {
        // Any failure dismisses the loading dialog and shows a short generic toast.
        Loading.cancel();
        Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
    }

}
