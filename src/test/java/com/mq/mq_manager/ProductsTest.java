/*
 * Covers the product screens end to end: paging with the 更多 footer, pull-down reload, recovery
 * after failures, adding and editing through ProductAddActivity, taking a row off sale with a long
 * press, and the back buttons. Each test starts in openProducts with the demo shop logged in and
 * the first page of 10 products on screen. The activities built here are separate, so the form's
 * result is passed to the list by hand with receiveResult. What the server stored is then checked
 * by calling HttpUtil and ParseJson directly.
 */
package com.mq.mq_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.mq_manager.activity.MainManagerActivity;
import com.mq.mq_manager.activity.ProductAddActivity;
import com.mq.mq_manager.activity.ProductsManagerActivity;
import com.mq.mq_manager.model.CompanyProd;
import com.mq.mq_manager.parse.ParseJson;
import com.mq.mq_manager.util.CameraPhoto;
import com.mq.mq_manager.util.HttpUtil;
import com.mq.mq_manager.util.RInterface;
import com.mq.mq_manager.view.DropDownListView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductsTest extends AppTestSupport {

	/**
	 * Set afresh by openProducts before every test.
	 */
	private ProductsManagerActivity products;
	private DropDownListView list;

	@Before
	public void openProducts() {
		MainManagerActivity home = logIn(DEMO_TEL, DEMO_PASSWORD);
		click(home, R.id.iv_manager_product_list);
		products = open(ProductsManagerActivity.class, nextStarted(home, ProductsManagerActivity.class)).get();
		list = (DropDownListView) products.findViewById(R.id.lv_product_list);
		// The first page holds 10 products, and every later row count is measured against it.
		waitFor("the first page", () -> rows() == 10);
	}

	/** Product rows shown, without the header and the 更多 footer. */
	private int rows() {
		// An adapter that is not yet set counts as no rows, which lets waitFor poll before the
		// first load arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The name shown in the row of the given list position (1 is the first product). */
	private String nameAt(int position) {
		// Builds a fresh row through the adapter instead of reading an on-screen child, so rows
		// outside the visible area can be read too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.main_list_item_product_name)).getText().toString();
	}

	private Button more() {
		// The footer always takes the adapter's last position, after every product row.
		return (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Opens the product form from the add row, or from the row at a list position. */
	private ActivityController<ProductAddActivity> openForm(int viewId, int position) {
		if (position > 0) {
			// The position counts the header, so 2 means the second product.
			list.performItemClick(null, position, 0);
		} else {
			click(products, viewId);
		}
		Intent request = nextStarted(products, ProductAddActivity.class);
		return open(ProductAddActivity.class, request);
	}

	/** Shows a picture on the form as the picture screen leaves it, then submits. */
	private void submitWithPicture(ActivityController<ProductAddActivity> controller) {
		// 600 x 600 matches CameraPhoto's default width and height; the restart cycle on the next
		// line imitates a return from the picture screen, so the form picks up resultBitmap.
		CameraPhoto.resultBitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		controller.pause().stop().restart().start().resume();
		submit(controller.get());
	}

	/** Submits the form and hands its result back to the list's request. */
	private void submit(ProductAddActivity form) {
		click(form, R.id.btn_submit_product);
		waitFor("the form to close", form::isFinishing);
		// The list then receives exactly the code and intent the form set.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The form's launch intent is what the list sent when it started the form, so the list can
		// match the reply to its request.
		shadowOf(products).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
	}

	@Test
	public void moreAppendsTheNextPageUntilAnEmptyPageEndsTheList() {
		assertEquals("四人套餐", nameAt(1));
		// Page 2 adds two products, taking the count from 10 to 12.
		assertTrue(more().performClick());
		waitFor("the second page", () -> rows() == 12);
		assertEquals("红烧牛肉面", nameAt(12));
		assertTrue(more().isEnabled());

		// Page 3 comes back empty, which ends in the disabled 没有更多了 footer while the row count
		// stays at 12.
		assertTrue(more().performClick());
		waitFor("the end of the list", () -> "没有更多了".equals(more().getText().toString()));
		assertFalse(more().isEnabled());
		assertEquals(12, rows());

		// A pull-down starts again from page 1 with 10 rows and 更多 enabled, and the next 更多 brings
		// page 2 again, not page 3.
		pullDown(list);
		waitFor("the reload", () -> rows() == 10 && more().isEnabled());
		assertTrue(more().performClick());
		waitFor("the second page again", () -> rows() == 12);
	}

	@Test
	public void pullDownReloadsTheFirstPage() {
		// Loads page 2 first, so the reload can be seen dropping back to 10 rows.
		more().performClick();
		waitFor("the second page", () -> rows() == 12);
		pullDown(list);
		waitFor("the reload", () -> rows() == 10);
		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		// update_at text in the header marks a successful reload; a failed one writes the error
		// there instead, as the next test shows.
		assertTrue(header.getText().toString().contains(products.getString(R.string.update_at)));
	}

	@Test
	public void failedMoreAndPullDownEndTheirIndicatorsAndMoreAsksForTheSamePageAgain() throws Exception {
		// With the server stopped, every request fails with HttpUtil's connection message.
		server.stop();
		assertTrue(more().performClick());
		waitFor("the failure", () -> "数据获取失败,服务器连接失败".equals(ShadowToast.getTextOfLatestToast()));
		// The footer is enabled again after the failure, so the same page can be asked for once
		// more.
		assertTrue(more().isEnabled());
		pullDown(list);
		waitFor("the second failure", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("下拉刷新\n服务器连接失败", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

		serveAgain();
		// Once a new server runs, 更多 still brings page 2, which shows the failed attempt did not
		// move the page counter on.
		assertTrue(more().performClick());
		waitFor("the second page", () -> rows() == 12);
	}

	@Test
	public void addingAProductWithAPhotoStoresItAndReloadsTheList() throws Exception {
		ActivityController<ProductAddActivity> controller = openForm(R.id.ll_products_add_product, 0);
		ProductAddActivity form = controller.get();
		// The toast is read right after the click with no wait, so the empty name is rejected on
		// the UI thread.
		click(form, R.id.btn_submit_product);
		assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());

		type(form, R.id.et_add_product_name, "凉拌黄瓜");
		type(form, R.id.et_add_product_price, "9.5");
		type(form, R.id.et_add_product_integral, "5");
		type(form, R.id.et_add_product_desc, "清爽开胃");
		click(form, R.id.btn_submit_product);
		// Even with every text field filled in, the picture is still required.
		assertEquals("商品图片不能为空", ShadowToast.getTextOfLatestToast());
		submitWithPicture(controller);

		// The new product shows as the first row once the reload finishes.
		waitFor("the reload", () -> "凉拌黄瓜".equals(nameAt(1)));
		View row = list.getAdapter().getView(1, null, list);
		// The price 9.5 is shown with two decimal places.
		assertEquals("¥ 9.50", ((TextView) row.findViewById(R.id.main_list_item_product_price)).getText().toString());
		// Reads the stored products straight from the server, without going through the screens.
		String page = HttpUtil.getGetJsonContent(RInterface.getProductListByComId("1", "1", "1"));
		CompanyProd stored = new ParseJson().getProds(page).get(0);
		assertEquals("13", stored.getProdId());
		// The stored image URL must serve a non-empty body, which shows the picture was uploaded
		// with the product.
		try (InputStream image = new URL(stored.getImgUrl()).openStream()) {
			assertTrue(image.readAllBytes().length > 0);
		}
	}

	@Test
	public void editingARowStoresTheChangeUnderItsProdIdAndAddingAfterwardsStartsEmpty() {
		// Position 2 is the second product, 双人套餐, priced at 88.
		ActivityController<ProductAddActivity> controller = openForm(0, 2);
		ProductAddActivity form = controller.get();
		TextView price = (TextView) form.findViewById(R.id.et_add_product_price);
		assertEquals("88", price.getText().toString());
		assertEquals("双人套餐", ((TextView) form.findViewById(R.id.et_add_product_name)).getText().toString());
		type(form, R.id.et_add_product_price, "99");
		// Waits until the stored picture is shown, so the form holds an image when it is
		// submitted.
		waitFor("the stored picture", () -> ((ImageView) form.findViewById(R.id.iv_add_image_show)).getDrawable() != null);
		submit(form);

		// After the edit the list still has 10 rows, and the same row now shows ¥ 99.00.
		waitFor("the reload", () -> rows() == 10 && "¥ 99.00".equals(((TextView) list.getAdapter().getView(2, null, list)
				.findViewById(R.id.main_list_item_product_price)).getText().toString()));
		assertEquals("双人套餐", nameAt(2));
		// The stored record must keep prodId 11 and hold the new price, 99.
		String page = HttpUtil.getGetJsonContent(RInterface.getProductListByComId("1", "1", "2"));
		assertTrue(page, page.contains("\"prodId\":\"11\",\"name\":\"双人套餐\",\"price\":\"99\""));

		// An add opened after an edit must show the 商品新增 title and an empty name, so nothing from
		// the edited product carries over.
		ProductAddActivity added = openForm(R.id.ll_products_add_product, 0).get();
		assertEquals("商品新增", ((TextView) added.findViewById(R.id.fragment_actionbar_title)).getText().toString());
		assertEquals("", ((TextView) added.findViewById(R.id.et_add_product_name)).getText().toString());
	}

	@Test
	public void longPressTakesARowOffSaleWithoutOpeningTheEditScreen() {
		// Lets layout finish, so the list has real children to touch.
		shadowOf(Looper.getMainLooper()).idle();
		// Child 1 is the first product row, because the header is child 0 while the list is at the
		// top.
		View row = list.getChildAt(1);
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves the clock past the long-press timeout, so the long click fires before ACTION_UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// No edit screen may start, since a long press must not also count as a click.
		assertNull(shadowOf(products).getNextStartedActivity());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("四人套餐", shadowOf(dialog).getTitle().toString());
		// The first dialog item takes the product off sale; the list drops to 9 rows and 双人套餐
		// moves up to the first row.
		shadowOf(dialog).clickOnItem(0);
		waitFor("the row to leave", () -> rows() == 9);
		assertEquals("双人套餐", nameAt(1));
		String page = HttpUtil.getGetJsonContent(RInterface.getProductListByComId("1", "1", "1"));
		// The server no longer lists the removed product.
		assertFalse(page, page.contains("四人套餐"));
	}

	@Test
	public void backButtonsCloseTheirScreens() {
		ProductAddActivity form = openForm(R.id.ll_products_add_product, 0).get();
		// The form has its own back button as well as the shared title-bar arrow, which is tested
		// next.
		click(form, R.id.btn_add_product_back);
		assertTrue(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());

		ProductAddActivity other = openForm(R.id.ll_products_add_product, 0).get();
		other.findViewById(R.id.fragment_register_actionbar_back).performClick();
		assertTrue(other.isFinishing());
		// Last, the product list's own title-bar arrow closes it too.
		products.findViewById(R.id.fragment_register_actionbar_back).performClick();
		assertTrue(products.isFinishing());
	}
}
