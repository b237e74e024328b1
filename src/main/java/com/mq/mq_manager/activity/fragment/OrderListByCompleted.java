package com.mq.mq_manager.activity.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mq.mq_manager.R;
import com.mq.mq_manager.adapter.OrderListApapter;
import com.mq.mq_manager.model.ComOrder;
import com.mq.mq_manager.parse.ParseJson;
import com.mq.mq_manager.system.Global;
import com.mq.mq_manager.util.Common;
import com.mq.mq_manager.util.HttpUtil;
import com.mq.mq_manager.util.RInterface;
import com.mq.mq_manager.view.DropDownListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Fragment listing completed orders. The list mode in loadMode (0 first load, 1 pull-to-refresh,
 * 2 load more) is read on the worker thread and picks which message code the handler receives.
 */
public class OrderListByCompleted extends Fragment{

	private DropDownListView lv_order_list;
	private OrderListApapter order_adapter;
	private int pageNo =1;
	private int loadMode = 0; // 0：初始化；1：下拉刷新；2：加载更多
	private List<ComOrder> o_list;
	private ProgressDialog progressDialog = null;
	private List<ComOrder> add_o_list;
	private Thread getDataThread;
	
	public static OrderListByCompleted getInstance(){
		OrderListByCompleted fragment = new OrderListByCompleted();
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_o_l_c_fragment, null);
		initView(view);
		return view;
	}
	
	public void initView(View view) {
		lv_order_list = (DropDownListView) view.findViewById(R.id.lv_order_completed_list);
		// 下拉刷新
		lv_order_list.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				loadMode =1;
				executeRequest();
			}
		});
		executeRequest();
	}
	
	/**
	 * 获取数据
	 */
	private void executeRequest() {
		// The progress dialog is shown only on first load; ERROR dismisses it in every mode,
		// and the first load has set it by then.
		if(loadMode ==0){
			progressDialog = ProgressDialog.show(getActivity(), "请稍等...", "数据请求中...", true);
		}
		getDataThread = new Thread(getDataRunnable);
		getDataThread.start();
	}
	
	/**
	 * Runs on the thread that created the fragment, and ignores answers that arrive after the
	 * fragment has left its screen. Codes: SUCCESS first load, REFRESH, LOAD_MORE page appended,
	 * LOAD_MORE_EMPTY no more pages, ERROR request failed.
	 */
	Handler getDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			//初始化
			case Common.SUCCESS:
				progressDialog.dismiss();
				order_adapter = new OrderListApapter(getActivity(), o_list);
				lv_order_list.setAdapter(order_adapter);
				break;
			// 下拉刷新
			case Common.REFRESH:
				if (order_adapter != null) {
					order_adapter.notifyDataSetChanged(); 
				}
				SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm:ss");
				lv_order_list.onDropDownComplete(getString(R.string.update_at) + sdf.format(new Date()));
				// Always rebuilds the adapter on refresh, so the list shows the newly parsed
				// o_list even when no adapter existed before.
				order_adapter = new OrderListApapter(getActivity(), o_list);
				lv_order_list.setAdapter(order_adapter);
				break;
			//加载更多
			case Common.LOAD_MORE:
				// Appends into the same list object the adapter holds, so notifyDataSetChanged
				// shows the new rows without a new adapter.
				for(int i=0;i<add_o_list.size();i++){
					o_list.add(add_o_list.get(i));
				}
				order_adapter.notifyDataSetChanged();
				lv_order_list.onBottomComplete();
				break;
			case Common.LOAD_MORE_EMPTY:
				// Rolls back the page increment made before the empty request, e.g. 3 goes back to
				// 2.
				pageNo--;
				order_adapter.notifyDataSetChanged();
				lv_order_list.setHasMore(false); // 没有更多数据关闭滚动加载
				lv_order_list.onBottomComplete();
				break;
				
			//异常处理
			case Common.ERROR:
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "数据获取失败,"+Global.errorInfo, Toast.LENGTH_SHORT).show();
				lv_order_list.onDropDownComplete(Global.errorInfo);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Fetches and parses on a background thread, then hands the result to getDataHandler. The URL
	 * is the same in every mode, so pageNo is only logged here.
	 */
	Runnable getDataRunnable = new Runnable() {
		
		@Override
		public void run() {
			Message msg = new Message();
			String url="";
			if(loadMode==0)
				// 订单列表
				url = RInterface.getOrderList(Global.login_shop_info.getComId());
			else if(loadMode==1)
				 // 订单列表
				url = RInterface.getOrderList(Global.login_shop_info.getComId());
			else if(loadMode==2){
				// Incremented before the request and decremented by LOAD_MORE_EMPTY when the page
				// turns out empty.
				pageNo++;
				Log.v(Common.TAG,"页码："+pageNo);
				// 订单列表
				url = RInterface.getOrderList(Global.login_shop_info.getComId());
			}
			Log.v(Common.TAG, "商品列表list"+ url);
			String jsonstr = HttpUtil.getGetJsonContent(url);
			if(Global.isvalid){
				ParseJson parseJson = new ParseJson();
				if(loadMode==0){
					o_list = parseJson.getOrders(jsonstr);
					msg.what = Common.SUCCESS;
				}else if(loadMode==1){
					o_list = parseJson.getOrders(jsonstr);
					msg.what = Common.REFRESH;
				}else if(loadMode==2){
					// An empty body in load-more mode means no further pages.
					if(jsonstr!=null&&!jsonstr.equals("")){
						add_o_list = parseJson.getOrders(jsonstr);
						msg.what = Common.LOAD_MORE;
					}else{
						msg.what = Common.LOAD_MORE_EMPTY;
					}
				}
			}else{
				// In load-more mode the no-data text ends the list; any other failure moves the page
				// counter back and is shown as an error.
				if(loadMode==2){
					if(jsonstr.equals("暂无数据")){
						msg.what = Common.LOAD_MORE_EMPTY;
					}else{
						pageNo--;
						Global.errorInfo = jsonstr;
						msg.what = Common.ERROR;
					}
				}else{
					Global.errorInfo = jsonstr;
					msg.what = Common.ERROR;
				}
			}
			getDataHandler.sendMessage(msg);
		}
	};
}
