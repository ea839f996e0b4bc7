package com.selterel.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.selterel.AppTest;
import com.selterel.activity.MainActivity;
import com.selterel.mthumbstreet.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Rec;

/** Helpers of the merchant side's tests. */
public abstract class MerchantTestBase extends AppTest {

	/** A fresh merchant with a shop of its own (shopid = userid, as applyshop makes it) in community 1, logged in. */
	protected Rec newMerchant() {
		// The shop row uses the userid as its shopid, the same as applying for a shop does.
		Rec user = loginNewUser();
		synchronized (server.db) {
			// The user row is changed under the lock, since the server's threads read it too.
			user.put("usergroup", "商家会员");
			server.db.table("shops").add(Rec.of("shopid", user.str("userid"), "userid", user.str("userid"), "community", "1",
					"shopname", "店" + user.str("userid"), "shoppic", server.db.imgUrl("shop.png"), "shopkeyword", "",
					"shopintro", "", "shoptypeid", "1", "shoptype", "超市便利", "shoptel", user.str("mobile"),
					"shopaddress", "", "limitprice", "20", "shoptime", "09:00-21:00", "shoppaytype", "在线支付"));
		}
		return user;
	}

	/** A good of the merchant's shop in category typeid: price 2.00, original price 3.00, stock 100. */
	protected static Rec good(Rec user, String typeid, String name, String status) {
		synchronized (server.db) {
			// The flash-sale tests rely on these numbers: an 80% ceiling of 2.40 and a stock limit
			// of 100.
			return Rec.of("shopid", user.str("userid"), "typeid", typeid, "goodname", name, "goodsku", "一件",
					"goodpic", server.db.imgUrl("good_a.png"), "goodpiclist", server.db.pics(server.db.imgUrl("good_a.png")),
					"originalprice", "3.00", "goodprice", "2.00", "stock", "100", "salecount", "0", "goodintro", "",
					"goodstatus", status, "isRecommend", "0", "goodtype", "1");
		}
	}

	/** Adds a row to a table of the stand-in (what another part or the platform's back office makes). */
	protected static Rec insert(String table, String idKey, Rec r) {
		synchronized (server.db) {
			return server.db.insert(table, idKey, r);
		}
	}

	protected static Rec find(String table, String key, String value) {
		synchronized (server.db) {
			return server.db.find(table, key, value);
		}
	}

	/*
	 * Screens are started with the stand-in held (synchronized on its data), so that the answers to
	 * what they ask for on starting arrive after the start, while the main looper is idled: the
	 * app's async-http (1.4.4) keeps its response handlers only weakly until their answer is
	 * handled, and a garbage collection during a long start can drop an answer that waits.
	 */

	/** Starts an activity as the system does (see above). */
	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		synchronized (server.db) {
			return launch(c, intent);
		}
	}

	protected <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(context, c));
	}

	/** Starts the activity that a has asked to start next (see above). */
	protected static Activity next(Activity a) {
		synchronized (server.db) {
			return follow(a);
		}
	}

	/** Opens the member centre, waits for the merchant rows, unfolds them and taps row id. */
	protected Activity memberCentre(int id) {
		Activity main = open(MainActivity.class, new Intent(context, MainActivity.class).putExtra("position", 3));
		waitUntil("the merchant rows", () -> main.findViewById(R.id.mine_rl_store_manage).getVisibility() == View.VISIBLE);
		click(main, R.id.mine_rl_store_manage);
		click(main, id);
		return main;
	}

	/** Starts the activity that a asked for, keeping its controller (for screens that act on coming back). */
	@SuppressWarnings("unchecked")
	protected static ActivityController<Activity> start(Activity a) {
		// This is the intent that a last asked to start.
		Intent next = shadowOf(a).getNextStartedActivity();
		try {
			Class<Activity> c = (Class<Activity>) Class.forName(next.getComponent().getClassName());
			synchronized (server.db) {
				// setup runs the activity through create, start, resume and visible.
				return Robolectric.buildActivity(c, next).setup();
			}
		} catch (ClassNotFoundException e) {
			// A class the app names but the classpath lacks fails the test as an assertion.
			throw new AssertionError(e);
		}
	}

	/** The screen of c shows again after the one it started has finished. */
	protected static void comeBack(ActivityController<?> c) {
		synchronized (server.db) {
			// Restart and resume let screens that reload on coming back send their requests, and
			// the lock makes their answers wait until resume has ended.
			c.pause().stop().restart().resume();
		}
	}

	/** A finished screen goes away (onDestroy). */
	protected static void close(ActivityController<?> c) {
		// Only a screen that has finished may be destroyed.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	/** Hands the result the child finished with to the activity that started it. */
	protected static void deliver(Activity parent, Activity child) {
		ShadowActivity c = shadowOf(child);
		assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
		// The child's own intent is passed as the request that started it.
		shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
	}

	/** Like waitUntil, but lets no delayed task of the screen run meanwhile (only the answers that arrive). */
	protected static void waitForAnswer(String what, BooleanSupplier cond) {
		// The wait fails after 15 s and polls every 20 ms.
		long deadline = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for: " + what);
			}
			// idle runs only the tasks due now. Tasks posted with a delay stay queued because the
			// clock does not move.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so the runner still sees it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Waits until the screen's progress dialog has gone (its answer has arrived). */
	protected static void waitLoaded(String what) {
		waitUntil(what, () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Confirms the dialog (CustomDialog) that shows. */
	protected static void confirm(String what) {
		waitUntil(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the time picker the click opened and confirms it. */
	protected static void pickTime(Activity a, int id, int hour, int minute) {
		click(a, id);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In the photo popup (user_photo_popup): the album, a picture picked there, then the system's crop. */
	protected static void pickPhoto(Activity a) {
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.phone_popup_xiangce).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The album returns a media content URI. The screen then asks for a crop of it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
	}
}
