package unnamed;

import android.view.View;
import android.widget.CheckBox;

import application.AppSession;

import com.cynevia.im.util.Constants;
import com.cynevia.im.util.RateUs;

/**
 * Click on the "don't show again" row of RateUs in mode-info use: toggles its checkbox and stores
 * the new state under Constants.DONT_SHOW_MODE_INFO.
 */
public class ModeChangeConfirmListener implements View.OnClickListener {

    final RateUs activity;
    final CheckBox checkBox;

    public ModeChangeConfirmListener(RateUs rateUs, CheckBox checkBox) {
        super();
        this.activity = rateUs;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        checkBox.setChecked(!checkBox.isChecked());
        AppSession.put(Constants.DONT_SHOW_MODE_INFO, checkBox.isChecked());
    }
}
