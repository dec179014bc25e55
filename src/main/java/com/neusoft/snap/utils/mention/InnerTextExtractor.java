/*
 * Strips the first and last character of a string, so a token such as "#t#" becomes its inner text
 * "t".
 */
package com.neusoft.snap.utils.mention;

/**
 * 
 * @Description &#64;人、&#35;话题&#35;内文字抽取
 * 
 * <p>
 */
public class InnerTextExtractor {

	/**
	 * 由"#话题#"提取中间的"话题"二字
	 * @param template 模板，如：#话题#
	 * @return 中间的文本部分，如：话题
	 */
	public static String extractInner(String template) {

		if (template == null || "".equals(template.trim())) {
			return null;
		}

		// With fewer than three characters nothing lies between the two markers, so "##" gives
		// null rather than an empty string.
		if (template.length() < 3) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < template.length() - 1; i++) {
			sb.append(template.charAt(i));
		}

		return sb.toString();
	}

}
