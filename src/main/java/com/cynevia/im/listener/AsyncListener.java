package com.cynevia.im.listener;

/**
 * Callbacks: onStarted with the upload's index, then onDone with its outcome, type, key and index.
 */
public interface AsyncListener {
	public void onStarted(int index);
	public void onDone(boolean isSuccess,String type,String remoteKey,int index);
}
