/*
 * Inserts a topic pair "##" or an "@tag " mention at the EditText cursor, then moves the cursor to
 * where typing should continue.
 */
package com.neusoft.snap.utils.mention;

import android.text.Editable;
import android.widget.EditText;

/**
 * 
 * @Description &#64;人或者&#35;话题&#35;，插入标记帮助类，主要用于输入框的调用<br>
 * <p>
 */
public class MentionInserter {

	/**
	 * 
	 * @Description 标识插入的标签类型，话题或者@人
	 * @param type 标签类型，1代表#话题#，0代表@人
	 * @param tag @人的标签，需要在相应的点击事件中拿到用户ID或者用户名作为tag参数，否则无法正确标记某人
	 */
	public static void insertTag(EditText editText, int type, String tag) {

		int start = editText.getSelectionStart();
		Editable editable = editText.getEditableText();
		String beforeText = editText.getText().toString();

		if (1 == type) {
			editable.insert(start, "##");
		} else if (0 == type) {
			editable.insert(start, tag == null ? "" : "@"
					+ tag + " ");
		}

		// 如果编辑框的内容没有发生变化，直接返回
		if (beforeText.equals(editText.getText().toString())) {
			// Reached when tag is null or type is neither 0 nor 1. Returning here also keeps
			// tag.length() below from running on null.
			return;
		}

		if (1 == type) {
			// Puts the cursor between the two '#' marks.
			editText.setSelection(start + 1);
		} else if (0 == type) {
			// Puts the cursor after "@tag ": tag "123" inserted at 0 adds five characters, so the
			// cursor goes to 5.
			editText.setSelection(start + tag.length() + 2);
		}
	}
}
