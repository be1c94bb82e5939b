package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cynevia.im.util.RateUs;

/**
 * Ok of RateUs. In mode-info use ("modechange" extra) it only closes the screen; in rate use it
 * first opens the app's page in an app store.
 */
public class RateUsOkListener implements View.OnClickListener {

    final RateUs activity;

    public RateUsOkListener(RateUs rateUs) {
        super();
        this.activity = rateUs;
    }

    @Override
    public void onClick(View v) {
        if (!activity.getIntent().getBooleanExtra("modechange", false)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // no store app on the device
            }
        }
        activity.finish();
    }
}
