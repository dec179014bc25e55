/*
 * Builds a menu panel from an inflated layout holding a list, backs the list with MenuAdapter over
 * MicroInfoItem entries, and passes a tapped row's item to OnMenuItemClickListener. The
 * constructor runs initView then initAdapter. The row click handler checks the listener, adapter
 * and item list at click time, so clicks after release do nothing. Callers place the panel through
 * getMenuLayout, and release empties the adapter and layout and drops the references this class
 * holds.
 */
package com.neusoft.snap.views.microinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务号菜单的view
 *
 */
public class MicroInfoMenuView {
    private Context context;

    private LinearLayout menuLayout;

    private LayoutInflater inflater;

    private ListView listView;

    private MenuAdapter adapter;

    private OnMenuItemClickListener itemListener;

    /**
     * With a null context nothing is built, so getMenuLayout then returns null.
     */
    public MicroInfoMenuView(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        // initView must run first, because initAdapter attaches the adapter to the list that
        // initView looks up.
        initView();
        initAdapter();
    }

    /**
     * 初始化views
     */
    private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the panel is a detached root that the caller places, such as
        // the title bar's popup content.
        menuLayout = (LinearLayout) inflater.inflate(R.layout.microinfo_children_menu_view, null);
        if (menuLayout != null) {
            listView = (ListView) menuLayout.findViewById(R.id.microinfo_children_view_menu_listView);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (itemListener != null && adapter != null && adapter.getItems() != null) {
                    // Position i indexes the adapter's list directly, in the same order getView
                    // uses for rows.
                    itemListener.onMenuItemClick(adapter.getItems().get(i));
                }
            }
        });
    }

    /**
     * 初始化各自的适配器
     */
    private void initAdapter() {
        adapter = new MenuAdapter(context);
        listView.setAdapter(adapter);
    }

    public LinearLayout getMenuLayout() {
        return menuLayout;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        listView = null;
        if (menuLayout != null) {
            // removeAllViews detaches the list from the panel before the panel reference is
            // dropped.
            menuLayout.removeAllViews();
            menuLayout = null;
        }
        context = null;
    }

    /**
     * menu点击事件设置
     *
     */
    public interface OnMenuItemClickListener {

        void onMenuItemClick(MicroInfoItem item);
    }


    /**
     * Shows each item's name in a fixed-height row.
     */
    static class MenuAdapter extends BaseAdapter {
        //服务或者公众号成员数据model
        private List<MicroInfoItem> items = new ArrayList<>();

        private Context context;

        public MenuAdapter(Context context) {
            this.context = context;
        }

        /**
         * @return 获取当前服务号成员的数据
         */
        public List<MicroInfoItem> getItems() {
            return items;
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
        public long getItemId(int id) {
            // The row id is simply the row position.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows get full width and a height from the microinfo_tennat_item_height
            // dimension, truncated to whole pixels; recycled rows keep these params.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.microinfo_menu_list_adapter_layout, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.microinfo_tennat_item_height)));
            }
            TextView nameTextView = ViewHolder.findCachedView(convertView, R.id.microinfo_name_textView);
            if (nameTextView != null) {
                // The name is set on every call, so a recycled row shows its new item.
                nameTextView.setText(items.get(position).getName());
            }
            return convertView;
        }

        /**
         * 清空所有资源
         */
        public void clear() {
            if (items != null) {
                items.clear();
                // Afterwards getItems returns null, which the menu's click handler checks before
                // indexing.
                items = null;
            }
            context = null;
        }
    }
}
