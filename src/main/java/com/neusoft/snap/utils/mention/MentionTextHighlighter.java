/*
 * Renders text with mentions and topics as tappable coloured spans in a TextView. It parses the
 * source with MentionParser and rebuilds the display string from the segment texts, so resolved
 * names replace IDs. It then attaches a MentionClickSpan and an ARGB foreground colour span over
 * each non-plain segment.
 */
package com.neusoft.snap.utils.mention;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类的高亮效果是针对显示文字而言的<br/>
 * 1， 将被@或者#话题#包括的文本找出来进行变色处理<br/>
 * 2， 找到被@或者#话题#包括的文本之后，为其设置点击事件，点击时回调{@link MentionClickListener}<br/>
 * <p>
 */
public class MentionTextHighlighter {

	/**
	 * 核心的@,#样式处理方式，只需将需要处理的{@link TextView}传入即可<br/> 注意， 使用此方法的时候，所有的文本中的格式应该是统一的，譬如：所有的@、#(除了#话题#的结束标志)都应该是英文输入法下的符号，<br/>
	 * 否则，会出现一些带符的文本不能被找出来的情况。<br/> <br/> 调用实例如下：<br/> <b>tView</b>即是显示文本<br/> 效果见介绍
	 * <p>
	 * MentionTextHighlighter.highlight(tView, "别人诽谤的是你的肉体，而诽谤你的灵魂，则更卑鄙", null);
	 * </p>
	 * 
	 */
	public synchronized static void highlight(final TextView tView, String source, final MentionClickListener handler) {

		if (null == source) {
			return;
		}

		List<MentionClickSpan> spanList = new ArrayList<MentionClickSpan>();
		//		--------------------------- 步骤一 ---------------------------
		//		解析文本
		List<MentionSegment> segments = MentionParser.parseSegments(source);
		StringBuffer sb = new StringBuffer();
		// Segment offsets were computed against this concatenation, not against source, so the
		// spans must be applied to it.
		for (MentionSegment segment : segments) {
			sb.append(segment.getText());
		}

		if (sb.length() == 0) {
			// An empty source yields no tokens, and the view is then left untouched.
			return;
		}

		Spannable spannable = new SpannableString(sb.toString());

		//		--------------------------- 步骤二 ---------------------------
		//		根据提取到的每一段信息，进行变色、点击事件设置等处理
		for (MentionSegment segment : segments) {

			if (segment.getType() == 0) {// 非@或#话题# 不做处理
				continue;
			}

			// 点击事件处理
			MentionClickSpan clickSpan = new MentionClickSpan(segment, handler);
			// Segment ends are inclusive, hence the +1 for Spannable's exclusive end.
			spannable.setSpan(clickSpan, segment.getStart(), segment.getEnd() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			// 前景色处理(前景色即文字颜色)
			spannable.setSpan(new ForegroundColorSpan(0xFF0000FF), segment.getStart(), segment.getEnd() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		tView.setText(spannable);
		// Without LinkMovementMethod the TextView does not pass touches to ClickableSpans.
		tView.setMovementMethod(LinkMovementMethod.getInstance());

	}
}
