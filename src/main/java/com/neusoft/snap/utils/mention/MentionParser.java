/*
 * Splits text into plain, @user and #topic# tokens and turns them into MentionSegment objects.
 * Each segment's start and end offsets index the displayed text, in which resolved user names
 * replace IDs. tokenize is a per-character state machine, tokenType classifies each token, and
 * parseSegments walks the tokens keeping a running offset.
 */
package com.neusoft.snap.utils.mention;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 根据@人或者#话题#的规则，将一片文本解析成标准的段落<br>
 * 解析段落时保留#话题框或者@字符，同时加入一对参数标明话题或人的名字段在文本中的起始和结束字符下标<br>
 * 返回的是一个解析后的段落集合，依次包含了每个部分及其长度，类型等<br>
 * <p>
 */
public class MentionParser {
	/**
	 * Only these characters end an open topic early. Mentions and plain text have no delimiters,
	 * so an @ token runs on, spaces included, until the next '@' or '#'.
	 */
	public static char[] topicDelimiters = new char[]{' ',
		'\u3000'}; // 标识#话题#结束的字段
	public static char[] mentionDelimiters = new char[]{}; //标识@人结束的字段
	public static char[] plainDelimiters = new char[]{};

	/**
	 * 把一段文本中#话题#和@人的部分剥离出来，变成小的段落
	 * @param source @人或者#话题#组成的文本
	 */
	public static List<String> tokenize(String source) {
		List<String> parts = new ArrayList<String>();

		StringBuffer sb = new StringBuffer();

		int status = 0; // 标识什么文本段落，0普通，1@人，2,#话题
		// Chosen from the status at the start of each character, so a change of status takes
		// effect on the next character.
		char[] delimiters = {}; // 表示当前文本段落的分隔符

		for (int i = 0; i < source.length(); i++) {

			// 根据不同的文本段落选择分隔符
			if (1 == status) {
				delimiters = mentionDelimiters;
			} else if (2 == status) {
				delimiters = topicDelimiters;
			} else if (0 == status) {
				delimiters = plainDelimiters;
			}

			// 以@开头，设置状态
			if ('@' == source.charAt(i)) {

				if (sb.length() == 0) {
					sb.append(source.charAt(i));
				} else {
					parts.add(sb.toString());
					sb.replace(0, sb.length(), "");
					sb.append(source.charAt(i));
				}

				status = 1;
				continue;
			}

			// 以#开头，设置状态
			if ('#' == source.charAt(i)) {

				if (sb.length() == 0) {
					sb.append(source.charAt(i));
					status = 2;
					continue;
				}

				// 缓冲区中只有一个字符
				if (sb.length() == 1) {
					// A lone buffered character is flushed as its own token and a new topic
					// starts. So "##" yields "#" followed by a new open "#", never an empty topic.
					parts.add(sb.toString());
					sb.replace(0, sb.length(), "");
					sb.append(source.charAt(i));
					status = 2;
					continue;
				}

				// 开头的#号
				if (status != 2) {
					// A '#' after plain or mention text opens a topic.
					parts.add(sb.toString());
					sb.replace(0, sb.length(), "");
					sb.append(source.charAt(i));
					status = 2;
					continue;
				}

				// A '#' while a topic is open closes it, keeping both marks: "#t# @12" gives
				// "#t#", " ", "@12".
				sb.append(source.charAt(i));
				parts.add(sb.toString());
				sb.replace(0, sb.length(), "");
				status = 0;
				continue;
			}

			if (!containsChar(source.charAt(i), delimiters)) {
				sb.append(source.charAt(i));
			} else {
				// A space ends an unclosed topic: "#ab c" gives "#ab" and " c", because the
				// delimiter starts the next plain token.
				parts.add(sb.toString());
				sb.replace(0, sb.length(), "");
				sb.append(source.charAt(i));
				status = 0;
				continue;
			}

		} // end for char

		if (sb.length() != 0) {
			parts.add(sb.toString());
		}

		return parts;
	}

	/**
	 * 分隔符中是否包含该字符
	 * @param c 字符
	 * @param delimiters 分隔符
	 * @return true包含，false不包含
	 */
	public static boolean containsChar(char c, char[] delimiters) {

		boolean contains = false;

		for (char delimiter : delimiters) {
			if (delimiter == c) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	/**
	 * A lone "@" or "##" counts as plain text; a topic needs at least one character between its
	 * marks.
	 */
	public static int tokenType(String token) {

		if (null == token || token.length() == 0) {
			return 0;
		}

		// 1 @人、2 #话题#、0 普通文本
		if (token.charAt(0) == '@' && token.length() > 1) {
			return 1;
		} else if (token.charAt(0) == '#' && token.length() > 2 &&
		token.charAt(token.length() - 1) == '#') {
			return 2;
		} else {
			return 0;
		}
	}

	public static List<MentionSegment> parseSegments(String source) {
		List<MentionSegment> segments = new ArrayList<MentionSegment>();
		List<String> tokens = tokenize(source);

		// Index of the last character of the current segment in the displayed text.
		int offset = 0; // 文本长度
		for (String token : tokens) {

			MentionSegment segment = new MentionSegment();
			if (1 == tokenType(token)) {
				segment.setText(MentionTextUtil.toMention(token));
				segment.setUserId(MentionTextUtil.stripPrefix(token));
				// Advances by the resolved length: with 12 mapped to Bob, "@12" is shown as "@Bob"
				// and covers four characters.
				offset = offset + MentionTextUtil.toMention(token).length() - 1;
			} else {
				segment.setText(token);
				segment.setTopic(InnerTextExtractor.extractInner(token));
				offset += token.length() - 1;
			}

			// Worked through "#t# @12": "#t#" covers 0..2, " " covers 3..3 and "@Bob" covers 4..7,
			// each end inclusive.
			segment.setStart(offset - segment.getText().length() + 1);
			segment.setEnd(offset);
			segment.setType(tokenType(token));

			// If the ID resolved to no name, toMention returns the token unchanged, so the mention
			// is shown as plain text.
			if (tokenType(token) == 1 && MentionTextUtil.toMention(token).equals(
			"@" + MentionTextUtil.stripPrefix(token))) {
				segment.setType(0);
			}

			segments.add(segment);
			offset = offset + 1;
		}

		return segments;

	}

}
