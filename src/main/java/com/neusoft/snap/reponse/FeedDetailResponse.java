/*
 * Parses a single feed detail reply from result.feeds into one FeedDetailVO. The nested
 * attachment, best answer, position, image and scope objects are optional and fill their fields
 * only when present and not null; the plain fields are required. Reading runs top to bottom, so a
 * missing required field stops parsing there and leaves every later field unset.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.vo.FeedDetailVO;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedDetailResponse extends Response {
    private static final long serialVersionUID = 1L;
    private FeedDetailVO mFeedDetailVO;

    @Override
    public void parseJson(JSONObject json) {
	super.parseJson(json);
	// A fresh object is made before parsing, so the getter returns a non-null value after
	// parseJson even if parsing fails at once.
	mFeedDetailVO = new FeedDetailVO();
	try {
		    
		    JSONObject mResultJO=json.getJSONObject("result");
		    JSONObject mFeeds=mResultJO.getJSONObject("feeds");
		    //附件
		    if(!mFeeds.isNull("attachment")){
			// isNull is true for both an absent key and a JSON null, so either one skips this
			// block; inside it, all three keys are required.
			JSONObject mAttachment=mFeeds.getJSONObject("attachment");
			String attachmentId=mAttachment.getString("attachmentId");
			mFeedDetailVO.setAttachmentId(attachmentId);
			String attachmentName=mAttachment.getString("attachmentName");
			mFeedDetailVO.setAttachmentName(attachmentName);
			String attachmentLogoUrl=mAttachment.getString("attachmentLogoUrl");
			mFeedDetailVO.setAttachmentLogoUrl(attachmentLogoUrl);
		    }
		    //最佳答案
		    if(!mFeeds.isNull("bestAnswer")){
			// The best answer block fills the fields prefixed best. Its own id is under
			// bestAnswerId and the rest are under plain names like content and userId.
			JSONObject mBestAnswer=mFeeds.getJSONObject("bestAnswer");
			String bestAnswerId=mBestAnswer.getString("bestAnswerId");
			mFeedDetailVO.setBestAnswerId(bestAnswerId);
			String bestContent=mBestAnswer.getString("content");
			mFeedDetailVO.setBestContent(bestContent);
			String bestUserName=mBestAnswer.getString("userName");
			mFeedDetailVO.setBestUserName(bestUserName);
			String bestAnswerTime=mBestAnswer.getString("answerTime");
			mFeedDetailVO.setBestAnswerTime(bestAnswerTime);
			String bestUserId=mBestAnswer.getString("userId");
			mFeedDetailVO.setBestUserId(bestUserId);
		    }
		    //答案类型
		    String commendType=mFeeds.getString("commendType");
		    // commendType is the first required plain field; without it nothing after the
		    // attachment and best answer blocks is set.
		    mFeedDetailVO.setCommendType(commendType);
		    String commentAmount=mFeeds.getString("commentAmount");
		    mFeedDetailVO.setCommentAmount(commentAmount);
		    String content=mFeeds.getString("content");
		    mFeedDetailVO.setContent(content);
		    String createTime=mFeeds.getString("createTime");
		    mFeedDetailVO.setCreateTime(createTime);
		    String favoriteFlag=mFeeds.getString("favoriteFlag");
		    mFeedDetailVO.setFavoriteFlag(favoriteFlag);
		    String feedId=mFeeds.getString("feedId");
		    mFeedDetailVO.setFeedId(feedId);
		    String feedType=mFeeds.getString("feedType");
		    mFeedDetailVO.setFeedType(feedType);
		    //位置信息
		    if(!mFeeds.isNull("position")){
			JSONObject mPosition=mFeeds.getJSONObject("position");
			String latitude=mPosition.getString("latitude");
			// Latitude and longitude are kept as strings, exactly as the reply gives them.
			mFeedDetailVO.setLatitude(latitude);
			String longitude=mPosition.getString("longitude");
			mFeedDetailVO.setLongitude(longitude);
			String positionDes=mPosition.getString("positionDes");
			mFeedDetailVO.setPositionDes(positionDes);
		    }
		    //图片信息
		    if(!mFeeds.isNull("image")){
			JSONObject mImage=mFeeds.getJSONObject("image");
			String imageHeight=mImage.getString("imageHeight");
			// The sizes of the full image and the thumbnail are all stored as strings.
			mFeedDetailVO.setImageHeight(imageHeight);
			String imageId=mImage.getString("imageId");
			mFeedDetailVO.setImageId(imageId);
			String imageUrl=mImage.getString("imageUrl");
			mFeedDetailVO.setImageUrl(imageUrl);
			String imageWidth=mImage.getString("imageWidth");
			mFeedDetailVO.setImageWidth(imageWidth);
			String mthumbnailHeight=mImage.getString("mthumbnailHeight");
			mFeedDetailVO.setMthumbnailHeight(mthumbnailHeight);
			String mthumbnailWidth=mImage.getString("mthumbnailWidth");
			mFeedDetailVO.setMthumbnailWidth(mthumbnailWidth);
			String mthumbnailUrl=mImage.getString("mthumbnailUrl");
			mFeedDetailVO.setMthumbnailUrl(mthumbnailUrl);
		    }
		    // Example: a reply lacking resourceId keeps the fields up to feedType plus position
		    // and image, but the scope, support and user fields stay unset.
		    String resourceId=mFeeds.getString("resourceId");
		    mFeedDetailVO.setResourceId(resourceId);
		    String resourceType=mFeeds.getString("resourceType");
		    mFeedDetailVO.setResourceType(resourceType);
		    //查询范围信息
		    if(!mFeeds.isNull("scope")){
			JSONObject mScope=mFeeds.getJSONObject("scope");
			String scopeId=mScope.getString("scopeId");
			// Once scope is present, scopeId, scopeName and scopeType are all required.
			mFeedDetailVO.setScopeId(scopeId);
			String scopeName=mScope.getString("scopeName");
			mFeedDetailVO.setScopeName(scopeName);
			String scopeType=mScope.getString("scopeType");
			mFeedDetailVO.setScopeType(scopeType);
		    }
		    String supportAmount=mFeeds.getString("supportAmount");
		    mFeedDetailVO.setSupportAmount(supportAmount);
		    String supportFlag=mFeeds.getString("supportFlag");
		    mFeedDetailVO.setSupportFlag(supportFlag);
		    String userAvatarUrl=mFeeds.getString("userAvatarUrl");
		    mFeedDetailVO.setUserAvatarUrl(userAvatarUrl);
		    String userName=mFeeds.getString("userName");
		    mFeedDetailVO.setUserName(userName);
		    String userId=mFeeds.getString("userId");
		    // userId is read last, so reaching it means the whole feed was parsed.
		    mFeedDetailVO.setUserId(userId);
		    
		} catch (JSONException e) {
		    e.printStackTrace();
		}
    }
	public FeedDetailVO getmFeedDetailVO() {
        return mFeedDetailVO;
    }
}
