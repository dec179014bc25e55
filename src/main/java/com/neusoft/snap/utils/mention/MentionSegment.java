package com.neusoft.snap.utils.mention;

/**
 * @Description 具有@和#话题#的文本解析后的一部分信息，此信息主要描述了某@人或者#话题#的起始位置和长度，以及类型<br>
 * <p>
 */
public class MentionSegment {

	private String text; // 该部分的文本信息，它可能是一个@人名片段或是#话题#片段，也可以是除此之外的片段
	private int type; // 该部分的类型，为1时为@人片段，类型为2时为#话题#，为0时都不是
	private int start; // 该部分在原始文本中的起始位置

	private int end; // 该部分在原始文本中的结束位置
	private String userId;

	private String topic;


	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the start
	 */
	public int getStart() {
		return start;
	}

	/**
	 * @param start
	 *            the start to set
	 */
	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * @return the end
	 */
	public int getEnd() {
		return end;
	}

	/**
	 * @param end
	 *            the end to set
	 */
	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}


	/**
	 * @return the topic
	 */
	public String getTopic() {
		return topic;
	}

	/**
	 * @param topic the topic to set
	 */
	public void setTopic(String topic) {
		this.topic = topic;
	}

}
