/*
 * Counts and limits the text of an EditText. onTextChanged notes the range just typed whenever the
 * text exceeds maxLength. afterTextChanged then deletes that range, or refreshes counterView if
 * nothing is over the limit. With maxLength -1 the counter shows the current length; otherwise it
 * shows how many characters remain.
 */
package com.neusoft.snap.utils.mention;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 
 * @Description 输入框字数计数器，支持类似显示"剩余输入字数"或者"当前已输入字数"<br/>
 * 该类需要传入一个{@link TextView}和限定输入字段的长度，并且传入的TextView需要及时的保留一份计算后的字数或者字符数等信息<br/>
 * <p>
 */
public class MaxLengthWatcher implements TextWatcher {
	private EditText editText = null; //编辑框
	private int maxLength = -1; //最大字符数，-1表示不限制
	private TextView counterView = null; //字数显示框
	private boolean withinLimit = true; //是否未超过限定的字数
	/**
	 * Inclusive range of the last insertion that pushed the text over the limit; -1 means no
	 * deletion is pending.
	 */
	private int deleteStart = -1;
	private int deleteEnd = -1;

	/**
	 * 无参数构造
	 */
	public MaxLengthWatcher() {
	}
	/**
	 * 默认构造方法
	 * @param editText 编辑框，用于获取编辑内容
	 * @param maxLength 编辑内容最大字数
	 * @param counterView 显示已输入字数或剩余输入字数
	 */
	public MaxLengthWatcher(EditText editText, int maxLength, TextView counterView) {
		this.editText = editText;
		this.maxLength = maxLength;
		this.counterView = counterView;
		// Passing null makes the counter read the EditText's current content.
		updateCounter(null);
	}

	/**
	 * @Description 此方法控制字数的实时更新变化
	 * <p>
	 */
	public void updateCounter(Editable s) {
		if (editText == null) {
			return;
		}
		if (counterView == null) {
			return;
		}
		if (-1 == maxLength) {
			counterView.setText(String.valueOf(s == null? editText.getEditableText().toString().length(): s.toString().length()));
		} else {
			counterView.setText(String.valueOf(s == null? maxLength - editText.getEditableText().toString().length() : maxLength - s.toString().length()));
		}
	}

	/**
	 * @Description 记录正在输入的下标，确定字符串是否超过限制
	 * <p>
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (-1 != maxLength && s.length() > maxLength) {
			withinLimit = false;
			// Records the whole inserted chunk, not just the overflow. With maxLength 5, text
			// "abcd" and "xyz" pasted at 4, the length is 7, so the range is 4..6.
			deleteStart = start;
			deleteEnd = start + count - 1;
		} else {
			withinLimit = true;
		}
	}

	/**
	 * @Description 此方法控制实时判断和显示已输入的字数
	 * <p>
	 */
	@Override
	public void afterTextChanged(Editable s) {

		if (!withinLimit) {
			if(-1 != deleteStart && -1 != deleteEnd) {
				// Removes the full chunk, which leaves "abcd" in that example, then puts the
				// cursor where the insertion began.
				s.delete(deleteStart, deleteEnd + 1);
				editText.setText(s);
				editText.setSelection(deleteStart);
				deleteStart = -1;
				deleteEnd = -1;
				withinLimit = true;
			}
		} else {
			updateCounter(s);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
