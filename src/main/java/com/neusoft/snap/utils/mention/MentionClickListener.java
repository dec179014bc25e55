package com.neusoft.snap.utils.mention;

/**
 * 点击@用户和#话题#时的响应监听。
 * <p>
 */
public interface MentionClickListener {
	/**
	 * @Description 点击用户时
	 * @param segment 具体点击的信息段
	 * <p>
	 */
	public void onUserClick(MentionSegment segment);

	/**
	 * 
	 * @Description 点击话题时
	 * @param segment 具体点击的信息段
	 * <p>
	 */
	public void onTopicClick(MentionSegment segment);
}
