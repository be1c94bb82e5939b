/*
 * Listener interface that declares no methods, so implementing it requires nothing.
 */
package com.cynevia.im.listener;

public interface iPlayerListnere {
}
