/*
 * Reads phone numbers from the SIM and from the device contacts, normalises each one to an
 * international mobile number without the plus sign, and collects them into a number-to-name map.
 * onPostExecute then publishes the map through PhoneBook. Depending on the request type, it then
 * sends the numbers to the server as a comma-separated list or shows a toast. A read failure is
 * reported to the listener as a RetrofitError instead.
 */
package com.cynevia.im.async;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import application.AppSession;
import application.MainApplication;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.cynevia.im.R;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.PhoneBook;
import com.cynevia.im.util.RestCallback;

import java.util.HashMap;

import retrofit.RetrofitError;

public class SyncPhoneBook extends AsyncTask<String, String, String> {
	Context context;
	HashMap<String, String> phoneBook;
	int requestType;
	ServerConnectionListener listener;

	public SyncPhoneBook(Context context, ServerConnectionListener listener,
			int requestType) {
		this.requestType = requestType;
		this.context = context;
		this.listener = listener;
		phoneBook = new HashMap<String, String>();
	}

	public SyncPhoneBook(Context context, int requestType) {
		this.requestType = requestType;
		this.context = context;
		phoneBook = new HashMap<String, String>();
	}

	/**
	 * Parses the digits with a "+" in front, using the region of the session's country code as the
	 * fallback. Only a number the library finds valid and of type MOBILE comes back, in E.164 form
	 * without the "+". For example, with country code 91, "919876543210" returns "919876543210" if
	 * the library judges it a valid mobile number. Anything else, including a parse failure,
	 * returns an empty string.
	 */
	public static String parseContact(String contact) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer
				.parseInt(AppSession.get("countryCode")));
		PhoneNumber number = null;
		boolean isValid = false;
		PhoneNumberUtil.PhoneNumberType type = null;
		try {
			number = phoneUtil.parse("+" + contact, regionCode);
			isValid = phoneUtil.isValidNumber(number);
			type = phoneUtil.getNumberType(number);
		} catch (NumberParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String formattedNumber = "";

		if (isValid
				&& PhoneNumberUtil.PhoneNumberType.MOBILE == type) {
			formattedNumber = phoneUtil.format(number,
					PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
		} else {
			formattedNumber = "";
		}

		return formattedNumber;
	}

	@Override
	protected String doInBackground(String... params) {

		try {
			// These are the SIM contacts. The inner catch lets a missing or unreadable SIM
			// provider fall through to the phone contacts.
			Uri uri = Uri.parse("content://icc/adn");
			try {
				Cursor simCursor = this.context.getContentResolver().query(
						uri, null, null, null, null);
				if (simCursor.moveToFirst()) {

					do {
						addContact(
								simCursor.getString(simCursor
										.getColumnIndex("name")),
								simCursor
										.getString(
												simCursor
														.getColumnIndex(Constants.NUMBER))
										.replace("+", "")
										// remove all plus signs
										.replace(" ", "").replace("-", "")
										.replace("(", "").replace(")", ""));

					} while (simCursor.moveToNext());
				}
				simCursor.close();
			} catch (Exception e) {
			}
			// Reads the rows of the phone data table. addContact drops numbers already taken from
			// the SIM, so the first name seen for a number is kept.
			Cursor phoneCursor = this.context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					null, null, null);

			if (phoneCursor.moveToFirst()) {
				do {

					addContact(
							phoneCursor.getString(phoneCursor
									.getColumnIndex("display_name")),
							phoneCursor.getString(
									phoneCursor.getColumnIndex("data1"))
									.replace("+", "")
									// remove all plus signs
									.replace(" ", "").replace("-", "")
									.replace("(", "").replace(")", ""));

				} while (phoneCursor.moveToNext());

			}
			phoneCursor.close();

		} catch (Exception e) {
			// A failed read is the result, so onPostExecute reports a failed sync.
			return e.toString();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Nothing is stored or sent when the read failed; the listener hears of the failure.
		if (result != null) {
			new RestCallback(listener, requestType).failure(RetrofitError.unexpectedError(null, new Exception(result)));
			return;
		}
		PhoneBook.setPhone_book(phoneBook);

		// Types 3 and 15 both upload the numbers, and 3 also shows a sync toast. Type 13 only
		// shows the invite toast.
		if (requestType == 3) {
			RestCallback callback = new RestCallback(listener, requestType);
			MainApplication
					.getRestClient()
					.getApiService()
					.fetchContacts(Constants.JID(),
							TextUtils.join(",", phoneBook.keySet()), callback);

			Toast.makeText(context, context.getString(R.string.syncContacts),
					Toast.LENGTH_SHORT).show();
		} else if (requestType == 13) {
			RestCallback callback = new RestCallback(listener, requestType);
			Toast.makeText(context, context.getString(R.string.invite_toast),
					Toast.LENGTH_SHORT).show();
		} else if (requestType == 15) {
			RestCallback callback = new RestCallback(listener, requestType);
			MainApplication
					.getRestClient()
					.getApiService()
					.fetchContacts(Constants.JID(),
							TextUtils.join(",", phoneBook.keySet()), callback);
		}
	}

	/**
	 * Turns local forms into international digits before parsing. For example, with country code
	 * 91, "09876543210" becomes "919876543210". A number already in the map, the user's own
	 * number, and a result of five characters or fewer, which includes a rejected number, are all
	 * skipped.
	 */
	private void addContact(String name, String phone) {
		if (name != null && phone != null) {
			if (!phone.startsWith("+")) {
				if (phone.startsWith("00"))
					phone = "+" + phone.substring(2);
				if (phone.startsWith("0"))
					phone = AppSession.get("countryCode")
							+ phone.substring(1);
			}
			phone = parseContact(phone);
			if (!phoneBook.containsKey(phone) && !phone
						.equalsIgnoreCase(AppSession.get(Constants.NUMBER))) {
				if (name == null) {
					name = phone;
				}
				if(phone.length() <= 5) {
					return;
				}
				phoneBook.put(phone, name);
			}
		}
	}

}
