/*
 * Feeds a list view with one row per CompanyProd, showing its image, name and price. It uses a
 * recycle-and-tag ViewHolder: a row is inflated and its views looked up only when convertView is
 * null. The price passes through Util.handleFloatAmount and gets a yuan sign in front.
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
import com.mq.mq_manager.model.CompanyProd;
import com.mq.mq_manager.system.Global;
import com.mq.mq_manager.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

	private List<CompanyProd> p_list;
	private LayoutInflater m_inflater;
	// 上下文
	public Context ctx;

	/**
	 * Holds the caller's list by reference, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	public ProductListAdapter(Context context, List<CompanyProd> p_list) {
		this.ctx = context;
		this.p_list = p_list;
		m_inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return p_list.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed integer 0 for every position, not the product at that position.
		return 0;
	}

	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For a new row, inflate the layout, find the five views once and store the holder in the
		// tag so recycled rows can reuse it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = m_inflater.inflate(R.layout.activity_product_item, null);
			holder.m_imgProductImage = (ImageView) convertView
					.findViewById(R.id.main_list_item_product_image);
			holder.m_tvProductName = (TextView) convertView.findViewById(R.id.main_list_item_product_name);
			holder.m_tvProductPrice = (TextView) convertView.findViewById(R.id.main_list_item_product_price);
			holder.m_tvProductKucun = (TextView) convertView.findViewById(R.id.main_list_item_product_kucun);
			holder.m_tvProductDesc = (TextView) convertView.findViewById(R.id.main_list_item_product_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (p_list.size() > 0) {
			// position % size wraps the index into range: for size 3, position 4 would read index
			// 1. Since getCount returns the size, position is already below it and the modulo
			// leaves it unchanged.
			ImageLoader.getInstance().displayImage(p_list.get(position%p_list.size()).getImgUrl(), holder.m_imgProductImage, Global.options);
			holder.m_tvProductName.setText(p_list.get(position%p_list.size()).getName());
			holder.m_tvProductPrice.setText("¥ "+Util.handleFloatAmount(p_list.get(position%p_list.size()).getPrice()));
			holder.m_tvProductKucun.setText("库存 520");
			holder.m_tvProductDesc.setText("已售 302");
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView m_imgProductImage;
		public TextView m_tvProductName;
		public TextView m_tvProductPrice;
		public TextView m_tvProductKucun;
		public TextView m_tvProductDesc;
	}

}
