/*
 * Holds the sort-direction strings, a table from negative online-disk error codes to localized
 * messages, and two comparators that order FileVO items by upload time. The static block fills the
 * table once from a string-array resource by position, so code -4001 takes element 0 and each
 * following code takes the next element, up to -4017 at element 16.
 */
package com.neusoft.snap.onlinedisk.common;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.FileVO;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 存放着网盘中的常量信息（如错误信息，文件列表排序模式）
 */
public class OnlineDiskConstants {

	public static String SORT_ASC = "asc";

	public static String SORT_DESC = "desc";

	// 错误码常量
	public static int ERROR_CODE_4006 = -4006;

	public static int ERROR_CODE_4007 = -4007;

	public static int ERROR_CODE_4008 = -4008;

	public static int ERROR_CODE_4009 = -4009;

	public static int ERROR_CODE_4010 = -4010;

	public static int ERROR_CODE_4011 = -4011;

	public static int ERROR_CODE_4012 = -4012;

	public static int ERROR_CODE_4013 = -4013;

	public static int ERROR_CODE_4014 = -4014;

	public static int ERROR_CODE_4015 = -4015;

	public static int ERROR_CODE_4016 = -4016;

	public static int ERROR_CODE_4017 = -4017;

	/**
	 * Lookups with a code outside -4001 to -4017 return null, because HashMap has no default
	 * value.
	 */
	public static final Map<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>();

	/**
	 * The array must have at least 17 entries, or class initialization throws. It is declared
	 * above the static block, so it is already loaded when the block runs.
	 */
	public static final String[] ERROR_MESSAGE_ARRAY = StringResources
			.getStringArray(R.array.online_disk_constant_error_array);
	//网盘的错误码常量
	static {
		ERROR_MESSAGES.put(-4001, ERROR_MESSAGE_ARRAY[0]);
		ERROR_MESSAGES.put(-4002, ERROR_MESSAGE_ARRAY[1]);
		ERROR_MESSAGES.put(-4003, ERROR_MESSAGE_ARRAY[2]);
		ERROR_MESSAGES.put(-4004, ERROR_MESSAGE_ARRAY[3]);
		ERROR_MESSAGES.put(-4005, ERROR_MESSAGE_ARRAY[4]);
		ERROR_MESSAGES.put(ERROR_CODE_4006, ERROR_MESSAGE_ARRAY[5]);
		ERROR_MESSAGES.put(ERROR_CODE_4007, ERROR_MESSAGE_ARRAY[6]);
		ERROR_MESSAGES.put(ERROR_CODE_4008, ERROR_MESSAGE_ARRAY[7]);
		ERROR_MESSAGES.put(ERROR_CODE_4009, ERROR_MESSAGE_ARRAY[8]);
		ERROR_MESSAGES.put(ERROR_CODE_4010, ERROR_MESSAGE_ARRAY[9]);
		ERROR_MESSAGES.put(ERROR_CODE_4011, ERROR_MESSAGE_ARRAY[10]);
		ERROR_MESSAGES.put(ERROR_CODE_4012, ERROR_MESSAGE_ARRAY[11]);
		ERROR_MESSAGES.put(ERROR_CODE_4013, ERROR_MESSAGE_ARRAY[12]);
		ERROR_MESSAGES.put(ERROR_CODE_4014, ERROR_MESSAGE_ARRAY[13]);
		ERROR_MESSAGES.put(ERROR_CODE_4015, ERROR_MESSAGE_ARRAY[14]);
		ERROR_MESSAGES.put(ERROR_CODE_4016, ERROR_MESSAGE_ARRAY[15]);
		ERROR_MESSAGES.put(ERROR_CODE_4017, ERROR_MESSAGE_ARRAY[16]);
	}

	//比较两个文件的上传时间大小
	public final static class UploadTimeAscComparator implements Comparator<FileVO> {

		/**
		 * When both times are present, their natural compareTo order decides; when both are
		 * missing, the two items compare as equal.
		 */
		public int compare(FileVO md1, FileVO md2) {
			// Files with a missing upload time sort after those that have one.
			if (md2.getUploadTime() != null && md1.getUploadTime() != null) {
				// Equal upload times return 0.
				return md1.getUploadTime().compareTo(md2.getUploadTime());
			} else if (md1.getUploadTime() != null) {
				return -1;
			} else if (md2.getUploadTime() != null) {
				return 1;
			} else {
				return 0;
			}

		}
	}

	//比较两个文件的上传时间大小
	public final static class UploadTimeDescComparator implements Comparator<FileVO> {

		public int compare(FileVO md1, FileVO md2) {
			// Files with a missing upload time sort after those that have one.
			if (md2.getUploadTime() != null && md1.getUploadTime() != null) {
				return md2.getUploadTime().compareTo(md1.getUploadTime());
			} else {
				// Each side maps to 1 when missing and 0 when present, and the two are subtracted:
				// md1 missing with md2 present gives 1 - 0 = 1, putting md1 later; the reverse
				// gives -1; both missing give 0.
				return (md1.getUploadTime() == null ? 1 : 0) - (md2.getUploadTime() == null ? 1 : 0);
			}

		}
	}

}
