/*
 * Lists departments in a RecyclerView, one row per DeptVO, each showing the department name.
 * onCreateViewHolder inflates a row through createDeptHolder, and onBindViewHolder fills it
 * through bindDeptHolder. A tap on the name reports that department to the registered
 * DeptClickListener.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.vo.DeptVO;

import java.util.ArrayList;

/**
 * Dept Adapter
 *
 */
public class DeptAdapter extends RecyclerView.Adapter {
    private ArrayList<DeptVO> depts;
    private Context context;
    private DeptClickListener listener;

    public interface DeptClickListener {
        public void onDeptClick(DeptVO dept);
    }

    /**
     * Must be called before any name is tapped, because the click handler calls the listener
     * without a null check.
     */
    public void setOnDeptClickListener(DeptClickListener listener) {
        this.listener = listener;
    }

    public DeptAdapter(Context context, ArrayList<DeptVO> depts) {
        this.context = context;
        // The list is held by reference, so the caller's later changes to it show up once the
        // adapter is notified.
        this.depts = depts;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDeptHolder((DeptViewHolder) viewHolder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeptHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return depts.size();
    }

    public DeptViewHolder createDeptHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to RecyclerView.
        View v = inflater.inflate(R.layout.task_org_item, parent, false);
        return new DeptViewHolder(v);
    }

    public void bindDeptHolder(DeptViewHolder holder, final int position) {
        holder.nameView.setText(depts.get(position).getDeptName());
        // The click uses the position captured at bind time and reads the department from depts
        // only when the name is tapped.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeptClick(depts.get(position));
            }
        });

    }

    class DeptViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public DeptViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.orgName);
        }
    }
}
