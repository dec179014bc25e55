package com.neusoft.snap.meetinggroup.createmeetinggroup;

import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;

/**
 * 创建会议群Repository
 */
public interface CreateMeetingGroupRepository {

	// 请求回调
	interface RepositoryCallback {
		/**
		 * 调用开始
		 */
		void onStart();

		/**
		 * 请求访问失败
		 *
		 * @param message
		 *            错误信息
		 */
		void onFailure(String message);

		/**
		 * 请求成功
		 *
		 * @param bean
		 *            会议信息
		 */
		void onSuccess(MeetingInfo bean);

		/**
		 * 调用结束
		 */
		void onFinish();
	}

    /**
     * 创建会议
     *
     * @param params
     *            请求参数
     * @param callback
     *            请求回调
     * @return handler
     */
    RequestHandle createMeeting(RequestParams params, RepositoryCallback callback);

    /**
     * 编辑会议
     *
     * @param params
     *            请求参数
     * @param callback
     *            请求回调
     * @return handler
     */
    RequestHandle updateMeeting(RequestParams params, RepositoryCallback callback);
}
