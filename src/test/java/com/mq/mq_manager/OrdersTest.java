/*
 * Opens the order list from the home screen and checks four cases: the first load, a pull-down
 * reload, failures while the server is down, and an answer that arrives after the screen is gone.
 * Rows are read by building them through the list's adapter, so positions include the refresh
 * header at 0.
 */
package com.mq.mq_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mq.mq_manager.activity.MainManagerActivity;
import com.mq.mq_manager.activity.OrderListActivity;
import com.mq.mq_manager.view.DropDownListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends AppTestSupport {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void homeOrderImageListsTheShopsOrdersAndPullDownReloadsThem() {
		MainManagerActivity home = logIn(DEMO_TEL, DEMO_PASSWORD);
		click(home, R.id.iv_manager_order_list);
		OrderListActivity orders = open(OrderListActivity.class, nextStarted(home, OrderListActivity.class)).get();
		assertEquals("订单管理", text(orders.getWindow().getDecorView(), R.id.fragment_actionbar_title));
		DropDownListView list = (DropDownListView) orders.findViewById(R.id.lv_order_completed_list);
		waitFor("the orders", () -> list.getAdapter() != null);
		// The server holds three orders; the adapter counts the header row on top of them.
		assertEquals(3 + list.getHeaderViewsCount(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("双人套餐", text(row, R.id.main_order_list_item_product_name));
		assertEquals("张伟", text(row, R.id.main_order_list_item_name));
		assertEquals("北京市朝阳区建国路88号", text(row, R.id.main_order_list_item_address));
		assertEquals("2026-12-01 12:30:00", text(row, R.id.order_submit_time));

		pullDown(list);
		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		// The header gains the update_at text only after the reload's answer is handled, so that
		// text marks the reload's end.
		waitFor("the reload", () -> header.getText().toString().contains(orders.getString(R.string.update_at)));
		// 4 is the header plus the same three orders.
		assertEquals(4, list.getAdapter().getCount());

		orders.findViewById(R.id.fragment_register_actionbar_back).performClick();
		assertTrue(orders.isFinishing());
	}

	@Test
	public void failedLoadsEndThePullDownAndOneAfterAFailedFirstLoadShowsTheOrders() throws Exception {
		MainManagerActivity home = logIn(DEMO_TEL, DEMO_PASSWORD);
		// Stopping the server before the screen opens makes the first load fail with HttpUtil's
		// connection message.
		server.stop();
		click(home, R.id.iv_manager_order_list);
		OrderListActivity orders = open(OrderListActivity.class, nextStarted(home, OrderListActivity.class)).get();
		waitFor("the failure", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("数据获取失败,服务器连接失败", ShadowToast.getTextOfLatestToast());

		// A new server on a new port; serveAgain points the app's host at it, so the following
		// pull succeeds.
		serveAgain();
		DropDownListView list = (DropDownListView) orders.findViewById(R.id.lv_order_completed_list);
		pullDown(list);
		// Waits for an adapter, which this successful load provides.
		waitFor("the orders", () -> list.getAdapter() != null);
		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		assertTrue(header.getText().toString().contains(orders.getString(R.string.update_at)));

		server.stop();
		pullDown(list);
		waitFor("the second failure", () -> ShadowToast.shownToastCount() == 2);
		// A failed reload shows the failure text under the pull prompt, through
		// onDropDownComplete.
		assertEquals("下拉刷新\n服务器连接失败", header.getText().toString());
	}

	@Test
	public void ordersArrivingAfterTheScreenClosedAreDropped() {
		MainManagerActivity home = logIn(DEMO_TEL, DEMO_PASSWORD);
		click(home, R.id.iv_manager_order_list);
		Intent request = nextStarted(home, OrderListActivity.class);
		synchronized (server) { // the stand-in answers once the screen is gone
			open(OrderListActivity.class, request).pause().stop().destroy();
		}
		// The answer is posted to the main looper from a worker. The test waits until that message
		// is queued, then runs it, and passes if handling it for a destroyed screen throws
		// nothing.
		waitFor("the answer", () -> !shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
