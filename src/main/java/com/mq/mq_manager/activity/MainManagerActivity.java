/*
 * Serves as the manager's home screen. Two image buttons open either the product management list
 * or the order list. The back key is intercepted, so the app closes only on a second press within
 * two seconds. onCreate drops the title bar, sets the layout, then lets initView wire both images
 * to this activity's onClick, which picks the target screen by view id.
 */
package com.mq.mq_manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.mq.mq_manager.R;

public class MainManagerActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * 产品列表
	 */
	private ImageView iv_manager_product_list;
	/**
	 * 订单列表
	 */
	private ImageView iv_manager_order_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android refuses window features
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_manager);
		initView();
	}

	public void initView() {
		iv_manager_product_list = (ImageView) this
				.findViewById(R.id.iv_manager_product_list);
		iv_manager_product_list.setOnClickListener(this);

		iv_manager_order_list = (ImageView) this
				.findViewById(R.id.iv_manager_order_list);
		iv_manager_order_list.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_manager_product_list:
			intent = new Intent(this, ProductsManagerActivity.class);
			break;
		case R.id.iv_manager_order_list:
			intent = new Intent(this, OrderListActivity.class);
			break;
		}
		startActivity(intent);
	}

	/**
	 * Time of the last back press that showed the toast. It starts at 0, so the first press always
	 * only shows the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	public void exit() {
		// Example: a press at time t shows the toast and stores t. Another press at t+1500 ms
		// finishes the activity, while one at t+2500 ms shows the toast again and stores the new
		// time.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}
