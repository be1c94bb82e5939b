package com.cynevia.im.model.ChatMsgModels;

import android.os.AsyncTask;

/**
 * An image, video or audio message. The body is the S3 key (amazonName); basepath is the local
 * file it was sent from or saved to.
 */
public class RichMediaMsg extends BaseMessageModel {

	private String basepath;
	private String localPath;
	private AsyncTask task;

	public RichMediaMsg(String sender, String reciever, int receiverPk, String msgtime) {
		super(sender, reciever, receiverPk, msgtime);
	}

	public String getAmazonName() {
		return getBody();
	}

	public void setAmazonName(String amazonName) {
		setBody(amazonName);
	}

	public String getBasepath() {
		return basepath;
	}

	public void setBasepath(String basepath) {
		this.basepath = basepath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public AsyncTask getTask() {
		return task;
	}

	public void setTask(AsyncTask task) {
		this.task = task;
	}
}
