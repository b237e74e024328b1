/*
 * Feeds a list view with one row per ComOrder, showing its image, product name, person, address
 * and pay time. getView inflates a row only when no recycled row is passed in. It keeps the
 * looked-up views in a ViewHolder stored as the row's tag, so reused rows skip the view lookups.
 */
package com.mq.mq_manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.mq_manager.R;
import com.mq.mq_manager.model.ComOrder;
import com.mq.mq_manager.system.Global;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderListApapter extends BaseAdapter {

	private List<ComOrder> o_list;
	private LayoutInflater m_inflater;
	// 上下文
	public Context ctx;

	/**
	 * Keeps the caller's list itself, not a copy, so entries the caller later adds to it appear
	 * after notifyDataSetChanged.
	 */
	public OrderListApapter(Context context, List<ComOrder> o_list) {
		this.ctx = context;
		this.o_list = o_list;
		m_inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return o_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; rows are bound by reading o_list directly, not through
		// this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Shared field reassigned on each getView call, either to a new holder or to the one taken
	 * from the recycled row's tag.
	 */
	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = m_inflater.inflate(R.layout.activity_o_l_c_fragment_item, null);
			holder.m_imgProductImage = (ImageView) convertView
					.findViewById(R.id.main_order_list_item_product_image);
			holder.m_tvProductName = (TextView) convertView.findViewById(R.id.main_order_list_item_product_name);
			holder.m_tvCName = (TextView) convertView.findViewById(R.id.main_order_list_item_name);
			holder.m_tvOrderAddress = (TextView) convertView.findViewById(R.id.main_order_list_item_address);
			holder.m_tvOrderTime = (TextView) convertView.findViewById(R.id.order_submit_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Skips binding when the list is empty; otherwise position indexes the list directly, and
		// getCount keeps it below the list size.
		if (o_list.size() > 0) {
			ImageLoader.getInstance().displayImage(o_list.get(position).getImgUrl(), holder.m_imgProductImage, Global.options);
			holder.m_tvProductName.setText(o_list.get(position).getName());
			holder.m_tvCName.setText(o_list.get(position).getPeople());
			holder.m_tvOrderAddress.setText(o_list.get(position).getAddress());
			holder.m_tvOrderTime.setText(o_list.get(position).getPaytime());
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView m_imgProductImage;
		public TextView m_tvProductName;
		public TextView m_tvCName;
		public TextView m_tvOrderTime;
		public TextView m_tvOrderPrice;
		public TextView m_tvOrderAddress;
	}

}
