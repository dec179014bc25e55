/*
 * Shows official-account search results as list rows and opens an account's chat when a row is
 * tapped. setData replaces the shown accounts (optionally capped at three) together with the
 * highlight keyword and then refreshes the list. getView fills each row with the avatar, the name
 * with the first keyword match coloured green, and the introduction. Each row view carries its
 * current account as a tag, and onClick reads that tag, because the adapter itself is the click
 * listener for all rows.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号搜索结果: 头像、名称(关键字高亮)、简介; 点击进入公众号会话
 */
public class OfficialAccountAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    private final List<OfficialAccountsVO> items = new ArrayList<>();
    /**
     * Set by the constructor and replaced by each setData; null or empty turns the highlight off.
     */
    private String keyword;

    public OfficialAccountAdapter(Context context, String keyword) {
        this.context = context;
        this.keyword = keyword;
    }

    public void setData(List<OfficialAccountsVO> data, boolean limitThree, String keyword) {
        this.keyword = keyword;
        items.clear();
        if (data != null) {
            // With limitThree and five accounts, subList(0, 3) keeps the first three. addAll
            // copies the references into items, so the adapter never holds the caller's sublist
            // view.
            items.addAll(limitThree && data.size() > 3 ? data.subList(0, 3) : data);
        }
        notifyDataSetChanged();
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_official_account, parent, false);
            // The listener is attached only when a row is first inflated; recycled rows keep it,
            // so this one adapter handles clicks for every row.
            view.setOnClickListener(this);
        }
        OfficialAccountsVO account = items.get(position);
        // The tag is reset on every bind because a recycled row may still carry a previously shown
        // account, and onClick trusts this tag.
        view.setTag(account);
        SpannableString name = new SpannableString(account.getName() == null ? "" : account.getName());
        // Only the first match is coloured. For example, keyword "ab" in the name "xabab" gives
        // start 1 and a span over characters 1 to 3, while the second "ab" stays plain. A null
        // name becomes "", which gives -1 and no span.
        int start = TextUtils.isEmpty(keyword) ? -1 : name.toString().indexOf(keyword);
        if (start >= 0) {
            name.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green)),
                    start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) view.findViewById(R.id.official_account_name)).setText(name);
        ((TextView) view.findViewById(R.id.official_account_intro)).setText(account.getIntroduction());
        ImageLoader.getInstance().displayImage(ImUrls.getAvatarUrl(account.getAvatar()), (ImageView) view.findViewById(R.id.official_account_avatar));
        return view;
    }

    @Override
    public void onClick(View v) {
        // Reads the account stored by getView. The chat type is built as "public_account_"
        // followed by the account type, and the avatar URL is rebuilt the same way as for the row
        // image.
        OfficialAccountsVO account = (OfficialAccountsVO) v.getTag();
        ContactHelper.openOfficialAccountsChat(context, account.getId(), account.getName(),
                "public_account_" + account.getType(), ImUrls.getAvatarUrl(account.getAvatar()), false);
    }
}
