package com.cynevia.im.listener;

/**
 * Callbacks: onStarted with the total size, then onDone with the file outcome and type.
 */
public interface AsyncListener {
	public void onStarted(int totalSize);
	public void onDone(boolean isSuccess,String fileName,String filePath,int type);
}
