package com.cynevia.im.listener;

/**
 * onProgressStart gives the size; later calls report the current size against the total length.
 */
public interface ProgressListener {

	public void onProgressStart(int size);
	public void onProgressReceived(int currentSize,int totalLength);
}
