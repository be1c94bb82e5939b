/*
 * Implements the server connection listener, but the constructor, the static run method and both
 * response callbacks have empty bodies.
 */
package com.cynevia.im.util;

import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.listener.ServerConnectionListener;

public class SyncContactBook implements ServerConnectionListener {
	
	public SyncContactBook() {
	}
	
	public static void run(){
	}

	@Override
	public void onSuccess(ServerResponse msg) {
	}

	@Override
	public void onFailure(ServerResponse msg) {
		
	}
	
}
