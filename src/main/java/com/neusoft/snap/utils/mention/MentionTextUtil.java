package com.neusoft.snap.utils.mention;

/**
 * 
 * @Description 显示时，将"@用户ID"转换为"@用户名"的辅助类
 * <p>
 */
public class MentionTextUtil {

	/**
	 * 将以"@"为前缀的用户ID转为@人的标识，
	 * 如果转换时未在缓存中找到该ID对应的用户，则返回原来的值
	 * @param userId 用户ID，以@为前缀
	 * @return 返回@userName
	 */
	public static String toMention(String userId) {

		if (userId == null || "".equals(userId.trim())) {
			return null;
		}

		String id = stripPrefix(userId);
		String name = resolveName(id);

		if (null == name) {
			return userId;
		}

		return "@" + name;
	};

	/**
	 * 去掉用户ID的首字符前缀
	 * @param userId 带前缀的用户ID，如：@123456
	 * @return 返回去掉前缀的用户ID
	 */
	public static String stripPrefix(String userId) {
		
		if (userId.trim().length() < 2) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < userId.length(); i++) {
			sb.append(userId.charAt(i));
		}

		return sb.toString();
	}

	/**
	 * 根据用户ID获取用户名
	 * @param userId 用户ID
	 * @return 返回用户ID对应的姓名
	 */
	public static String resolveName(String userId) {
		return PrefsHelper.getString(userId);
	}

}
