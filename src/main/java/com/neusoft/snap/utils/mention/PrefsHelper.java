/*
 * Static access to one private SharedPreferences file that maps user IDs to names. The preferences
 * and a single shared Editor are created lazily from SnapApplication.appContext, first when the
 * class loads. That context must therefore be set before any member is touched.
 */
package com.neusoft.snap.utils.mention;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.snap.SnapApplication;

/**
 * @Description 这个是一个专门的取值存值的辅助类，用于和@人的功能协作，当@人功能需要将选择的人存入缓存的时候会用到
 * <p>
 */
public class PrefsHelper{

	public static SharedPreferences prefs;					//偏好设置
	public static SharedPreferences.Editor editor;

	static {
		ensureEditor();
	}

	/**
	 * 保存数据
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putString(String key, String value) {
		ensureEditor();
		editor.putString(key, value);
		// commit writes synchronously and reports whether the write succeeded.
		return editor.commit();
	}
	/**
	 * 清空所有的数据
	 * @return
	 */
	public static boolean clearAll() {
		if(editor == null) {
			ensureEditor();
		}
		editor.clear();
		return editor.commit();
	}

	public static void ensureEditor() {
		ensurePrefs();
		if(null != prefs && editor == null) {
			editor = prefs.edit();
		}
	}
	
	/**
	 * 构造Prefs，先加载偏好设置
	 */
	public static void ensurePrefs() {
		if(prefs == null) {
			prefs = SnapApplication.appContext.getSharedPreferences("neusoft-lianxiren", Context.MODE_PRIVATE);
		}
	}

	public static String getString(String key) {
		ensurePrefs();
		// Missing keys give null, which MentionTextUtil treats as an unresolved ID and keeps the
		// raw "@id".
		return prefs.getString(key, null);
	}
}
