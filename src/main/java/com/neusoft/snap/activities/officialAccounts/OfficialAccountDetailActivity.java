/*
 * Shows an official account's profile and lets the user enter its chat. onCreate posts the id
 * extra to the publicaccount/detail endpoint with tenant parameters. A successful parse fills the
 * account field and the name, introduction and avatar views. The enter button reads that same
 * field, so it does nothing until the detail request has succeeded.
 */
package com.neusoft.snap.activities.officialAccounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 公众号资料(extra id): 头像、名称、简介, 可进入公众号会话
 */
public class OfficialAccountDetailActivity extends NmafFragmentActivity {

    /**
     * Null until the detail response parses. It is set by the success callback and read by the
     * enter button.
     */
    private OfficialAccountsVO account;

    /**
     * The id extra set here is the only intent input that onCreate reads.
     */
    public static void start(Context context, String id) {
        context.startActivity(new Intent(context, OfficialAccountDetailActivity.class).putExtra("id", id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_account_detail);
        ((SnapTitleBar) findViewById(R.id.title_bar)).setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.official_account_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the response arrives, or after a failed or unparseable one, are
                // ignored.
                if (account != null) {
                    // The chat type prefixes the account type with public_account_, so a type of 2
                    // gives public_account_2. The avatar path is turned into a full URL through
                    // ImUrls.
                    ContactHelper.openOfficialAccountsChat(getActivity(), account.getId(), account.getName(),
                            "public_account_" + account.getType(), ImUrls.getAvatarUrl(account.getAvatar()), false);
                }
            }
        });
        RequestParams params = new RequestParams();
        params.put("id", getIntent().getStringExtra("id"));
        RequestHelper.postWithTenantParam(ImUrls.getWebImRoot() + "publicaccount/detail", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // The data object is turned back into a string and parsed into OfficialAccountsVO.
                // A null result shows the response's msg text and leaves the views empty.
                account = JsonUtils.fromJson(String.valueOf(JsonUtils.getJSONObject(response, "data")), OfficialAccountsVO.class);
                if (account == null) {
                    ToastUtils.showToastOnUiThread(getActivity(), JsonUtils.getString(response, "msg"));
                    return;
                }
                ((TextView) findViewById(R.id.official_account_name)).setText(account.getName());
                ((TextView) findViewById(R.id.official_account_intro)).setText(account.getIntroduction());
                ImageLoader.getInstance().displayImage(ImUrls.getAvatarUrl(account.getAvatar()),
                        (ImageView) findViewById(R.id.official_account_avatar));
            }

            @Override
            public void onFailure(Throwable e, String message) {
                // A request failure shows the generic network-error string, not the message passed
                // in.
                ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.network_error));
            }
        });
    }
}
