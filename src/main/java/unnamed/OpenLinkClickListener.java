/*
 * Opens the corporate's website, read from the profile's website text view, in whatever app
 * handles a view intent for that address.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.cynevia.im.activity.CorporateProfileActivity;

public class OpenLinkClickListener implements View.OnClickListener {

    final CorporateProfileActivity activity;

    public OpenLinkClickListener(CorporateProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String url = CorporateProfileActivity.getWebsiteView(activity).getText().toString();
        Intent web = new Intent(Intent.ACTION_VIEW);
        web.setData(Uri.parse(url));
        // A null result means no installed app can open the address, and the click then does
        // nothing.
        if (web.resolveActivity(activity.getPackageManager()) != null) {
            try {
                activity.startActivity(web);
            } catch (Exception e) {
                // A failure to start the activity is only logged.
                Log.d("Intent View", e.getMessage());
            }
        }
    }
}
