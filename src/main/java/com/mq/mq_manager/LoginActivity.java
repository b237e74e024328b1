/*
 * Lets a shop log in with a phone number and password, or opens the registration screen. Tapping
 * login copies the trimmed fields into phone and password, shows a blocking progress dialog and
 * starts a worker thread running loginRunnable. That thread makes a blocking GET through HttpUtil,
 * which sets Global.isvalid. On success it parses the returned data into Global.login_shop_info;
 * otherwise it stores the returned message in Global.errorInfo. It then sends SUCCESS or ERROR to
 * loginHandler, which dismisses the dialog on the main thread and either opens MainManagerActivity
 * and finishes this screen, or shows a toast.
 */
package com.mq.mq_manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.mq.mq_manager.activity.MainManagerActivity;
import com.mq.mq_manager.parse.ParseJson;
import com.mq.mq_manager.system.Global;
import com.mq.mq_manager.util.Common;
import com.mq.mq_manager.util.HttpUtil;
import com.mq.mq_manager.util.RInterface;

/**
 * 商家登录
 */
public class LoginActivity extends Activity implements OnClickListener {

	/**
	 * Kept so the anonymous handler, runnable and click code can pass this activity as a Context.
	 */
	private Context ctx;
	public TextView title;
	private ImageView fragment_login_actionbar_back;
	private EditText et_login_phone, et_login_password;
	private Button btn_login, btn_register;
	/**
	 * Written on the UI thread in onClick and read by loginRunnable on the worker thread.
	 */
	private String phone, password;
	/**
	 * Created on each login tap; loginHandler dismisses it, so every message it handles relies on
	 * a tap having set it first.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// Must run before setContentView; with the window title gone, the inflated title-bar
		// layout below takes its place.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		Global.initImageConfig(this);

		// The title bar is inflated on its own and appended to fragment_actionbar_linearlayout, so
		// its views are looked up through label and not through the activity.
		RelativeLayout label = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.fragment_register_actionbar, null);
		title = (TextView) label.findViewById(R.id.fragment_actionbar_title);
		title.setText("商家登录");

		fragment_login_actionbar_back = (ImageView) label.findViewById(R.id.fragment_register_actionbar_back);
		fragment_login_actionbar_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});

		LinearLayout ll = (LinearLayout) findViewById(R.id.fragment_actionbar_linearlayout);
		ll.addView(label);

		initView();
	}

	public void initView() {
		et_login_phone = (EditText) findViewById(R.id.et_login_phone);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			phone = et_login_phone.getText().toString().trim();
			password = et_login_password.getText().toString().trim();
			// The dialog is shown before the thread starts, so loginHandler always has one to
			// dismiss.
			progressDialog = ProgressDialog.show(ctx, "请稍等...", "登录中...", true);
			new Thread(loginRunnable).start();
			break;
		case R.id.btn_register:
			startActivity(new Intent(ctx, RegisterActivity.class));
			break;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there even though loginRunnable sends from
	 * a worker; views and toasts may only be touched there.
	 */
	Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			switch (msg.what) {
			case Common.SUCCESS:
				startActivity(new Intent(ctx, MainManagerActivity.class));
				// Finishing takes the login screen off the back stack, so back from the home
				// screen does not return here.
				finish();
				break;
			case Common.ERROR:
				// errorInfo holds either the server's retMsg or HttpUtil's connection-failure
				// text; a wrong password shows 登录失败,手机号或密码错误, as LoginTest checks.
				Toast.makeText(ctx, "登录失败," + Global.errorInfo, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	Runnable loginRunnable = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			// Longitude and latitude go out as text, made by concatenating the current Global
			// values with an empty string.
			String result = HttpUtil.getGetJsonContent(RInterface.getUserLogin(phone, password,
					Global.lontitude + "", Global.latitude + ""));
			// Read right after the call, because getGetJsonContent sets it; result is the data
			// text when it is true and an error message when it is false.
			if (Global.isvalid) {
				Global.login_shop_info = new ParseJson().getShopInfo(result);
				msg.what = Common.SUCCESS;
			} else {
				Global.errorInfo = result;
				msg.what = Common.ERROR;
			}
			loginHandler.sendMessage(msg);
		}
	};
}
