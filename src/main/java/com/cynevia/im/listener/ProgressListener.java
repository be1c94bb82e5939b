package com.cynevia.im.listener;

/**
 * onProgressStart gives the upload's index; later calls report the percentage sent for that index.
 */
public interface ProgressListener {

	public void onProgressStart(int index);
	public void onProgressReceived(int index,int percent);
}
