package com.mq.mq_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mq.mq_manager.activity.MainManagerActivity;
import com.mq.mq_manager.system.Global;
import com.mq.mq_manager.util.CameraPhoto;
import com.mq.mq_manager.util.RInterface;
import com.mq.mq_manager.view.DropDownListView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ShopServer;

/**
 * Each test gets a fresh stand-in back end on a free port, and reaches it through the app's own
 * screens, starting at the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * Accepted by the test server for the shop with comId 1.
	 */
	protected static final String DEMO_TEL = "13800138000";
	protected static final String DEMO_PASSWORD = "123456";

	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		// Global and CameraPhoto statics outlive each activity, so they are reset to keep tests
		// independent.
		serveAgain();
		Global.login_shop_info = null;
		Global.isModify = false;
		CameraPhoto.resultBitmap = null;
	}

	/** A fresh stand-in on a free port, which the app reaches from now on. */
	protected void serveAgain() throws Exception {
		// Port 0 picks a free port; set_hosts points RInterface at it.
		server = ShopServer.start(0);
		RInterface.set_hosts("http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; callbacks from worker threads land there. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// 15 s limit. Idling runs handler messages posted by worker threads, such as
		// loginHandler's.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Gives worker threads time to finish their HTTP call between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another screen, of the given class, and returns its intent. */
	protected static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
		// One-slot array so the lambda can store the intent it found.
		Intent[] started = new Intent[1];
		waitFor("a screen from " + from.getClass().getSimpleName(),
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start and resume until visible.
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when no listener is set, so an unwired view fails here.
		assertTrue(view.performClick());
	}

	/** Drags the list down from its top, as a pull-down refresh. */
	protected static void pullDown(DropDownListView list) {
		long now = SystemClock.uptimeMillis();
		// A 290 px drag from the top, which must exceed the list's pullDistance.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** The launcher screen with the phone and password typed and 登录 tapped. */
	protected static LoginActivity submitLogin(String tel, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_phone, tel);
		type(login, R.id.et_login_password, password);
		click(login, R.id.btn_login);
		return login;
	}

	/** Logs in as the shop and returns the home screen that login opens. */
	protected static MainManagerActivity logIn(String tel, String password) {
		LoginActivity login = submitLogin(tel, password);
		// The next activity is not started automatically, so the home screen is built from the
		// captured intent.
		return open(MainManagerActivity.class, nextStarted(login, MainManagerActivity.class)).get();
	}
}
