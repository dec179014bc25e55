/*
 * List adapter for AI search contact results. Each row shows a round avatar loaded from the user
 * id's small-avatar URL, plus the name, position and department. The presenter owns it, fills it
 * through setContacts and reads rows back through getContacts when a row is clicked. Incoming
 * lists are copied into one internal list that is kept across updates. release clears that list
 * and drops every reference, after which the adapter cannot be used.
 */
package com.neusoft.snap.aisearch.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    private Context context;
    private List<ContactsInfoVO> contacts;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;


    public ContactsAdapter(Context context) {
        this.context = context;
        contacts = new ArrayList<>();

        imageLoader = ImageLoader.getInstance();
        // Shared display options: the default person icon shows while loading and for empty URLs.
        // Images are cached in memory and on disk, downsampled by powers of two and decoded as
        // RGB_565 to keep avatar memory low.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(0)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setContacts(List<ContactsInfoVO> contacts) {
        // Replaces contents in place instead of swapping the list, so the reference returned by
        // getContacts stays current. After release the list is null and this call does nothing.
        if (this.contacts != null) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and its children are found through ViewHolder.findCachedView
        // rather than inflated again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ai_multiple_contacts_item_layout, null);
        }

        ContactsInfoVO contact = contacts.get(position);
        //头像
        final CircleImageView icon = (CircleImageView) ViewHolder.findCachedView(convertView, R.id.ai_contact_icon);
        String iconUrl = ImUrls.getSmallAvatarUrl(contact.getUserId());
        // The URL is stored as the view's tag so the listener can tell whether a recycled view
        // still belongs to this row. A late callback carrying an earlier row's URL fails the tag
        // comparison and is ignored.
        icon.setTag(iconUrl);
        imageLoader.displayImage(iconUrl, icon, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                if (uri.equals(icon.getTag())) {
                    icon.setImageResource(R.drawable.icon_default_person_small);
                }
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                if (uri.equals(icon.getTag())) {
                    icon.setImageBitmap(bitmap);
                }
            }
        });

        //姓名
        TextView nameText = (TextView) ViewHolder.findCachedView(convertView, R.id.ai_contact_name);
        // The null checks let the row layout leave out any of the three text views.
        if (nameText != null) {
            nameText.setText(contact.getUserName());
        }

        //职位
        TextView posText = (TextView) ViewHolder.findCachedView(convertView, R.id.ai_contact_pos);
        if (posText != null) {
            posText.setText(contact.getPos());
        }

        //部门
        TextView deptText = (TextView) ViewHolder.findCachedView(convertView, R.id.ai_contact_dept);
        if (deptText != null) {
            deptText.setText(contact.getDeptInfos());
        }

        return convertView;
    }

    public List<ContactsInfoVO> getContacts() {
        return contacts;
    }

    /**
     * The check on the list reference makes a second release call do nothing.
     */
    public void release() {
        if (this.contacts != null) {
            this.contacts.clear();
            this.contacts = null;
            this.context = null;
            this.imageLoader = null;
            this.displayOptions = null;
        }
    }
}
