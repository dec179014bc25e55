/*
 * Parses a feed list reply. The code and msg become the response's result and message, and each
 * entry of result.feeds becomes a FeedListVO with optional position, attachment, image and scope
 * parts. The parsed entries are appended to the list field, which parseFeedVO returns and
 * parseJson then installs as the feed list, so after a successful parse both fields refer to the
 * same list.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.vo.FeedListVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListReponse extends Response {
    private static final long serialVersionUID = 1L;
    /**
     * Starts empty, so the getter returns an empty list when the reply has a null result or
     * parsing fails before setFeedList.
     */
    private ArrayList<FeedListVO> feedList = new ArrayList<FeedListVO>();
    /**
     * Entries are appended here; this is the list that becomes feedList.
     */
    ArrayList<FeedListVO> list = new ArrayList<FeedListVO>();

    @Override
    public void parseJson(JSONObject json) {
	super.parseJson(json);
	try {
	    setResult(json.getString("code"));
	    setMsg(json.getString("msg"));

	    // The null check is done on the serialized text: any "result":null substring in the JSON
	    // skips parsing.
	    if (json.toString().indexOf("\"result\":null") == -1) {
		JSONObject jsonObject = json.getJSONObject("result");
		JSONArray feedsArray = jsonObject.getJSONArray(("feeds"));
		setFeedList(parseFeedVO(feedsArray));
	    }
	} catch (JSONException e) {
	}

    }

    private ArrayList<FeedListVO> parseFeedVO(JSONArray feedArray) throws JSONException {
	// A null or empty array adds nothing and returns the list unchanged.
	if (null != feedArray && feedArray.length() > 0) {
	    int size = feedArray.length();
	    for (int i = 0; i < size; i++) {
		FeedListVO feedListVO = new FeedListVO();
		JSONObject feedObject = feedArray.getJSONObject(i);
		// position and scope are optional. If any is missing or null, the
		// matching fields are left unset.
		JSONObject positionObject = feedObject.optJSONObject("position");
		// 判断是否有图片
		String imageStr = feedObject.getString("image");
		// image must be present as a key. A JSON null reads back as the text null, which the check
		// below uses to skip the image object.
		JSONObject imageObject = null;
		if (!"null".equals(imageStr)) {
		    imageObject = feedObject.getJSONObject("image");
		}
		JSONObject scopeObject = feedObject.optJSONObject("scope");
		   
		feedListVO.setContent(feedObject.getString("content"));
		feedListVO.setFeedId(feedObject.getString("feedId"));
		feedListVO.setUserId(feedObject.getString("userId"));
		feedListVO.setFeedType(feedObject.getString("feedType"));
		feedListVO.setUserName(feedObject.getString("userName"));
		feedListVO.setUserAvatarUrl(feedObject.getString("userAvatarUrl"));
		feedListVO.setSupportFlag(feedObject.getString("supportFlag"));
		feedListVO.setSupportAmount(feedObject.getString("supportAmount"));
		feedListVO.setCommendType(feedObject.getString("commendType"));
		// bestAnswer is stored as its raw string form, whereas the detail reply reads its nested
		// fields.
		feedListVO.setBestAnswer(feedObject.getString("bestAnswer"));
		feedListVO.setCommentAmount(feedObject.getString("commentAmount"));
		feedListVO.setFavoriteFlag(feedObject.getString("favoriteFlag"));
		feedListVO.setResourceType(feedObject.getString("resourceType"));
		feedListVO.setResourceId(feedObject.getString("resourceId"));
		feedListVO.setCreateTime(feedObject.getString("createTime"));
		if (null != positionObject) {
		    feedListVO.setLatitude(positionObject.getString("latitude"));
		    feedListVO.setLongitude(positionObject.getString("longitude"));
		    feedListVO.setPositionDes(positionObject.getString("positionDes"));
		}
		// attachment contributes only its attachmentName; an absent or null attachment leaves it
		// unset.
		if (!feedObject.isNull("attachment")) {
		    feedListVO.setAttachment(feedObject.getJSONObject("attachment").getString("attachmentName"));
		}
		if (null != imageObject) {
		    feedListVO.setImageId(imageObject.getString("imageId"));
		    feedListVO.setImageHeight(imageObject.getString("imageHeight"));
		    feedListVO.setImageWidth(imageObject.getString("imageWidth"));
		    feedListVO.setImageUrl(imageObject.getString("imageUrl"));
		    feedListVO.setMthumbnailUrl(imageObject.getString("mthumbnailUrl"));
		    feedListVO.setMthumbnailHeight(imageObject.getString("mthumbnailHeight"));
		    feedListVO.setMthumbnailWidth(imageObject.getString("mthumbnailWidth"));
		}
		if (null != scopeObject) {
		    feedListVO.setScopeName(scopeObject.getString("scopeName"));
		    feedListVO.setScopeId(scopeObject.getString("scopeId"));
		    feedListVO.setScopeType(scopeObject.getString("scopeType"));
		}
		
		// A missing required field throws out of the loop, leaving earlier entries in the list but
		// skipping setFeedList.
		list.add(feedListVO);
	    }
	}
	return list;
    }

    public ArrayList<FeedListVO> getFeedList() {
	return feedList;
    }

    public void setFeedList(ArrayList<FeedListVO> feedList) {
	this.feedList = feedList;
    }

}
