/*
 * Implements the contact-detail model over HTTP: loading a contact's profile, sending a friend
 * request and deleting a friend, each reporting through the callback passed in. Results arrive
 * asynchronously, through the request helpers' JSON handlers or, for deletion, ContactHelper's IM
 * callback. They are translated into ContactInfoCallback or FriendRequestCallback calls. No state
 * is kept between calls.
 */
package com.neusoft.snap.contact.contactinfo;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailModelImpl implements ContactDetailModel {
    @Override
    public void loadContactInfo(String contactId, final ContactInfoCallback contactInfoCallback) {
        // Without a network the method returns before any request, so the callback receives none
        // of its four calls.
        if(!NetworkUtils.isNetworkAvailable()){
            // 无网络
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userId",contactId);
        String url =  ImUrls.getDjMobileUserUrl();
        RequestHelper.getHandle(url, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                contactInfoCallback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A missing code counts as 0; any other code returns without calling onSuccess or
                // onFailure.
                int resultCode = JsonUtils.getInt(response, "code", 0);
                String errorMsg = JsonUtils.getString(response, "msg");
                if (resultCode != 0) {
                    return;
                }
                try {
                    // A missing or non-object result throws JSONException, which is reported to
                    // onFailure with the server's msg.
                    JSONObject jsonObj = response.getJSONObject("result");
                    PersonalInfoVO personalInfoVO = JsonUtils.fromJson(jsonObj.toString(), PersonalInfoVO.class);
                    ContactsInfoVO contactsInfoVO = ContactHelper.toContactsInfo(personalInfoVO);
                    // A null conversion is replaced by an empty ContactsInfoVO, so onSuccess here
                    // receives an object. userId and userName are then taken straight from the raw
                    // result JSON.
                    if (contactsInfoVO == null) {
                        contactsInfoVO = new ContactsInfoVO();
                    }
                    contactsInfoVO.setUserId(JsonUtils.getString(jsonObj, "userId"));
                    contactsInfoVO.setUserName(JsonUtils.getString(jsonObj, "userName"));
                    contactInfoCallback.onSuccess(contactsInfoVO);
                } catch (JSONException e) {
                    e.printStackTrace();
                    contactInfoCallback.onFailure(errorMsg);
                }

            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                contactInfoCallback.onFailure(errorMsg);
            }

            @Override
            public void onFinish() {
                contactInfoCallback.onFinish();
            }
        });
    }


    @Override
    public void sendFriendRequest(String reasonText, String contactId, final FriendRequestCallback friendRequestCallback) {
        // With no network, onFailure receives null and onStart is never called.
        if(!NetworkUtils.isNetworkAvailable()){
            friendRequestCallback.onFailure(null);
            return;
        }
        String url = ImUrls.getWebImRoot() + "friend/send/friendreq";
        RequestParams params = new RequestParams();
        params.put("friendId", contactId);
        params.put("msg", reasonText);
        RequestHelper.postWithTenantParam(url, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                friendRequestCallback.onStart();
            }
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // code and msg are passed through as strings; deciding success from the code is
                // left to the callback.
                String code = JsonUtils.getString(response, "code");
                String msg = JsonUtils.getString(response, "msg");
                friendRequestCallback.onSuccess(code,msg);
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                super.onFailure(throwable, message);
                // Transport failures report a fixed localized message instead of the server's.
                friendRequestCallback.onFailure(StringResources.getString(R.string.contact_send_failed));
            }
        });
    }

    @Override
    public void deleteFriend(String contactId, final FriendRequestCallback friendRequestCallback) {
        // Delegates to ContactHelper with null as the first argument. Success reaches the callback
        // as onSuccess(null, null), and onStart is not called.
        ContactHelper.deleteFriend(null, contactId, new ImCallback() {
            @Override
            public void onSuccess(Object o) {
                friendRequestCallback.onSuccess(null,null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                friendRequestCallback.onFailure(errorMsg);
            }
        });
    }

}
