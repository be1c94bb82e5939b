/*
 * Builds a JPEG thumbnail for each video the media store lists and stores it under the .thumb
 * folder of the app's internal path. onPreExecute creates the folder and collects the video file
 * paths. doInBackground makes a mini-kind thumbnail for each video and names it after the video
 * file without its extension. onPostExecute then sets the session flag that marks thumbnails as
 * created.
 */
package com.cynevia.im.async;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import application.AppSession;
import application.MainApplication;

import com.cynevia.im.util.Constants;
import com.cynevia.im.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ThumbnilGenerator extends AsyncTask {

	ArrayList<String> paths = new ArrayList<String>();
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		File thumbnilPath = new File(Utils.appInternalFolderPath + "/.thumb/");
		if (!thumbnilPath.exists()) {
			thumbnilPath.mkdir();
		}
		String[] projection = { MediaStore.Video.Media.DATA };
		Cursor cursor = new CursorLoader(MainApplication.getAppContext(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, null).loadInBackground();
		if (cursor.moveToFirst()) {
			do {
				// Column 0 is DATA, the only column in the projection, and it holds the file path.
				paths.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// An error for one video is logged and skipped, so the remaining videos are still
		// processed.
		for (String path : paths) {
			try {
				File file = new File(path);
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(
						file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
				File thumbFile = new File(Utils.appInternalFolderPath
						+ "/.thumb/", com.code.filechooser.utils.Utils.removeExtension(file.getName())
						+ ".jpeg");
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(thumbFile);
					thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				Log.d("Thumb", "" + ex.getMessage());
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		AppSession.put(Constants.THUMBNIL_CREATED, true);
	}

}
