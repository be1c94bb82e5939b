/*
 * Click handler on the help screen. It opens the contact page in WebViewActivity, passing its
 * address and title as the url and title extras, then closes the help screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import application.MainApplication;

import com.cynevia.im.activity.ContactsHelpActivity;
import com.cynevia.im.activity.WebViewActivity;

public class ContactUsClickListener implements View.OnClickListener {

    final ContactsHelpActivity activity;

    public ContactUsClickListener(ContactsHelpActivity contactsHelpActivity) {
        super();
        this.activity = contactsHelpActivity;
    }

    @Override
    public void onClick(View v) {
        Intent in = new Intent(MainApplication.getAppContext(), WebViewActivity.class);
        in.putExtra("url", "http://chatapp.example/contact");
        in.putExtra("title", "Contact US");
        activity.startActivity(in);
        // finish() removes the help screen from the back stack, so Back from the web page does not
        // return to it.
        activity.finish();

    }
}
