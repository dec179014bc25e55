/*
 * Declares the asynchronous contact operations: sending a friend request and fetching expert
 * groups. Each reports its outcome through its own nested callback interface, and the expert-group
 * fetch also returns a RequestHandle for the pending request.
 */
package com.neusoft.snap.contact;

import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.contact.expert.ExpertGroupVO;

import java.util.List;

public interface ContactService {
	
	/**
	 * 发送添加好友请求
	 */
	public void sendFriendRequest(String friendId, String msg, FriendRequestCallback callback);
	
	public interface FriendRequestCallback {
		public void onSuccess();
		public void onFailure(String error);
	}
	
	public RequestHandle getExpertGroups(ExpertGroupCallback callback);
	
	public interface ExpertGroupCallback {
		public void onSuccess(List<ExpertGroupVO> groups);
		public void onError(String error);
	}
}
