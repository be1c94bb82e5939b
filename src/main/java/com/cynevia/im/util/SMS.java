package com.cynevia.im.util;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.cynevia.im.R;

/**
 * Sends a text message (the app invite) straight through the SIM; SEND_SMS is asked for at start.
 */
public class SMS {

    public static void sendSMS(Activity activity, String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        try {
            smsManager.sendMultipartTextMessage(phoneNumber, null, smsManager.divideMessage(message), null, null);
            Toast.makeText(activity, activity.getString(R.string.sms_invite_sent), Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            // SEND_SMS was refused.
            Toast.makeText(activity, activity.getString(R.string.sms_invite_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
