package unnamed;

import android.view.View;

import com.cynevia.im.util.RateUs;

/**
 * Cancel of RateUs (rate use only): closes the screen without rating.
 */
public class RateUsCancelListener implements View.OnClickListener {

    final RateUs activity;

    public RateUsCancelListener(RateUs rateUs) {
        super();
        this.activity = rateUs;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
