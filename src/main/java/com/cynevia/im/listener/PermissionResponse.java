/*
 * Callback pair that reports whether a requested permission was granted or denied.
 */
package com.cynevia.im.listener;

public interface PermissionResponse {

	public void permissionDenied();
	public void permissionGranted();
}
