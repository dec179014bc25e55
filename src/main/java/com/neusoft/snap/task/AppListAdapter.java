/*
 * Binds app entries to list rows and lets the user add or remove each app for the given root id.
 * setData sorts entries with state 0 first and replaces the list. getView loads each icon by app
 * id, fills the texts and wires a button whose request endpoint depends on the row's state. A
 * successful request flips that item's state, records a change and redraws the list. release
 * clears everything and, if any change succeeded, broadcasts a ReturnFromH5Center event, so it
 * should be the last call on the adapter.
 */
package com.neusoft.snap.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class AppListAdapter extends BaseAdapter {

    private Context context;
    private List<AppItem> items;
    private DisplayImageOptions displayOptions;
    private String rootId;
    private boolean hasChanged;//列表中的应用列表是否已经改变

    public AppListAdapter(Context context, String rootId) {
        this.context = context;
        this.rootId = rootId;
        items = new ArrayList<AppItem>();
        // Icons are cached only in memory and decoded in RGB_565 with power-of-two downsampling to
        // cut memory use. The default add-app icon shows while loading, on failure and for an
        // empty URI.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(0)
                .showImageForEmptyUri(R.drawable.task_add_app_default_icon)
                .showImageOnFail(R.drawable.task_add_app_default_icon)
                .showImageOnLoading(R.drawable.task_add_app_default_icon)
                .cacheInMemory(true).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setData(List<AppItem> datas) {
        // items is null only after release, so data arriving after release is dropped instead of
        // being added.
        if (items != null) {
            items.clear();
            // Sorts the caller's list in place so state-0 items come before state-1 items;
            // Collections.sort is stable, so items of equal state keep their server order, e.g.
            // states [1,0,1,0] become [0,0,1,1].
            Collections.sort(datas, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    AppItem item1 = (AppItem) lhs;
                    AppItem item2 = (AppItem) rhs;
                    if (item1.getState() == item2.getState()) {
                        return 0;
                    }

                    if (item1.getState() == 0 && item2.getState() == 1) {
                        return -1;
                    } else if (item1.getState() == 0 && item2.getState() == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            items.addAll(datas);
            notifyDataSetChanged();
        }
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.add_app_item_layout, null);
        }
        final AppItem item = items.get(position);


        final CircleImageView icon = (CircleImageView) ViewHolder.findCachedView(convertView, R.id.app_icon);
        icon.setRectRoundRadius(15);
        String url = ImUrls.getLargeAvatarByIdUrl(item.getId());
        // The tag holds the icon URL so the async listeners below only apply a result if this
        // recycled view still shows the same app; a late result for an earlier row is ignored.
        icon.setTag(url);
        if (icon != null) {
            ImageLoader.getInstance().displayImage(url, icon, displayOptions,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            //解决加载图片异常时图片错位的问题
                            if (imageUri.equals(icon.getTag())) {
                                icon.setImageResource(R.drawable.task_add_app_default_icon);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (s.equals(icon.getTag())) {
                                icon.setImageBitmap(bitmap);
                            }
                        }
                    });
        }


        TextView name = (TextView) ViewHolder.findCachedView(convertView, R.id.app_name);
        TextView introduction = (TextView) ViewHolder.findCachedView(convertView, R.id.app_introduction);
        TextView state = (TextView) ViewHolder.findCachedView(convertView, R.id.app_state_text);
        String nameStr = item.getName();
        String introStr = item.getIntroduction();
        name.setText(nameStr);
        introduction.setText(introStr);

        // The button colour and label follow the state: state 1 shows the status text and a red
        // delete label, while any other state hides the text and shows a green add label.
        RoundAndColorTextView btn = (RoundAndColorTextView) ViewHolder.findCachedView(convertView, R.id.app_state_btn);
        final int state2 = item.getState();
        if (state2 == 1) {
            state.setVisibility(View.VISIBLE);
            int color = context.getResources().getColor(R.color.fragment_im_swipe_red);

            btn.setThemeColor(color);
            btn.setTextColor(color);
            btn.setText(context.getString(R.string.add_app_item_delete_text));
        } else {
            int color = context.getResources().getColor(R.color.common_text_color_green);

            state.setVisibility(View.GONE);
            btn.setThemeColor(color);
            btn.setTextColor(color);
            btn.setText(context.getString(R.string.add_app_item_add_text));
        }
        // The item is stored on the button so the click handler reads the row it was last bound
        // to; state2 is the state captured at bind time and selects the delete or add endpoint.
        btn.setTag(item);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RequestParams params = new RequestParams();
                final AppItem appItem = (AppItem) v.getTag();
                String userName = UserProfileManager.getInstance().getCurrentUser().getUserId();
                params.put("rootId", rootId);
                params.put("username", userName);
                params.put("appId", appItem.getId());
                RequestHelper.getHandle(ImUrls.getMicroAppUserUrl(state2 == 1 ? "delete" : "add"), params, new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // A missing code counts as -1, so only an explicit 0 changes the state;
                        // other codes are ignored with no message.
                        int code = JsonUtils.getInt(response, "code", -1);
                        if (code != 0) {
                            return;
                        }
                        // Marking the adapter changed makes release broadcast once. Flipping the
                        // state and notifying rebinds the row with the opposite button and, after
                        // that rebind, the opposite endpoint.
                        hasChanged = true;
                        if (state2 == 1) {
                            appItem.setState(0);
                        } else {
                            appItem.setState(1);
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        ToastUtils.showToastRes(context, R.string.request_error);
                    }
                });
            }
        });
        return convertView;
    }

    private void sendReturnBroadcast() {
        final UIEvent event = new UIEvent();
        event.setType(UIEventType.ReturnFromH5Center);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * Drops the list and references; afterwards getCount would dereference a null list, so the
     * adapter must not be queried again. hasChanged is reset so a second release does not
     * broadcast twice.
     */
    public void release(){
        if(items != null) {
            items.clear();
            items = null;
            context = null;
            displayOptions = null;
            rootId = null;
        }
        if(hasChanged){
            hasChanged = false;
            sendReturnBroadcast();
        }
    }
}
