/*
 * Keeps the shared state of a member picker that can span several screens. Selection limits and
 * mode flags are read and written as Intent extras. The picker screens are kept in one static
 * list, and the final selection goes to a single registered callback. Screens push themselves in
 * and pop themselves out; checkSelectCount enforces the minimum and then passes the selection and
 * the screen list to the callback, which can close them all with finishAllActivities. Every field
 * is static, so the state is shared by all picker screens in the process until it is cleared or
 * replaced.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.List;

public class SelectMembersHelper {

	/** 请求码 **/
	public static int selectRequestCode = 11;
	/** Activity堆栈 **/
	private final static List<Activity> activityStack = new ArrayList<>();

	public static String selectionTag;

	/**
	 * 获取最大选择成员数量
	 */
	public static int getMaxSelectMembers(Intent intent) {
		// A missing extra means Integer.MAX_VALUE, so there is no limit; only an explicit 1 makes
		// isSingleSelect true.
		return intent.getIntExtra("myMaxSelectMembers", Integer.MAX_VALUE);
	}

	/**
	 * 判断单选
	 */
	public static boolean isSingleSelect(Intent intent) {
		return getMaxSelectMembers(intent) == 1;
	}

	/**
	 * 获取员工选择器可以选择的最小数量
	 */
	public static int getMinSelectMembers(Intent intent){
		// Defaults to 1 when absent, so checkSelectCount rejects an empty selection unless a
		// caller stores 0.
		return intent.getIntExtra("myMinSelectMembers", 1);
	}

	/**
	 * 设置最小选择成员数量
	 */
	public static void setMinSelectMembers(Intent intent,int minSelectMembers){
		if(intent != null){
			intent.putExtra("myMinSelectMembers",minSelectMembers);
		}
	}

	/**
	 * 是否是选择模式
	 */
	public static boolean isSelectMode(Intent intent) {
		// The mode is detected by presence alone: any non-blank value under the key counts, and
		// the stored text is never compared. A null intent gives false.
		if (intent != null) {
			final String mode = intent.getStringExtra("mySelectMode");
			return CommonUtils.isNotBlank(mode);
		}
		return false;
	}

	/**
	 * 设置为选择模式
	 */
	public static void setSelectMode(Intent intent) {
		if (intent != null) {
			intent.putExtra("mySelectMode", "SELECT_MODE");
		}
	}

	/**
	 * 判断是否是添加好友模式
	 */
	public static boolean isAddFriendMode(Intent intent) {
		if (intent != null) {
			final String mode = intent.getStringExtra("myAddFriendtMode");
			return CommonUtils.isNotBlank(mode);
		}
		return false;
	}

	/**
	 * 设置为添加好友模式
	 */
	public static void setAddFriendMode(Intent intent) {
		if (intent != null) {
			intent.putExtra("myAddFriendtMode", "ADD_FRIEND_MODE");
		}
	}

	/**
	 * 判断是否是转发
	 */
	public static boolean isForwardMode(Intent intent) {
		if (intent != null) {
			final String mode = intent.getStringExtra("forwordMode");
			return CommonUtils.isNotBlank(mode);
		}
		return false;
	}

	/**
	 * 设置为转发模式
	 */
	public static void setForwardMode(Intent intent) {
		if (intent != null) {
			intent.putExtra("forwordMode", "FORWORD_MODE");
		}

	}

	/**
	 * 从 fromIntent 复制选择相关参数到 toIntent
	 */
	public static void copySelectParams(Intent fromIntent, Intent toIntent) {
		// Carries the bounds to the next screen so it enforces the same limits. The exclude list
		// is copied only when present, while min and max are always written, taking the defaults 1
		// and MAX_VALUE when unset.
		ArrayList<String> excludeUserIds = fromIntent.getStringArrayListExtra("myExcludeUserIds");
		if (excludeUserIds != null) {
			toIntent.putExtra("myExcludeUserIds", excludeUserIds);
		}
		int minSelectMembers = fromIntent.getIntExtra("myMinSelectMembers", 1);//[最小数量]
		int maxSelectMembers = fromIntent.getIntExtra("myMaxSelectMembers", Integer.MAX_VALUE);//[最大数量]
		toIntent.putExtra("myMinSelectMembers", minSelectMembers);
		toIntent.putExtra("myMaxSelectMembers", maxSelectMembers);
	}

	public static List<Activity> getActivityStack() {
		// Returns the live list itself, so a caller that changes it changes the shared stack.
		return activityStack;
	}

	public static void pushActivity(Activity activity) {
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public static String getSelectionTag() {
		return selectionTag;
	}

	public static void setSelectionTag(String selectionTag) {
		SelectMembersHelper.selectionTag = selectionTag;
	}

	public static void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public static void clearActivityStack() {
		activityStack.clear();
	}

	/**
	 * A single slot: setListener replaces any earlier callback, and with none set notifySelected
	 * does nothing.
	 */
	private static ContactSelectCallback listener;

	public static void setListener(ContactSelectCallback listener) {
		SelectMembersHelper.listener = listener;
	}

	public static void notifySelected(List<SelectBaseVO> selectedItems) {
		if (listener != null) {
			listener.onSelected(selectedItems, getActivityStack());
		}
	}

	public static void notifySelectedSingle(SelectBaseVO selectedItem) {
		List<SelectBaseVO> selectedItems = new ArrayList<>(1);
		selectedItems.add(selectedItem);
		notifySelected(selectedItems);
	}

	public static void checkSelectCount(Activity activity, ArrayList<SelectBaseVO> selectedItems, SelectMembersBottomView mSelectMembersBottomView) {
		if (selectedItems == null) {
			selectedItems = new ArrayList<>();
		}
		// A null selection counts as empty. For example, with a minimum of 2 and one item chosen,
		// the toast shows 2 and the callback is not called; with two items, the
		// SelectMembersActivity flag is set before the callback runs.
		int minCount = SelectMembersHelper.getMinSelectMembers(activity.getIntent());//[获取最小数量]
		if(selectedItems.size() >= minCount){//[如果已选的人数大于等于最小选择数量]
			SelectMembersActivity.saveInProgress = true;
			SelectMembersHelper.notifySelected(selectedItems);
		} else {//[否则，提示用户应该选多少]
			ToastUtils.showToastOnUiThread(activity, activity.getString(R.string.txt_select_people_must_great_than_number, minCount));
		}
	}

	/**
	 * 从后向前遍历堆栈，逐个关闭
	 */
	public static void finishAllActivities(){
		// Finishes the newest screen first, then empties the list so no finished activities stay
		// referenced.
		for (int i = activityStack.size() - 1; i >= 0; i --){
			activityStack.get(i).finish();
		}
		activityStack.clear();
	}

	public static Activity topActivity(List<Activity> activities){
		// A null or empty list gives null.
		if (activities != null && activities.size() > 0){
			return activities.get(activities.size() - 1);
		}else {
			return null;
		}
	}

}
