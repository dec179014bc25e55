/*
 * Ties one Android activity's lifecycle to the instant-messaging connection and to
 * AppActivityManager's activity stack. The host activity forwards its lifecycle calls here.
 * onCreate and onDestroy keep the stack current, and onPause and onResume act only when this
 * activity is the stack's top. When the app leaves the foreground or the screen goes off, the
 * connection is closed and reconnection is disabled; on resume it is reopened and the server
 * session continued. The pendingResult flag makes this activity count as excluded until
 * clearPendingResult is called.
 */
package com.neusoft.nmaf.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.activities.SplashActivity;
import com.neusoft.snap.activities.account.PartyBuildingRegisterActivity;
import com.neusoft.snap.activities.account.StartPageActivity;
import com.neusoft.snap.activities.webView.H5MovieInActivity;
import com.neusoft.snap.login.LoginActivity;
import com.neusoft.snap.utils.SnapUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;

public class ActivityStateHandler {
	Activity       activity;
    /**
     * While true, isExcludedActivity returns true, so onPause keeps the connection open unless the
     * screen is off.
     */
    boolean        pendingResult = false;
    /**
     * Starts true; onPause sets it false when it drops the connection, and onResume uses it to
     * call continueSession once per such drop.
     */
    private boolean foreground = true;
    public Activity getActivity() {
        return activity;
    }
    
    public ActivityStateHandler(Activity activity){
    	this.activity = activity;
    }
    
    public void onStartActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.RESULT_OK is -1, so any other request code marks a pending result.
        if (requestCode != Activity.RESULT_OK) {
            pendingResult = true;
        }
    }

    /**
     * Resets the flag whatever the arguments are.
     */
    public void clearPendingResult(int requestCode, int resultCode, Intent data) {
        pendingResult = false;
    }
  
    private boolean isExcludedActivity()
    {
    	// Excluded screens neither drop the connection on pause (screen off aside) nor continue
    	// the session on resume.
    	if (getActivity().getClass().equals(SplashActivity.class)
    			|| getActivity().getClass().equals(StartPageActivity.class)
    			|| getActivity().getClass().equals(LoginActivity.class)
				|| getActivity().getClass().equals(PartyBuildingRegisterActivity.class)
                || getActivity().getClass().equals(H5MovieInActivity.class)
    			|| pendingResult)
    	{
    		Log.d("snap_im", "ExcludeActivity:"+getActivity().getClass());
    		return true;
    	}else{
    		return false;
    	}
    }
    
    public void onCreate(Bundle savedInstanceState) {
    	// This registration is what lets getTopActivity in onPause and onResume match this
    	// activity.
    	AppActivityManager.getInstance().addActivity(getActivity());
    }
    public void onDestroy() {
    	AppActivityManager.getInstance().removeActivity(getActivity());
    }
    public void onPause() {
    	if (AppActivityManager.getInstance().getTopActivity() == getActivity()) {
    		PowerManager pm                                       = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
    		
    		// The screen-off test sits outside the exclusion check, so turning the screen off
    		// disconnects even on excluded screens.
    		if ((!SnapUtils.isAppForeground(getActivity()) && !isExcludedActivity() ) || !pm.isScreenOn()) {
    			foreground = false;
                ImHelper.setCanReconnect(foreground);
    			if(ImHelper.checkConnected(false)){
    				ImHelper.closeConnection();
    			}
    		}    
    	}
    }
    public void onResume() {
    	if (AppActivityManager.getInstance().getTopActivity() == getActivity()) {
            if (Build.MANUFACTURER.equals("Xiaomi")) {
                MiPushClient.clearNotification(activity);
            }       
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // Reconnects a logged-in user whose connection is down while the screen is on;
            // excluded screens do this too.
            if ( !ImHelper.checkConnected(false) &&
            		ImHelper.isImLogined() &&
                    pm.isScreenOn()) {
                ImHelper.setCanReconnect(true);
                ImHelper.connectIm(true);
            }
            // foreground stays false until a non-excluded top activity resumes, so the session
            // call waits for such a screen.
            if (!foreground && !isExcludedActivity()) {
            	foreground = true;
                continueSession();
            }
        }
    }
    public void onStop() {};
    
    public void continueSession() {
        // Both callbacks only defer to JsonResponseHandler, so the response is neither checked nor
        // stored.
        ImHelper.getHttpClient().request(
        		ImUrls.getWebImRoot()+ "mobile/session/continue", 
        		new JsonResponseHandler() {
		            
		            @Override
		            public void onSuccess(int statusCode,
		            		JSONObject response) {
		                super.onSuccess(statusCode, response);
		            }
		
		            @Override
		            public void onFailure(Throwable e,
		            		String responseString) {
		                super.onFailure(e, responseString);
		            }
            });
    }

}
