/*
 * Shows a list of shop types loaded from the server and returns the tapped type's name and id to
 * the calling activity. onCreate starts loadShopTypes, which sends an asynchronous request through
 * UploadClass. The onSuccess callback parses the JSON, fills each item's py with
 * PinyinUtils.getAlpha, sorts the items with PinyinComparator and binds them to the ListView. The
 * shop_types field is shared by that callback, the item click listener and alphaIndexer. A letter
 * touched on MySideBar shows the overlay and scrolls the list to the first matching item, and a
 * Runnable posted on the handler hides the overlay again after 1000 ms.
 */
package com.mq.mq_manager.shoptype;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mq.mq_manager.R;
import com.mq.mq_manager.RegisterActivity;
import com.mq.mq_manager.parse.ParseJson;
import com.mq.mq_manager.system.Global;
import com.mq.mq_manager.system.UploadClass;
import com.mq.mq_manager.util.Common;
import com.mq.mq_manager.util.RInterface;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ShopTypeActivity extends Activity implements MySideBar.OnTouchingLetterChangedListener{
	private ListView lvShow;
	private MyUserInfoAdapter adapter;
	private MySideBar sideBar;
	private TextView overlay;
	/**
	 * A single instance, so removeCallbacks can cancel the hide that is already queued before a
	 * new one is posted.
	 */
	private OverlayThread overlayThread = new OverlayThread();
	private ProgressDialog progressDialog=null;
    /**
     * Holds the sorted list that backs the adapter, so list positions and indexes into this list
     * match. After sorting it is the fixed-size list from Arrays.asList.
     */
    private List<ShopTypeInfo> shop_types=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_type);
		lvShow = (ListView)findViewById(R.id.lvShow);
		sideBar = (MySideBar)findViewById(R.id.myView);
		overlay = (TextView)findViewById(R.id.tvLetter);
		lvShow.setTextFilterEnabled(true);
		overlay.setVisibility(View.INVISIBLE);
		// The request starts before the list has an adapter; shop_types stays null until
		// onSuccess, and alphaIndexer returns -1 while it is null.
		loadShopTypes();
		sideBar.setOnTouchingLetterChangedListener(this);
		lvShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {			
				
				// Reads the same list object that was given to MyUserInfoAdapter, so position
				// selects the row that was tapped.
				String name=shop_types.get(position).getName();
				String categoryid=shop_types.get(position).getTypeId();
				Bundle bundle=new Bundle();
				Intent intent=new Intent(ShopTypeActivity.this,RegisterActivity.class);
				bundle.putString("categoryname", name);
				bundle.putString("categoryid", categoryid);
				intent.putExtras(bundle);
				// The caller reads the "categoryname" and "categoryid" extras.
				ShopTypeActivity.this.setResult(RESULT_OK,intent);
				System.out.println("******************"+name+categoryid);
				ShopTypeActivity.this.finish();
			}
		});
	}
	
	/**
	 * Sends the request first and then shows a modal, indeterminate progress dialog, which
	 * onSuccess and onFailure dismiss.
	 */
	private void loadShopTypes() {
		getTypeData();
		progressDialog=ProgressDialog.show(ShopTypeActivity.this, "请稍等...","数据请求中...", true);
	}

	public void onTouchingLetterChanged(String s) {
		Log.i("coder", "s:" + s);
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Cancelling the queued hide before posting a new one keeps the overlay visible until 1000
		// ms after the last letter change.
		handler.removeCallbacks(overlayThread);
		//保证一段时间后移除 
		handler.postDelayed(overlayThread, 1000);
		// alphaIndexer returns -1 when no type starts with the letter; any match, row 0 included,
		// scrolls the list. It is called twice.
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			Log.i("coder", "position:" + position);
			lvShow.setSelection(position);
		}
	}

	/**
	 * Has no overrides. It only runs the delayed overlay hide on the thread that created the
	 * activity.
	 */
	private Handler handler=new Handler(){
		
	};
		
	
	/**
	 * A Runnable posted to the handler, not a separate thread, so run touches the overlay on the
	 * UI thread.
	 */
	private class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);

		}

	}

	/**
	 * Scans the list in order and returns the first index whose py starts with s. Because the list
	 * is sorted, this is where that letter's block begins. Example: py values A, B, B, C with s =
	 * "B" give 1. The match is case-sensitive.
	 */
	public int alphaIndexer(String s) {
		
		int position = -1;
		if (shop_types == null || shop_types.isEmpty()) {
			return position;
		}
		for (int i = 0; i < shop_types.size(); i++) {
			if (shop_types.get(i).getPy().startsWith(s)) {
				position = i;
				break;
			}

		}
		// With no match only the -1 is logged.
		Log.i("coder", "i" + position + (position < 0 ? "" : String.valueOf(shop_types.get(position))));

		return position;
	}
	
	/**
	 * Asks for page 1 with 30 items per page and a 10-second timeout. UploadClass defaults to
	 * POST, so the parameters go in the request body.
	 */
	private void getTypeData()
	{	
		UploadClass upload=new UploadClass();
		upload.setParams("pageNo", "1");
		upload.setParams("pageSize", "30");
	
		upload.setTimeOut(10000);
		String request=RInterface.getShopTypeList();
		
		upload.execute(request, new AsyncHttpResponseHandler(){
			 
            public void onStart() {
            	Log.v(Common.TAG,"start...");
			}		
            public void onSuccess(String response) {
        	   // The dialog is dismissed before parsing, so it also closes when parsing throws.
        	   progressDialog.dismiss();
            	   try{
            	    Log.v(Common.TAG, "请求返回："+ response);

            		Message msg=new Message();
            		
                   JSONObject resJson=new JSONObject(response);
                   
                   	// Only retCode "1" fills the list. If the retCode or retMsg key is missing,
                   	// getString throws and the catch block below shows the parse error toast.
                   	if(resJson.getString("retCode").equals("1"))
                    {
                    	
                   		ParseJson parser=new ParseJson();
                       	shop_types=parser.getShopTypes(resJson.getString("data"));
                       	   
                       	if(shop_types!=null)
                        {
                           for(int i=0;i<shop_types.size();i++)
                           {
                        	   // py must be set before sorting because PinyinComparator reads it.
                        	   shop_types.get(i).setPy(PinyinUtils.getAlpha(shop_types.get(i).getName()));//加入拼音
                           }
                        	   
                           //排序
                           ShopTypeInfo[] shoptypeArray=new ShopTypeInfo[shop_types.size()];
                           shop_types.toArray(shoptypeArray);
                           Arrays.sort(shoptypeArray,new PinyinComparator());  
        		            		     
        		           shop_types=Arrays.asList(shoptypeArray);
                        }
                       	
                       	// The adapter is only created on this success path, so after any other
                       	// outcome the ListView has no adapter.
                       	adapter = new MyUserInfoAdapter(ShopTypeActivity.this,shop_types);
                       	lvShow.setAdapter(adapter);
                         		
                    }
                    else
                    {
                    	Global.errorInfo = resJson.getString("retMsg");	
                    	Toast.makeText(ShopTypeActivity.this,"获取数据错误"+"+"+ Global.errorInfo, Toast.LENGTH_SHORT).show();
                    }

				   
				
				}catch(Exception ex)
				{
					// Any exception from the JSON calls, the parser or the adapter setup ends
					// here. shop_types may already hold the new list at that point.
					ex.printStackTrace();
					Toast.makeText(ShopTypeActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			// On a connection or HTTP failure, shop_types and the list stay as they were.
			public void onFailure(Throwable error, String response) {
				progressDialog.dismiss();
				Toast.makeText(ShopTypeActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
			}

			
		});
		
	}
	
}
