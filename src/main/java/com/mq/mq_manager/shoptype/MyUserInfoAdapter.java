/*
 * Feeds a list of ShopTypeInfo items to a list view, one row per item showing its name in the
 * platform's single-line text layout.
 */
package com.mq.mq_manager.shoptype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 商家类型列表，每行显示类型名称
 */
public class MyUserInfoAdapter extends BaseAdapter {

	private final List<ShopTypeInfo> list;
	private final LayoutInflater inflater;

	public MyUserInfoAdapter(Context context, List<ShopTypeInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only a missing one is inflated; the cast below
		// depends on simple_list_item_1 having a TextView as its root.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
