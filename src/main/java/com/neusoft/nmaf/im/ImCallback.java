/*
 * Callback contract delivering either a result object or an integer error code with a message.
 */
package com.neusoft.nmaf.im;

public interface ImCallback {
	public void onSuccess(Object result);
	
	public void onFailure(int errorCode,String errorMsg);
}
