/*
 * Lists tenant names in the login popup's RecyclerView and passes a tapped tenant to the listener,
 * which LoginActivity sets to itself. setTenants replaces the list and refreshes every row.
 */
package com.neusoft.snap.login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;

import java.util.List;

public class TenantAdapter extends RecyclerView.Adapter {
	private List<LoginTenantInfoVO> tenants;
	private Context context;
	private OnTenantSelectedListener listener;

	TenantAdapter(Context context) {
		this.context = context;
	}

	public void setOnTenantSelectedListener(OnTenantSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Keeps the given list by reference, with no copy, and redraws every row.
	 */
	public void setTenants(List<LoginTenantInfoVO> tenantInfoVOS) {
		tenants = tenantInfoVOS;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemView(parent, viewType);
	}

	public TenantViewHolder createItemView(ViewGroup parent, int viewType) {
		return new TenantViewHolder(LayoutInflater.from(context).inflate(R.layout.login_item_teanat, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItemView((TenantViewHolder)holder, position);
	}
	/**
	 * The click handler reads the holder's adapter position at click time rather than the bound
	 * position, so a moved or recycled row still picks the tenant it shows. A click is skipped
	 * when the position is NO_POSITION or no listener is set.
	 */
	public void bindItemView(final TenantViewHolder holder, int position) {
		holder.tenantNameView.setText(tenants.get(position).getTenantName());
		holder.tenantNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int adapterPosition = holder.getAdapterPosition();
				if (listener != null && adapterPosition != RecyclerView.NO_POSITION)
					listener.onTenantSelected(tenants.get(adapterPosition));
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list, as before setTenants is first called, counts as zero rows.
		return tenants == null ? 0 : tenants.size();
	}

	class TenantViewHolder extends RecyclerView.ViewHolder {
		TextView tenantNameView;

		TenantViewHolder(View itemView) {
			super(itemView);
			tenantNameView = itemView.findViewById(R.id.item_login_tenant_name);
		}
	}

	interface OnTenantSelectedListener {
		void onTenantSelected(LoginTenantInfoVO tenantInfoVO);
	}
}
