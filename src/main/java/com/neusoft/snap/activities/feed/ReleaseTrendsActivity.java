/*
 * Activity screen for composing and posting a feed entry made of text, an optional picture, an
 * optional picked place and a category. Sending runs send, then uploadImage (which uploads the
 * picture first when there is one), then publish, which posts the JSON body and on success hands a
 * FeedListVO back to the caller, or in group mode finishes with result 1. For a place,
 * inputPosition asks for location permission, opens the position dialog and starts the Baidu
 * location client. Each fix is reverse-geocoded, and the nearby places refill the positions list
 * that the dialog's adapter shows. The category field picks the endpoint, blocks pictures for
 * non-ordinary posts and sets the header icon, while the changingPhoto flag and the panel
 * animations decide when the photo picker reopens.
 */
package com.neusoft.snap.activities.feed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.adapter.PositionAdapter;
import com.neusoft.snap.activities.contact.ContactsActivity;
import com.neusoft.snap.utils.JsonBeanParser;
import com.neusoft.snap.utils.JsonRequestBody;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.mention.MaxLengthWatcher;
import com.neusoft.snap.utils.mention.MentionInserter;
import com.neusoft.snap.utils.EventTracker;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.views.PhotoPickerDialog;
import com.neusoft.snap.vo.FeedListVO;
import com.neusoft.snap.vo.ImageVO;
import com.neusoft.snap.vo.PositionVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.runtime.permission.request.PermissionRequest;
import com.runtime.permission.request.PermissionGroups;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布功能
 */
public class ReleaseTrendsActivity extends NmafFragmentActivity implements OnGetGeoCoderResultListener, PhotoPickerDialog.PhotoPickerListener  {

	/**
	 * Title bar whose left area runs exit and right area runs send, wired in initViews.
	 */
	private SnapTitleBar            titleBar;
    private LinearLayout 	        panel;						// 面板
    private LinearLayout 	        changeImagePanel;			// 添加图片的按钮列表面板头像
    private LinearLayout 	        sayGoodPanel;
    private RelativeLayout			progressBar;
    private RelativeLayout			positionProgressBar;
    private EditText 				contentEdit;				// 发布文本内容
    private ImageView 				imageView;					// 发布图片
    private Button 					publicButton;				
    private LinearLayout 			sendPositionLayout;			// "发送到"框
    // 0普通，1提问，2赞
    private int category = 0;
    /**
     * The valid values for category are 0 to 6, and they are indexes into typePaths. TYPE_COMMEND
     * (7) is the index of the shared commend path, not a category that the buttons can select.
     */
    private final int TYPE_ORDINARY = 0;
    private final int TYPE_QUESTION = 1;
    private final int TYPE_PRAISE = 2;
    private final int TYPE_STAR = 3;
    private final int TYPE_CUP = 4;
    private final int TYPE_MONEY = 5;
    private final int TYPE_SOUND = 6;
    private final int TYPE_COMMEND = 7;
    private ImageView 	categoryIcon;		// 分类图标
	private StringBuffer buffer = new StringBuffer();	// 拼接字符串
	// 各分类图标
	private int [] categoryIcons = new int []{
			R.drawable.inputask,
			R.drawable.popgood,
			R.drawable.popstar,
			R.drawable.popcup,
			R.drawable.popmoney,
			R.drawable.popsound,
	};
	
	private ImageLoader imageLoader;          //加载图片工具
    /**
     * Scope picked on the "publish to" screen (request code 7). When neither this nor groupId is
     * set, publish and the returned FeedListVO both use "open".
     */
    private String scopeId = null;
    
    // 各分类路径
    private final String [] typePaths = new String[]{
    "microblog/ordinary/publish","microblog/question/publish","p1","p3","p2","p5","p4","microblog/commend/publish"};
				
    private TextView positionText;	
    private String scopeName;
    
    private Uri imageUri = null; // 图片Uri	
    private final int MAX_TEXT_LENGTH = 8;
    /**
     * Hide animation for the change-image panel. Its end listener either opens the photo picker,
     * when changingPhoto is set, or shows the keyboard again.
     */
    private Animation imagePanelHideAnim;
    private Animation panelShowAnim;           //动画
    private Animation panelHideAnim;
    
    /**
     * Receives Baidu location fixes and turns each one into a reverse-geocode request handled by
     * onGetReverseGeoCodeResult.
     */
    private LocationListener locationListener = new LocationListener();
	/**
	 * Only when this is true do publish and the returned FeedListVO include positionDes, longitude
	 * and latitude. It is set by picking a list item and cleared by clearPosition.
	 */
	private boolean hasPosition = false;			//	是否已设置位置
	private double latitude;
	private double longitude;
	private String positionDes;
	/**
	 * This same list object is given to PositionAdapter in showPositionDialog, so it must be
	 * refilled in place and never reassigned while the dialog is open.
	 */
	private List<PositionVO> positions = new ArrayList<PositionVO>();
	private LocationClient locationClient;
	private Dialog positionDialog;
	private TextView positionLabel;
	private ListView positionList;
	private PositionAdapter positionAdapter;
	private LatLng latLng;
    /**
     * Created together with locationClient on the first startLocation call and released in
     * onDestroy.
     */
    private GeoCoder geoCoder = null;
    private PoiSearch poiSearch = null;
    
    private PhotoPickerDialog photoDialog;
    
    /**
     * Group id from the launching intent. When present it overrides scopeId as the post's scope,
     * and a successful send finishes with result 1 instead of returning a FeedListVO.
     */
    private String groupId = null;			//群id
    
    /**
     * Set by changeImage and read when imagePanelHideAnim ends, which opens the photo picker and
     * clears it. exit and onBackPressed also clear it.
     */
    private boolean changingPhoto = false;	//正在在发文界面修改图片
    private String pendingText = "";
    
    private Bitmap bitmap = null;
    
    /**
     * Picture to upload on send, where null means a text-only post. It is set by onPhotoSelected
     * and cleared by clearImage and by choosing a non-ordinary category.
     */
    private File imageFile = null;
    
    /**
     * Target size, read from dimension resources in initViews, for decoding the chosen photo in
     * onPhotoSelected.
     */
    private int imageWidth;
    
    private int imageHeight;
    
    /**
     * Scope type returned with a non-open scope. It stays "" for "open" or when the result omits
     * it, and is copied into the returned FeedListVO.
     */
    private String scopeType = "";
	
	/**
	 * initViews must run before initAnimations because the animation listeners use contentEdit and
	 * photoDialog, which initViews creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.release_trends_activity);
		initViews();
		initAnimations();
	}
	
	/**
	 * 初始化视图
	 */
	public void initViews() {
		// When launched for a group, the fixed group name and eye icon are shown, and the "publish
		// to" button is hidden so the scope cannot be changed.
		Intent intent = this.getIntent();
		if(intent.hasExtra("groupId")) {
			groupId = intent.getStringExtra("groupId");
			TextView setPublicText = (TextView) findViewById(R.id.setpublictextview);
			setPublicText.setVisibility(View.VISIBLE);
			setPublicText.setText(intent.getStringExtra("groupName"));
			// 显示眼睛图标
			((TextView) findViewById(R.id.feedeye)).setVisibility(View.VISIBLE);
			// 公布初始化
			((Button) findViewById(R.id.setpublicbutton)).setVisibility(View.GONE);
		}
		categoryIcon = (ImageView) findViewById(R.id.releasetrendsflag);
		sayGoodPanel = (LinearLayout) findViewById(R.id.saygoodpopwin);
        contentEdit = (EditText) findViewById(R.id.releasetrendsedittext);
        sizeText = (TextView) findViewById(R.id.releasetrendssize);
        // Caps the text with a limit of 140 and reports the count in sizeText, which must be bound
        // before this line.
        contentEdit.addTextChangedListener(new MaxLengthWatcher(contentEdit, 140, sizeText));
        imageView = (ImageView)findViewById(R.id.releasetrendsimage);
        panel = (LinearLayout) findViewById(R.id.releasetrendspanel);
        changeImagePanel = (LinearLayout)findViewById(R.id.releasetrendspanelchange);
        progressBar = (RelativeLayout) findViewById(R.id.progress_bar);
        sendPositionLayout = (LinearLayout)findViewById(R.id.fasongposition);
        positionText = (TextView)findViewById(R.id.fasongweizhi);
        publicButton = (Button)findViewById(R.id.setpublicbutton);
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 点击返回
				exit(v);
			}
		});
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 点击确定
				send(v);
			}
		});
        // The picker returns the uncropped path through onPhotoSelected. Its camera and gallery
        // results come back through this activity's onActivityResult, which forwards them.
        photoDialog = new PhotoPickerDialog();
        photoDialog.setListener(this);
        photoDialog.setCrop(false);
        // 判断sdcard状态
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		// This is only a warning; setup carries on and nothing else is disabled.
    		ToastUtils.showToastOnUiThread(this, getResources().getString(R.string.sdcardfail));
    	}
        // 设置发表时图片大小
        imageHeight = (int)getResources().getDimension(R.dimen.release_tends_image_height);
        // getDimension returns pixels as a float, and the cast truncates them, so 180.6 becomes
        // 180.
        imageWidth = (int)getResources().getDimension(R.dimen.release_tends_image_width);
	}
	

    /**
     * 初始化动画
     */
    private void initAnimations() {
        // panelShowAnim and panelHideAnim are shared by the image panel and the main panel. Any
        // view hidden with panelHideAnim brings the keyboard back when the animation ends.
        panelShowAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel);
        panelHideAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel_disapear);
        panelHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	// Showing the keyboard only after the animation ends stops it from appearing over
            	// a panel that is still sliding away.
            	InputMethodManager imm = (InputMethodManager) ReleaseTrendsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imagePanelHideAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel_disapear);
        imagePanelHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	// changeImage hides the panel first and opens the picker here, so the picker
            	// appears only after the panel is gone.
            	if (changingPhoto) {
            		// 弹出修改图片框
            		if (!photoDialog.isAdded()) {
            			photoDialog.show(getSupportFragmentManager(), "change_photo");
            		}
            		changingPhoto = false;
            	} else {
            		InputMethodManager imm = (InputMethodManager) ReleaseTrendsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
            	}
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
	
	private TextView sizeText;
	/**
	 * 发送
	 * @param view
	 */
	public void send(View view) {
		// Text that is empty after trim blocks sending even when a picture or place is attached.
		if("".equals(contentEdit.getText().toString().trim()))
		{
			ToastUtils.showToastOnUiThread(this, getResources().getString(R.string.sendcontentconnotbenull));
			return;
		}
		// 禁止编辑
		this.contentEdit.setEnabled(false);
		// The progress bar stays up until publish's onFinish, onSendFailed or the no-network
		// branch of uploadImage hides it, and editing is re-enabled on the failure paths.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// A null imageFile makes uploadImage skip the upload and call publish(null) directly.
		uploadImage(imageFile);
	}
	
	/**
	 * 发布
	 * @param image
	 */
	public void publish(final ImageVO image) {
		// The path is appended to the mobile API root, and the form fields are added as JSON keys
		// before the asynchronous send.
		JsonRequestBody body = new JsonRequestBody();
		String path = null;
		// Categories 0 and 1 each post to their own path. Every higher category posts to
		// typePaths[TYPE_COMMEND] and sends its own typePaths entry as "commendLogo". For example,
		// goodClick sets category 2, so the post goes to "microblog/commend/publish" with
		// commendLogo "p1".
		if (category > 1) {
			path = typePaths[TYPE_COMMEND];
			body.putString("commendLogo", typePaths[category]);
		} else {
			path = typePaths[category];
		}
		body.setBody(ImUrls.getMobileApiRoot()).append(path);
		final String content = contentEdit.getText().toString();		
		body.putString("content", content);	
		// Scope priority is groupId, then scopeId, then "open". With no group and scopeId "abc"
		// the value is "abc", and with neither it is "open".
		body.putString("scopeId", (groupId == null)?(scopeId==null)?"open":scopeId:groupId);
		// The id and sizes come from the ImageVO parsed from the upload response in uploadImage.
		if (image != null) {
			// 有图时设置图片相关参数
			body.putString("imageId", image.getImageId());
			body.putInt("imageWidth", image.getImageWidth());
			body.putInt("imageHeight", image.getImageHeight());
			body.putInt("mthumbnailWidth", image.getMthumbnailWidth());
			body.putInt("mthumbnailHeight", image.getMthumbnailHeight());
		}
		// 设置位置
		if (hasPosition) {
			// The coordinates are sent as strings and come from the last place picked in the
			// position dialog.
			body.putString("positionDes", positionDes);
			body.putString("longitude", String.valueOf(longitude));
			body.putString("latitude", String.valueOf(latitude));
		}
		// onFinish hides the progress bar, while the success and failure callbacks decide whether
		// the screen closes.
		body.send(new JsonResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					// Only code 0 counts as success. Any other code takes the same path as a
					// network failure.
					if(response.getInt("code") == 0){
						//success
						ToastUtils.showToastOnUiThread(ReleaseTrendsActivity.this, getResources().getString(R.string.sendsuccess));
						hideKeyboard();                                     //先隐藏键盘
						// Group mode only signals the caller with result 1 and does not build a
						// FeedListVO.
						if (groupId != null) {
							//当作为群列表发布时，在群列表中"添加发布"
							setResult(1);
							finish();
							return;
						}
						// A local copy of the new entry is built from the server's feedId and
						// resourceId plus the data sent, so the caller can show it without
						// fetching it.
						FeedListVO feedListVO = new FeedListVO();           //构建FeedListVO对象返回list界面
						feedListVO.setFeedId(response.getJSONObject("result").getString("feedId"));
						feedListVO.setResourceId(response.getJSONObject("result").getString("resourceId"));
						feedListVO.setContent(content);
						// The creation time is a display string resource rather than a timestamp.
						feedListVO.setCreateTime(getString(R.string.ganggang));
						feedListVO.setCommentAmount("0");
						feedListVO.setSupportAmount("0");
						feedListVO.setScopeId((groupId == null)?(scopeId==null)?"open":scopeId:groupId);
						feedListVO.setScopeName(scopeName);
						feedListVO.setScopeType(scopeType);
						feedListVO.setUserAvatarUrl(getSharedPreferences("neusoft-photo", Context.MODE_PRIVATE).getString("small", null));
						feedListVO.setUserId(UserProfileManager.getInstance().getCurrentUser().getUserId());
						feedListVO.setUserName(UserProfileManager.getInstance().getCurrentUser().getUserName());	
						// Categories 2 to 6 store their typePaths entry as the commend type. A
						// question sets only the feed type, and an ordinary post sets an empty
						// commend type.
						if (category > 1) {
							feedListVO.setCommendType(typePaths[category]);
						} else if (category == TYPE_QUESTION) {
							// 设置提问类型
							feedListVO.setFeedType("Microblog_Published_Question");
						} else {
							feedListVO.setCommendType("");
						}
						if (hasPosition) {
							feedListVO.setPositionDes(positionDes);
							feedListVO.setLongitude(String.valueOf(longitude));
							feedListVO.setLatitude(String.valueOf(latitude));
						}
						if (image != null) {
							// 有图时设置图片相关参数
							feedListVO.setImageId(image.getImageId());
							feedListVO.setMthumbnailUrl(image.getUrl());
							feedListVO.setImageWidth(String.valueOf(image.getImageWidth()));
							feedListVO.setImageHeight(String.valueOf(image.getImageHeight()));
							feedListVO.setMthumbnailWidth(String.valueOf(image.getMthumbnailWidth()));
							feedListVO.setMthumbnailHeight(String.valueOf(image.getMthumbnailHeight()));
						}
						// The caller reads the entry from the result extras under the key
						// "feedListVO", with result code -10.
						int resultCode = -10;
						Intent intent = new Intent();
						Bundle bundle = new Bundle();           //发送成功返回到list
						bundle.putSerializable("feedListVO", feedListVO);
						intent.putExtras(bundle);
						setResult(resultCode, intent);
						// Runs only on a successful non-group send, just before the screen closes.
						reportSendCount();
						//finish
						finish();
					} else {
						onSendFailed();
					}
				} catch (JSONException e) {
					// A malformed success response is only logged, and onFinish still hides the
					// progress bar.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				// This runs after both success and failure, so the send spinner is cleared in
				// either case.
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);	//progressBar是否可见
				}
			}
			
			@Override
			public void onFailure(Throwable error, String errorMessage) {
				// Network or HTTP failure reuses the same recovery as a non-zero code.
				onSendFailed();
			}
		});
	}

	/**
	 * 上报发表数
	 */
	private void reportSendCount() {
		// Only ordinary, question and praise posts (categories 0, 1 and 2) are counted. Categories
		// 3 to 6 send no event.
		if (category == TYPE_QUESTION) {
			// 提问
			EventTracker.trackEventWithParam("MEDIA_CIRCLE_SEND_MESSAGE_COUNT", "messageType", "提问");
		} else if (category == TYPE_PRAISE) {
			// 赞
			EventTracker.trackEventWithParam("MEDIA_CIRCLE_SEND_MESSAGE_COUNT", "messageType", "赞");
		} else if (category == TYPE_ORDINARY) {
			// 普通
			EventTracker.trackEventWithParam("MEDIA_CIRCLE_SEND_MESSAGE_COUNT", "messageType", "动态");
		}
	}	
	
	/**
	 * Opens the change-image panel with the show animation, unless it is already visible.
	 */
	public void showBigImage(View v){
		sayGoodPanel.setVisibility(View.INVISIBLE);
		hideKeyboard();
		if (!changeImagePanel.isShown()) {
			changeImagePanel.setVisibility(View.VISIBLE);
			changeImagePanel.startAnimation(panelShowAnim);
		}		
	}

	/**
	 * 输入位置
	 */
	public void inputPosition(View v){
		// The location dialog and the location client start only after permission is granted.
		// Otherwise a denial dialog is shown.
		PermissionRequest.with(getActivity()).permissions(PermissionGroups.LOCATION).request(new PermissionRequest.Callback() {
			@Override
			public void onGranted(int requestCode) {
				sayGoodPanel.setVisibility(View.INVISIBLE);
				showPositionDialog();
				startLocation();//点击后定位
			}

			@Override
			public void onDenied(int requestCode) {
				showPermissionDeniedDlg(getString(R.string.permission_location_des),false);
			}
		});

	}

	/**
	 * 启动定位服务
	 */
	public void startLocation() {
		// 定位请求间隔，单位为：毫秒
		int requestInterval = 90 * 1000;
		
		// Without a network the method returns before creating or starting the client, so no
		// dialog is dismissed here.
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The geocoder and the location client are created once. Later calls only restart the
			// existing client.
			if (locationClient == null) {
				// 初始化地理编码实例
				geoCoder = GeoCoder.newInstance();
				// This activity receives the reverse-geocode results in onGetReverseGeoCodeResult.
				geoCoder.setOnGetGeoCodeResultListener(this);
				// 初始化百度定位
				locationClient = new LocationClient(this);
				locationClient.registerLocationListener(locationListener);
				// 定位参数
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);// 打开gps
				option.setCoorType("bd09ll");// 设置坐标类型
				// Scan span of 90 s: the client keeps reporting every 90 seconds until
				// onGetReverseGeoCodeResult or onDestroy stops it.
				option.setScanSpan(requestInterval);
				locationClient.setLocOption(option);
				locationClient.requestLocation();
			}
			// 更新位置信息（开启跟踪定位）
			locationClient.start();
		} catch (Exception e) {
			// Any failure while setting up or starting the client closes the position dialog and
			// hides the send progress bar that showPositionDialog turned on.
			Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
			if (positionDialog != null) {
				positionDialog.dismiss();
			}
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 公布到
	 */
	public void setPublic(View view) {
		// The result comes back in onActivityResult under request code 7.
		sayGoodPanel.setVisibility(View.INVISIBLE);
		hideKeyboard();
		Intent intent = new Intent();
		// The current scope goes out under "positionFlag", and the chosen one is read back under
		// the lowercase key "positionflag".
		intent.putExtra("positionFlag", scopeId);
		intent.setClass(this, GetTrendsPositionActivity.class);
		startActivityForResult(intent, 7);	
	}
	
	/**
	 * 输入图片
	 */
	public void inputPhoto(View v) {
		// Any category other than ordinary (0) blocks adding a picture, which matches
		// selectCategory clearing the picture for those categories.
		sayGoodPanel.setVisibility(View.INVISIBLE);
		// 点赞、提问中不可编辑图片，视为不能进入相册
		if(category != 0)
		{
   	       Toast.makeText(ReleaseTrendsActivity.this, getString(R.string.photocannotinput), Toast.LENGTH_SHORT).show();
   	       return;
		}		
		hideKeyboard();
    	if (!photoDialog.isAdded()) {
    		photoDialog.show(getSupportFragmentManager(), "change_photo");
    	}		
	}
	
	/**
	 * @某人
	 */
	public void atSomebody(View view)
	{
		// The picked contact returns under request code 8, and its "name" extra is inserted as a
		// mention.
		hideKeyboard();
		sayGoodPanel.setVisibility(View.INVISIBLE);
		Intent intent = new Intent();
		intent.setClass(this, ContactsActivity.class);
		startActivityForResult(intent, 8);
	}
	
	/**
	 * # 话题
	 */
	public void inputTopic(View view)
	{
		sayGoodPanel.setVisibility(View.INVISIBLE);
		// Inserts a topic tag at the cursor, with tag type 1 and no name. Mentions use type 0.
		MentionInserter.insertTag(contentEdit, 1, null);
	}
	
	/**
	 * 点赞
	 */
	public void sayGood(View v) {
		// Toggles the category picker panel; each category button then hides it again through
		// selectCategory.
		if (sayGoodPanel.isShown()) {
			sayGoodPanel.setVisibility(View.INVISIBLE);
		} else {
			sayGoodPanel.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * 提问
	 */
	public void askClick(View v) {
		// Each category click delegates to selectCategory, which also handles choosing the same
		// one twice.
		selectCategory(TYPE_QUESTION);
	}
	
	/**
	 * 赞
	 */
	public void goodClick(View v) {
		selectCategory(TYPE_PRAISE);
	}
	
	public void starClick(View v) {
		selectCategory(TYPE_STAR);
	}	
	
	public void cupClick(View v) {
		selectCategory(TYPE_CUP);
	}
	
	public void moneyClick(View v) {
		selectCategory(TYPE_MONEY);
	}	
	
	public void soundClick(View v) {
		selectCategory(TYPE_SOUND);
	}
	
	/**
	 * 选择发文分类，再次选择同一分类时取消
	 */
	public void selectCategory(int type) {
		// type must be 1 to 6, because the header icon is read from categoryIcons[type - 1].
		sayGoodPanel.setVisibility(View.INVISIBLE);
		// Choosing the active category again turns it off. For example, two goodClick calls move
		// category from 0 to 2 and back to 0, and the icon is removed.
		if(type == category)
		{
			category = 0;
			// 分类图标去掉
			categoryIcon.setBackgroundDrawable(null);
			categoryIcon.setVisibility(View.GONE);
			return ;
		}
		// Moving to a non-ordinary category drops any attached picture, because those posts cannot
		// carry one.
		category = type;
		// 不为普通动态分类时
		if(category != 0){
			// showImage(null) clears the picture view's content before the view is hidden and
			// imageFile is dropped.
			showImage(null);
			imageFile = null;
			// 隐藏已添加的图片
			imageView.setVisibility(View.INVISIBLE);
		}
		// 设置头部分类图标位置
		categoryIcon.setBackgroundResource(categoryIcons[type-1]);
		// 分类图标添加
		categoryIcon.setVisibility(View.VISIBLE);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results for request codes 7 and 8 are handled here. Every other result,
		// including cancelled 7 or 8, is forwarded to the photo picker.
		if (RESULT_OK == resultCode) {
			if (7 == requestCode) {
				// A result with no scope leaves the current scope and the labels unchanged.
				if(data.getStringExtra("positionflag")==null){
					return;
				}
				// 处理公布到
				publicButton.setVisibility(View.GONE);
				sendPositionLayout.setVisibility(View.VISIBLE);				
				scopeId = data.getStringExtra("positionflag");				
				// "open" means public to everyone, so the label shows the public text and
				// scopeType is reset. Any other id takes its name and type from the result.
				if(scopeId.equals("open")){
					positionText.setText(getResources().getString(R.string.publicall));
					scopeType = "";
				}
				else{					
					String str = data.getStringExtra("positionName");
					scopeType = data.getStringExtra("scopeType");
					if(scopeType == null) {
						scopeType = "";
					}
					// When the result omits the name, the previous scopeName is shown.
					if(str != null) {
						scopeName = str;
					}
					positionText.setText(scopeName);
				}				
				return;
			} else if (8 == requestCode) {
				// @人
				MentionInserter.insertTag(contentEdit, 0, 
						data.getStringExtra("name"));
				return;
			}
		}	
		// Gives the picker the camera or gallery result so it can call onPhotoSelected.
		photoDialog.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 显示拍照/选择界面的图片
	 * @param uri
	 */
	private void showImage(Uri uri){
		// The image loader singleton is fetched on first use.
		if(imageLoader == null){
			imageLoader = ImageLoader.getInstance();
		}
		// A null uri is passed as an empty string, which clears the displayed picture.
		imageLoader.displayImage(uri == null?"":uri.toString(), imageView);
		imageView.setVisibility(View.VISIBLE);
	}
	
    /**
     * 上传图片
     * @param file 图片文件
     */
    public void uploadImage(File file) {
    	// Without a network the send UI is restored right away: the spinner is hidden and editing
    	// is turned back on.
    	if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getResources().getString(R.string.network_error));
            progressBar.setVisibility(View.GONE);
            contentEdit.setEnabled(true);
            return;
        }
    	if (file == null) {
    		// 发表无图片
    		publish(null);
    	} else {
    		// Multipart form with a "name" field and the file under "image". A missing file ends
    		// the send as a failure before any request is made.
    		RequestParams params = new RequestParams();
            params.put("name", "image");
            try {
                params.put("image", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                onSendFailed();
                return;
            }
            // The upload goes to "image/upload" through the tenant-aware helper, and publish runs
            // only after this response parses.
            RequestHelper.postWithTenant(this, "image/upload", params, new JsonResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                	try {
						// On code 0 the "data" object is mapped to an ImageVO, whose id and sizes
						// publish sends. Any parse or mapping exception ends in onSendFailed.
						if (response.getInt("code") == 0) {
							ImageVO image = (ImageVO) JsonBeanParser.fromJson(response.getJSONObject("data"), ImageVO.class);
							publish(image);
						} else {
							onSendFailed();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onSendFailed();
					} catch (Exception e) {
						e.printStackTrace();
						onSendFailed();
					}
                }

                @Override
                public void onFailure(Throwable error, String errorMessage) {
                	onSendFailed();
                    return;
                }

            });
    	}
    }

    /**
     * 退出页面
     */
    public void exit(View view) {
		// Checks are made in a fixed order: an in-progress photo change, the open picker, the
		// visible image panel, and only then leaving. Each step handles one layer and stops.
		if (changingPhoto) {
			//取消更改图片再保持输入
			changingPhoto = false;
			changeImagePanel.setVisibility(View.GONE);
			changeImagePanel.startAnimation(panelHideAnim);
		}else {
			// Closing the picker counts as the whole back action, so the screen stays open.
			if(photoDialog.isVisible())
			{
				photoDialog.dismiss();
				return;
			}
			//更改图片面板消失
			if (changeImagePanel.isShown()) {
				changeImagePanel.setVisibility(View.GONE);
				changeImagePanel.startAnimation(imagePanelHideAnim);
			}else {     //是否为空
				// 输入内容为空则直接退出，反之，弹出取消提示对话框
				if (isContentEmpty()) {
					// Leaving an empty draft finishes with result 0 (the same as RESULT_CANCELED)
					// and no prompt. Any text, picture or place brings up a confirmation instead.
					hideKeyboard();
					setResult(0);
					finish();
				}else {
					showCancelDialog();
				}
			}
		}
    }

    @Override
	public void onBackPressed()
	{
		// Hardware back follows the same layered order as exit, but first clears the progress bar.
		progressBar.setVisibility(View.INVISIBLE);
		//更改图片返回
		if (changingPhoto) {
			changingPhoto = false;
			changeImagePanel.setVisibility(View.GONE);
			changeImagePanel.startAnimation(panelHideAnim);
		} else {
			if(photoDialog.isVisible())
			{
				photoDialog.dismiss();
				return;
			}
			if (changeImagePanel.isShown())
			{
				changeImagePanel.setVisibility(View.GONE);
				changeImagePanel.startAnimation(imagePanelHideAnim);
			}
			else
			{
				if (isContentEmpty())
				{
					// An empty draft closes with RESULT_CANCELED, so the caller gets no
					// FeedListVO.
					setResult(RESULT_CANCELED);
					hideKeyboard();
					finish();
				} 
				else
				{
					hideKeyboard();
					showCancelDialog();
				}

			}
		}
	}
	
	/** A failed upload or send: editing comes back and the user is told. */
	private void onSendFailed() {
		// etClick(null) hides the spinner, re-enables the text box and brings back the keyboard,
		// so the user can retry.
		etClick(null);
		Toast.makeText(ReleaseTrendsActivity.this, getResources().getString(R.string.sendunsuccess), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 编辑文本框点击
	 */
	public void etClick(View view) {
		// This is also the recovery path after a failed send and after the position dialog closes,
		// which is why it re-enables the editor.
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		this.contentEdit.setEnabled(true);
		// 隐藏赞面板
		sayGoodPanel.setVisibility(View.INVISIBLE);
		// 强制显示键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first. The photo picker or change-image panel is then closed, if
		// one is visible.
		imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
    	
		// When the picker is visible it is dismissed, and the image panel is left as it is.
		if (photoDialog.isVisible()) {
			photoDialog.dismiss();
			return;
		}
		//更改图片面板消失,添加动画
		if (changeImagePanel.isShown()) {
			changeImagePanel.setVisibility(View.GONE);
			changeImagePanel.startAnimation(panelHideAnim);
			return;
		}
	}
	
	/**
	 * 使键盘隐藏
	 */
	public void hideKeyboard() {
		// Hiding against both the window's decor view token and the editor's token closes the
		// keyboard whichever view holds focus.
		InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (imm1 != null) {
    		imm1.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			imm1.hideSoftInputFromWindow(this.contentEdit.getWindowToken(), 0);
    	}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A picker still visible on return is dismissed, and the keyboard toggle is skipped.
		if(photoDialog.isVisible())
		{
			photoDialog.dismiss();
			return;
		}
		// 切换键盘
		InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard on return to the screen.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Called by the picker with a file path. The shown picture and imageFile both switch to the
	 * new file.
	 */
	@Override
	public void onPhotoSelected(String imagePath) {
		// 显示剪切图片
		imageView.setVisibility(View.VISIBLE);
		// The previous picture's bitmap is recycled before the new one is decoded, to free its
		// memory.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		// The decode is sampled toward imageWidth × imageHeight. If it returns null the view is
		// cleared, but imageFile is still set, so the file is still uploaded.
		Bitmap bitmap = ImageUtils.decodeSampledBitmap(imagePath, imageWidth, imageHeight);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(null);
		}
		// Only the path is kept; uploadImage reads the file when sending.
		imageFile = new File(imagePath);
		if (photoDialog != null && photoDialog.isVisible()) {
			photoDialog.dismiss();
		}
	}

	/**
	 * 地理编码查询结果
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		// 根据经纬度反编码无需实现本接口方法
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		// A null result, a null POI list or no usable POIs each lead to a toast, the dialog
		// closing and the send spinner being hidden.
		if (reverseGeoCodeResult == null) {
			Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
			if (positionDialog != null) {
				positionDialog.dismiss();
			}
			progressBar.setVisibility(View.GONE);
			return;
		}
		// The list is refilled in place rather than replaced, because positionAdapter holds this
		// same list object.
		// 清空位置信息
		if (this.positions == null) {
			this.positions = new ArrayList<PositionVO>();
		} else {
			this.positions.clear();
		}
		// 取得位置信息
		List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
		// A missing POI list returns early, so the location client keeps running in this case.
		if (poiInfos == null) {
			Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
			if (positionDialog != null) {
				positionDialog.dismiss();
			}
			progressBar.setVisibility(View.GONE);
			return;
		}
		// POIs that are null or have no coordinates are skipped. For example, 5 POIs with 1
		// lacking a location give 4 entries.
		for (int i = 0; i < poiInfos.size(); i++) {
			if (poiInfos.get(i) == null) {
				continue;
			}
			LatLng position = poiInfos.get(i).location;
			if (position == null) {
				continue;
			}
			// 构造一个Position对象
			PositionVO positionVO = new PositionVO();
			positionVO.setAddress(poiInfos.get(i).name);
			positionVO.setLatitude(position.latitude);
			positionVO.setLongitude(position.longitude);
			this.positions.add(positionVO);
		}
		// An empty result closes the dialog but does not return, so the client is still stopped
		// and the adapter refreshed below.
		if (this.positions.size() == 0) {
			Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
			if (positionDialog != null) {
				positionDialog.dismiss();
			}
			progressBar.setVisibility(View.GONE);
		}
		// 释放定位资源
		if (locationClient != null) {
			// Stopping after the first usable result ends the 90-second periodic fixes set in
			// startLocation.
			locationClient.stop();
		}
		// 刷新位置列表
		if (this.positionAdapter != null) {
			// The adapter shares the positions list, so notifying it is enough to redraw the
			// refilled entries.
			this.positionAdapter.notifyDataSetChanged();
		}
		if (positionProgressBar != null) {
			positionProgressBar.setVisibility(View.INVISIBLE);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Inner listener: it touches the activity's latLng and geoCoder, so it works only after
	 * startLocation has created geoCoder.
	 */
	private class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix only shows a toast. The dialog stays open, waiting for the next periodic
			// fix.
			if (location == null) {
				Toast.makeText(ReleaseTrendsActivity.this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
				return;
			}
			// 构造latLng对象
			ReleaseTrendsActivity.this.latLng = new LatLng(location.getLatitude(), location.getLongitude());
			// 查询位置
			ReleaseTrendsActivity.this.geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ReleaseTrendsActivity.this.latLng));
			// Coordinates equal to Double.MIN_VALUE are treated as location permission being off.
			// The permission dialog's callback then closes the position dialog. The geocode
			// request above has already been sent by this point.
			if(location.getLatitude()==Double.MIN_VALUE || location.getLongitude()==Double.MIN_VALUE){
				//位置权限被禁，提示用户开启位置权限
				PermissionUtils.showLocationPermissionDialog(ReleaseTrendsActivity.this,
						new PermissionUtils.PermissionCallback() {
							@Override
							public void onResult() {
								positionDialog.dismiss();
							}
						});
			}
		}
	}
	
	/**
	 * 清除已选图片
	 * @param view
	 */
	public void clearImage(View view) {
		// 清空已添加的图片
		showImage(null);
		// Dropping the file makes send post text only, and the change-image panel slides away with
		// panelHideAnim, which brings back the keyboard.
		imageFile = null;
		imageView.setVisibility(View.INVISIBLE);
		changeImagePanel.setVisibility(View.GONE);
		changeImagePanel.startAnimation(panelHideAnim);
	}

	/**
	 * 更换图片按钮被点击
	 * @param view
	 */
	public void changeImage(View view) {
		// The flag must be set before the animation starts, because imagePanelHideAnim's end
		// listener reads it to open the picker.
		changingPhoto = true;
		//关闭添加图片面板，动画结束后执行弹出图片选择框操作
		changeImagePanel.setVisibility(View.GONE);
		changeImagePanel.startAnimation(imagePanelHideAnim);
	}

	/**
	 * 显示取消对话框
	 */
	public void showCancelDialog() {
		// A new dialog is made on each call. Confirming finishes without setting a result, and
		// cancelling keeps the draft.
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(getString(R.string.confirm_cancle_announcement));
		dialog.setTitle(R.string.confirm_tip);
		// Confirming hides the keyboard, closes the dialog and finishes the activity, discarding
		// the draft.
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				dialog.dismiss();
				finish();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * 确认发文内容是否为空
	 * @return true -- 为空
	 * 		  false -- 不为空
	 */
	public boolean isContentEmpty() {
		// 文本、图片、位置
		return "".equals(contentEdit.getText().toString().trim())
				&& imageFile == null && !hasPosition;
	}
	
	/**
	 * 关闭面板
	 */
	public void closePanel(View v) {
		// Hides the main panel when it is visible; otherwise it hides the change-image panel,
		// whose end listener may open the picker or show the keyboard.
		if (panel.isShown()) {
			panel.setVisibility(View.GONE);
			panel.startAnimation(panelHideAnim);
		} else {
			if (changeImagePanel.isShown()) {
				changeImagePanel.setVisibility(View.GONE);
				changeImagePanel.startAnimation(imagePanelHideAnim);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// 销毁搜索实例
		if (poiSearch != null) {
			// poiSearch and geoCoder each need an explicit destroy, and the location client is
			// stopped so it sends no more fixes to this activity.
			poiSearch.destroy();
		}
		if (locationClient != null) {
			locationClient.stop();
		}
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		// The shown bitmap is recycled and the view reference is dropped when the screen is torn
		// down.
		if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            imageView = null;
        }
		super.onDestroy();
	}
		
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// Only the default restore runs, so category, picture and place are not restored here.
		super.onRestoreInstanceState(state);
	}
	
	/**
	 * 选择位置
	 */
	public void showPositionDialog() {
		// 初始化位置面板
		this.positionLabel = (TextView) findViewById(R.id.releaseposition);
		// A new dialog is built on each call and kept in positionDialog, so the location callbacks
		// close the most recent one. Its spinner shows until results arrive.
		this.positionDialog = new Dialog(this, R.style.TipDialog);
		this.positionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.positionDialog.setContentView(R.layout.selection_dialog);
		this.positionDialog.setCanceledOnTouchOutside(false);
		this.positionProgressBar = (RelativeLayout) this.positionDialog.findViewById(R.id.progress_barr);
		this.positionProgressBar.setVisibility(View.VISIBLE);
		TextView cancelButton =(TextView) this.positionDialog.findViewById(R.id.cancel_btn);
		TextView textView =(TextView) this.positionDialog.findViewById(R.id.selecttitle);
		textView.setText(getString(R.string.chooseposition));
		
		this.positionList = (ListView)this.positionDialog.findViewById(R.id.positionlistview);
		// The adapter wraps the shared positions list, so entries added by
		// onGetReverseGeoCodeResult appear after notifyDataSetChanged.
		this.positionAdapter = new PositionAdapter(this, this.positions);
		this.positionList.setAdapter(this.positionAdapter);
		this.positionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking an entry copies its coordinates and address into the fields publish
					// sends, and shows the address in the main label.
					ReleaseTrendsActivity.this.hasPosition = true;
					PositionVO positionVO = ReleaseTrendsActivity.this.positions.get(position);
					ReleaseTrendsActivity.this.latitude = positionVO.getLatitude();
					ReleaseTrendsActivity.this.longitude = positionVO.getLongitude();
					ReleaseTrendsActivity.this.positionDes = positionVO.getAddress();
					
					// 设置位置信息
					ReleaseTrendsActivity.this.positionLabel.setText(ReleaseTrendsActivity.this.positionDes);
					
					// 隐藏位置面板
					ReleaseTrendsActivity.this.positionDialog.dismiss();
				}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReleaseTrendsActivity.this.positionDialog.dismiss();
			}
		});
		
		this.positionDialog.show();
		// Every way the dialog closes (a pick, cancel or an error path) hides the send spinner and
		// returns focus to the editor through etClick.
		this.positionDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				ReleaseTrendsActivity.this.progressBar.setVisibility(View.INVISIBLE);
				etClick(null);
			}
		});
		// The main progress bar is shown while the location lookup runs. It is hidden when the
		// dialog closes or a geocode result arrives.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * 清空位置信息
	 * @param view
	 */
	public void clearPosition(View view) {
		// Only the flag and the label are reset. The old coordinates stay in their fields but are
		// ignored, because every reader checks hasPosition first.
		this.hasPosition = false;
		this.positionLabel.setText("");
	}

}
