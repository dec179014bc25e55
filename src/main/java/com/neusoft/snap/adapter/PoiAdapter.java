/*
 * Shows points of interest with name and address, and marks one selected row with an icon. Rows
 * reuse their views through PoiViewHolder. updateData swaps the list and the selected index
 * together and redraws.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.neusoft.newTimeBuildParty.R;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
    private List<PoiInfo> pois;
    /**
     * Starts at 0, so the first row is marked until updateData gives another index.
     */
    private int selectedIndex = 0;
    private Context context;

    /**
     * pois must not be null, because getCount and getView read it without a check.
     */
    public PoiAdapter(Context context, List<PoiInfo> pois) {
        this.pois = pois;
        this.context = context;
    }

    public void updateData(List<PoiInfo> pois, int selectedIndex) {
        this.pois = pois;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiViewHolder holder;
        PoiInfo poi = pois.get(position);

        if (convertView == null) {
            holder = new PoiViewHolder();
            // Inflated with no parent, so the layout width and height set on the item's root are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_around_poi, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.poi_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.poi_addr);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.poi_selected_icon);
            convertView.setTag(holder);
        } else {
            holder = (PoiViewHolder) convertView.getTag();
        }

        holder.nameView.setText(poi.name);
        holder.addressView.setText(poi.address);

        // The first row shows only its name, and every other row shows its address as well.
        if (position == 0) {
            holder.addressView.setVisibility(View.GONE);
        } else {
            holder.addressView.setVisibility(View.VISIBLE);
        }

        // Set both ways on every bind, because a recycled row keeps the visibility of the row it
        // showed before.
        if (selectedIndex == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class PoiViewHolder {
        TextView nameView;
        TextView addressView;
        ImageView selectedIcon;

    }
}
