/*
 * Resends stored outgoing chat messages over XMPP in the background. Before the loop, the database
 * is opened and a connection is tried if none is up. A message is sent only while the device
 * reports internet access. A successful send marks it SENT and broadcasts an ACK on the chat
 * channel. Every attempt raises the retry count and saves it. The database is closed when the loop
 * ends.
 */
package com.cynevia.im.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;
import com.cynevia.im.observer.ChangeEvents;
import com.cynevia.im.observer.EventsListeners;
import com.cynevia.im.observer.ListinerCategory;
import com.cynevia.im.service.XMPPController;
import com.cynevia.im.util.ConnectionDetector;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;

import java.util.ArrayList;

public class PendingMessages extends AsyncTask {
	Context context;
	ArrayList<BaseMessageModel> messages;
	DBUtils database;

	public PendingMessages(Context context, ArrayList<BaseMessageModel> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		database = DBUtils.getInstance();
		database.openDatabase();
		// A failed connect is only logged, and the sends below are still tried.
		if (!XMPPController.isConnected()) {
			try {
				XMPPController.connect();
			} catch (Exception e) {
				Log.d("XMPP exception", "" + e.getMessage());
			}

		}
	}

	@Override
	protected Object doInBackground(Object... params) {

		for (int i = 0; i < messages.size(); i++) {
			BaseMessageModel m = messages.get(i);
			// This is checked for each message, so messages skipped while offline keep their retry
			// count.
			if (ConnectionDetector.isConnectingToInternet(context)) {
				try {
					Log.d("Sending ", m.getChatID().toString() + "   "
							+ m.getBody() + "retry count is " + m.getRetry());
					if (XMPPController.sendMessage(m)) {
						m.setMsgStatus(Constants.SENT);
						Bundle bundle = new Bundle();
						bundle.putString("chat_id", m.getChatID());
						// An ACK with status SENT is broadcast for every message the connection took,
						// and updateChat below stores that status.
						bundle.putInt("status", Constants.SENT);
						EventsListeners.getInstance().broadCastEvent(
								ListinerCategory.CHAT, ChangeEvents.ACK, bundle);
					}
					// Retry count goes up after every attempt and is saved together with the
					// chat.
					m.setRetry(m.getRetry() + 1);
					database.updateChat(m);
				} catch (Exception e) {
					// If the send throws, this message keeps its retry count and its stored row,
					// and the loop goes on.
					Log.d("XMPP send message error", "" + e.getMessage());
				}

			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		database.closeDatabase();
	}

}
