package com.selterel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.testpic.Bimp;
import com.google.gson.Gson;
import com.selterel.app.MyApplication;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.SharedUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Rec;

/**
 * Base of the app's tests: the app under Robolectric, the backend stand-in (stubs/server) up once
 * per JVM. The app's answers arrive on other threads: waitUntil idles the main looper until they
 * are shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static BackendServer server;
	protected Context context;

	@BeforeClass
	public static void startServer() {
		// Static, so every test of the class shares this one server.
		server = BackendServer.start();
	}

	@Before
	public void setUpApp() throws IllegalAccessException {
		context = RuntimeEnvironment.getApplication();
		// Restored before the settings below, so the restore does not undo them.
		resetAppState();
		// the fixed address the code names: pointed at this machine's stand-in
		MyApplication.imgAddress = "http://www.service.example";
		// async-http shares one HttpContext between concurrent requests, and httpclient's default
		// user-token handler and its proxy-authentication interceptor read the connection that
		// context last held, which another request may have released ("Connection has been shut
		// down"): a lost answer. Plain connections carry no user token, and no proxy is used here.
		AbstractHttpClient client = (AbstractHttpClient) HttpUtil.getClient().getHttpClient();
		client.setUserTokenHandler(c -> null);
		client.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		online();
		// async-http hands an answer to the main looper through a handler that holds the app's
		// response handler only weakly: while the paused looper keeps the answer queued, a garbage
		// collection can drop it. The requests, which hold their handlers, are kept for one test.
		synchronized (requests) {
			requests.clear();
		}
		// The pool is made once and kept across tests; only the requests list is cleared for each
		// test.
		if (requestPool == null) {
			// No core threads and a SynchronousQueue: each submitted request gets its own thread
			// at once and never waits in a queue.
			requestPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>()) {
				@Override
				public Future<?> submit(Runnable request) {
					synchronized (requests) {
						requests.add(request);
					}
					return super.submit(request);
				}
			};
			// Set only when the pool is created, since requestPool is static and kept for later
			// tests.
			HttpUtil.getClient().setThreadPool(requestPool);
		}
		// the photo picker's picks are static: each test starts with none
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
	}

	private static final List<Runnable> requests = new ArrayList<Runnable>();
	private static ThreadPoolExecutor requestPool;

	/**
	 * Answers (and the pictures and list updates they bring) still on their way when a test ends
	 * would reach the main looper during the next test's set-up, before its application exists:
	 * they are let arrive while this test's application still runs them.
	 */
	@After
	public void letAnswersInFlightArrive() {
		// Up to 5 s of real time, in 200 ms slices, until no request thread is busy.
		long deadline = System.currentTimeMillis() + 5000;
		// do-while: the looper runs at least once, so answers already queued are delivered even
		// when no thread is busy.
		do {
			settle(200);
		} while (requestPool.getActiveCount() > 0 && System.currentTimeMillis() < deadline);
	}

	private static Map<Field, Object> appState;

	/** MyApplication's public statics outlive a test in the shared JVM: each test starts from their first values. */
	private static void resetAppState() throws IllegalAccessException {
		// Captured on the first call only, so these are the values from before any test changed
		// them.
		if (appState == null) {
			appState = new HashMap<Field, Object>();
			for (Field f : MyApplication.class.getFields()) {
				// Final fields are skipped, since setting them through reflection throws.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					appState.put(f, f.get(null));
				}
			}
		}
		for (Map.Entry<Field, Object> e : appState.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
	}

	/** The phone's network can't reach the server: its name doesn't resolve, until online() (each test starts online). */
	protected static void offline() {
		// A .invalid name never resolves, so every request fails as it would with no network.
		HttpUtil.getClient().setProxy("offline.invalid", 80);
	}

	protected static void online() {
		// Clears the proxy that offline() set, so requests go direct again.
		HttpUtil.getClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	}

	/** Runs the main looper (and its delayed posts) until cond holds; fails after 15 s. */
	protected static void waitUntil(String what, BooleanSupplier cond) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			// Runs messages due within 100 ms of looper time, then gives request threads 20 ms of
			// real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return;
			}
			sleep(20);
		}
		// Reached only once the deadline passes; cond is first checked after an idle, never before
		// one.
		fail("timed out waiting for: " + what);
	}

	/** Runs the main looper for about ms of real time, letting answers in flight arrive. */
	protected static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts an activity as the system does (create, start, resume, visible). */
	protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected <T extends Activity> T launch(Class<T> c) {
		return launch(c, new Intent(context, c));
	}

	/** Starts the activity that a has asked to start next (fails when it asked for none). */
	protected static Activity follow(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next == null) {
			fail(a.getClass().getSimpleName() + " started no activity");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return launch(c, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A fresh user on the stand-in, logged in on the device the way LoginActivity stores it. */
	protected Rec loginNewUser() {
		// 139 plus 8 random digits makes an 11-digit number, e.g. 13900012345; the name takes its
		// last 4 digits, substring(7).
		String mobile = "139" + String.format("%08d", (int) (Math.random() * 1e8));
		Rec user = server.addUser(mobile, "pass123", "用户" + mobile.substring(7), "1");
		login(user);
		return user;
	}

	protected void login(Rec user) {
		SharedUtil.putString(context, "user", new Gson().toJson(user));
	}

	/** Clicks the view with that id, as a tap does. */
	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			fail("no view " + a.getResources().getResourceEntryName(id));
		}
		v.performClick();
		// Idled so that whatever the click posted has run before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types text into the EditText with that id (replacing what it held). */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps row position of a list or grid (its adapter's position). */
	protected static void clickItem(AdapterView<?> list, int position) {
		// The row view comes fresh from the adapter, not from the list, so this works for rows
		// that are off screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static int count(AdapterView<?> list) {
		// 0 when no adapter is set yet.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the shown TextViews (buttons included) under root, in layout order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			// Trimmed, and blank texts are skipped, so empty labels never appear in the result.
			String t = ((TextView) v).getText().toString().trim();
			if (!t.isEmpty()) {
				out.add(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The first view of class c under v (v itself included), depth first; null when none. */
	protected static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		// Children are searched in order, so the first match in depth-first order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** A small picture put in the device's Pictures directory, where the photo picker looks. */
	protected static File picture(String name) throws IOException {
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		f.getParentFile().mkdirs();
		// A relative path: the test must run from the directory that holds stubs.
		Files.copy(Paths.get("stubs/img/good_b.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	protected static boolean shows(View root, String text) {
		for (String t : texts(root)) {
			// Matches a substring of any one shown text.
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
