/*
 * Robolectric tests that drive TestWeiXinWhatsNewActivity from its launch intent: launch() waits
 * until the loading dialog closes, dots() reads the page indicator and touch() plays a whole
 * gesture into MyScrollLayout. Start-button tests choose the branch by the value a local
 * SwitchServer answers, then read the Toast of the offer wall that opens. The other tests cover
 * the back key, the points callbacks' SharedPreferences keys and the fetch on a non-200 answer.
 */
package com.sollebex.yig.yaolala.dniaiye.d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.chen.weixin.test.MyScrollLayout;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.*;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.function.BiConsumer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import switchserver.SwitchServer;

@RunWith(RobolectricTestRunner.class)
public class TestWeiXinWhatsNewActivityTest {
	/**
	 * Null unless the test started one; SwitchServer binds a fixed port, so a server left running
	 * would make the next test's start fail.
	 */
	private HttpServer server;
	private TestWeiXinWhatsNewActivity activity;

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	private void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(TestWeiXinWhatsNewActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(TestWeiXinWhatsNewActivity.class, intent).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("请稍后...", shadowOf(loading).getTitle());
		// Sleeps in real time and idles the main looper each round, so work posted from other
		// threads gets run; after 200 rounds, about 5 s, the assertion below fails instead of
		// hanging.
		for (int i = 0; i < 200 && loading.isShowing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(loading.isShowing());
	}

	/** x for the current (disabled) dot, o for the others */
	private String dots() {
		ViewGroup dots = activity.findViewById(R.id.llayout);
		String states = "";
		for (int i = 0; i < dots.getChildCount(); i++) {
			// A disabled dot marks the current page, so "oxo" means the second of three pages.
			states += dots.getChildAt(i).isEnabled() ? "o" : "x";
		}
		return states;
	}

	@Test
	public void launcherOpensFullScreenGuide() throws Exception {
		launch();
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertNotEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		for (int id : new int[] { R.id.mainRLayout, R.id.startBtn, R.id.animLayout, R.id.leftLayout, R.id.rightLayout }) {
			assertNotNull(activity.findViewById(id));
		}
		assertEquals("xoo", dots());
	}

	private static void touch(MyScrollLayout pages, float fromX, float toX, float y, long millis) {
		long t = SystemClock.uptimeMillis();
		// The tracker derives speed from these event times, so millis alone decides whether the
		// same drag is slow or a fling.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + millis / 2, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_MOVE, toX, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pages.computeScroll(); // the frame that Robolectric doesn't draw
	}

	@Test
	public void swipesPageWithTheDotsAndStopAtTheEnds() throws Exception {
		launch();
		MyScrollLayout pages = activity.findViewById(R.id.ScrollLayout);
		int w = pages.getWidth();
		// Too slow to fling, so the nearest page wins: scrollX 0.6w gives (0.6w + 0.5w) / w = 1.
		touch(pages, .8f * w, .2f * w, 10, 2000); // slow, past half a page
		assertEquals("oxo", dots());
		// A 0.2w drag alone would round back to page 1; 0.1w per 10 ms, about 10w px/s, makes it a
		// fling to page 2.
		touch(pages, .6f * w, .4f * w, 10, 20); // short fling
		assertEquals("oox", dots());
		// The nearest page would be 3; snapToScreen clamps to 2 and scrolls back to 2w.
		touch(pages, .8f * w, .2f * w, 10, 2000); // past the last page
		assertEquals("oox", dots());
		assertEquals(2 * w, pages.getScrollX());
		View start = activity.findViewById(R.id.startBtn); // a tap reaches the page's button
		float x = start.getLeft() + start.getWidth() / 2f, y = start.getTop() + start.getHeight() / 2f;
		// With no movement the touch slop is never crossed, so the layout doesn't intercept and
		// the button gets the down and up.
		touch(pages, x, x, y, 50);
		assertEquals("温馨提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		touch(pages, .2f * w, .8f * w, 10, 2000);
		touch(pages, .4f * w, .6f * w, 10, 20);
		assertEquals("xoo", dots());
		// A rightward fling asks for page -1, which the clamp turns into 0.
		touch(pages, .2f * w, .8f * w, 10, 20); // past the first page
		assertEquals("xoo", dots());
		assertEquals(0, pages.getScrollX());
	}

	/** Clicks start with the switch server answering value (none if null); returns the offer wall's Toast. */
	private String clickStart(String value, String need) throws Exception {
		if (value != null) server = SwitchServer.start(value);
		launch();
		activity.findViewById(R.id.startBtn).performClick();
		assertNotNull(activity.findViewById(R.id.mainRLayout).getAnimation());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示", shadowOf(dialog).getTitle());
		// need is the count named in the prompt: 55 for DianJin and waps, 6 for datouniao in the
		// callers below.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("仅需要" + need + "个"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void switchOneOpensOtherActivity() throws Exception {
		server = SwitchServer.start("1");
		launch();
		activity.findViewById(R.id.startBtn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		Robolectric.buildActivity(OtherActivity.class, next).setup();
	}

	@Test
	public void switchTwoAsksDianJin() throws Exception {
		assertEquals("DianJin 积分墙在此打开", clickStart("2", "55"));
	}

	@Test
	public void switchThreeAsksWaps() throws Exception {
		assertEquals("waps 积分墙在此打开", clickStart("3", "55"));
	}

	@Test
	public void noSwitchAnswerAsksDatouniao() throws Exception {
		assertEquals("datouniao 积分墙在此打开", clickStart(null, "6"));
	}

	@Test
	public void backKeyAsksBeforeExit() throws Exception {
		launch();
		// True means the key was consumed; the menu key below must return false and leave the same
		// dialog as latest, so it opens none.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出", shadowOf(dialog).getTitle());
		assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pointsCallbacksStoreBalanceOrActivation() throws Exception {
		launch();
		SharedPreferences data = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
		// A zero answer leaves the stored 10 in place; 10 doesn't set activation, but 55 does.
		activity.getUpdatePoints("", 10);
		activity.getUpdatePoints("", 0);
		assertEquals(10, data.getInt("pu_coin", -1));
		assertFalse(data.getBoolean("pu_isAct", false));
		activity.getUpdatePoints("", 55);
		assertTrue(data.getBoolean("pu_isAct", false));

		// handleData is private and takes a float, hence the reflective lookup; it follows the
		// same rules with the jin_ keys.
		Method handleData = TestWeiXinWhatsNewActivity.class.getDeclaredMethod("handleData", float.class);
		handleData.setAccessible(true);
		handleData.invoke(activity, 10f);
		handleData.invoke(activity, 0f);
		assertEquals(10f, data.getFloat("jin_coin", -1), 0);
		assertFalse(data.getBoolean("jin_isAct", false));
		handleData.invoke(activity, 55f);
		assertTrue(data.getBoolean("jin_isAct", false));

		// Both datouniao callbacks share the coin and isAct keys, and unlike the others a 0 answer
		// is stored and clears activation; 3 doesn't set isAct, 6 does.
		for (BiConsumer<String, Float> callback : Arrays.<BiConsumer<String, Float>>asList(
				activity::GetAmountResponse, activity::GetSpendResponse)) {
			callback.accept("", 3f);
			assertEquals(3f, data.getFloat("coin", -1), 0);
			assertFalse(data.getBoolean("isAct", true));
			callback.accept("", 6f);
			assertTrue(data.getBoolean("isAct", false));
			callback.accept("", 0f);
			assertEquals(0f, data.getFloat("coin", -1), 0);
			assertFalse(data.getBoolean("isAct", true));
		}
	}

	@Test
	public void switchAnswerOtherThan200IsNoneAndTheConnectionIsReleased() throws Exception {
		launch();
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		FutureTask<String> fetch = new FutureTask<>(() -> activity.getServiceData("http://localhost:" + socket.getLocalPort() + "/"));
		new Thread(fetch).start();
		Socket peer = socket.accept();
		// Bounds the drain below: if the client never closes, read throws after 5 s instead of
		// hanging.
		peer.setSoTimeout(5000);
		peer.getOutputStream().write("HTTP/1.1 500 E\r\nContent-Length: 1\r\n\r\n1".getBytes());
		assertEquals("", fetch.get());
		// Reading to end of stream shows that the client closed the connection after the 500.
		while (peer.getInputStream().read() >= 0) {}
	}
}
