package com.mq.mq_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mq.mq_manager.shoptype.MySideBar;
import com.mq.mq_manager.shoptype.ShopTypeActivity;
import com.mq.mq_manager.shoptype.ShopTypeInfo;
import com.mq.mq_manager.system.Global;
import com.mq.mq_manager.util.CameraPhoto;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestSupport {

	private static final String NEW_TEL = "13912345678";

	/** The register screen as the launcher's 注册 button opens it. */
	private ActivityController<RegisterActivity> openRegister() {
		LoginActivity login = open(LoginActivity.class, null).get();
		click(login, R.id.btn_register);
		return open(RegisterActivity.class, nextStarted(login, RegisterActivity.class));
	}

	private static void fillForm(Activity register, String tel, String password, String repeat) {
		type(register, R.id.et_register_shop_name, "新开张面馆");
		type(register, R.id.et_register_phone, tel);
		type(register, R.id.et_register_password, password);
		type(register, R.id.et_register_repeat_password, repeat);
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static ShopTypeActivity openShopTypes(Intent intent) {
		ShopTypeActivity types = open(ShopTypeActivity.class, intent).get();
		ListView list = (ListView) types.findViewById(R.id.lvShow);
		waitFor("shop types", () -> list.getAdapter() != null);
		return types;
	}

	@Test
	public void newShopRegistersWithTypeAndAlbumLogoThenLogsIn() throws Exception {
		ActivityController<RegisterActivity> controller = openRegister();
		RegisterActivity register = controller.get();
		fillForm(register, NEW_TEL, "abc&def", "abc&def");

		click(register, R.id.et_register_shop_type);
		Intent typeRequest = nextStarted(register, ShopTypeActivity.class);
		ShopTypeActivity types = openShopTypes(typeRequest);
		ListView list = (ListView) types.findViewById(R.id.lvShow);
		list.performItemClick(null, 0, 0);
		assertTrue(types.isFinishing());
		shadowOf(register).receiveResult(typeRequest, Activity.RESULT_OK, shadowOf(types).getResultIntent());
		assertEquals("餐饮美食", ((TextView) register.findViewById(R.id.et_register_shop_type)).getText().toString());
		assertEquals("2", ((TextView) register.findViewById(R.id.tv_register_shop_type_id)).getText().toString());

		click(register, R.id.btn_add_shop_logo_photo_album);
		CameraPhoto album = open(CameraPhoto.class, nextStarted(register, CameraPhoto.class)).get();
		Intent pick = shadowOf(album).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(album.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png(900, 600)));
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertTrue(album.isFinishing());
		controller.pause().stop().restart().start().resume();
		ImageView logo = (ImageView) register.findViewById(R.id.iv_add_shop_logo_show);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertNotNull(logo.getDrawable());
		assertNull(CameraPhoto.resultBitmap);

		click(register, R.id.btn_check_register);
		waitFor("register to finish", register::isFinishing);
		assertEquals("注册成功,请登录", ShadowToast.getTextOfLatestToast());

		logIn(NEW_TEL, "abc&def");
		assertEquals("2", Global.login_shop_info.getComId());
	}

	@Test
	public void refusedFormsSendNothingAndTakenTelIsRefusedByServer() {
		RegisterActivity register = openRegister().get();
		fillForm(register, NEW_TEL, "abcdef", "abcdeg");
		((TextView) register.findViewById(R.id.tv_register_shop_type_id)).setText("2");
		click(register, R.id.btn_check_register);
		assertEquals("两次密码输入不同,请检查", ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_register_repeat_password, "abcdef");
		click(register, R.id.btn_check_register);
		assertEquals("商家logo为空,请选择", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		type(register, R.id.et_register_phone, DEMO_TEL);
		((ImageView) register.findViewById(R.id.iv_add_shop_logo_show))
				.setImageBitmap(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
		click(register, R.id.btn_check_register);
		waitFor("refusal", () -> "注册失败,该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void shopTypesAreInPinyinOrderAndSideBarMovesTheList() {
		ShopTypeActivity types = openShopTypes(null);
		ListAdapter adapter = ((ListView) types.findViewById(R.id.lvShow)).getAdapter();
		String[] expected = {"餐饮美食", "蛋糕甜点", "服装鞋帽", "酒店住宿", "健身运动", "教育培训", "KTV", "美容美发",
				"生活服务", "数码家电", "休闲娱乐"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((ShopTypeInfo) adapter.getItem(i)).getName());
		}

		MySideBar sideBar = (MySideBar) types.findViewById(R.id.myView);
		float d = sideBar.getHeight() * 3.5f / 26; // the row of "D"
		long now = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, d, 0));
		assertEquals("D", ((TextView) types.findViewById(R.id.tvLetter)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) types.findViewById(R.id.lvShow)).getFirstVisiblePosition());

		float x = sideBar.getHeight() * 23.5f / 26, c = sideBar.getHeight() * 2.5f / 26;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 5, x, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ListView) types.findViewById(R.id.lvShow)).getFirstVisiblePosition() > 1);
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 5, c, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) types.findViewById(R.id.lvShow)).getFirstVisiblePosition());
	}

	@Test
	public void smsCodeNeedsAValidPhoneThenReachesTheGatewayAndCountsDown() throws Exception {
		RegisterActivity register = openRegister().get();
		type(register, R.id.et_register_phone, "1234567");
		click(register, R.id.btn_get_code);
		assertEquals("手机号码格式不正确,请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(server.smsCodes.isEmpty());

		type(register, R.id.et_register_phone, NEW_TEL);
		server.stop();
		click(register, R.id.btn_get_code);
		waitFor("the failure", () -> "验证码发送失败,返回格式有误".equals(ShadowToast.getTextOfLatestToast()));
		Button button = (Button) register.findViewById(R.id.btn_get_code);
		assertTrue(button.isClickable());

		serveAgain();
		click(register, R.id.btn_get_code);
		waitFor("the code at the gateway", () -> server.smsCodes.containsKey(NEW_TEL));
		assertTrue(server.smsCodes.get(NEW_TEL).matches("\\d{6}"));
		waitFor("the countdown", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return button.getText().toString().contains("秒");
		});
		assertEquals("59秒后重新发送", button.getText().toString());
	}

	@Test
	public void cameraPictureIsReadFromTheFileTheCameraWasAskedToWrite() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<RegisterActivity> controller = openRegister();
		RegisterActivity register = controller.get();
		click(register, R.id.btn_add_shop_logo_take);
		CameraPhoto camera = open(CameraPhoto.class, nextStarted(register, CameraPhoto.class)).get();
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(output.getPath());
		assertTrue(file.getPath().endsWith("/mq_manager/shop/product.jpg"));
		java.nio.file.Files.write(file.toPath(), png(400, 800));

		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(600, CameraPhoto.resultBitmap.getWidth());
		assertEquals(600, CameraPhoto.resultBitmap.getHeight());
		controller.pause().stop().restart().start().resume();
		assertNotNull(((ImageView) register.findViewById(R.id.iv_add_shop_logo_show)).getDrawable());
	}
}
