/*
 * Shows a pickable list of the user's friends and returns the chosen friend's userId to the caller
 * with RESULT_OK. On creation, cached contacts are read from the local database on a background
 * thread while a server request runs at the same time. A successful server response replaces the
 * list, marks it as server-loaded so a late database result is dropped, and rewrites the database
 * cache on another thread. A failed request falls back to reading the cache again. The adapter and
 * the click handler both read the shared contacts list directly.
 */
package com.neusoft.snap.activities.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends NmafFragmentActivity implements View.OnClickListener {
	private Button backButton;
	private TextView titleText;
	private Button addTalkButton;
	private LinearLayout backLayout;
	private ListView listView;
	private DisplayImageOptions imageOptions;
	/**
	 * Shared by the adapter, the item click handler and both load paths. Whichever load finishes
	 * replaces its whole content on the UI thread.
	 */
	private List<ContactsInfoVO> contacts = new ArrayList<ContactsInfoVO>();
	private String colleagueAllUrl = "colleague/all/obtain";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * True while no cache rewrite is running. The save thread clears it during the rewrite, so a
	 * server response that arrives meanwhile skips a second rewrite.
	 */
	private boolean syncing = true;
	/**
	 * Set once a server list is shown, so a database result that arrives later cannot overwrite
	 * it.
	 */
	private boolean serverLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);

		// Avatar options: no placeholder while loading, the default person icon for empty or
		// failed URLs, caching in memory and on disc, and power-of-two sampling with RGB_565 to
		// reduce bitmap memory.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small)
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		listView = (ListView) findViewById(R.id.contacts_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The adapter shows contacts in list order, so the clicked position indexes it
				// directly. The userId is returned under the key "name".
				ContactsInfoVO user = contacts.get(position);
				intent.putExtra("name", user.getUserId());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.head_text);
		titleText.setText(R.string.contact_people);

		addTalkButton = (Button) findViewById(R.id.btn_add_talk);
		addTalkButton.setVisibility(View.GONE);

		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);

		listView.setDividerHeight(0);
		// Cached database contacts appear first, and the server fetch replaces them when it
		// answers.
		loadContacts();
		fetchFriends(true);
	}

	private void loadContacts() {
		if (contacts.size() > 0) {
			contacts.clear();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stops before touching the database when getActivity() returns null.
				if (getActivity() == null) return;
				// The database list is read here and copied into contacts on the UI thread, unless
				// the server list has already been shown.
				final List<ContactsInfoVO> friends = SnapDBManager
						.getInstance(getActivity()
								.getApplicationContext()).getFriends();
				// views may only be touched on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (serverLoaded) return;
						contacts.clear();
						contacts.addAll(friends);
						// A new adapter is set each time instead of notifying the old one.
						listView.setAdapter(new ContactsAdapter());
					}
				});
			}
		}).start();
	}

	private void fetchFriends(final boolean refresh) {
		String url = ImUrls.getFriendAllUrl();
		RequestParams params = new RequestParams();
		params.put("userId", UserProfileManager.getInstance().getUserId());
		RequestHelper.getHandle(url, params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				if (refresh) {
				}
			}

			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				super.onSuccess(statusCode, json);
				try {
					String code = json.getString("code");
					String msg = json.getString("msg");
					// Any code other than "0" leaves the current list unchanged.
					if ("0".equals(code)) {
						List<ContactsInfoVO> friends = new ArrayList<ContactsInfoVO>();
						JSONArray friendsArray = JsonUtils.getJSONArray(json,"friends");
						for (int i = 0; i < friendsArray.length(); i++) {
							JSONObject friendJson = friendsArray.getJSONObject(i);
							ContactsInfoVO friend = new ContactsInfoVO();
							String userId = JsonUtils.getString(friendJson, "userId");
							String userName = JsonUtils.getString(friendJson, "userName");
							String relation = JsonUtils.getString(friendJson, "relation");
							String pinyin = "";
							// The sort letter is the uppercased first character of the name's
							// pinyin; for example, a name whose pinyin starts with "wang" sorts
							// under "W". A blank name skips the conversion, and any result that is
							// not a single A to Z letter falls under "#".
							if (CommonUtils.isNotBlank(userName)) {
								pinyin = PinyinUtils.toPinyin(userName).substring(0, 1).toUpperCase();
							}
							if (pinyin.matches("[A-Z]")) {
								friend.setSortLetters(pinyin.toUpperCase());
							} else {
								friend.setSortLetters("#");
							}
							friend.setUserId(userId);
							friend.setUserName(userName);
							friend.setRelation(relation);
							friend.setImPermit(JsonUtils.getString(friendJson, "imPermit"));
							friend.setPanPermit(JsonUtils.getString(friendJson, "panPermit"));
							friends.add(friend);
						}
						// Set before the list is replaced, so a database read still pending from
						// loadContacts returns without overwriting it.
						serverLoaded = true;
						contacts.clear();
						contacts.addAll(friends);
						listView.setAdapter(new ContactsAdapter());
						// The cache is rewritten from the server list off the UI thread. It is
						// cleared first so friends missing from the server list are not kept.
						if (syncing) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									syncing = false;
									SnapDBManager
											.getInstance(getActivity()
													.getApplicationContext())
											.clearContacts();
									SnapDBManager
											.getInstance(getActivity()
													.getApplicationContext())
											.saveContacts(contacts);
									syncing = true;
								}
							}).start();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String response) {
				// On a network failure the list falls back to re-reading the database cache.
				loadContacts();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	private void loadAvatar(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, imageOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
				});
	}


	/**
	 * Reads straight from contacts, so it is only set after the list is filled on the UI thread.
	 */
	private final class ContactsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			View view = convertView;

			// Rows are inflated once and reused through convertView. Their child views are kept in
			// a ViewHolder tag so lookups are not repeated.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(ContactsActivity.this).inflate(
						R.layout.con_activity_item, null);
				holder.icon = (CircleImageView) view
						.findViewById(R.id.contact_icon);
				holder.userName = (TextView) view.findViewById(R.id.user_name);
				holder.deptName = (TextView) view.findViewById(R.id.user_dept);
				holder.posName = (TextView) view.findViewById(R.id.user_pos);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.userName.setText(contacts.get(position).getUserName());
			holder.deptName.setText(contacts.get(position).getDeptInfos());
			// The avatar is requested on every bind. Per the display options, an empty or failing
			// URL shows the default person icon.
			loadAvatar(contacts.get(position).getAvatarUrl(), holder.icon);

			// A user name equal to the literal text "null" blanks the position line instead of
			// showing getPos().
			if ("null".equals(contacts.get(position).getUserName())) {
				holder.posName.setText("");
			} else {
				holder.posName.setText(contacts.get(position).getPos());
			}

			return view;
		}
	}

	/**
	 * Holds one row's child views so getView does not repeat findViewById when a row is reused.
	 */
	private class ViewHolder {
		CircleImageView icon;
		TextView userName;
		TextView deptName;
		TextView posName;
	}

	@Override
	public void onClick(View v) {
		// Both back controls finish without calling setResult, so the caller receives the default
		// canceled result.
		switch (v.getId()) {
			case R.id.back_btn:
			case R.id.back_layout:
				finish();
				break;
			default:
				break;
		}
	}
}
