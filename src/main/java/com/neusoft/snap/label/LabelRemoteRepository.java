/*
 * Implements the label service against the server. Each method checks connectivity, builds
 * RequestParams carrying the urlToken, and sends a GET or a tenant-aware POST through
 * RequestHelper. It then turns the JSON reply into a callback. A reply counts as success only when
 * its "code" field equals the string "0", and list methods then map the "data" array into value
 * objects. Any other code forwards the server's "msg" text, while transport failures and parse
 * errors report a fixed localized string. The class holds no state, so calls can be made in any
 * order, and syncLabelData is the one method with no caller callback.
 */
package com.neusoft.snap.label;

import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.onlinedisk.util.NetworkStorage;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelRemoteRepository implements LabelService {
    @Override
    public void fetchAllTopics(String token, final TopicListCallback callback) {
        // Resolved before the request so both async handlers can report the same message; read
        // methods use the "get failed" text while write methods use the "operate failed" one.
        final String errorString = StringResources.getString(R.string.label_get_failed);
        // 检查网络
        if (!NetworkStorage.isNetworkConnected()) {
            // With no connection the callback fires at once, on the caller's thread, and no
            // request is sent.
            callback.onError(StringResources.getString(R.string.network_error));
            return;
        }
        String url = ImUrls.getRecommendTopicUrl();
        RequestParams params = new RequestParams();
        params.put("urlToken", token);
        // getHandle issues a GET; the write methods below go through postWithTenantParam instead.
        RequestHelper.getHandle(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // TextUtils.equals tolerates null, so a reply without a "code" field takes the
                // error branch instead of throwing.
                String errCode = JsonUtils.getString(response, "code");
                String errMsg = JsonUtils.getString(response, "msg");
                if (TextUtils.equals("0", errCode)) {
                    try {
                        JSONArray topicsJsonArray = JsonUtils.getJSONArray(response, "data");
                        // The array is mapped through its JSON text; any exception while reading
                        // or mapping it lands in the catch and reports the generic message.
                        List<TopicVO> topics = JsonUtils.fromJsonList(topicsJsonArray.toString(), TopicVO.class);
                        // onLoaded runs inside the try, so an exception thrown by the caller's own
                        // handler is also reported through onError after onLoaded has started.
                        callback.onLoaded(topics);
                    } catch (Exception e) {
                        callback.onError(errorString);
                        e.printStackTrace();
                    }
                } else {
                    // errMsg is whatever the server put in "msg", passed through unchanged.
                    callback.onError(errMsg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failures ignore the error and content details and surface the generic
                // message.
                callback.onError(errorString);
            }
        });
    }

    /**
     * Sends the chosen topic ids as a single "topics" parameter via tenant POST; a "0" code needs
     * no body parsing, so success carries no data.
     */
    @Override
    public void saveTopics(String token, String topicIds,final TopicSaveCallback callback) {
        final String errorString = StringResources.getString(R.string.label_operate_failed);
        // 检查网络
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return;
        }
        String url = ImUrls.getUpdateSubscriptionUrl();
        RequestParams params = new RequestParams();
        params.put("urlToken", token);
        params.put("topics", topicIds);
        RequestHelper.postWithTenantParam(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                String errCode = JsonUtils.getString(response, "code");
                String errMsg = JsonUtils.getString(response, "msg");
                if (TextUtils.equals("0", errCode)) {
                    callback.onSuccess();
                } else {
                    callback.onError(errMsg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError(errorString);
            }
        });
    }

    /**
     * Same flow as saveTopics, but the "topicNames" string asks the server to create topics; the
     * created topics are not returned here.
     */
    @Override
    public void createTopicsByName(String token, String topicNames, final TopicCreateCallback callback) {
        final String errorString = StringResources.getString(R.string.label_operate_failed);
        // 检查网络
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return;
        }
        String url = ImUrls.getCreateTopicUrl();
        RequestParams params = new RequestParams();
        params.put("urlToken", token);
        params.put("topicNames", topicNames);
        RequestHelper.postWithTenantParam(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                String errCode = JsonUtils.getString(response, "code");
                String errMsg = JsonUtils.getString(response, "msg");
                if (TextUtils.equals("0", errCode)) {
                    callback.onSuccess();
                } else {
                    callback.onError(errMsg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError(errorString);
            }
        });
    }

    /**
     * Same request and parsing as fetchAllTopics against a different endpoint, producing the same
     * TopicVO list type.
     */
    @Override
    public void fetchMyTopics(String token, final MyTopicsCallback callback) {
        final String errorString = StringResources.getString(R.string.label_get_failed);
        // 检查网络
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return;
        }
        String url = ImUrls.getRecommendSkillUrl();
        RequestParams params = new RequestParams();
        params.put("urlToken", token);
        RequestHelper.getHandle(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                String errCode = JsonUtils.getString(response, "code");
                String errMsg = JsonUtils.getString(response, "msg");
                if (TextUtils.equals("0", errCode)) {
                    try {
                        JSONArray skillsJsonArray = JsonUtils.getJSONArray(response, "data");
                        List<TopicVO> topics = JsonUtils.fromJsonList(skillsJsonArray.toString(), TopicVO.class);
                        callback.onLoaded(topics);
                    } catch (Exception e) {
                        callback.onError(errorString);
                        e.printStackTrace();
                    }
                } else {
                    callback.onError(errMsg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError(errorString);
            }
        });
    }

    /**
     * Searches labels for labelName; the query text is handed back in onLoaded so the caller can
     * tie results to the keyword that produced them.
     */
    @Override
    public void fetchSkillLabels(String token, final String labelName,  final SkillLabelCallback callback) {
        final String errorString = StringResources.getString(R.string.label_operate_failed);

        // 检查网络
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return;
        }

        String url = ImUrls.getSearchTopicUrl();
        RequestParams params = new RequestParams();
        params.put("urlToken", token);
        params.put("", labelName);
        RequestHelper.getHandle(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                String errCode = JsonUtils.getString(response, "code");
                String errMsg = JsonUtils.getString(response, "msg");
                if (TextUtils.equals("0", errCode)) {
                    try {
                        JSONArray skillsJsonArray = JsonUtils.getJSONArray(response, "data");
                        List<SkillLabelVO> skillLabels = JsonUtils.fromJsonList(skillsJsonArray.toString(), SkillLabelVO.class);
                        callback.onLoaded(skillLabels, labelName);
                    } catch (Exception e) {
                        callback.onError(errorString);
                        e.printStackTrace();
                    }
                } else {
                    callback.onError(errMsg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError(errorString);
            }
        });
    }

    /**
     * Loads labels together with their liking users as LabelLikedVO objects, the data
     * LikedLabelAdapter renders.
     */
    @Override
    public void fetchLikedLabels(String token, final LikedLabelsCallback callback) {
        final String errorString = StringResources.getString(R.string.label_get_failed);

        // 检查网络
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return;
        }

        String url = ImUrls.getSupportedSkillUrl();
        RequestParams params = new RequestParams();
        params.put("urlToken", token);
        RequestHelper.getHandle(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                String errCode = JsonUtils.getString(response, "code");
                String errMsg = JsonUtils.getString(response, "msg");
                if (TextUtils.equals("0", errCode)) {
                    try {
                        JSONArray likedLabelsJsonArray = JsonUtils.getJSONArray(response, "data");
                        List<LabelLikedVO> likedLabels = JsonUtils.fromJsonList(likedLabelsJsonArray.toString(), LabelLikedVO.class);
                        callback.onLoaded(likedLabels);
                    } catch (Exception e) {
                        callback.onError(errorString);
                        e.printStackTrace();
                    }
                } else {
                    callback.onError(errMsg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError(errorString);
            }
        });
    }

    /**
     * POST with no connectivity check and no caller callback; its only effect is local profile
     * state when the reply succeeds.
     */
    @Override
    public void syncLabelData(String token) {
        String url = ImUrls.getTopicStateUpdateUrl();
        RequestParams params = new RequestParams();
        params.put("urlToken", token);
        RequestHelper.postWithTenantParam(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                String errCode = JsonUtils.getString(response, "code");
                if (TextUtils.equals("0", errCode)) {
                    // Only a "0" code updates and persists the tag state held by
                    // UserProfileManager; any other reply or a failure leaves it untouched.
                    UserProfileManager.getInstance().setOhwyaaTagStateAndSave();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        });
    }
}
