/*
 * Lists either group/department maps or PositionVO places, using one row layout. The constructor
 * chosen sets the element type: the map constructor also takes the id to tick, and the PositionVO
 * one leaves selectedId null. getView checks each item's runtime type to choose the label and
 * whether the tick shows.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.vo.PositionVO;

import java.util.List;
import java.util.Map;

/**
 * Rows of groups/departments (maps with "name" and "groupId" or "deptId"; the row whose id is the
 * selected one is ticked) or of nearby places (PositionVO, by address).
 */
public class PositionAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Holds maps or PositionVOs, never copied, so changes to the caller's list appear after the
     * next refresh.
     */
    private final List<?> positions;
    private String selectedId;

    public PositionAdapter(Context context, List<Map<String, String>> positions, String selectedId) {
        inflater = LayoutInflater.from(context);
        this.positions = positions;
        this.selectedId = selectedId;
    }

    /**
     * selectedId stays null here; PositionVO items take the address branch and are never ticked.
     */
    public PositionAdapter(Context context, List<PositionVO> positions) {
        inflater = LayoutInflater.from(context);
        this.positions = positions;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return positions == null ? 0 : positions.size();
    }

    @Override
    public Object getItem(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_position, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.position_name);
        View selectedView = convertView.findViewById(R.id.position_selected);
        Object item = positions.get(position);
        boolean selected = false;
        if (item instanceof PositionVO) {
            nameView.setText(((PositionVO) item).getAddress());
        } else {
            Map<?, ?> map = (Map<?, ?>) item;
            nameView.setText((String) map.get("name"));
            // The groupId key wins whenever it is present, even with a null value; otherwise
            // deptId is used. TextUtils.equals treats two nulls as equal, so a null selectedId
            // ticks a map whose id is null.
            selected = TextUtils.equals(selectedId, (String) (map.containsKey("groupId") ? map.get("groupId") : map.get("deptId")));
        }
        // Visibility is set on every bind because a recycled row may have been ticked before.
        selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
