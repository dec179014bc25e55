/*
 * Default reaction to clicks on mention spans. A lazily created singleton opens the contact detail
 * screen for an @user and the topic screen for a #topic#. It passes the segment's userId or topic
 * as an Intent extra.
 */
package com.neusoft.snap.utils.mention;

import android.content.Intent;

import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.feed.TopicActivity;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;

/**
 * 点击标签事件的响应类,<br>
 * 集中处理当用户名和#话题#时的响应
 * <p>
 */
public class MentionActionHandler implements MentionClickListener {

	private static MentionActionHandler instance; // 静态实例，懒加载

	private MentionActionHandler() {
	}

	/**
	 * 获取单例
	 */
	public synchronized static MentionActionHandler getInstance() {

		// The synchronized method makes concurrent first calls share one instance.
		if (null == instance) {
			instance = new MentionActionHandler();
		}

		return instance;
	}

	/**
	 * 点击某个人的名字时的响应操作<br/>
	 * @param segment {@link MentionSegment}
	 */
	@Override
	public void onUserClick(MentionSegment segment) {
		Intent intent = new Intent();
		intent.putExtra("userId", segment.getUserId());
		// The activity is started from the application context rather than an Activity, which
		// Android only allows with FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(SnapApplication.appContext, ContactDetailInfoActivity.class);
		SnapApplication.appContext.startActivity(intent);
	}

	/**
	 * 点击某个话题时的响应操作<br/>
	 * @param segment {@link MentionSegment}
	 */
	@Override
	public void onTopicClick(MentionSegment segment) {
		Intent intent = new Intent();
		// The topic is the text between the two '#' marks, as set by the parser.
		intent.putExtra("topic", segment.getTopic());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(SnapApplication.appContext, TopicActivity.class);
		SnapApplication.appContext.startActivity(intent);
	}
}
