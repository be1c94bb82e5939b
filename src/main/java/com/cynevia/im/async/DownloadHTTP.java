package com.cynevia.im.async;

import android.os.AsyncTask;
import android.util.Log;

import application.AppSession;

import com.cynevia.im.util.Constants;
import com.cynevia.im.util.TaskHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download files from web and notify its progress
 */
public class DownloadHTTP extends AsyncTask<String, Integer, File> {
	private String method = "GET";
	private boolean cancelled = false;
	private DownloadStats stats;
	private File file;
	private String url;
	private int downloadId;
	private String remoteUser;
	String taskKey;

	private DownloadHTTP() {

	}

	/**
	 * Constructor
	 * 
	 * @param downloadId
	 *            id passed back to the listener with every download event
	 * @param url
	 *            Url of the file
	 * @param stats
	 *            Download status listener
	 * @param f
	 *            Output file where the downloaded data is saved
	 * @param taskKey
	 *            Download task identifier
	 * @param remoteUser
	 *            User whose chat must be the current one for the listener
	 *            to be notified
	 */
	public DownloadHTTP(int downloadId, String url, DownloadStats stats,
			File f, String taskKey, String remoteUser) {
		this.stats = stats;
		this.file = f;
		this.url = url;
		this.downloadId = downloadId;
		this.remoteUser = remoteUser;
		this.taskKey = taskKey;
		// Registered under taskKey on construction; every completion and failure path below
		// removes it again.
		TaskHelper.AddTask(this.taskKey, this);
		cancelled = false;
	}

	@Override
	public File doInBackground(String... aurl) {
		String url = aurl[0].toString();
		File result = null;
		// Compared by reference; this holds because method is only ever assigned this same string
		// literal.
		if (method == "GET") {
			result = download(url);
		}
		return result;
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (remoteUser
				.equals(AppSession.get(Constants.CURRENT_OTHER_USER))) {
			stats.downloadprogress(progress[0], this.downloadId);
		}
	}

	@Override
	public void onPostExecute(File result) {
		// Not reported as completed when a failure path below has already reported a cancellation.
		if (remoteUser.equals(AppSession
				.get(Constants.CURRENT_OTHER_USER)) && !cancelled) {
			stats.downloadcompleted(this.downloadId);
		}
		TaskHelper.RemoveTask(this.taskKey);
	}

	@Override
	protected void onCancelled(File file) {
		if (remoteUser.equals(AppSession
				.get(Constants.CURRENT_OTHER_USER))) {
			stats.downloadCancelled(file, this.downloadId);
			cancelled = true;
		}
		TaskHelper.RemoveTask(this.taskKey);
	}

	private File download(String url) {
		HttpURLConnection urlConnection = null;
		try {
			URL urlObject = new URL(url);
			urlConnection = (HttpURLConnection) urlObject.openConnection();
			urlConnection.connect();

			// Returns -1 when the server sends no length; no percentage is known then, and the
			// progress below stays 0.
			int length = urlConnection.getContentLength();

			BufferedInputStream in = new BufferedInputStream(
					urlConnection.getInputStream());

			try {
				OutputStream output = new FileOutputStream(file);
				try {
					try {
						in = new BufferedInputStream(urlConnection.getInputStream());
						byte[] buffer = new byte[1024];
						double total = 0;
						int len = 0;
						if (remoteUser
								.equals(AppSession.get(Constants.CURRENT_OTHER_USER))) {
							stats.downloadstart(this.downloadId);
						}
						TaskHelper.UpdateTask(this.taskKey);
						while ((len = in.read(buffer, 0, 1024)) != -1) {
							output.write(buffer, 0, len);
							total += len;
							// Example: 512 of 2048 bytes gives (512 / 2048) * 100 = 25.
							int progress = length > 0 ? (int) ((total / length) * 100.0) : 0;
							// Through publishProgress, so the listener runs on the UI thread.
							publishProgress(new Integer[] { progress });

						}
					} catch (Exception e) {
						Log.d("dd", "");
						// A failed read ends as cancelled: onCancelled reports it, not onPostExecute.
						cancel(true);
					} finally {
						output.close();
					}
				} catch (Exception e) {
					// closing the output file failed
					e.printStackTrace();
					onCancelled(file);
					TaskHelper.RemoveTask(this.taskKey);
					cancel(true);
					urlConnection.disconnect();
					Log.d("Ex", "" + e.getStackTrace());
				}
			} catch (Exception e) {
				if (remoteUser.equals(AppSession
						.get(Constants.CURRENT_OTHER_USER))) {
					stats.downloadCancelled(file, this.downloadId);
					cancelled = true;
				}
				TaskHelper.RemoveTask(this.taskKey);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			return file;
		}

		catch (Exception e) {
			e.printStackTrace();
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (remoteUser.equals(AppSession
					.get(Constants.CURRENT_OTHER_USER))) {
				stats.downloadCancelled(file, this.downloadId);
				cancelled = true;
			}
			TaskHelper.RemoveTask(this.taskKey);
			Log.d("Ex", "" + e.getStackTrace());
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (remoteUser.equals(AppSession
				.get(Constants.CURRENT_OTHER_USER))) {
			stats.downloadCancelled(file, this.downloadId);
			cancelled = true;
		}
		TaskHelper.RemoveTask(this.taskKey);
	}

	/**
	 * The chat_id arguments receive the downloadId given to the constructor.
	 */
	public interface DownloadStats {
		void downloadprogress(int progress, int chat_id);

		void downloadcompleted(int chat_id);

		void downloadCancelled(File file, int chat_id);

		void downloadstart(int chat_id);

	}
}
