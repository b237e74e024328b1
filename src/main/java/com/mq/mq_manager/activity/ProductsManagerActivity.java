/*
 * Shows the shop's products in a pull-to-refresh list with a load-more footer, and starts
 * ProductAddActivity to add or edit them. Every load runs getDataRunnable on a new thread. That
 * thread picks the page from loadMode, fetches it with HttpUtil, checks Global.isvalid and posts a
 * Common code to getDataHandler, which updates the list and adapter on the UI thread. A long press
 * can take a product off sale through downProductRunnable, which posts DOWNPRODUCT so the handler
 * removes that row. loadMode, pageNo and the product lists are shared between these threads and
 * the UI.
 */
package com.mq.mq_manager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mq.mq_manager.R;
import com.mq.mq_manager.adapter.ProductListAdapter;
import com.mq.mq_manager.model.CompanyProd;
import com.mq.mq_manager.parse.ParseJson;
import com.mq.mq_manager.system.Global;
import com.mq.mq_manager.util.Common;
import com.mq.mq_manager.util.HttpUtil;
import com.mq.mq_manager.util.RInterface;
import com.mq.mq_manager.view.DropDownListView;
import com.mq.mq_manager.view.DropDownListView.OnDropDownListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 商品管理中心
 */
public class ProductsManagerActivity extends Activity {

	private Context ctx;
	/**
	 * ActionBar 工具条
	 */
	public TextView title;
	/**
	 * 返回按钮
	 */
	private ImageView fragment_p_list_actionbar_back;

	private DropDownListView lv_product_list;
	LinearLayout ll_products_add_product;

	/**
	 * products_list holds every loaded row and is replaced on the first load and on each refresh;
	 * add_products_list holds only the latest extra page until LOAD_MORE appends it.
	 */
	private List<CompanyProd> products_list;
	private List<CompanyProd> add_products_list;
	private ProductListAdapter products_adapter;

	/**
	 * 0 首次加载，1 下拉刷新，2 加载更多
	 */
	private int loadMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_products_manager);

		RelativeLayout label = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.fragment_register_actionbar, null);
		title = (TextView) label.findViewById(R.id.fragment_actionbar_title);
		title.setText("商品管理");

		fragment_p_list_actionbar_back = (ImageView) label.findViewById(R.id.fragment_register_actionbar_back);
		fragment_p_list_actionbar_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductsManagerActivity.this.finish();
			}
		});

		LinearLayout ll = (LinearLayout) findViewById(R.id.fragment_actionbar_linearlayout);
		ll.addView(label);

		initView();

	}

	public void initView() {
		lv_product_list = (DropDownListView) this
				.findViewById(R.id.lv_product_list);
		// 点击添加商品
		ll_products_add_product = (LinearLayout) this
				.findViewById(R.id.ll_products_add_product);

		lv_product_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//新增、修改商品返回后，刷新列表，需要startActivityForResult
				Intent intent = new Intent(ctx,
						ProductAddActivity.class);
				// Tells ProductAddActivity to open in edit mode with the product passed as
				// "p_model"; the add button below sets the flag back to false.
				Global.isModify = true;
				int index = position - 1;// 接收上拉加载的List数据，刷新Adapter也是加载的List数据，而listview第一排为标题，故索引值减1。
				int realIndex = (index % (products_list.size()));// 同上拉刷新，用当前索引值取余List数据总条数，获得真实索引值。
				// Example: with 10 loaded products, a tap at position 4 gives index 3 and
				// realIndex 3.
				Bundle bundle = new Bundle();
				bundle.putSerializable("p_model", products_list.get(realIndex));
				intent.putExtras(bundle);
				startActivityForResult(intent, Global.r_addproduct);
			}

		});

		// Remembers the index before the dialog opens; the background thread and the DOWNPRODUCT
		// handler both use it, so it must not change while the request runs.
		lv_product_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int index = position - 1;
				int realIndex = (index % (products_list.size()));
				downproduct_index = realIndex;
				new AlertDialog.Builder(ctx)
						.setTitle(products_list.get(realIndex).getName())
						.setItems(new String[]{"下架此商品"},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											// The dialog can be cancelled by the user. The thread
											// ends with DOWNPRODUCT or ERROR, and both of those
											// cases dismiss it.
											progressDialog = ProgressDialog
													.show(ctx, "请稍候",
															"正在下架中...", true, true);
											downProduct = new Thread(
													downProductRunnable);
											downProduct.start();
											break;

										default:
											break;
										}
									}
								}).create().show();

				// Returning true consumes the long press, so the item click does not also open the
				// edit screen.
				return true;
			}
		});

		lv_product_list.setOnDropDownListener(new OnDropDownListener() {

			@Override
			public void onDropDown() {
				// Pull-down uses mode 1, which requests page 1, replaces the list and answers
				// REFRESH; the footer below uses mode 2, which requests the next page, appends it
				// and answers LOAD_MORE or LOAD_MORE_EMPTY.
				loadMode = 1;
				executeRequest();
			}
		});

		lv_product_list.setOnBottomListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMode = 2;
				executeRequest();
			}
		});

		ll_products_add_product.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//新增、修改商品返回后，刷新列表，需要startActivityForResult
				Intent intent = new Intent(ctx,
						ProductAddActivity.class);
				Global.isModify = false;
				startActivityForResult(intent, Global.r_addproduct);
			}
		});
		// The first load runs here while loadMode is still 0, so executeRequest shows the blocking
		// dialog and the result arrives as SUCCESS.
		executeRequest();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from ProductAddActivity under this request code reloads page 1 as a refresh,
		// whatever the result code is.
		if (requestCode == Global.r_addproduct) {
			Log.v(Common.TAG, "新增返回列表");
			loadMode = 1;
			executeRequest();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Handler getDataHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			// First load: dismisses the dialog opened by executeRequest and binds a new adapter to
			// the freshly parsed products_list.
			case Common.SUCCESS:
				progressDialog.dismiss();
				products_adapter = new ProductListAdapter(ctx, products_list);
				lv_product_list.setAdapter(products_adapter);
				break;
			// Pull-down refresh replaces the whole list with page 1 and builds a new adapter; the
			// page counter starts over and 更多 is offered again.
			case Common.REFRESH: // 下拉刷新
				pageNo = 1;
				lv_product_list.setHasMore(true);
				lv_product_list.onBottomComplete();
				if (products_adapter != null) {
					products_adapter.notifyDataSetChanged();
				}
				SimpleDateFormat format = new SimpleDateFormat(
						"MM-dd HH:mm:ss");
				lv_product_list.onDropDownComplete(getString(R.string.update_at)
						+ format.format(new Date()));

				products_adapter = new ProductListAdapter(ctx, products_list);
				lv_product_list.setAdapter(products_adapter);
				break;
			case Common.LOAD_MORE:
				// Appends the extra page to the same list object the adapter already holds, so
				// notifyDataSetChanged shows the new rows without a new adapter.
				for (int i = 0; i < add_products_list.size(); i++) {
					products_list.add(add_products_list.get(i));
				}
				products_adapter.notifyDataSetChanged();
				lv_product_list.onBottomComplete();
				break;
			case Common.LOAD_MORE_EMPTY:
				// Undoes the runnable's pageNo++ and turns the footer off, so no more pages are
				// requested until the next refresh. Example: with two pages loaded, pageNo is 2;
				// the footer raises it to 3, and an empty page 3 brings it back to 2.
				pageNo--;
				products_adapter.notifyDataSetChanged();
				lv_product_list.setHasMore(false);
				lv_product_list.onBottomComplete();
				break;
			case Common.DOWNPRODUCT:
				// Removes the row whose index the long press stored in downproduct_index, then
				// refreshes the adapter.
				progressDialog.dismiss();
				Toast.makeText(ctx, "商品已下架" + Global.errorInfo,
						Toast.LENGTH_SHORT).show();
				products_list.remove(downproduct_index);
				products_adapter.notifyDataSetChanged();
				lv_product_list.onBottomComplete();
				break;
			case Common.ERROR:
				// Both the list loads and the off-sale request end here on failure.
				// Global.errorInfo holds the text HttpUtil returned, which is shown in the toast
				// and in the drop-down header.
				progressDialog.dismiss();
				Toast.makeText(ctx, "数据获取失败," + Global.errorInfo,
						Toast.LENGTH_SHORT).show();
				lv_product_list.onDropDownComplete(Global.errorInfo);
				lv_product_list.onBottomComplete();
				break;
			}

		}
	};

	private Thread getDataThread;
	Runnable getDataRunnable = new Runnable() {

		@Override
		public void run() {

			Message msg = new Message();
			String url = "";
			if (loadMode == 0) {
				url = RInterface.getProductListByComId(
						Global.login_shop_info.getComId(), "1", "10");
			} else if (loadMode == 1) {
				url = RInterface.getProductListByComId(
						Global.login_shop_info.getComId(), "1", "10");
			} else if (loadMode == 2) {
				// The counter moves up before the request; LOAD_MORE_EMPTY moves it back when
				// that page is empty. The 0 and 1 branches always ask for page 1 of 10 items.
				pageNo++;
				Log.v(Common.TAG, "页码：" + pageNo);
				url = RInterface.getProductListByComId(
						Global.login_shop_info.getComId(), pageNo + "", "10");
			}
			Log.v(Common.TAG, "商品列表list" + url);
			// Global.isvalid is read right after this call to tell success from failure; result
			// then holds either the JSON text or the error text.
			String result = HttpUtil.getGetJsonContent(url);
			if (Global.isvalid) {
				ParseJson parse = new ParseJson();
				if (loadMode == 0) {
					products_list = parse.getProds(result);
					msg.what = Common.SUCCESS;
				} else if (loadMode == 1) {
					products_list = parse.getProds(result);
					msg.what = Common.REFRESH;
				} else if (loadMode == 2) {
					// In load-more, a successful but null or empty result counts as having no more
					// pages.
					if (result != null && !result.equals("")) {
						add_products_list = parse.getProds(result);
						msg.what = Common.LOAD_MORE;
					} else {
						msg.what = Common.LOAD_MORE_EMPTY;
					}
				}
			} else {
				// A failed load-more is an empty page when the server answers "暂无数据"; any other
				// failure moves the page counter back and is shown as an error.
				if (loadMode == 2) {
					if (result.equals("暂无数据")) {
						msg.what = Common.LOAD_MORE_EMPTY;
					} else {
						pageNo--;
						Global.errorInfo = result;
						msg.what = Common.ERROR;
					}
				} else {
					Global.errorInfo = result;
					msg.what = Common.ERROR;
				}
			}

			getDataHandler.sendMessage(msg);
		}

	};

	private ProgressDialog progressDialog = null;

	private int pageNo = 1;

	/**
	 * Only the first load (mode 0) shows the blocking dialog; refresh and load-more rely on the
	 * list's own header and footer indicators. Each call starts a new thread.
	 */
	private void executeRequest() {

		if (loadMode == 0) {
			progressDialog = ProgressDialog.show(ctx, "请稍等...", "数据请求中...",
					true);
		}

		getDataThread = new Thread(getDataRunnable);
		getDataThread.start();
	}

	private Thread downProduct;

	/**
	 * Index into products_list of the product chosen by the last long press.
	 */
	private int downproduct_index;
	Runnable downProductRunnable = new Runnable() {

		@Override
		public void run() {

			Message msg = new Message();
			// Sends state "0" for the stored product's id together with the logged-in user's id; a
			// successful reply removes the row in the DOWNPRODUCT handler case.
			String url = RInterface.getUpdateProductState(products_list.get(
					downproduct_index).getProdId(), "0",
					Global.login_shop_info.getUserId());
			String result = HttpUtil.getGetJsonContent(url);
			if (Global.isvalid) {
				msg.what = Common.DOWNPRODUCT;
			} else {
				Global.errorInfo = result;
				msg.what = Common.ERROR;
			}
			getDataHandler.sendMessage(msg);
		}

	};

}
