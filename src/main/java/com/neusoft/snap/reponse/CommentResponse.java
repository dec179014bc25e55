/*
 * Parses a comment list reply, reading result.comments into CommentVO items in array order.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.vo.CommentVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentResponse extends Response {
	private List<CommentVO> mCommentVOs = null;
	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		// Created before parsing, so a reply without result or comments yields an empty list, not
		// null.
		mCommentVOs= new ArrayList<CommentVO>();
		try {
			JSONObject object=json.getJSONObject("result");
			JSONArray commentArray=object.getJSONArray("comments");
			for(int i=0;i<commentArray.length();i++){
				CommentVO commentVO=new CommentVO();
				JSONObject commentObject=(JSONObject)commentArray.get(i);

				// All six fields are required; the first missing one ends the loop through the
				// catch, and earlier comments are kept.
				commentVO.setCommentId(commentObject.getString("commentId"));
				commentVO.setCommentTime(commentObject.getString("commentTime"));
				commentVO.setContent(commentObject.getString("content"));
				commentVO.setUserAvatar(commentObject.getString("userAvatar"));
				commentVO.setUserId(commentObject.getString("userId"));
				commentVO.setUserName(commentObject.getString("userName"));
				mCommentVOs.add(commentVO);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Returns null only before parseJson has run.
	 */
	public List<CommentVO> getmCommentVOs() {
		return mCommentVOs;
	}
	public void setmCommentVOs(List<CommentVO> mCommentVOs) {
		this.mCommentVOs = mCommentVOs;
	}

}
