/*
 * Composes and sends a verification message to ask a user for friendship or to ask to join a
 * group. The launching intent decides the mode: a "userId" extra selects friend mode, otherwise a
 * "groupId" extra selects group mode, and initFromIntent sets the title, hint and a message
 * prefilled with the current user's name. The title bar's right button sends: friend mode goes
 * through ContactHelper.addFriendRequest, group mode through sendGroupRequest. onCreate must run
 * bindViews before bindListeners and initFromIntent, because both use the view fields it sets.
 */
package com.neusoft.snap.activities.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.contact.ContactService;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendVerifyRequestActivity extends NmafFragmentActivity {

	private SnapTitleBar titleBar;
	private String targetUserId;
	private String groupId;
	private String groupType;
	private TextView hintView;
	private EditText messageInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_verify_request);
		bindViews();
		bindListeners();
		initFromIntent();
	}

	/**
	 * userId is checked first, so an intent with both extras is treated as a friend request; with
	 * neither, the layout's title and hint stay and the send button does nothing because both ids
	 * are empty.
	 */
	private void initFromIntent() {

		Intent intent = getIntent();
		if (intent.hasExtra("userId")) {
			this.targetUserId = intent.getStringExtra("userId");
			titleBar.setTitle(getString(R.string.friend_verify));
			hintView.setText(getString(R.string.friend_verify_request_tip));
		} else if(intent.hasExtra("groupId")){
			this.groupId = intent.getStringExtra("groupId");
			this.groupType = intent.getStringExtra("GROUP_TYPE");
			titleBar.setTitle(getString(R.string.group_verify));
			hintView.setText(getString(R.string.group_verify_request_tip));
		}
		String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
		String verifyMsg = getString(R.string.friend_verify_request_msg,userName);

		messageInput.setText(verifyMsg);
	}

	private void bindListeners() {
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = messageInput.getText().toString();
				// Friend mode refuses an empty message with a prompt, while group mode sends
				// whatever text is present, including none.
				if (!TextUtils.isEmpty(targetUserId)) {
					if (!TextUtils.isEmpty(msg)) {
						final String content = messageInput.getText().toString();
						ContactHelper.addFriendRequest(targetUserId, content,new ContactService.FriendRequestCallback() {
							@Override
							public void onSuccess(){
								ToastUtils.showToastOnUiThread(getActivity(), StringResources.getString(R.string.add_friend_request_sended));
								finish();
							}
							@Override
							public void onFailure(String errorMsg){
								ToastUtils.showToastOnUiThread(getActivity(), errorMsg);
							}
						});
					} else {
						ToastUtils.showToastOnUiThread(FriendVerifyRequestActivity.this, getString(R.string.contact_say_something));
					}
				}else if(!TextUtils.isEmpty(groupId)){
					sendGroupRequest();
				}
			}
		});
		
		messageInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only warns at 20 or more characters and never truncates; the toast repeats on
				// every edit while the length stays at or above 20.
				if(s.toString().length()>=20){
					ToastUtils.showToastRes(FriendVerifyRequestActivity.this, R.string.add_friend_limit_text);
				}
			}
		});
	}
	
	
	private void bindViews() {
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		hintView = (TextView) findViewById(R.id.verify_friend_hint);
		messageInput = (EditText) findViewById(R.id.edit_msg);
	}
	

	/**
	 * Checks connectivity before posting. On a response the server's msg is always shown, but the
	 * screen closes only when code is "0"; a missing field throws JSONException and leaves the
	 * screen open.
	 */
	private void sendGroupRequest() {
		if(!NetworkUtils.isNetworkAvailable()){
			ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		String type = mapGroupType(this.groupType);
		params.put("groupType", type);
		params.put("message", messageInput.getText().toString());
		RequestHelper.getHttpClient().post(ImUrls.getGroupApplyJoinUrl(), params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject content) {
				hideLoading();
				try {
					ToastUtils.showToastOnUiThread(FriendVerifyRequestActivity.this, content.getString("msg"));
                    if(TextUtils.equals("0", content.getString("code"))){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				ToastUtils.showToastOnUiThread(FriendVerifyRequestActivity.this, getString(R.string.group_add_failed));
			}
		});
	}


	/**
	 * 映射群类型,将我们自己的群类型转换为与服务器对应的群类型
	 */
	private String mapGroupType(String type) {
		// Example: "1" becomes "group", "2" becomes an empty string, "3" becomes "teamGroup", and
		// any other value, null included, is returned unchanged.
		if(TextUtils.equals(type,"1")){
			type = "group";
		}else if(TextUtils.equals(type,"2")){
			type = "";
		}else if(TextUtils.equals(type,"3")){
			type = "teamGroup";
		}
		return type;
	}
}
