/*
 * Limits the profile name field to ASCII letters and spaces. Any inserted chunk that contains
 * another character is rejected whole by returning "", so pasting "Ann3" inserts nothing.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import com.cynevia.im.activity.ProfileActivity;

public class ProfileNameInputFilter implements InputFilter{

	final ProfileActivity activity;

	public ProfileNameInputFilter(ProfileActivity profileActivity) {
		super();
		this.activity = profileActivity;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
        if(!source.equals("") && !source.toString().matches("[a-zA-Z ]+"))
        {
            return "";
        }
        return source;
	}

}
