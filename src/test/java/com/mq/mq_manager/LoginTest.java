/*
 * Drives login from the launcher screen against a local test server and checks where each answer
 * leads. A correct password reaches the home screen with the shop ids parsed. A wrong password or
 * an empty field shows the server's message in a toast. The home screen's images open their
 * screens, and its back key works as expected.
 */
package com.mq.mq_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.mq.mq_manager.activity.MainManagerActivity;
import com.mq.mq_manager.activity.OrderListActivity;
import com.mq.mq_manager.activity.ProductsManagerActivity;
import com.mq.mq_manager.system.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestSupport {

	@Test
	public void registeredShopLogsInToTheHomeScreen() {
		LoginActivity login = submitLogin(DEMO_TEL, DEMO_PASSWORD);
		nextStarted(login, MainManagerActivity.class);
		// These ids come from the data the server returns for the demo account, which
		// LoginActivity parses into Global.login_shop_info.
		assertEquals("1", Global.login_shop_info.getComId());
		assertEquals("1001", Global.login_shop_info.getUserId());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsTheServersMessage() {
		LoginActivity login = submitLogin(DEMO_TEL, "654321");
		waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录失败,手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(Global.login_shop_info);

		// LoginActivity sends empty fields without checking them, so this message also comes from
		// the server's retMsg.
		submitLogin(DEMO_TEL, "");
		// Waits on the count, because the latest toast already holds text from the first attempt.
		waitFor("second toast", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("登录失败,请输入手机号和密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeImagesOpenProductsAndOrders() {
		MainManagerActivity home = logIn(DEMO_TEL, DEMO_PASSWORD);
		click(home, R.id.iv_manager_product_list);
		nextStarted(home, ProductsManagerActivity.class);
		click(home, R.id.iv_manager_order_list);
		nextStarted(home, OrderListActivity.class);
	}

	@Test
	public void backTwiceClosesTheHomeScreen() {
		MainManagerActivity home = logIn(DEMO_TEL, DEMO_PASSWORD);
		// The first back press returns false and only shows a toast; the second one finishes the
		// screen.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
