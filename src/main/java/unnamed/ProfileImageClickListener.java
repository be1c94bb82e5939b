/*
 * Opens ImageActivity for the corporate shown on the profile screen. The corporate model goes
 * under the contact_item string key, and true goes under the corporate string key.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.activity.CorporateProfileActivity;
import com.cynevia.im.activity.ImageActivity;

public class ProfileImageClickListener implements View.OnClickListener {

    final CorporateProfileActivity activity;

    public ProfileImageClickListener(CorporateProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent img = new Intent(MainApplication.getAppContext(), ImageActivity.class);
        // The key names come from string resources, so ImageActivity must read them with the same
        // resources.
        img.putExtra(activity.getString(R.string.contact_item), CorporateProfileActivity.getCorporate(activity));
        img.putExtra(MainApplication.getAppContext().getString(R.string.corporate), true);
        activity.startActivity(img);
    }
}
