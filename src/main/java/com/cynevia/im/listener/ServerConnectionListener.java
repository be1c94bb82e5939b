/*
 * Callback pair that receives a ServerResponse on success or on failure.
 */
package com.cynevia.im.listener;

import com.cynevia.im.dto.ServerResponse;

public interface ServerConnectionListener {
	public void onSuccess(ServerResponse response);
	
	public void onFailure(ServerResponse response);
}
