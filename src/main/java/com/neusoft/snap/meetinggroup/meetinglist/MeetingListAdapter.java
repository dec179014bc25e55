/*
 * Two-section expandable list of meeting groups. setItems stores the two section sizes and one
 * flat list, with fiveMeeting entries first and commonMeeting entries after, and getChildView maps
 * a section and child position back into that list. Section 0 gets a fixed-meeting header, or an
 * empty header when it has no entries. Section 1 gets a temporary-meeting header whose create
 * button opens CreateMeetingGroupActivity. Tapping a row opens MeetingGroupChatActivity and
 * records the chat id and type in ImHelper's static fields.
 */
package com.neusoft.snap.meetinggroup.meetinglist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.meetinggroup.createmeetinggroup.CreateMeetingGroupActivity;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.ExpandableBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MeetingListAdapter extends ExpandableBaseAdapter {

	private Context context;

	private DisplayImageOptions displayOptions;

	/** 存放各个区的的成员数量 */
	private List<Integer> sectionSizes;

	/** 区域的数量 */
	private final int sectionCount = 2;

	/**
	 * Flat backing list: indexes 0 to sectionSizes.get(0) - 1 hold section 0, and the rest hold
	 * section 1.
	 */
	private List<MeetingListItemInfo> items;

	public MeetingListAdapter(Context context) {
		this.context = context;

		sectionSizes = new ArrayList<Integer>(sectionCount);

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.drawable.icon_meeting)
				.showImageForEmptyUri(
						R.drawable.icon_meeting)
				.showImageOnFail(
						R.drawable.icon_meeting)
				.cacheInMemory(true).cacheOnDisk(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		items = new ArrayList<MeetingListItemInfo>();
	}

	/**
	 * Returns the child position itself, not the MeetingListItemInfo. Reaching the data needs
	 * items plus the offset used in getChildView.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Returns zero before the first setItems, since sectionSizes starts empty, and sectionCount
	 * afterwards. getChildrenCount then reads sectionSizes by group index.
	 */
	@Override
	public int getGroupCount() {
		if (sectionSizes == null || sectionSizes.size() == 0) {
			return 0;
		}
		return sectionCount;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return sectionSizes.get(groupPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			View convertView, ViewGroup parent) {

		MeetingListItemInfo item = null;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_meeting_list_item_layout, null);
		}

		// Group 1 positions are offset by the size of section 0. For example, with 3 fixed and 4
		// temporary meetings, items holds 7 entries, and group 1 child 2 reads items[3 + 2], which
		// is items[5].
		if (groupPosition == 0) {
			item = items.get(childPosition);
		} else if (groupPosition == 1) {
			int headSize = sectionSizes.get(0);
			item = items.get(headSize + childPosition);
		}

		final CircleImageView iconImg = (CircleImageView) ViewHolder.findCachedView(convertView, R.id.meeting_list_item_icon);
		String imgUrl = ImUrls.getDiscussionGroupAvatarUrl(item.getGroupId());

		// The tag works as in the detail adapter: a late load for a group this view showed earlier
		// finds a different tag and is ignored.
		iconImg.setTag(imgUrl);

		ImageLoader.getInstance().displayImage(imgUrl, iconImg, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
				if (imageUri.equals(iconImg.getTag())) {
					iconImg.setBackgroundResource(R.drawable.icon_meeting);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
										  Bitmap bitmap) {
				if (imageUri.equals(iconImg.getTag())) {
					iconImg.setImageBitmap(bitmap);
				}
			}

		});

		TextView nameText = (TextView) ViewHolder.findCachedView(convertView, R.id.meeting_list_item_name);
		nameText.setText(item.getName());

		TextView countText = (TextView) ViewHolder.findCachedView(convertView, R.id.meeting_list_item_meeting_count);
		// The item's sum is inserted into the localized template as the row's meeting count.
		countText.setText(String.format(StringResources.getString(R.string.meeting_count_overall_tip), item.getSum()));

		// These values are copied into finals at bind time. Each bind replaces the row's click
		// listener, so a tap opens the group the row currently shows.
		final String mGroupId = item.getGroupId();
		final String mName = item.getName();
		final String mCreatorId = item.getCreatorId();
		final String mAvatar = item.getAvatar();
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MeetingGroupChatActivity.class);
				intent.putExtra("discussionGroupId", mGroupId);
				intent.putExtra("creatorId", mCreatorId);
				intent.putExtra("name", mName);
				intent.putExtra("team_group_avatar", mAvatar);

				// The static current-chat fields are set before the chat activity starts, so they
				// already name this group when it opens.
				ImHelper.currentChatId = mGroupId;
				ImHelper.currentChatType = "groupMeeting";

				context.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, View convertView,
			ViewGroup parent) {

		// Headers are inflated anew on every call and convertView is not reused.
		if (groupPosition == 0) {
			if (sectionSizes.get(groupPosition) > 0) {
				convertView = LayoutInflater.from(context).
						inflate(R.layout.adapter_meeting_list_header_layout, parent, false);
				TextView nameText = (TextView) ViewHolder.findCachedView(convertView, R.id.meeting_list_section_head_name);
				RelativeLayout createLayout = (RelativeLayout) ViewHolder.findCachedView(convertView, R.id.meeting_list_create_meeting_layout);
				nameText.setText(StringResources.getString(R.string.meeting_list_fixed_meeting_text));
				// The fixed section hides its create button and clears its listener; only section
				// 1 offers creation.
				createLayout.setVisibility(View.GONE);
				createLayout.setOnClickListener(null);
			} else {
				convertView = LayoutInflater.from(context).
						inflate(R.layout.groups_list_null_head, parent, false);
			}
		} else if (groupPosition == 1) {
			convertView = LayoutInflater.from(context).
					inflate(R.layout.adapter_meeting_list_header_layout, parent, false);
			TextView nameText = (TextView) ViewHolder.findCachedView(convertView, R.id.meeting_list_section_head_name);
			RelativeLayout createLayout = (RelativeLayout) ViewHolder.findCachedView(convertView, R.id.meeting_list_create_meeting_layout);
			nameText.setText(StringResources.getString(R.string.meeting_list_temporary_meeting_text));
			createLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, CreateMeetingGroupActivity.class);
					intent.putExtra("MEET_TYPE_EXTRA", "other");
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	/**
	 * The first parameter is commonMeeting, but fiveMeeting becomes section 0. The fiveMeeting
	 * entries are inserted at the front of the passed commonMeeting list itself, so the caller's
	 * list is changed before being copied into items. Does nothing after release, because items is
	 * then null.
	 */
	public void setItems(List<MeetingListItemInfo> commonMeeting, List<MeetingListItemInfo> fiveMeeting) {
		if (items != null) {
			if (sectionSizes != null) {
				sectionSizes.clear();
			}

			if (fiveMeeting != null) {
				sectionSizes.add(fiveMeeting.size());
			}
			if (commonMeeting != null) {
				sectionSizes.add(commonMeeting.size());
			}
			commonMeeting.addAll(0, fiveMeeting);
			items.clear();
			items.addAll(commonMeeting);
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears items and drops the context; sectionSizes keeps its last values.
	 */
	public void release() {
		if (items != null) {
			items.clear();
			items = null;
		}

		context = null;
	}


}
