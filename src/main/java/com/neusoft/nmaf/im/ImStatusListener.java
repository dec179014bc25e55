/*
 * Listener contract for connection status changes, incoming text messages and errors.
 */
package com.neusoft.nmaf.im;

public interface ImStatusListener {

	public void onStatusChanged(int status, String message, boolean savedInBackground);
	
	public void onMessage(String message);
	
	public void onError(Exception ex);
}
