/*
 * Shows the signed-in user's profile and lets them edit some fields and their avatar. On create,
 * it wires the views and builds four maps keyed by profile field name, then loads the profile from
 * the server (or from the cached profile when offline) and separately loads the dictionary that
 * turns education and nation ids into names. Only fields named in the profile's modifiedFields can
 * be edited. Gender is picked on an inline radio panel and saved when that panel closes; other
 * fields go to EditInfoActivity with request code 5, and the result is written back into the
 * same-named PersonalInfoVO field by reflection and cached. A new avatar is uploaded, then
 * confirmed with a second request, and resultCode is handed back to the caller on exit.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.JsonRequestBody;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.PhotoPickerDialog;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.UserDictItemVO;
import com.neusoft.snap.vo.UserDictVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends NmafFragmentActivity implements View.OnClickListener, PhotoPickerDialog.PhotoPickerListener {

	private SnapTitleBar titleBar;
	private View avatarLayout;
	private TextView avatarHintText;
	private CircleImageView avatarImage;
	private RelativeLayout nameLayout;
	private TextView nameText;
	private TextView nameArrow;
	private RelativeLayout sexLayout;
	private TextView sexText;
	private TextView sexArrow;
	private RadioGroup sexGroup;
	private RadioButton manRadio;

	private RadioButton womanRadio;

	private PhotoPickerDialog changePhotoDialog;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Value passed to setResult when the screen closes. It starts at -1, which is
	 * Activity.RESULT_OK, and becomes -8 only after a successful avatar update.
	 */
	private int resultCode = -1;
	
	private RelativeLayout qrCodeLayout;
	private RelativeLayout djTypeLayout;	
	private TextView djTypeText;
	private TextView djTypeArrow;
	private RelativeLayout nationLayout;	
	private TextView nationText;
	private TextView nationArrow;
	private RelativeLayout educationLayout;
	private TextView educationText;
	private TextView educationArrow;	
	private RelativeLayout positionLayout;
	private TextView positionText;
	private TextView positionArrow;	
	private RelativeLayout originLayout;
	private TextView originText;
	private TextView originArrow;
	
	private RelativeLayout phoneLayout;
	private TextView phoneText;
	private TextView phoneArrow;
	private RelativeLayout workPhoneLayout;
	private TextView workPhoneText;
	private TextView workPhoneArrow;
	private RelativeLayout emailLayout;
	private TextView emailText;
	private TextView emailArrow;
	
	private TextView joinPartyDateText, activistDateText, developmentDateText, formalPartyDateText;
	private LinearLayout deptLayout;
	private View deptDividerLine;
	
	/**
	 * Profile currently shown; null until showPersonalInfo runs. onClick and the request-code-5
	 * result do nothing while it is null.
	 */
	private PersonalInfoVO personalInfo;
	/**
	 * Names of the fields the user may edit, taken from the profile. It both shows the row arrows
	 * and gates the edit action in onClick.
	 */
	private List<String> modifiedFields;
	
	/**
	 * Maps a clicked row's view id to a profile field name. origin has no entry, so its row is
	 * never editable even if listed as modified.
	 */
	private SparseArray<String> idToFieldName = new SparseArray<String>();
	/**
	 * The three maps below share keys that must equal declared field names of PersonalInfoVO,
	 * because getFieldValue and onActivityResult look those fields up by name through reflection.
	 */
	private HashMap<String, TextView> fieldArrowViews = new HashMap<String, TextView>();
	private HashMap<String, RelativeLayout> fieldLayouts = new HashMap<String, RelativeLayout>();
	private HashMap<String, TextView> fieldTextViews = new HashMap<String, TextView>();

	/**
	 * Screen height in pixels, used by dispatchTouchEvent to find where the gender panel starts.
	 */
	private int screenHeight;
	private RelativeLayout progressBar;
	/**
	 * Education and nation dictionary; stays null until loadUserDict gets a response with code
	 * "0".
	 */
	private UserDictVO userDict;

	/**
	 * Slide-in and slide-out animations for the gender radio panel.
	 */
	private Animation feedPanelInAnim;
	private Animation feedPanelOutAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the views must be found before listeners are bound and before initData
		// fills them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
		
		findViews();
		bindListeners();
		initData();

		loadAnimations();
	}

	private void initData() {
		// The maps are filled before any network call, because the response handler's
		// showPersonalInfo reads them.
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		
		initFieldIdMap();
		
		initArrowMap();
		initLayoutMap();
		initTextViewMap();

		String userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
		if (NetworkUtils.isNetworkAvailable()) {
			// The dictionary and profile requests run independently. Education and nation are
			// shown only if the dictionary has already arrived when the profile is displayed.
			loadUserDict();

			RequestParams params = new RequestParams();
			params.put("userId", userId);
			RequestHelper.getHandle(ImUrls.getDjMobileUserUrl(), params, new JsonResponseHandler() {
				@Override
				public void onStart() {
					showLoading();
				}

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					// The loading view is hidden before parsing, so a malformed response, caught
					// below, still leaves the screen usable.
					hideLoading();
					try {
						String strResult = response.getJSONObject("result").toString();
						PersonalInfoVO vo = JsonUtils.fromJson(strResult, PersonalInfoVO.class);
						if (vo != null) {
							// The fresh profile replaces the cached one, and UpdateUserInfoMsg
							// tells other screens to refresh.
							UserProfileManager.getInstance().saveCurrentUser(JsonUtils.toJson(vo));
							showPersonalInfo(vo);
							UIEvent event = new UIEvent();
							event.setType(UIEventType.UpdateUserInfoMsg);
							UIEventManager.getInstance().broadcast(event);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					hideLoading();
				}
			});
		} else {
			// Offline, the cached profile is shown and no dictionary is requested, so education
			// and nation stay unfilled.
			showPersonalInfo(UserProfileManager.getInstance().getCurrentUser());
			ToastUtils.showToastRes(this, R.string.network_error);
		}

		// The middle-size avatar is loaded whether or not the network is up, leaving the image
		// loader to use its cache.
		String url = ImUrls.getMiddleAvatarUrl(UserProfileManager.getInstance().getUserId());
		imageLoader.displayImage(url, avatarImage);
		

		avatarHintText.setText(getResources().getString(R.string.avatar));
		
		try {
			createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	private void loadUserDict() {
		RequestHelper.getHandle(ImUrls.getDictionaryUrl(), null, new JsonResponseHandler() {
			@Override
			public void onSuccess(JSONObject json) {
				// Only a response whose code is "0" replaces userDict; anything else leaves the
				// previous value, possibly null.
				UserDictVO vo = JsonUtils.fromJson(json.toString(), UserDictVO.class);
				if (vo != null && TextUtils.equals(vo.getCode(), "0")) {
					userDict = vo;
				}
			}
		});
	}

	/**
	 * Text view per field name. onActivityResult needs an entry for any field an editor can
	 * return.
	 */
	private void initTextViewMap() {
		fieldTextViews.put("name", nameText);
		fieldTextViews.put("email", emailText);
		fieldTextViews.put("gender", sexText);
		fieldTextViews.put("djTypeName", djTypeText);
		fieldTextViews.put("nation", nationText);
		fieldTextViews.put("education", educationText);
		fieldTextViews.put("pos", positionText);
		fieldTextViews.put("origin", originText);
		fieldTextViews.put("mobilephone", phoneText);
		fieldTextViews.put("telephone", workPhoneText);
	}

	/**
	 * Row per field name. showPersonalInfo hides rows whose names are in the profile's
	 * notShowFields.
	 */
	private void initLayoutMap() {
		fieldLayouts.put("name", nameLayout);
		fieldLayouts.put("email", emailLayout);
		fieldLayouts.put("gender", sexLayout);
		fieldLayouts.put("djTypeName", djTypeLayout);
		fieldLayouts.put("nation", nationLayout);
		fieldLayouts.put("education", educationLayout);
		fieldLayouts.put("pos", positionLayout);
		fieldLayouts.put("origin", originLayout);
		fieldLayouts.put("mobilephone", phoneLayout);
		fieldLayouts.put("telephone", workPhoneLayout);
	}

	/**
	 * Arrow per field name. showPersonalInfo makes an arrow visible when its field is editable.
	 */
	private void initArrowMap() {
		fieldArrowViews.put("name", nameArrow);
		fieldArrowViews.put("email", emailArrow);
		fieldArrowViews.put("gender", sexArrow);
		fieldArrowViews.put("djTypeName", djTypeArrow);
		fieldArrowViews.put("nation", nationArrow);
		fieldArrowViews.put("education", educationArrow);
		fieldArrowViews.put("pos", positionArrow);
		fieldArrowViews.put("origin", originArrow);
		fieldArrowViews.put("mobilephone", phoneArrow);
		fieldArrowViews.put("telephone", workPhoneArrow);
	}

	/**
	 * Only these row ids can start an edit; all other clicks end after their own branch in
	 * onClick.
	 */
	private void initFieldIdMap() {
		idToFieldName.put(R.id.detail_info_name_layout, "name");
		idToFieldName.put(R.id.detail_info_email_layout, "email");
		idToFieldName.put(R.id.detail_info_sex_layout, "gender");
		idToFieldName.put(R.id.detail_info_djtype_layout, "djTypeName");
		idToFieldName.put(R.id.detail_info_nation_layout, "nation");
		idToFieldName.put(R.id.detail_info_education_layout, "education");
		idToFieldName.put(R.id.detail_info_position_layout, "pos");
		idToFieldName.put(R.id.detail_info_phone_layout, "mobilephone");
		idToFieldName.put(R.id.detail_info_work_phone_layout, "telephone");
	}

	private void bindListeners() {
		// The title bar's left button closes the screen through exit, which also saves a pending
		// gender choice.
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		avatarImage.setOnClickListener(this);
		avatarLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		qrCodeLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		workPhoneLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		educationLayout.setOnClickListener(this);
		djTypeLayout.setOnClickListener(this);
		nationLayout.setOnClickListener(this);
		positionLayout.setOnClickListener(this);
		// The chosen gender goes into personalInfo as soon as a radio is checked. It is sent to
		// the server only when saveGender closes the panel.
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (personalInfo != null) {
					personalInfo.setGender(checkedId == R.id.detail_info_sex_man ? getString(R.string.user_info_male) : getString(R.string.user_info_female));
				}
			}
		});
	}

	private void findViews() {
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		avatarLayout = findViewById(R.id.user_info_avatar_layout);
		avatarHintText = (TextView) findViewById(R.id.detail_info_head_img_tv);
		avatarImage = (CircleImageView) findViewById(R.id.detail_info_head_img);
		nameLayout = (RelativeLayout) findViewById(R.id.detail_info_name_layout);
		nameText = (TextView) findViewById(R.id.detail_info_name);
		nameArrow = (TextView) findViewById(R.id.detail_info_name_arrow);
		sexLayout = (RelativeLayout) findViewById(R.id.detail_info_sex_layout);
		sexText = (TextView) findViewById(R.id.detail_info_sex);
		sexArrow = (TextView) findViewById(R.id.detail_info_sex_arrow);
		sexGroup = (RadioGroup) findViewById(R.id.detail_info_sex_group);
		manRadio = (RadioButton) findViewById(R.id.detail_info_sex_man);
		womanRadio = (RadioButton) findViewById(R.id.detail_info_sex_woman);
		
		// The photo picker is created once and reused. The 960 by 640 passed here is its requested
		// image size.
		changePhotoDialog = new PhotoPickerDialog();
		changePhotoDialog.setListener(this);
		changePhotoDialog.setImageSize(960, 640);
		
		qrCodeLayout = (RelativeLayout) findViewById(R.id.detail_info_qrcode_layout);
		djTypeLayout = (RelativeLayout) findViewById(R.id.detail_info_djtype_layout);
		djTypeText = (TextView) findViewById(R.id.detail_info_djtype);
		djTypeArrow = (TextView) findViewById(R.id.detail_info_djtype_arrow);
		nationLayout = (RelativeLayout) findViewById(R.id.detail_info_nation_layout);
		nationText = (TextView) findViewById(R.id.detail_info_nation);
		nationArrow = (TextView) findViewById(R.id.detail_info_nation_arrow);
		educationLayout = (RelativeLayout) findViewById(R.id.detail_info_education_layout);
		educationText = (TextView) findViewById(R.id.detail_info_education);
		educationArrow = (TextView) findViewById(R.id.detail_info_education_arrow);
		positionLayout = (RelativeLayout) findViewById(R.id.detail_info_position_layout);
		positionText = (TextView) findViewById(R.id.detail_info_position);
		positionArrow = (TextView) findViewById(R.id.detail_info_position_arrow);
		originLayout = (RelativeLayout) findViewById(R.id.detail_info_origin_layout);
		originText = (TextView) findViewById(R.id.detail_info_origin);
		originArrow = (TextView) findViewById(R.id.detail_info_origin_arrow);
		phoneLayout = (RelativeLayout) findViewById(R.id.detail_info_phone_layout);
		phoneText = (TextView) findViewById(R.id.detail_info_phone);
		phoneArrow = (TextView) findViewById(R.id.detail_info_phone_arrow);
		workPhoneLayout = (RelativeLayout) findViewById(R.id.detail_info_work_phone_layout);
		workPhoneText = (TextView) findViewById(R.id.detail_info_work_phone);
		workPhoneArrow = (TextView) findViewById(R.id.detail_info_work_phone_arrow);
		emailLayout = (RelativeLayout) findViewById(R.id.detail_info_email_layout);
		emailText = (TextView) findViewById(R.id.detail_info_email);
		emailArrow = (TextView) findViewById(R.id.detail_info_email_arrow);
		joinPartyDateText = (TextView) findViewById(R.id.detail_info_join_party_date);
		activistDateText = (TextView) findViewById(R.id.detail_info_activistd_date);
		developmentDateText = (TextView) findViewById(R.id.detail_info_development_date);
		formalPartyDateText = (TextView) findViewById(R.id.detail_info_formal_party_date);
		deptLayout = (LinearLayout) findViewById(R.id.detail_info_dep_layout);
		deptDividerLine = findViewById(R.id.dept_info_divider_line);
		
		progressBar = (RelativeLayout) findViewById(R.id.progress_bar);
	}

	private void showPersonalInfo(PersonalInfoVO vo) {
		// The profile is kept for the click handlers and the reflective edits.
		personalInfo = vo;
		
		// Arrows are only ever made visible here, never hidden, so a field stays marked across
		// calls.
		modifiedFields = vo.getModifiedFields();
		if (modifiedFields != null) {
			for (String fieldName : modifiedFields) {
				if (fieldArrowViews.containsKey(fieldName)) {
					fieldArrowViews.get(fieldName).setVisibility(View.VISIBLE);
				}
			}
		}
		
		List<String> notShowFields = vo.getNotShowFields();
		if (notShowFields != null) {
			for (String fieldName : notShowFields) {
				if (fieldLayouts.containsKey(fieldName)) {
					fieldLayouts.get(fieldName).setVisibility(View.GONE);
				}
			}
		}

		nameText.setText(vo.getUserName());
		// An empty or null gender is shown as an empty string rather than passed through.
		sexText.setText(TextUtils.isEmpty(vo.getGender()) ? "" :vo.getGender() );
		phoneText.setText(vo.getMobilephone());
		workPhoneText.setText(vo.getTelephone());
		emailText.setText(vo.getEmail());
		
		// Both dictionary fields are skipped together when the dictionary or its data is missing.
		if (userDict != null && userDict.getData() != null) {
			educationText.setText(findDictItemName(vo.getEducation(), userDict.getData().getEducationList()));
			nationText.setText(findDictItemName(vo.getNation(), userDict.getData().getNationList()));
		}
		
		positionText.setText(vo.getPos());
		djTypeText.setText(vo.getDjTypeName());
		originText.setText(vo.getOrigin());
		
		// Each date that is missing or fails to format falls back to the position_undefined
		// string.
		String value = getResources().getString(R.string.position_undefined);
		joinPartyDateText.setText(CommonUtils.defaultIfBlank(formatTimestamp(vo.getJoinPartyDate()), value));
		activistDateText.setText(CommonUtils.defaultIfBlank(formatTimestamp(vo.getActivistDate()), value));
		developmentDateText.setText(CommonUtils.defaultIfBlank(formatTimestamp(vo.getDevelopmentDate()), value));
		formalPartyDateText.setText(CommonUtils.defaultIfBlank(formatTimestamp(vo.getFormalPartyDate()), value));
		
		showDeptInfos(vo.getDeptInfos());
	}
	
	/**
	 * Returns "" for a null or empty list or id, or when no item matches. A non-empty id must be a
	 * decimal integer string, because items are matched by numeric id.
	 */
	private String findDictItemName(String id, List<UserDictItemVO> itemList) {
		if (itemList != null && !itemList.isEmpty() && !TextUtils.isEmpty(id)) {
			for (UserDictItemVO item : itemList) {
				// The id is parsed again for each item. For example, id "3" returns the name of
				// the first item whose getId() is 3.
				if (item.getId() == Integer.parseInt(id)) {
					return item.getName();
				}
			}
		}
		
		return "";
	}
	
	/**
	 * A null or non-numeric timestamp makes Long.parseLong throw; the exception is caught and ""
	 * is returned, which the caller replaces with its default text.
	 */
	private String formatTimestamp(String timestamp) {
		String result = "";
		try {
			result = DateUtils.formatTimestamp(Long.parseLong(timestamp), DateUtils.DATE_FORMAT_2);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/**
	 * Rows are appended to deptLayout without clearing it, so each call adds one row per
	 * department. An empty or null list adds nothing and leaves the divider as it was.
	 */
	private void showDeptInfos(List<PersonalInfoVO.DepInfo> deptInfos) {
		if (deptInfos != null && !deptInfos.isEmpty()) {
			if (deptDividerLine != null) {
				deptDividerLine.setVisibility(View.VISIBLE);
			}
			
			int depSize = deptInfos.size();
			for (PersonalInfoVO.DepInfo deptInfo : deptInfos) {
				View deptView = LayoutInflater.from(this).inflate(R.layout.detail_info_dep_layout, null);
				
				TextView depName = (TextView) deptView.findViewById(R.id.detail_info_dep_value);
				ImageView icon = (ImageView) deptView.findViewById(R.id.detail_info_dep_icon);
				TextView position = (TextView) deptView.findViewById(R.id.detail_info_dep_position_value);

				// With two or more departments, each icon tells an "enterprise" department from
				// any other type; with exactly one, the icon is hidden.
				if (depSize > 1) {
					icon.setBackgroundResource(TextUtils.equals("enterprise", deptInfo.deptType) ? R.drawable.detail_info_dep_enterprise : R.drawable.detail_info_dep_part_time);					
				} else if (deptInfos.size() == 1) {
					icon.setVisibility(View.GONE);
				}
				
				String parentDept = TextUtils.isEmpty(deptInfo.parentDept) ? "" : deptInfo.parentDept;
				String dept = TextUtils.isEmpty(deptInfo.dept) ? "" : deptInfo.dept;
				String deptFullName;
				// The full name joins the parts with a dash only when both exist. Parent "A" and
				// dept "B" give "A-B"; only "B" gives "B"; only "A" gives "A".
				if (TextUtils.isEmpty(parentDept)) {
					deptFullName = dept;
				} else {
					if (TextUtils.isEmpty(dept)) {
						deptFullName = parentDept;
					} else {
						deptFullName = parentDept + "-" + dept;
					}
				}
				
				depName.setText(deptFullName);
				position.setText(deptInfo.position);
				
				deptLayout.addView(deptView);
			}
		}
	}


	private void loadAnimations() {
		feedPanelInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel);
		feedPanelOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel_disapear);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {			
		// Request code 5 is the one onClick uses for EditInfoActivity. Other results skip this
		// block.
		if (RESULT_OK == resultCode) {
			if (requestCode == 5) {
				if (personalInfo == null) {
					return;
				}
				
				String fieldName = data.getStringExtra("edit_field_name");
				String fieldValue = data.getStringExtra("edit_field_value");
				
				// The returned field name must be a key of fieldTextViews, and a PersonalInfoVO
				// field of that name must accept a String.
				fieldTextViews.get(fieldName).setText(fieldValue);
				
				// write the edited value back into the field of the same name
				Field field;
				try {
					field = personalInfo.getClass().getDeclaredField(fieldName);
					field.setAccessible(true);
					field.set(personalInfo, fieldValue);
					
					// The edited profile is cached right after the local change. Of the fields
					// edited here, only a change to "name" broadcasts UpdateUserInfoMsg.
					UserProfileManager.getInstance().saveCurrentUser(JsonUtils.toJson(personalInfo));
					
					if (TextUtils.equals(fieldName, "name")) {
						UIEvent event = new UIEvent();
						event.setType(UIEventType.UpdateUserInfoMsg);
						UIEventManager.getInstance().broadcast(event);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		}

		// Every result, including request code 5 and cancelled ones, is also passed to the photo
		// picker so it can finish its own capture or pick flow.
		changePhotoDialog.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * First of two steps. The file is posted as a multipart upload, and only a response code of 0
	 * leads to updateAvatar, which confirms the change.
	 */
	public void uploadAvatar(final File file) {
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.showToastOnUiThread(this, getResources().getString(R.string.network_error));
			// The progress view is hidden on early return too, in case an earlier request left it
			// visible.
			progressBar.setVisibility(View.GONE);
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("id", UserProfileManager.getInstance().getCurrentUser().getUserId());
		params.put("avatarType", "user");
		params.put("name", "image");
		try {
			params.put("image", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		RequestHelper.postWithTenant(this, "mobile/avatar/upload", params, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				
				try {
					if (response.getInt("code") == 0) {
						String userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
						// All four avatar sizes are dropped from the image cache so the next load
						// fetches the new picture.
						SnapUtils.clearImageCache(ImUrls.getSmallAvatarUrl(userId));
						SnapUtils.clearImageCache(ImUrls.getMiddleAvatarUrl(userId));
						SnapUtils.clearImageCache(ImUrls.getLargeAvatarUrl(userId));
						SnapUtils.clearImageCache(ImUrls.getOriginalAvatarUrl(userId));
						
						Glide.get(UserInfoActivity.this).clearMemory();
						
						// the disk cache must not be cleared on the main thread
						new Thread(new Runnable() {
							public void run() {
								Glide.get(UserInfoActivity.this).clearDiskCache();
							}
						}).start();
						
						// The local file path is passed on so updateAvatar can show the new image
						// without downloading it.
						updateAvatar(file.getAbsolutePath());
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public void onFinish() {}

			@Override
			public void onFailure(Throwable error, String content) {
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			};
		});

	}

	/**
	 * Creates an empty, uniquely named ".jpg" temp file in the data directory. Its name starts
	 * with "JPEG_" and the current time, and createTempFile adds a unique suffix.
	 */
	private File createImageFile() throws IOException {
		// create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDth = new File(Environment.getDataDirectory().getPath());
		File image = File.createTempFile(imageFileName, /* prefix */
											".jpg", /* suffix */
											storageDth/* directory */
		);
		return image;
	}

	public void updateAvatar(final String path) {
		JsonRequestBody body = new JsonRequestBody();
		// Second avatar step: the update call is sent to the mobile API root plus
		// "avatar/user/update", with the user id and device type.
		body.setBody(ImUrls.getMobileApiRoot()).append("avatar/user/update");
		body.putString("id", UserProfileManager.getInstance().getCurrentUser().getUserId());
		body.putString("deviceType", "android");

		body.send(new JsonResponseHandler() {
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					if (response.getInt("code") == 0) {
						// A changed avatar sets -8 as the result code, which exit and
						// onBackPressed later return to the caller.
						resultCode = -8;
						// The file is decoded at about the avatar view's size, not at full resolution.
						Bitmap bitmap = ImageUtils.decodeSampledBitmap(path, avatarImage.getWidth(), avatarImage.getHeight());
						avatarImage.setImageBitmap(bitmap);
						
						ToastUtils.showToastOnUiThread(UserInfoActivity.this, 
								getResources().getString(R.string.changephotosuccess));

					} else {
						ToastUtils.showToastOnUiThread(UserInfoActivity.this, 
								getResources().getString(R.string.changephotounsuccess));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				ToastUtils.showToastOnUiThread(UserInfoActivity.this, 
						getResources().getString(R.string.changephotounsuccess));

				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
			
			// The progress view is hidden here as well as in onFailure, so it closes however the
			// request ends.
			@Override
			public void onFinish() {
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	@Override
	public void onClick(View view) {
		// Nothing responds until a profile has been shown, since every branch below needs
		// personalInfo or its field list.
		if (personalInfo == null) {
			return;
		}
		
		int id = view.getId();
		// isAdded guards against showing the same dialog fragment twice on a quick double tap.
		if (id == R.id.user_info_avatar_layout) {
			if (!changePhotoDialog.isAdded()) {
				changePhotoDialog.show(getSupportFragmentManager(), "change_photo");
			}
		} else if (id == R.id.detail_info_head_img) {
			List<String> imageUrls = new ArrayList<String>();
			String currentUserId = UserProfileManager.getInstance().getCurrentUser().getUserId();
			String url = ImUrls.getOriginalAvatarUrl(currentUserId);
			imageUrls.add(url);

			String[] image = (String[]) imageUrls.toArray(new String[imageUrls.size()]);

			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
			intent.putExtra("image_urls", image);
			intent.putExtra("position", 0);
			startActivity(intent);
		} else if (id == R.id.detail_info_qrcode_layout) {
			Intent intent = new Intent(this, QRCodeActivity.class);
			intent.putExtra("QR_CODE_PERSONAL_INFO", personalInfo);
			startActivity(intent);
		}
		
		// Avatar and QR-code ids have no field name, so after their branch this lookup returns
		// null and the method ends.
		String fieldName = idToFieldName.get(id);
		if (!TextUtils.isEmpty(fieldName) && modifiedFields != null && modifiedFields.contains(fieldName)) {
			if (TextUtils.equals(fieldName, "gender")) {
				// Setting a radio fires the change listener, so opening the panel also writes a
				// gender into personalInfo. A gender that is not the female string becomes the
				// male string.
				if (TextUtils.equals(personalInfo.getGender(), getString(R.string.user_info_female))) {
					womanRadio.setChecked(true);
				} else {
					manRadio.setChecked(true);
				}

				sexGroup.setVisibility(View.VISIBLE);
				sexGroup.startAnimation(feedPanelInAnim);
			} else {
				Intent intent = new Intent(this, EditInfoActivity.class);
				intent.putExtra("edit_field_name", fieldName);
				intent.putExtra("edit_field_value", getFieldValue(fieldName));
				// The current value is read by reflection so the editor opens with it; the result
				// returns through onActivityResult with code 5.
				startActivityForResult(intent, 5);
			}
		}
	}
	
	private String getFieldValue(String fieldName) {
		Class clz = personalInfo.getClass();
		Field field;
		try {
			field = clz.getDeclaredField(fieldName);
			field.setAccessible(true);
			// A null field value becomes "". A missing field or blocked access is caught and also
			// returns "".
			return field.get(personalInfo) == null ? "" : field.get(personalInfo).toString();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return "";
	}
	
	private void saveGender() {
		// Does nothing unless the panel is on screen, so exit and back can always call it.
		if (sexGroup.isShown()) {
			sexGroup.setVisibility(View.GONE);
			sexGroup.startAnimation(feedPanelOutAnim);
			
			// The gender already sits in personalInfo either way. Only the shown text and the
			// cached profile wait for the server to succeed.
			if (NetworkUtils.isNetworkAvailable() && personalInfo != null) {
				String url = ImUrls.getUpdateProfileFieldUrl("gender", personalInfo.getGender());
				ImHelper.getHttpClient().get(url, null, new JsonResponseHandler() {
					@Override
					public void onSuccess(JSONObject json) {
						sexText.setText(personalInfo.getGender());
						UserProfileManager.getInstance().saveCurrentUser(JsonUtils.toJson(personalInfo));
					}

					@Override
					public void onFailure(Throwable error, String content) {
						ToastUtils.showToastOnUiThread(UserInfoActivity.this, getString(R.string.user_info_save_sex_failed));
					}
				});
			} else {
				ToastUtils.showToastRes(this, R.string.network_error);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!sexGroup.isShown()) {
			return super.dispatchTouchEvent(ev);
		}

		// a touch above the gender panel closes it and saves the choice
		if (ev.getY() < screenHeight - sexGroup.getHeight() - 100) {
			saveGender();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onPhotoSelected(String image) {
		// The picker's chosen image path is uploaded straight away.
		uploadAvatar(new File(image));
	}
	
	public void exit() {
		saveGender();
		
		// While the photo dialog is open, the first press only closes it and the screen stays
		// open.
		if (changePhotoDialog.isVisible()) {
			changePhotoDialog.dismiss();
		} else {
			setResult(resultCode);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		saveGender();
		
		// Same as exit: a pending gender is saved first, and an open photo dialog takes this press
		// instead of the screen.
		if (changePhotoDialog.isVisible()) {
			changePhotoDialog.dismiss();
		} else {
			setResult(resultCode);
			super.onBackPressed();
		}
	}
	
	

}
