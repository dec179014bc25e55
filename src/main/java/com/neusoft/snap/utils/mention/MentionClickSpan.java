/*
 * A clickable span bound to one parsed segment, which forwards a click to a listener chosen by the
 * segment type.
 */
package com.neusoft.snap.utils.mention;

import android.view.View;

/**
 * 点击@人名或者#话题#时的span,<br>
 * 点击后将回调MentionClickListener
 * <p>
 */
public class MentionClickSpan extends NoUnderlineClickableSpan {

	private MentionClickListener handler; // 事件回调
	private MentionSegment segment; // 点击时的文本片段，即#话题#或@人名组

	public MentionClickSpan(MentionSegment segment, MentionClickListener listener) {
		this.segment = segment;

		if (listener == null) {
			// A null listener falls back to the shared default handler, so handler is never null
			// after construction.
			this.handler = MentionActionHandler.getInstance();
		} else {
			this.handler = listener;
		}
	}

	@Override
	public void onClick(View widget) {

		if (null == handler) {
			return;
		}

		if (null == segment) {
			return;
		}

		// Type 2 is a topic and type 1 a user; type 0 segments do nothing.
		switch (segment.getType()) {
			case 2:
				handler.onTopicClick(segment);
				break;
			case 1:
				handler.onUserClick(segment);
				break;
		}
	}

}
