/*
 * Lays out a horizontal bar with a scrolling strip of avatars that takes the remaining width, plus
 * a confirm button. An inline adapter over the current members list feeds StretchedListView, which
 * rebuilds its avatars whenever refresh notifies the adapter. Callers pass the list through
 * setSelectedMembers and must call refresh after changing that same list in place. Taps on avatars
 * and on the button go to listeners set from outside.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.utils.ImageLoadUtils;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.List;

/** Bottom bar of the member pickers: avatars of the chosen members (tap removes, via the listener) and a confirm button with the count. */
public class SelectMembersBottomView extends LinearLayout {
    private final StretchedListView memberList;
    private final Button saveButton;
    /**
     * Starts as an empty list, so the button reads a count of 0 and stays disabled until members
     * are set.
     */
    private List<? extends SelectBaseVO> members = new ArrayList<SelectBaseVO>();
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return members.size();
        }

        public Object getItem(int position) {
            return members.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each avatar is 40 dp square with a right margin of one fifth of that, for example
            // 120 px and 24 px at density 3.0.
            int size = (int) (40 * getResources().getDisplayMetrics().density);
            // A new view is built on every call, because StretchedListView always passes a null
            // convertView.
            CircleImageView avatar = new CircleImageView(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = size / 5;
            avatar.setLayoutParams(lp);
            SelectBaseVO vo = members.get(position);
            String url = vo.getAvatarUrl();
            // When the avatar URL is null or empty, the small avatar URL built from the target id
            // is used instead.
            ImageLoadUtils.displayImage(url != null && url.length() > 0 ? url : ImUrls.getSmallAvatarUrl(vo.getTargetId()), avatar);
            return avatar;
        }
    };

    public SelectMembersBottomView(Context context) {
        this(context, null);
    }

    public SelectMembersBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        memberList = new StretchedListView(context);
        memberList.setGravity(Gravity.CENTER_VERTICAL);
        scroll.addView(memberList);
        // Zero width with weight 1 lets the strip take whatever width the button leaves.
        addView(scroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        saveButton = new Button(context);
        addView(saveButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The adapter is attached before refresh(), so notifyDataSetChanged reaches the list's
        // observer and the avatars are built.
        memberList.setAdapter(adapter);
        refresh();
    }

    public void setSelectedMembers(List<? extends SelectBaseVO> members) {
        // Null becomes an empty list, so the size() calls in refresh and the adapter stay valid.
        this.members = members != null ? members : new ArrayList<SelectBaseVO>();
        refresh();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
        // The member count fills the format string, and the button is disabled while nobody is
        // chosen.
        saveButton.setText(getContext().getString(R.string.select_members_confirm, members.size()));
        saveButton.setEnabled(members.size() > 0);
    }

    public void setSaveButtonOnClickListener(OnClickListener l) {
        saveButton.setOnClickListener(l);
    }

    public void setOnItemClickListener(StretchedListView.ItemClickListener l) {
        memberList.setOnItemClickListener(l);
    }
}
