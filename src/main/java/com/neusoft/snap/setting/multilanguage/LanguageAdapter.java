/*
 * Feeds the language list to a ListView, one row per LanguageItem, with its name and a check icon
 * shown only for a selected item. Rows get a fixed height from a dimension resource. setItems
 * copies a new list in and setSelectedPosition moves the single selection; each calls
 * notifyDataSetChanged so the list redraws. release empties and drops the list when the screen
 * goes away.
 */
package com.neusoft.snap.setting.multilanguage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends BaseAdapter {

    private List<LanguageItem> items;
    private Context context;
    /**
     * Row height in pixels, read once in the constructor and set on every newly inflated row.
     */
    private int itemHeight;
    /**
     * -1 means no selection is known. The value is updated in getView when a selected row is
     * drawn and in setSelectedPosition when a row is selected.
     */
    private int selectedPosition = -1;

    public LanguageAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        itemHeight = (int) context.getResources().getDimension(R.dimen.setting_row_height);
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
        View itemView = convertView;
        // Only a freshly inflated row needs its layout params; recycled rows keep the ones set
        // here.
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.multi_language_adapter_layout, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
            itemView.setLayoutParams(params);
        }

        LanguageItem languageItem = items.get(position);

        TextView languageName = (TextView) ViewHolder.findCachedView(itemView, R.id.multi_language_language_name);
        if (languageName != null) {
            languageName.setText(languageItem.getName());
        }

        final ImageView checkedIcon = (ImageView) ViewHolder.findCachedView(itemView, R.id.multi_language_selected_icon);
        if (checkedIcon != null) {
            if (languageItem.isSelected()) {
                checkedIcon.setVisibility(View.VISIBLE);
                // Drawing a selected row records its index, so selectedPosition follows the items'
                // own flags once rows are shown.
                selectedPosition = position;
            } else {
                checkedIcon.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    /**
     * 像adapter中塞数据
     */
    public void setItems(List<LanguageItem> items) {
        // Copies the entries into the adapter's own list instead of keeping the caller's list;
        // after release the list is null and this does nothing.
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int position) {
        // Out-of-range indexes and re-picking the current row are ignored. Otherwise every flag is
        // cleared first so exactly one item ends up selected; for example, choosing row 2 while
        // row 0 was checked unchecks row 0.
        if (position < 0 || position >= items.size() || selectedPosition == position) {
            return;
        }
        // 取消所有旧的选中状态
        for (LanguageItem item : items) {
            item.setSelected(false);
        }
        items.get(position).setSelected(true);
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void release() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }
}
