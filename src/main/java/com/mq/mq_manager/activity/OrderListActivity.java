/*
 * Shows the order-management screen: a title bar whose back arrow finishes the activity, and a
 * container holding the completed-order fragment.
 */
package com.mq.mq_manager.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.mq_manager.R;
import com.mq.mq_manager.activity.fragment.OrderListByCompleted;

/**
 * 订单管理
 */
public class OrderListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_list);

		// The custom title bar is inflated on its own and appended to
		// fragment_actionbar_linearlayout, because the window title is switched off above.
		RelativeLayout label = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.fragment_register_actionbar, null);
		TextView title = (TextView) label.findViewById(R.id.fragment_actionbar_title);
		title.setText("订单管理");

		ImageView back = (ImageView) label.findViewById(R.id.fragment_register_actionbar_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderListActivity.this.finish();
			}
		});

		LinearLayout ll = (LinearLayout) findViewById(R.id.fragment_actionbar_linearlayout);
		ll.addView(label);

		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the earlier one, and adding again would put a second copy in
		// order_list_container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.order_list_container, OrderListByCompleted.getInstance())
					.commit();
		}
	}
}
