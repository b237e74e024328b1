/*
 * Registers a new shop account: the screen collects a shop name, a shop type picked in
 * ShopTypeActivity, a phone number, a password twice and a logo image, checks them, then sends
 * them with the logo as one upload to the register endpoint. The logo comes from CameraPhoto,
 * which is set up through its static fields before launch; its result is read back from
 * CameraPhoto.resultBitmap in onRestart. A separate SMS code request runs on a background thread,
 * and messageHandler drives a 60-second countdown on the get-code button. repeatInput fills the
 * shopName/shopTypeId/phone/password fields that uploadFile then reads. Global.errorInfo carries
 * error text from the network callbacks to the handlers' toasts.
 */
package com.mq.mq_manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mq.mq_manager.shoptype.ShopTypeActivity;
import com.mq.mq_manager.system.Global;
import com.mq.mq_manager.system.UploadClass;
import com.mq.mq_manager.util.CameraPhoto;
import com.mq.mq_manager.util.Common;
import com.mq.mq_manager.util.HttpUtil;
import com.mq.mq_manager.util.RInterface;
import com.mq.mq_manager.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One onClick serves every button and the shop-type field by switching on the clicked view's id,
 * so each new clickable view needs both a listener set in initView and a case there.
 */
public class RegisterActivity extends Activity implements OnClickListener {

	private Button btn_check_register,btn_add_shop_logo_photo_album,btn_add_shop_logo_take,btn_get_code,btn_gologin;
	private ImageView fragment_register_actionbar_back,iv_add_shop_logo_show;
	public TextView title,tv_register_shop_type_id;
	private EditText et_register_getcode,et_register_shop_name,et_register_shop_type,et_register_phone,et_register_password,et_register_repeat_password;
	/**
	 * These hold the values captured at the last validation, not live text; uploadFile and the SMS
	 * thread read them, so repeatInput, or the get-code click for phone, must run first.
	 */
	private String repeatPassword,shopName,shopTypeId,phone,password;
	private ProgressDialog progressDialog = null; //进度条对话框
	private Context ctx;
	/**
	 * Reassigned with a fresh random code on every sendMessageInfo call.
	 */
	private String messageCode="";
	/**
	 * Seconds left before the get-code button works again; set to 60 when a code is sent and
	 * lowered by one per messageHandler tick.
	 */
	private int timeout=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx= this;
		// Window features must be requested before setContentView adds content, or Android throws
		// at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		/*init  actionbar*/
		final RelativeLayout actionbar = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_register_actionbar, null);
		title = (TextView) actionbar.findViewById(R.id.fragment_actionbar_title);
		title.setText("快速注册");
		
		fragment_register_actionbar_back = (ImageView) actionbar.findViewById(R.id.fragment_register_actionbar_back);
		fragment_register_actionbar_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {	
				
				finish();
			}
			
		});
		
		// The custom action bar was inflated without a parent, so it only appears once it is
		// attached to this container.
		LinearLayout actionbarLayout = (LinearLayout) findViewById(R.id.fragment_actionbar_linearlayout);
		actionbarLayout.addView(actionbar);

		// Runs after setContentView because every findViewById in initView searches that layout.
		initView();	

	}
	
	public void initView(){

		btn_gologin=(Button)findViewById(R.id.btn_gologin);
		btn_gologin.setOnClickListener(this);
		btn_check_register=(Button)findViewById(R.id.btn_check_register);
		btn_check_register.setOnClickListener(this);
		btn_get_code=(Button)findViewById(R.id.btn_get_code);
		btn_get_code.setOnClickListener(this);
		// The shop-type field is made non-focusable so no keyboard opens; a tap reaches onClick,
		// which opens the type picker instead of allowing typed input.
		et_register_shop_type=(EditText)findViewById(R.id.et_register_shop_type);	
		et_register_shop_type.setCursorVisible(false);
		et_register_shop_type.setFocusable(false);
		et_register_shop_type.setFocusableInTouchMode(false);
		et_register_shop_type.setOnClickListener(this);

		// Hidden holder for the chosen category id; repeatInput treats empty text here as no type
		// chosen.
		tv_register_shop_type_id=(TextView)findViewById(R.id.tv_register_shop_type_id);
		et_register_shop_name=(EditText)findViewById(R.id.et_register_shop_name);
		et_register_phone=(EditText)findViewById(R.id.et_register_phone);
		et_register_password=(EditText)findViewById(R.id.et_register_password);
		et_register_repeat_password=(EditText)findViewById(R.id.et_register_repeat_password);
		et_register_getcode=(EditText)findViewById(R.id.et_register_getcode);//验证码暂时不用

		btn_add_shop_logo_photo_album=(Button)findViewById(R.id.btn_add_shop_logo_photo_album);
		btn_add_shop_logo_photo_album.setOnClickListener(this);
		btn_add_shop_logo_take=(Button)findViewById(R.id.btn_add_shop_logo_take);
		btn_add_shop_logo_take.setOnClickListener(this);
		iv_add_shop_logo_show=(ImageView)findViewById(R.id.iv_add_shop_logo_show);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){			
			case R.id.btn_add_shop_logo_photo_album:
				// CameraPhoto is started with startActivity, not for a result, so the chosen image
				// is read in onRestart; option 2 picks from the gallery, cropped 1:1 and scaled to
				// 600x600.
				CameraPhoto.m_iRunOption=2;//1:camera   2:picture
				CameraPhoto.scale_height = 1;
				CameraPhoto.scale_width = 1;
				CameraPhoto.width =600;//缩放后
				CameraPhoto.height =600;//缩放后
				Intent intentP = new Intent(ctx,CameraPhoto.class); 
				startActivity(intentP);
				break;
				
			case R.id.btn_add_shop_logo_take:
				
				// Taking a photo needs mounted external storage for the saved file; without it
				// only a toast asking for an SD card is shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File sdcardDir = Environment.getExternalStorageDirectory();
					String path = sdcardDir.getPath() + "/mq_manager"; // sdcard目录 + "/mq_manager"
					File path1 = new File(path);
					if (!path1.exists()) {
						path1.mkdirs();// 创建
					}
				
					CameraPhoto.m_iRunOption=1;//1:camera   2:picture
					CameraPhoto.file_url="/mq_manager/shop/";
					CameraPhoto.file_name="product.jpg";//保存清摄像图片的路径
					CameraPhoto.scale_height = 1;
					CameraPhoto.scale_width = 1;
					CameraPhoto.width =600;//缩放后
					CameraPhoto.height =600;//缩放后
					Intent intentC = new Intent(ctx,CameraPhoto.class); 
					startActivity(intentC);
				
				}else{
					Toast.makeText(ctx, "请先插入sd卡", Toast.LENGTH_SHORT).show();
				}
				
				break;

			case R.id.et_register_shop_type:
				Intent intent = new Intent(ctx, ShopTypeActivity.class);
				// The request code Global.r_shoptype lets onActivityResult recognise the picker's
				// reply.
				startActivityForResult(intent, Global.r_shoptype);
				break;
			case R.id.btn_get_code:
				phone = et_register_phone.getText().toString().trim();				 
			    // An invalid number stops here before the button is disabled, so the user can
			    // correct it and tap again.
			    if(!Util.isPhoneNumberValid(phone)){   
			    	Toast.makeText(this.getApplicationContext(), "手机号码格式不正确,请重新输入", Toast.LENGTH_SHORT).show();
			    	break;
			    }
			    // Disabled to block repeated requests; messageHandler re-enables it when the
			    // countdown reaches zero or on MESSAGE_ERROR.
			    btn_get_code.setClickable(false);
				sendMessageInfo();//发送验证码到手机
				break;			
			case R.id.btn_gologin: 
				finish();
				break;
				
			case R.id.btn_check_register: //注册 
				if (repeatInput()) {
					// The progress dialog appears only after validation passes; the upload
					// callbacks dismiss it.
					progressDialog = ProgressDialog.show(ctx, "请稍等...","数据请求中...", true);
					uploadFile();
				}
				break;			
		}
	}
	
	@Override
	protected void onRestart(){		
		// Returning from CameraPhoto restarts this activity; the static bitmap is shown and then
		// cleared so a later restart, such as after the type picker, does not reapply the same
		// image.
		if (CameraPhoto.resultBitmap != null) {
			iv_add_shop_logo_show.setVisibility(View.VISIBLE);
			iv_add_shop_logo_show.setImageBitmap(CameraPhoto.resultBitmap);
			CameraPhoto.resultBitmap = null;			
		}
		System.out.println("FirstAcvity --->onRestart");				
		super.onRestart();
	}
	
	/*------------------------------- 选择商家分类-----------------------------------------------------------*/
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	
		// resultCode is not checked: a null Intent, as from pressing back, changes nothing, while
		// any reply with extras overwrites both the shown name and the hidden id.
		if(requestCode==Global.r_shoptype){

			if( data == null ) {
				return;// 如果没有数据
			}
			final Bundle extras = data.getExtras();
			if( extras != null ) {
				et_register_shop_type.setText(extras.getString("categoryname"));
				tv_register_shop_type_id.setText(extras.getString("categoryid"));
			}		
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*------------------------------------ 判断输入是否有错 ---------------------------------------*/
	public boolean repeatInput(){
		// Checks run in a fixed order and only the first failure is toasted; true is returned only
		// when all pass, e.g. name "A", a type chosen, a valid phone and "12345" typed twice stops
		// at the length check, since 5 < 6.
		boolean isvalid = false;
		shopName = et_register_shop_name.getText().toString().trim();
		shopTypeId = tv_register_shop_type_id.getText().toString();
		phone = et_register_phone.getText().toString().trim();		 
		password = et_register_password.getText().toString().trim();

		repeatPassword = et_register_repeat_password.getText().toString().trim();

		if (TextUtils.isEmpty(shopName)) {
			Toast.makeText(this.getApplicationContext(), "请输入店家名称", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(shopTypeId)) {
			Toast.makeText(this.getApplicationContext(), "请选择商家类型", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this.getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this.getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		
		} else if (!repeatPassword.equals(password)) {
			Toast.makeText(this.getApplicationContext(), "两次密码输入不同,请检查", Toast.LENGTH_SHORT).show();
			
		} else if(! Util.isPhoneNumberValid(phone)){   
			Toast.makeText(this.getApplicationContext(), "手机号码格式不正确,请重新输入", Toast.LENGTH_SHORT).show();	    
		
		} else if (password.length() < 6) {
			Toast.makeText(this.getApplicationContext(),"密码要大于等于6位", Toast.LENGTH_SHORT).show();
		
		} else if (iv_add_shop_logo_show.getDrawable() == null) {
			Toast.makeText(this.getApplicationContext(), "商家logo为空,请选择",Toast.LENGTH_SHORT).show();
		
		} else {
			isvalid=true;
		}
		return isvalid;
	}
	
	/*-------------------------------- 上传商家logo图片验证 ----------------------------------------*/
	private void uploadFile() {
		// The cast works because onRestart set the image with setImageBitmap, which installs a
		// BitmapDrawable.
		Bitmap product_image = ((BitmapDrawable) iv_add_shop_logo_show.getDrawable()).getBitmap();	
		
		UploadClass upload = new UploadClass();		
		upload.setParams("name", shopName);
		// Location values come from shared Global state and are turned into strings by
		// concatenating an empty string.
		upload.setParams("longitude", Global.lontitude+"");
		upload.setParams("latitude", Global.latitude+"");
		upload.setParams("tradeType", shopTypeId);
		upload.setParams("tel", phone);
		upload.setParams("password", password);
		upload.setParams("logo", product_image);
		upload.setParams("cityName", Global.locationCity);
		upload.setParams("address", Global.locationAddress);
		// 30 * 1000 ms gives a 30-second timeout.
		upload.setTimeOut(30 * 1000);
		String requestUrl = RInterface.getUserRegister();//注册的接口
		// Both callbacks dismiss the dialog and hand the outcome to registerHandler. A reply is
		// success only when retCode is "1"; otherwise retMsg becomes the error text, e.g.
		// {"retCode":"0","retMsg":"x"} ends in the failure toast ending in "x".
		upload.execute(requestUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {  
				Log.v(Common.TAG, "start...");   //开始上传时的操作
			}

			@Override
			public void onSuccess(String content) {				
				progressDialog.dismiss();
				try {
					Log.v(Common.TAG, "注册返回："+content);
					Message msg = new Message();
					JSONObject jasonObject = new JSONObject(content);	
					if(jasonObject.getString("retCode").equals("1")){
						msg.what = Common.SUCCESS;
					}else{
						Global.errorInfo = jasonObject.getString("retMsg");	
						msg.what = Common.ERROR;
					}
					registerHandler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					Global.errorInfo = "返回格式有误";
					registerHandler.sendEmptyMessage(Common.ERROR);
				}				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = Common.ERROR;
				registerHandler.sendMessage(msg);
			}
		});
	}
	/*--------------------------------------------------发送手机验证码-----------------------------------------------*/

	public void sendMessageInfo() {		
		// The HTTP call runs off the UI thread; results reach the UI only through messageHandler,
		// which was created on the main thread with the activity and so runs there.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// A new code is made for each request and sent with the phone number in the
					// verification URL.
					messageCode =  Util.getRandomNum(6);
			 
					HttpUtil.getGetJsonContent(RInterface.getVerificationCode(phone, messageCode));					
					// Global.isvalid is read right after the call to decide the outcome; on
					// success the first countdown tick is scheduled one second later.
					if(Global.isvalid){			
						timeout = 60;//一分钟后刷新
						Message timemsg = messageHandler.obtainMessage(1);
						messageHandler.sendMessageDelayed(timemsg, 1000);// 发送消息				
					}else{
						Global.errorInfo = "返回格式有误";
						msg.what = Common.MESSAGE_ERROR;
					}
								
				} catch (Exception e) {
					msg.what = Common.MESSAGE_ERROR;							
				}
				// Sent in every case; after a success its what is 0, which messageHandler's switch
				// ignores.
				messageHandler.sendMessage(msg);// 发送消息
			}
		}.start();
	}	

	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick lowers timeout, shows the seconds left and schedules the next tick while
			// it stays above zero; from 60 the first tick shows 59 and the sixtieth shows 0, then
			// restores the button's size, text and clickability.
			case 1:
				timeout--;
				
				btn_get_code.setTextColor(getResources().getColor(R.drawable.olive));
				btn_get_code.setTextSize(12);
				btn_get_code.setText(timeout +"秒后重新发送");
				if(timeout>0){					
					Message nextMsg = messageHandler.obtainMessage(1);
					messageHandler.sendMessageDelayed(nextMsg, 1000);
				}else{
					btn_get_code.setClickable(true);	
					btn_get_code.setTextSize(16);
					btn_get_code.setText("获取验证码");
				}							
				break;
			// Re-enabling the button lets the user retry at once after a failed send.
			case Common.MESSAGE_ERROR:
				btn_get_code.setClickable(true);
				Toast.makeText(getApplicationContext(), "验证码发送失败,"+Global.errorInfo, Toast.LENGTH_SHORT).show();
				break;
	
			}
			super.handleMessage(msg);
		}
	
	};
	/*---------------------------------- 注册验证处理程序与监听 ----------------------------------------*/
	private Thread registerThread;
	/**
	 * Runs on the main thread: success shows a toast and finishes back to the previous screen;
	 * failure shows Global.errorInfo and leaves the form filled in so it can be corrected.
	 */
	Handler registerHandler = new Handler() {
		
		 @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
  
                case Common.SUCCESS://注册成功
                	progressDialog.dismiss();
                	Toast.makeText(getApplicationContext(), "注册成功,请登录", Toast.LENGTH_SHORT).show();
					finish();
					break;
                case Common.ERROR://注册失败
					progressDialog.dismiss();
                	Toast.makeText(getApplicationContext(), "注册失败,"+Global.errorInfo, Toast.LENGTH_SHORT).show();
                	break;
                }
		}
	};
	
	Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
			paramPairs.add(new BasicNameValuePair("name", shopName));
			paramPairs.add(new BasicNameValuePair("longitude", Global.lontitude+""));
			paramPairs.add(new BasicNameValuePair("latitude", Global.latitude+""));
			paramPairs.add(new BasicNameValuePair("tradeType", shopTypeId));
			paramPairs.add(new BasicNameValuePair("tel", phone));
			paramPairs.add(new BasicNameValuePair("password", password));		
			paramPairs.add(new BasicNameValuePair("cityName", Global.locationCity));
			paramPairs.add(new BasicNameValuePair("address", Global.locationAddress));
			
			String param = URLEncodedUtils.format(paramPairs, "UTF-8");
			String url = RInterface.getUserRegister() + param;
			String result = HttpUtil.getGetJsonContent(url);
			if (Global.isvalid) {
				msg.what = Common.SUCCESS;
			} else {
				Global.errorInfo = result;
				msg.what = Common.ERROR;
			}

			registerHandler.sendMessage(msg);// 激活消息

		}
	};
}
