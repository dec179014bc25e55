/*
 * Receives calls from the web page through Cordova and answers them with a JSON reply of code,
 * data and msg. Only the CordovaArgs form of execute holds logic. For the fromHtmlDataKey action
 * whose select value is the share channel, it reads a url from the parameter object, wraps it in a
 * URL message and opens forward-to-members selection on the UI thread. Every other override hands
 * straight to CordovaPlugin, whose default execute forms pass down to the CordovaArgs form.
 */
package com.neusoft.snap.cordova.plugin;

import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.cordova.SnapBridgeConstants;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.StringResources;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js交互插件
 */

public class SnapCallBridge extends CordovaPlugin {

    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        return super.shouldAllowBridgeAccess(url);
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        return super.shouldAllowNavigation(url);
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return super.shouldAllowRequest(url);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return super.execute(action, args, callbackContext);
    }

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return super.execute(action, rawArgs, callbackContext);
    }

    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        // A matching action always counts as handled, so true is returned even when the select
        // value is not the share channel; in that case neither a success nor an error reply is
        // sent.
        if (TextUtils.equals(SnapBridgeConstants.fromHtmlDataKey, action)) {
            if (TextUtils.equals(JsonUtils.getString(args.getJSONObject(0), SnapBridgeConstants.selectKey), SnapBridgeConstants.shareChannel)) {
                // The work is posted to the activity's UI thread, so execute can return true
                // before the message is built and before the reply is sent.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject message = JsonUtils.getJSONObject(args.getJSONObject(0), SnapBridgeConstants.parameterKey);

                            final String url = JsonUtils.getString(message, "url");
                            // Only the url is supplied; the other three arguments are empty
                            // strings.
                            final ReceivedMessageBodyBean urlMessageVO = ImMessageSender.getInstance().createUrlMessage("", "", "", url);
                            ContactHelper.selectMembersToForward(cordova.getActivity(), null, null, urlMessageVO);
                            callbackContext.success(buildSuccessResponse());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSONException from reading argument 0 or its url ends here, with
                            // the code -1 reply.
                            callbackContext.error(buildErrorResponse());
                        }
                    }
                });

            }
            return true;
        }


        return super.execute(action, args, callbackContext);
    }

    /**
     * Builds code 0, an empty data object and the localized operate-success text; a failing put is
     * only printed, and the object is still returned.
     */
    public JSONObject buildSuccessResponse() {
        JSONObject response = new JSONObject();
        try {
            response.put("code", 0);
            response.put("data", new JSONObject());
            response.put("msg", StringResources.getString(R.string.common_operate_success));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same shape as the success reply, with code -1 and the operate-failed text.
     */
    public JSONObject buildErrorResponse() {
        JSONObject response = new JSONObject();
        try {
            response.put("code", -1);
            response.put("data", new JSONObject());
            response.put("msg", StringResources.getString(R.string.common_operate_failed));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
}
