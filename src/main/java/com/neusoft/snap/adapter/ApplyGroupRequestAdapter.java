/*
 * Shows group-join applications in a list and lets the user approve pending ones with one tap.
 * setApplyGroups swaps in the data and redraws, and getView reuses row views through ViewHolder.
 * bindItem fills a row from one ApplyGroupResponse, choosing the avatar, the group name suffix and
 * the status area. Each approve button carries its applyId as a tag and uses this adapter as its
 * listener, so onClick reads the tag and hands it to acceptApplication. That call posts the
 * approval and, when the server answers code "0", broadcasts a RefreshGroupApplyList event so the
 * list's owner can reload it.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.reponse.ApplyGroupResponse;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyGroupRequestAdapter extends BaseAdapter implements View.OnClickListener {


    /**
     * Held by reference, not copied, and null until setApplyGroups is called; getCount treats null
     * as an empty list.
     */
    private ArrayList<ApplyGroupResponse> applyGroups;

    private LayoutInflater inflater;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private Context context;

    /**
     * Shared by every row: empty or failed avatar URLs fall back to the contact_group drawable,
     * and images are cached in memory and on disk and decoded in RGB_565 at power-of-two sample
     * sizes.
     */
    private DisplayImageOptions displayOptions;

    // 当前用户ID
    private String currentUserId;

    private LoadingDialog progressDialog;

    public ApplyGroupRequestAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.contact_group).showImageOnFail(R.drawable.contact_group).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Read once at construction, so the applicant-versus-group avatar choice in bindItem
        // compares against the user who was logged in when the adapter was built.
        currentUserId = UserProfileManager.getInstance().getUserId();
        progressDialog = new LoadingDialog(context);
    }


    public void setApplyGroups(ArrayList<ApplyGroupResponse> applyGroups) {
        this.applyGroups = applyGroups;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applyGroups == null ? 0 : applyGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return this.applyGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        // A new row is inflated against the parent without attaching it, and its children are
        // looked up once in bindViews and cached in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_group_request, parent, false);
            bindViews(v, holder);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        bindItem(holder, applyGroups.get(position));

        return v;
    }

    /**
     * Fills a row, which may be recycled, from one application: first the avatar, then the title,
     * the group name with its type label and the status area, and last the button tag that onClick
     * reads.
     */
    private void bindItem(ViewHolder holder, ApplyGroupResponse group) {

        // 设置头像
        String url = "";
        // 申请人是当前登录用户时，展示群头像
        if (TextUtils.equals(group.applyUserId, currentUserId)) {
            // When the current user is the applicant the row shows the group. A teamGroup uses the
            // id-based discussion-group avatar; meeting, activity and course groups use their own
            // avatar if non-blank and otherwise the id-based one. Any other type leaves url empty,
            // so the loader shows the contact_group empty-URI image.
            if ("teamGroup".equals(group.groupType)) {
                url = ImUrls.getDiscussionGroupAvatarUrl(group.groupId);
            } else if ("teamGroup".equals(group.groupType)
                    || "groupMeeting".equals(group.groupType)
                    || "groupActivity".equals(group.groupType)
                    || "groupCourse".equals(group.groupType)) {
                url = CommonUtils.isBlank(group.avatar) ? ImUrls.getDiscussionGroupAvatarUrl(group.groupId) : ImUrls.getSmallAvatarUrl(group.avatar);
            }
        } else {
            // When someone else applied, the row shows that applicant's small avatar, built from
            // their user id.
            url = ImUrls.getSmallAvatarUrl(group.applyUserId);
        }

        imageLoader.displayImage(url, holder.headView, displayOptions);

        // 标题
        String title = group.applyUserName + context.getString(R.string.group_apply_in);
        holder.titleView.setText(title);

        // 群名称
        String groupName = group.groupName;
        // Each known type gets its label string appended; for example a groupMeeting named "Sales"
        // shows "Sales" followed by meeting_group_name. Unknown types show the bare name.
        if ("teamGroup".equals(group.groupType)) {
            groupName = group.groupName + context.getString(R.string.team_group_name);
        } else if ("groupMeeting".equals(group.groupType)) {
            groupName = group.groupName + context.getString(R.string.meeting_group_name);
        }else if ("groupActivity".equals(group.groupType)) {
            groupName = group.groupName + context.getString(R.string.exercise_group_name);
        }else if ("groupCourse".equals(group.groupType)) {
            groupName = group.groupName + context.getString(R.string.party_lecture_group_name);
        }
        holder.groupNameView.setText(groupName);

        // 不同的申请状态
        if (TextUtils.equals(group.status, "0")) {
            // Of the handled codes only "0" shows the approve button; in the others it is
            // INVISIBLE rather than GONE, so it still reserves its space in the row.
            holder.addButton.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
        } else if (TextUtils.equals(group.status, "1")) {
            // Statuses "1" and "4" both show the agree text in gray, "2" and "3" show the refuse
            // and wait texts in gray, and "5" alone uses the red refused color with the has-refuse
            // text.
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.text_gray));
            holder.statusView.setText(context.getString(R.string.group_agree));
        } else if (TextUtils.equals(group.status, "2")) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.group_refuse);
            holder.statusView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.text_gray));
        } else if (TextUtils.equals(group.status, "3")) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.text_gray));
            holder.statusView.setText(R.string.group_wait);
        } else if (TextUtils.equals(group.status, "4")) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.text_gray));
            holder.statusView.setText(R.string.group_agree);
        } else if (TextUtils.equals(group.status, "5")) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.group_request_refused_red_color));
            holder.statusView.setText(R.string.group_has_refuse);
        }

        // Set on every bind, so a recycled button carries the applyId of the row now shown; an
        // empty or null applyId makes onClick do nothing.
        holder.addButton.setTag(group.applyId);
    }

    static class ViewHolder {
        CircleImageView headView;
        TextView titleView;
        TextView groupNameView;
        Button addButton;
        TextView statusView;
    }


    private void bindViews(View parent, ViewHolder holder) {
        holder.headView = (CircleImageView) parent.findViewById(R.id.item_group_request_head);
        holder.titleView = (TextView) parent.findViewById(R.id.item_group_request_title);
        holder.groupNameView = (TextView) parent.findViewById(R.id.item_group_request_group_name);
        holder.addButton = (Button) parent.findViewById(R.id.item_group_request_add);
        holder.statusView = (TextView) parent.findViewById(R.id.item_group_request_status);

        holder.addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The network check runs before the view id is checked, so any click while offline only
        // shows a toast.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(context, context.getString(R.string.network_error));
            return;
        }

        if (v.getId() == R.id.item_group_request_add) {
            // 同意群加群申请
            String applyId = (String) v.getTag();
            if (!TextUtils.isEmpty(applyId)) {
                acceptApplication(applyId);
            }
        }
    }

    /**
     * 同意群邀请申请
     */
    private void acceptApplication(String applyId) {
        // Status "1" marks the application as accepted and the message is sent empty.
        RequestParams params = new RequestParams();
        params.put("applyId", applyId);
        params.put("status", "1");
        params.put("message", "");

        RequestHelper.postWithTenantParam(ImUrls.getGroupApplyUpdateUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(JSONObject response) {
                progressDialog.dismiss();
                try {
                    // The server's msg is shown whatever the code. If msg or code is absent,
                    // getString throws, the exception is only printed and no refresh event is
                    // sent.
                    ToastUtils.showToastOnUiThread(context, response.getString("msg"));
                    if (TextUtils.equals("0", response.getString("code"))) {
                        // 刷新群申请列表
                        UIEvent uiEvent = new UIEvent();
                        // Only code "0" triggers the broadcast; the adapter does not change its
                        // own list, so the row keeps its button until a listener reloads the data.
                        uiEvent.setType(UIEventType.RefreshGroupApplyList);
                        UIEventManager.getInstance().broadcast(uiEvent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                progressDialog.dismiss();
            }
        });
    }
}
