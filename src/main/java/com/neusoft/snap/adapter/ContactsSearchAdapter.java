/*
 * Shows contact search results as a flat list, tinting the first case-insensitive match of the
 * keyword in name, top department, department and position. setData replaces the rows and the
 * keyword; in checkable mode rows can show a permission marker and, outside normal mode, a select
 * icon whose state lives in checkedStates keyed by user id. setSelectedItems, deselectItem and
 * syncSelection bring that map in line with a selection held elsewhere and then refresh the list.
 * Checkable taps go through one shared listener that toggles the map and reports to the
 * OnSelectChangeListener; otherwise a tap opens the contact's detail screen.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.ContactHelper.ContactDetailParams;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 联系人搜索结果适配器
 */
public class ContactsSearchAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Filled by copying references in setData, so later changes to the caller's list do not reach
	 * the adapter.
	 */
	private List<ContactsInfoVO> items;
	/**
	 * Stays null until setData runs, and setData may also store null.
	 */
	private String keyword;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * May remain null; each callback site checks it first.
	 */
	private OnSelectChangeListener selectListener;
	
	// 是否普通模式
	private boolean normalMode = true;
	// 是否可选 用于在聊天状态下不可加号
	private boolean checkable = false;
	// 选中状态记录
	private HashMap<String, Boolean> checkedStates = new HashMap<>();
	// 已选择的项目
	private ArrayList<SelectBaseVO> selectedItems = new ArrayList<>();
	
	public ContactsSearchAdapter(Context context, boolean checkable) {
		items = new ArrayList<ContactsInfoVO>();
		this.context = context;
		this.checkable = checkable;
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(0)
				.showImageOnLoading(R.drawable.icon_default_person_small)
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 设置显示数据
	 * @param list 
	 * @param keyWord 关键字
	 */
	public void setData(List<ContactsInfoVO> list, String keyWord) {
		keyword = keyWord;
		// Cleared before filling, so passing null leaves the result list empty.
		items.clear();
		if (list != null) {
			items.addAll(list);
			// Marks each new row's id as unchecked; ids from earlier results stay in the map with
			// their old values.
			if (checkable) {
				// 可选模式下，每次刷新数据之前清空适配器中数据选中状态
				clearSelection();
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 清空数据选中状态
	 */
	public void clearSelection() {
		// Resets only the ids of current rows; other keys keep their values.
		if (items != null && items.size() > 0) {
			for (ContactsInfoVO item : items) {
				String userId = item.getUserId();
				checkedStates.put(userId, false);
			}
		}
	}
	
	/**
	 * 设置已经选中的内容
	 * @param list
	 */
	public void setSelectedItems(List<SelectBaseVO> list) {
		selectedItems.clear();
		if (list != null) {
			selectedItems.addAll(list);
			if (items != null && items.size() > 0) {
				for (ContactsInfoVO contact : items) {
					String userId = contact.getUserId();
					// contains relies on the element classes' equals to match a contact against
					// the selected entries; unmatched rows keep their previous state, because
					// nothing is set false here.
					if (selectedItems.contains(contact)) {
						checkedStates.put(userId, true);
					}
				}
			}
			// The refresh runs only when a list was given; null just empties selectedItems.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置联系人显示模式
	 * @param normalMode true - 正常模式，不显示选择图标； false - 选择模式，显示加号或者钩状态
	 */
	public void setNormalMode(boolean normalMode) {
		this.normalMode = normalMode;
		notifyDataSetChanged();
	}
	
	/**
	 * 取消选中一条项目
	 * @param item
	 */
	public void deselectItem(SelectBaseVO item) {
		if (item != null) {
			// Keyed by target id, whereas the other methods key by user id, so a row is unchecked
			// only when the two values are equal.
			checkedStates.put(item.getTargetId(), false);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 同步本地选中状态和选中列表
	 * @param selectedItems
	 */
	public void syncSelection(ArrayList<SelectBaseVO> selectedItems) {
		if (selectedItems == null) {
			return;
		}
		// Only ids already in the map are updated; an id present only in selectedItems is not
		// added.
		Iterator<Map.Entry<String, Boolean>> it = checkedStates.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Boolean> item = it.next();
			String key = item.getKey();
			boolean isSelected = false;
			for (SelectBaseVO selectBase : selectedItems) {
				// Selected entries that are not contacts are skipped.
				if (selectBase instanceof ContactsInfoVO) {
					ContactsInfoVO contact = (ContactsInfoVO) selectBase;
					if (TextUtils.equals(key, contact.getUserId())) {
						isSelected = true;
						break;
					}
				}
			}
			if (isSelected) {
				// Putting to an existing key replaces the value without a structural change, so
				// the open iterator stays valid.
				checkedStates.put(key, true);
			} else {
				checkedStates.put(key, false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactsInfoVO contact = items.get(position);
		ContactsSearchViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent and then cached in a view holder stored as the view's tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_search_item, null);
			holder = new ContactsSearchViewHolder();
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.departmem_icon);
			holder.noPermissionIcon = (ImageView) convertView.findViewById(R.id.im_no_permission_img);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.userPos = (TextView) convertView.findViewById(R.id.user_pos);
			holder.userDept = (TextView) convertView.findViewById(R.id.user_dept);
			holder.topDept = (TextView) convertView.findViewById(R.id.user_top_dept);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ContactsSearchViewHolder) convertView.getTag();
		}
		
		String userName = contact.getUserName();
		String userDept = contact.getDeptInfos();
		String topDept = contact.getTopDept();
		String userPos = contact.getPos();
		
		/* 是否显示权限icon */
		if (checkable) {
			if (!MessageUtils.isAcceptable(contact.getImPermit())) {// 联系人不可聊天
				holder.noPermissionIcon.setVisibility(View.VISIBLE);
			} else {
				holder.noPermissionIcon.setVisibility(View.GONE);
			}
			
			/* 是否显示选择栏目 */
			if (normalMode) { // 正常模式下不显示选择图标
				holder.selectIcon.setVisibility(View.GONE);
			} else {
				holder.selectIcon.setVisibility(View.VISIBLE);
				String userId = contact.getUserId();
				// The current user's own row always gets the non-selectable icon, whatever the map
				// holds.
				if (TextUtils.equals(UserProfileManager.getInstance().getUserId(), contact.getUserId())) {
					holder.selectIcon.setBackgroundResource(R.drawable.addmem_noselect);
				} else if (checkedStates.containsKey(userId) && checkedStates.get(userId)) {
					holder.selectIcon.setBackgroundResource(R.drawable.addmem_green);
				} else {
					holder.selectIcon.setBackgroundResource(R.drawable.addmem_dark);
				}
			}
		} else {
			holder.selectIcon.setVisibility(View.GONE);
			holder.noPermissionIcon.setVisibility(View.GONE);
		}
		
		try {
			// First match only; a null field or keyword throws into the catch, which writes all
			// four fields as plain text.
			int i = userName.toLowerCase().indexOf(keyword.toLowerCase());
			if (i > -1) {
				SpannableStringBuilder style = new SpannableStringBuilder(userName);
				style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green)), i, i + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.userName.setText(style);
			} else {
				holder.userName.setText(userName);
			}
			
			i = topDept.toLowerCase().indexOf(keyword.toLowerCase());
			if (i > -1) {
				SpannableStringBuilder style = new SpannableStringBuilder(topDept);
				style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green)), i, i + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.topDept.setText(style);
			} else {
				holder.topDept.setText(topDept);
			}
			
			i = userDept.toLowerCase().indexOf(keyword.toLowerCase());
			if (i > -1) {
				SpannableStringBuilder style = new SpannableStringBuilder(userDept);
				style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green)), i, i + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.userDept.setText(style);
			} else {
				holder.userDept.setText(userDept);
			}
			
			i = userPos.toLowerCase().indexOf(keyword.toLowerCase());
			if (i > -1) {
				SpannableStringBuilder style = new SpannableStringBuilder(userPos);
				style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green)), i, i + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.userPos.setText(style);
			} else {
				holder.userPos.setText(userPos);
			}
		} catch (Exception e) {
			holder.userDept.setText(userDept);
			holder.userName.setText(userName);
			holder.userPos.setText(userPos);
			holder.topDept.setText(topDept);
			e.printStackTrace();
		}
		loadAvatar(contact.getAvatarUrl(), holder.avatar);
		
		/* 设置点击监听器 */
		if (checkable) {
			// The shared listener reads the contact and icon from these tags rather than from the
			// position, so a recycled view acts on the row it currently shows.
			convertView.setTag(R.id.tag_msg, contact);
			convertView.setTag(R.id.iv_select, holder.selectIcon);
			convertView.setOnClickListener(checkClickListener);
		} else {
			// Non-checkable rows capture their contact in a new listener at each bind.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ContactDetailParams params = new ContactDetailParams();
					params.setFromContact(true);
					params.setUserId(contact.getUserId());
					ContactHelper.openContactDetail(context, params);
				}
			});
		}
		return convertView;
	}

	class ContactsSearchViewHolder {
		CircleImageView avatar;
		ImageView noPermissionIcon;
		TextView userName;
		TextView userDept;
		TextView userPos;
		TextView topDept; //一级部门
		ImageView selectIcon; //选择标志
	}

	/**
	 * 设置选中状态改变监听器
	 * @param l
	 */
	public void setSelectListener(OnSelectChangeListener l) {
		selectListener = l;
	}
	
	private void loadAvatar(String avatarUrl, final ImageView avatarView) {
		imageLoader.displayImage(avatarUrl, avatarView, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		});
	}
	
	/**
	 * Called only from the shared click listener, which is attached only in checkable mode, so
	 * canBeChecked is true in every call from this adapter.
	 */
	public interface OnSelectChangeListener {
		/**
		 * 联系人选中状态回调
		 * @param contact 联系人信息
		 * @param isChecked true -- 选中状态 false -- 未选中状态
		 * @param canBeChecked 适配器是否处于可选状态
		 * @param normalMode true -- 正常模式 false -- 选中模式
		 */
		void onItemChecked(ContactsInfoVO contact, boolean isChecked, boolean canBeChecked, boolean normalMode);
	}
	
	/** item被点击 方法（多选） */
	private final View.OnClickListener checkClickListener = new View.OnClickListener() {

		// Shared by all checkable rows; the contact and icon come from the tags set in getView.
		@Override
		public void onClick(View v) {
			ContactsInfoVO tempItem = (ContactsInfoVO)v.getTag(R.id.tag_msg);
			ImageView iv = (ImageView)v.getTag(R.id.iv_select);
			// The permission check runs before the mode checks, so a contact without the
			// permission is never reported or toggled in either mode.
			if (!MessageUtils.isAcceptable(tempItem.getImPermit())) {
				ToastUtils.showToastOnUiThread(context, StringResources.getString(R.string.target_have_no_im_permission_tip));
				return;
			}
			// Normal mode reports the tap with isChecked false and leaves the map untouched.
			if (normalMode) { // 正常状态
				if (selectListener != null) {
					/* 正常模式下点击直接回调 */
					selectListener.onItemChecked(tempItem, false, checkable, true);
				}
			} else {
				// The current user's own row is ignored without any message.
				if (TextUtils.equals(UserProfileManager.getInstance().getUserId(), tempItem.getUserId())) {// 当前用户，不可点击
					return;
				}
				String userId = tempItem.getUserId();
				if (checkedStates.containsKey(userId) && checkedStates.get(userId)) {
					// The icon is changed directly without notifyDataSetChanged, and the map
					// update keeps later rebinds showing the same state.
					iv.setBackgroundResource(R.drawable.addmem_dark);
					checkedStates.put(userId, false);
					if (selectListener != null) {
						selectListener.onItemChecked(tempItem, false, checkable, false);
					}
				} else {
					iv.setBackgroundResource(R.drawable.addmem_green);
					checkedStates.put(userId, true);
					if (selectListener != null) {
						selectListener.onItemChecked(tempItem, true, checkable, false);
					}
				}
			}
		}
	};
}
