/*
 * Asks the NTP pool for the current time with a 2000 ms timeout and logs the result. The time
 * stays 0 when the request fails, and doInBackground always returns false.
 */
package com.cynevia.im.async;

import android.os.AsyncTask;
import android.util.Log;

import com.cynevia.im.util.NTP_UTC_Time;
import com.cynevia.im.util.TimeUtil;

import java.io.File;

public class TimeGet extends AsyncTask<File, Void, Boolean> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected synchronized Boolean doInBackground(File... params) {
		long time = 0;
		NTP_UTC_Time client = new NTP_UTC_Time();
		String TIME_SERVER = "pool.ntp.org";
		if (client.requestTime(TIME_SERVER, 2000)) {
			time = client.getNtpTime();
		}
		Log.d("Time=", time + TimeUtil.displayDateTime(time));
		TimeUtil.displayDateTime(time);
		return false;
	}

	@Override
	protected synchronized void onPostExecute(Boolean result) {

	}

}
