/*
 * Backs an expandable contact list grouped by each contact's sort letters, with an extra
 * star-friend group whose key starts with "1" and a "#" group that is always last. The constructor
 * regroups the incoming list, derives the sorted section keys and sizes the pending-highlight
 * table. Every later call finds a section's contacts by re-filtering items against sectionLetters,
 * so group contents are recomputed on each call rather than cached. Child rows show the name and,
 * in detail mode, department and position with the current keyword tinted green. Tapping a row
 * opens the contact's detail screen unless a selection is set, in which case the tap only clears
 * it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.ContactHelper.ContactDetailParams;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.ExpandableBaseAdapter;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 联系人列表适配器
 */
public class ContactsListAdapter extends ExpandableBaseAdapter {
	/**
	 * Used to inflate rows, resolve colours and open the detail screen.
	 */
	private Context context;
	/**
	 * The caller's own list after groupStarFriends has edited it in place; every section lookup
	 * scans it.
	 */
	private List<ContactsInfoVO> items;
	/**
	 * Process-wide loader instance, so its memory and disk caches are shared with other users of
	 * the loader.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	/** 保存选中项条目信息 */
	private boolean[][] pendingHighlight;
	/** 未选择 */
	private final int noPosition = -1;
	/** 当前选中条目属性 */
	private int selectedPosition = -1;
	/**
	 * Sorted section keys with "#" forced into the last slot; a group position is an index into
	 * this array.
	 */
	private String[] sectionLetters = new String[0];
	private int sectionCount = 0;
	/** 是否显示详细信息 */
	private boolean showDetails = false;
	/**
	 * Empty by default so highlighting works before setKeyword is called; an empty keyword matches
	 * at index 0 and adds a zero-length span.
	 */
	private String keyword = "";
	/** 是否显示头部letter */
	private boolean showHeader = true;
	
	public ContactsListAdapter(Context context, List<ContactsInfoVO> list) {
		super();
		this.context = context;
		// groupStarFriends must run before buildSections so that the star key becomes a section of
		// its own.
		this.items = groupStarFriends(list);
		// The default avatar covers loading, failure and an empty URL; RGB_565 stores two bytes
		// per pixel, and power-of-two sampling decodes a reduced bitmap for small views.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small)
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		buildSections(items);
		sectionCount = sectionLetters.length;
		// One row of flags per section, each as long as the whole item list, so any child index
		// inside a section fits; all flags start false.
		pendingHighlight = new boolean[sectionCount][items.size()];
	}
	
	/**
	 * Strips star copies left by an earlier pass (recognised by the "1" plus star label key), then
	 * appends a fresh copy for each star friend, so that person appears under both the star key
	 * and their own letter. Example: [Ann(A, star), Bob(B)] becomes [Ann, Bob, copy of Ann keyed
	 * "1"+label]. The list is edited in place, and null or empty input is returned unchanged.
	 */
	private List<ContactsInfoVO> groupStarFriends(List<ContactsInfoVO> list){
		if (list == null || list.isEmpty()) {
			return list;
		}
		List<ContactsInfoVO> tempList = new ArrayList<>();
		Iterator<ContactsInfoVO> iterator = list.iterator();
		while (iterator.hasNext()) {
			ContactsInfoVO contactsInfoVO = iterator.next();
			if (TextUtils.equals("1" + StringResources.getString(R.string.contact_start_friend), contactsInfoVO.getSortLetters())) {
				// Dropping old copies keeps a list that has already passed through here from
				// gaining a second copy of each star friend.
				iterator.remove();
				continue;
			}
			
			if (contactsInfoVO.getStarFriend()){
				// A copy is used so that changing its sort letters leaves the original entry in
				// its letter section.
				ContactsInfoVO tempVO = contactsInfoVO.copy();
				tempVO.setSortLetters("1" + StringResources.getString(R.string.contact_start_friend));
				tempList.add(tempVO);
			}
		}
		if (!tempList.isEmpty()) {
			// Copies are appended after the loop because adding to the list while its iterator is
			// open would throw ConcurrentModificationException.
			list.addAll(tempList);
		}
		return list;
	}
	
	/**
	 * 设置是否显示头部
	 * @param flag true - 显示 false - 不显示
	 */
	public void setShowHeader(boolean flag) {
		showHeader = flag;
	}

	public void setShowDetails(boolean flag) {
		showDetails = flag;
	}
	
	public void setKeyword(String string) {
		keyword = string;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getGroupCount() {
		return sectionCount;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (sectionCount > 0) {
			// Re-filters all items on every call; getChildView calls this once for each group
			// before the one being drawn.
			return getContactsInSection(sectionLetters[groupPosition]).size();
		}
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
		// 计算条目在整个列表中的位置（含分组头）
		int item = 0;
		// Counts header rows into a flat index. Example: group 0 has 3 children; for group 1,
		// child 2, pass i=0 adds 3 plus 1 and pass i=1 adds 2 plus 1, giving 7, with headers at 0
		// and 4.
		for (int i = 0; i <= groupPosition; i++) {
			if (groupPosition == 0) {
				item = item + childPosition + 1;
			} else {
				if (i == groupPosition) {
					item += childPosition;
				} else {
					item += getChildrenCount(i);
				}
				item++;
			}
		}
		ContactsListViewHolder holder = null;
		if (convertView == null) {
			holder = new ContactsListViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.departmem_icon);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.userPos = (TextView) convertView.findViewById(R.id.user_pos);
			holder.userDept = (TextView) convertView.findViewById(R.id.user_dept);
			convertView.setTag(holder);
		} else {
			holder = (ContactsListViewHolder) convertView.getTag();
		}
		String userDept = "";
		String userName = "";
		String userPos = "";
		String avatarUrl = "";
		try {
			// If the lookup throws, the fields stay empty strings and the row is drawn blank.
			ContactsInfoVO contact = getContactsInSection(sectionLetters[groupPosition]).get(childPosition);
			userName = contact.getUserName();
			userDept = contact.getDeptInfos();
			userPos = contact.getPos();
			avatarUrl = contact.getAvatarUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (showDetails) {
			holder.userName.setVisibility(View.VISIBLE);
			holder.userDept.setVisibility(View.VISIBLE);
			holder.userPos.setVisibility(View.VISIBLE);
			try {
				// Case-insensitive match on the first occurrence; the span runs keyword.length()
				// characters from there, and a null field or keyword throws into the catch, which
				// shows plain text.
				int i = userName.toLowerCase().indexOf(keyword.toLowerCase());
				if (i > -1) {
					SpannableStringBuilder style = new SpannableStringBuilder(userName);
					style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green)), i, i + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.userName.setText(style);
				} else {
					holder.userName.setText(userName);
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
				e.printStackTrace();
			}
		} else {
			// Compact mode shows only the name, without highlighting.
			holder.userName.setVisibility(View.VISIBLE);
			holder.userDept.setVisibility(View.GONE);
			holder.userPos.setVisibility(View.GONE);
			holder.userName.setText(userName);
		}
		loadAvatar(avatarUrl, holder.avatar);
		// A new listener on each bind captures the current group and child, so a recycled view
		// opens the contact it now shows.
		convertView.setOnClickListener(new ItemClickListener(groupPosition, childPosition));

		// A set flag clears the selection if it equals this row's flat index, refreshes the list
		// and is then reset so it fires only once.
		if (groupPosition < pendingHighlight.length && childPosition < pendingHighlight[groupPosition].length) {
			if (pendingHighlight[groupPosition][childPosition]) {
				clearSelectionAt(item);
				pendingHighlight[groupPosition][childPosition] = false;
			}
		}

		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
		View view;
		// convertView is not reused, so a header is inflated on every call; empty sections, such
		// as "#" when no contact carries it, get the empty-header layout.
		if (getChildrenCount(groupPosition) > 0) { // 有内容，显示
			view = LayoutInflater.from(context).inflate(R.layout.groups_list_head, parent, false);
			TextView head = (TextView) view.findViewById(R.id.group_head_name);
			String letter = sectionLetters[groupPosition];
			
			// The star section shows its label without the "1" that makes it sort ahead of the
			// letter keys.
			if (TextUtils.equals(letter, "1" + StringResources.getString(R.string.contact_start_friend))) {
				head.setText(StringResources.getString(R.string.contact_start_friend));
			} else {
				head.setText(letter);
			}
			// The header text is filled before this check and discarded when headers are hidden.
			if (!showHeader) {
				view = LayoutInflater.from(context).inflate(R.layout.groups_list_null_head, parent, false);
			}
		} else { // 无内容，不显示
			view = LayoutInflater.from(context).inflate(R.layout.groups_list_null_head, parent, false);
		}
		return view;
	}
	
	private void loadAvatar(String avatarUrl, final ImageView avatarView) {
		// Each callback only forwards to super, so the display options alone decide what is shown.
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
	 * 按首字母排序
	 * 
	 * @param items
	 */
	private void buildSections(List<ContactsInfoVO> items) {
		// Only the key set is read afterwards, so repeated sort letters collapse into one section.
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			String groupName = items.get(i).getSortLetters();
			alphaIndexer.put(groupName, i);
		}
		Iterator<String> it = alphaIndexer.keySet().iterator();
		ArrayList<String> sectionList = new ArrayList<String>();
		while (it.hasNext()) {
			String key = it.next();
			// "#" is held back here and put in the last slot, which happens even if no contact
			// uses "#".
			if (!key.equals("#")) {
				sectionList.add(key);
			}
		}
		// Natural String order places "1"+label before keys that begin with letters, e.g. {B, A,
		// "1"+label} becomes ["1"+label, A, B, "#"].
		Collections.sort(sectionList);
		sectionLetters = new String[sectionList.size() + 1];
		// With an array one longer than the list, toArray writes null into the spare slot, which
		// the next line overwrites with "#".
		sectionList.toArray(sectionLetters);
		sectionLetters[sectionLetters.length - 1] = "#";
	}

	/**
	 * Linear scan that keeps the list order of matching contacts.
	 */
	private List<ContactsInfoVO> getContactsInSection(String sectionName) {
		List<ContactsInfoVO> sectionList = new ArrayList<ContactsInfoVO>();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			ContactsInfoVO contacts = items.get(i);
			String sort = contacts.getSortLetters();
			if (sectionName.equals(sort)) {
				sectionList.add(contacts);
			}
		}
		return sectionList;
	}

	private class ContactsListViewHolder {
		CircleImageView avatar;
		TextView userName;
		TextView userDept;
		TextView userPos;
	}

	/**
	 * 清除当前选中位置，刷新页面
	 */
	private void clearSelectionAt(int position) {
		// Resets only when the flat index matches the current selection, but always refreshes.
		if (selectedPosition == position) {
			selectedPosition = noPosition;
		}
		notifyDataSetChanged();
	}


	/** 条目点击事件 */
	private class ItemClickListener implements View.OnClickListener {
	    private int section;
	    private int position;

	    ItemClickListener(int section, int position) {
	        this.section = section;
	        this.position = position;
	    }

		@Override
		public void onClick(View v) {
			if (selectedPosition == noPosition) { // 没有选中
				// 跳转到详情页
				ContactDetailParams params = new ContactDetailParams();
				params.setFromContact(true);
				// The contact is looked up again at click time from section and position, so it
				// reflects the current items.
				params.setUserId(getContactsInSection(sectionLetters[section]).get(position).getUserId());
				ContactHelper.openContactDetail(context, params);
			} else {
				selectedPosition = noPosition;
				notifyDataSetChanged();
			}
		}
	}
}
