/*
 * Fetches matched users or experts for a message and turns the JSON "data" array into
 * ContactsInfoVO objects for a ContactsCallback. Without a network connection it reports an error
 * at once and returns a null handle. Otherwise the HTTP handler's start, success, failure and
 * finish events are forwarded to the callback.
 */
package com.neusoft.snap.aisearch.contacts;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsRemoteModel implements ContactsModel {

    @Override
    public RequestHandle requestContacts(String msgId, boolean isExpert, final ContactsCallback callback) {
        RequestHandle request = null;
        if (NetworkUtils.isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.put("msgId", msgId);

            // isExpert only picks the endpoint; both answers go through the same parsing below.
            request = RequestHelper.getHandle(isExpert ? ImUrls.getMatchedExpertsUrl() : ImUrls.getMatchedUsersUrl(), params, new JsonResponseHandler() {
                @Override
                public void onStart() {
                    callback.onStart();
                }

                //成功的回调，解析json
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A missing code defaults to 0 here, so a response without one counts as
                    // success. The permission checks use -1 as the default and treat the same
                    // response as a denial.
                    if (JsonUtils.getInt(response, "code", 0) != 0) {
                        callback.onError(StringResources.getString(R.string.request_error));
                        return;
                    }

                    try {
                        List<ContactsInfoVO> result = new ArrayList<>();
                        JSONObject item;
                        ContactsInfoVO contactsInfoVO;

                        // A missing "data" array, or an item without userId or name, throws
                        // JSONException. That turns the whole response into one error, so no rows
                        // are delivered.
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            contactsInfoVO = new ContactsInfoVO();
                            item = (JSONObject) array.get(i);

                            contactsInfoVO.setUserId(item.getString("userId"));
                            String userName = item.getString("name");
                            contactsInfoVO.setUserName(userName);
                            contactsInfoVO.setPos(JsonUtils.getString(item, "pos"));
                            contactsInfoVO.setDeptInfos(JsonUtils.getString(item, "dept"));
                            // Stores the sort letter that ContactHelper computes from the name.
                            contactsInfoVO.setSortLetters(ContactHelper.getSortLetter(userName));

                            result.add(contactsInfoVO);
                        }
                        // An empty array calls neither onSuccess nor onError. Only onFinish
                        // follows, so the list keeps its previous rows and the user sees no
                        // message.
                        if (result.size() > 0) {
                            callback.onSuccess(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(StringResources.getString(R.string.request_error));
                    }
                }

                @Override
                public void onFinish() {
                    callback.onFinish();
                }

                @Override
                public void onFailure(Throwable e, String s) {
                    callback.onError(StringResources.getString(R.string.request_error));
                }
            });

        } else {
            // When offline, onError fires synchronously before this method returns, and onStart
            // and onFinish never run.
            callback.onError(StringResources.getString(R.string.network_error));
        }
        return request;
    }
}
