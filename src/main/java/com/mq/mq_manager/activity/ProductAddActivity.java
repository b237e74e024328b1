/*
 * Lets the manager create a new product or edit an existing one. The mode is chosen by the shared
 * Global.isModify flag, which the product list sets before starting this screen. The picture comes
 * from CameraPhoto, which is configured through its static fields and started as a separate
 * activity; when this screen restarts, onRestart shows and clears CameraPhoto.resultBitmap.
 * Submitting runs verifyInput, which copies the trimmed field texts into the product_* fields.
 * uploadFile then sends them, with the image, through UploadClass to the add or update address. A
 * reply whose retCode is "1" sets RESULT_OK and closes the screen.
 */
package com.mq.mq_manager.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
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
import com.mq.mq_manager.R;
import com.mq.mq_manager.model.CompanyProd;
import com.mq.mq_manager.system.Global;
import com.mq.mq_manager.system.UploadClass;
import com.mq.mq_manager.util.CameraPhoto;
import com.mq.mq_manager.util.Common;
import com.mq.mq_manager.util.RInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品 修改商品
 */
public class ProductAddActivity extends Activity implements OnClickListener {

	/**
	 * Context used for toasts, dialogs and intents, including from inside the anonymous upload
	 * handler.
	 */
	private Context ctx;
	/**
	 * ActionBar 工具条
	 */
	public TextView title;
	/**
	 * 返回按钮
	 */
	private ImageView fragment_add_actionbar_back;
	/**
	 * 相册添加
	 */
	private Button btn_add_product_photo_album;
	/**
	 * 拍摄照片
	 */
	private Button btn_add_product_take;
	/**
	 * 提交添加商品
	 */
	private Button btn_submit_product;
	/**
	 * 返回
	 */
	private Button btn_add_product_back;
	/**
	 * 添加的图像
	 */
	private ImageView iv_add_image_show;
	private EditText et_add_product_name;
	private EditText et_add_product_price;
	private EditText et_add_product_integral;
	private EditText et_add_product_desc;

	/**
	 * Filled by verifyInput on every check and read by uploadFile, which runs only after a check
	 * that passed.
	 */
	private String product_name;
	private String product_price;
	private String product_integral;
	private String product_desc;
	
	//修改商品时，记录商品实记名
	private CompanyProd product_model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product);
		// The shared action-bar layout is inflated without a parent and added into this screen's
		// fragment_actionbar_linearlayout container, which supplies the title text and the back
		// arrow that closes the screen.
		RelativeLayout label = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.fragment_register_actionbar, null);
		title = (TextView) label
				.findViewById(R.id.fragment_actionbar_title);
		title.setText("商品新增");

		fragment_add_actionbar_back = (ImageView) label
				.findViewById(R.id.fragment_register_actionbar_back);
		fragment_add_actionbar_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductAddActivity.this.finish();
			}
		});

		LinearLayout ll = (LinearLayout) findViewById(R.id.fragment_actionbar_linearlayout);
		ll.addView(label);

		// Must run before the edit branch below, which writes into the views that initView looks
		// up.
		initView();

		// In edit mode the intent must carry the CompanyProd under "p_model". Its values fill the
		// form, ImageLoader loads its current image into the preview (so the image check in
		// verifyInput can pass without a new picture), and the submit button reads 修改.
		if (Global.isModify) {
			title.setText("商品修改");
			product_model = (CompanyProd) getIntent().getExtras()
					.getSerializable("p_model");
			et_add_product_name.setText(product_model.getName());
			et_add_product_price.setText(product_model.getPrice());
			et_add_product_integral.setText(product_model.getIntegral());
			et_add_product_desc.setText(product_model.getDiscDesc());
			iv_add_image_show.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(product_model.getImgUrl(),
					iv_add_image_show, Global.options);
			btn_submit_product.setText("修改");
		}
	}

	public void initView() {
		btn_add_product_photo_album = (Button) this
				.findViewById(R.id.btn_add_product_photo_album);
		btn_add_product_photo_album.setOnClickListener(this);

		btn_add_product_take = (Button) this
				.findViewById(R.id.btn_add_product_take);
		btn_add_product_take.setOnClickListener(this);

		btn_submit_product = (Button) this.findViewById(R.id.btn_submit_product);
		btn_submit_product.setOnClickListener(this);

		btn_add_product_back = (Button) this.findViewById(R.id.btn_add_product_back);
		btn_add_product_back.setOnClickListener(this);

		iv_add_image_show = (ImageView) this.findViewById(R.id.iv_add_image_show);

		et_add_product_name = (EditText) this.findViewById(R.id.et_add_product_name);
		et_add_product_price = (EditText) this.findViewById(R.id.et_add_product_price);
		et_add_product_integral = (EditText) this.findViewById(R.id.et_add_product_integral);
		et_add_product_desc = (EditText) this.findViewById(R.id.et_add_product_desc);
	}

	@Override
	public void onClick(View v) {
		Intent intentC;
		switch (v.getId()) {
		case R.id.btn_add_product_photo_album:
			// 相册
			CameraPhoto.m_iRunOption = 2;
			CameraPhoto.scale_height = 1;
			CameraPhoto.scale_width = 1;
			CameraPhoto.width = 600;
			CameraPhoto.height = 600;
			intentC = new Intent(ctx, CameraPhoto.class);
			startActivity(intentC);
			break;
		case R.id.btn_add_product_take:
			// 拍照
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();

				String file_url = sdcardDir.getPath() + "/mq_manager";
				File file = new File(file_url);
				if (!file.exists()) {
					file.mkdirs();
				}
				CameraPhoto.m_iRunOption = 1; // 打开系统相机
				CameraPhoto.file_url = "/mq_manager/product/";
				CameraPhoto.file_name = "product.jpg";
				// BitMap显示的目标图像大小
				CameraPhoto.scale_height = 1; // 高度刻度
				CameraPhoto.scale_width = 1; // 宽度刻度
				CameraPhoto.width = 600;
				CameraPhoto.height = 600;
				intentC = new Intent(ctx, CameraPhoto.class);
				startActivity(intentC);
			} else {
				Toast.makeText(ctx, "请先插入sd卡", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_submit_product:
			// Nothing is sent unless every field and the image pass verifyInput.
			if (verifyInput()) {
				uploadFile();
			}
			break;

		case R.id.btn_add_product_back:
			finish();
			break;
		}
	}

	@Override
	protected void onRestart() {
		// The picked or taken picture comes back through the static CameraPhoto.resultBitmap.
		// Clearing it after use keeps a later restart from showing the same bitmap again.
		if (CameraPhoto.resultBitmap != null) {
			iv_add_image_show.setVisibility(View.VISIBLE);
			iv_add_image_show.setImageBitmap(CameraPhoto.resultBitmap);
			CameraPhoto.resultBitmap = null;
		}
		System.out.println("FirstAcvity --->onRestart");
		super.onRestart();
	}

	private ProgressDialog pd;

	/**
	 * 提交新增商品
	 */
	private void uploadFile() {

		// The cast expects the BitmapDrawable of a picked or loaded picture; verifyInput refuses a
		// form without one.
		Bitmap product_image = ((BitmapDrawable) iv_add_image_show.getDrawable()).getBitmap();

		// 上传参数设置
		UploadClass upload = new UploadClass();
		// comId and userId are read from the logged-in shop held in Global, so login_shop_info has
		// to be set before a submit.
		upload.setParams("comId", Global.login_shop_info.getComId());
		upload.setParams("name", product_name);
		upload.setParams("price", product_price);
		upload.setParams("integral", product_integral);
		upload.setParams("discDesc", product_desc);
		upload.setParams("userId", Global.login_shop_info.getUserId());
		upload.setParams("image", product_image);
		upload.setTimeOut(30000);

		// Adds go to getAddProduct. In edit mode the product id is also sent as prodId, and the
		// request goes to getUpdateProduct instead.
		String requestUrl = RInterface.getAddProduct();
		if (Global.isModify) {
			upload.setParams("prodId", product_model.getProdId());
			requestUrl = RInterface.getUpdateProduct();
		}

		// The progress dialog stays on screen until onSuccess or onFailure dismisses it.
		pd = ProgressDialog.show(ctx, "请稍候", "正在上传中...", false);
		upload.execute(requestUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				Log.v(Common.TAG, "start...");
			}
			

			@Override
			public void onSuccess(String response) {
				pd.dismiss();
				Log.v(Common.TAG,response);
				try {
					JSONObject json = new JSONObject(response);
					// Only retCode "1" counts as success: setResult passes RESULT_OK before
					// finish, and the product list then reloads page 1 in its onActivityResult.
					// Any other code shows retMsg. A reply that is not JSON, or lacks these keys,
					// ends in the JSONException branch.
					if (json.getString("retCode").equals("1")) {

						Intent intent = new Intent(ctx,
								ProductsManagerActivity.class);
						ProductAddActivity.this.setResult(RESULT_OK, intent);
						ProductAddActivity.this.finish();
					} else {
						Toast.makeText(getApplicationContext(),
								"添加失败," + json.getString("retMsg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "添加失败,数据解析失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// On a connection or HTTP failure the screen stays open with its input kept, so
				// the manager can press submit again.
				pd.dismiss();
				Toast.makeText(getApplicationContext(),
						"添加失败,服务器连接失败 " + response, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 校验用户输入内容
	 * 
	 * @return 通过校验true 校验失败false
	 */
	public boolean verifyInput() {
		// Checks run in form order and stop at the first empty field, so each press shows at most
		// one toast; only the name field also takes focus. The image is required too: in add mode
		// it exists only after a picture has come back from CameraPhoto.
		boolean isValid = false;
		product_name = et_add_product_name.getText().toString().trim();
		product_price = et_add_product_price.getText().toString().trim();
		product_integral = et_add_product_integral.getText().toString().trim();
		product_desc = et_add_product_desc.getText().toString().trim();
		if (TextUtils.isEmpty(product_name)) {
			Toast.makeText(ctx, "商品名称不能为空", Toast.LENGTH_SHORT).show();
			et_add_product_name.requestFocus();
		} else if (TextUtils.isEmpty(product_price)) {
			Toast.makeText(ctx, "商品价格不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(product_integral)) {
			Toast.makeText(ctx, "商品积分值不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(product_desc)) {
			Toast.makeText(ctx, "商品简介不能为空", Toast.LENGTH_SHORT).show();
		} else if (iv_add_image_show.getDrawable() == null) {
			Toast.makeText(ctx, "商品图片不能为空", Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}

}
