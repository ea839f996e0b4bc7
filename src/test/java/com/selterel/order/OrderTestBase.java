package com.selterel.order;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selterel.AppTest;
import com.selterel.mthumbstreet.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Rec;

/** Helpers of the cart and order tests: rows of the carts and orders tables, screens kept to be restarted. */
abstract class OrderTestBase extends AppTest {

	/**
	 * Adds one cart line for the user, shop and goods. The count is stored as text, as the other
	 * cart fields are.
	 */
	static void addLine(String userid, String shopid, String goodid, int n) {
		// The server answers on its own threads, so every read or write of server.db here holds
		// its lock.
		synchronized (server.db) {
			server.db.insert("carts", "cartid", Rec.of("userid", userid, "shopid", shopid, "goodid", goodid, "goodnumber", String.valueOf(n)));
		}
	}

	/** A complete shop of owner in community 3, where no seed shop is (its orders' goods are seed goods). */
	static Rec shop(Rec owner) {
		synchronized (server.db) {
			return server.db.insert("shops", "shopid", Rec.of("userid", owner.str("userid"), "community", "3",
					"shopname", "翠湖杂货" + owner.str("userid"), "shoppic", server.db.imgUrl("shop.png"), "shopkeyword", "油盐酱醋",
					"shopintro", "杂货店", "shoptypeid", "1", "shoptype", "超市便利", "shoptel", owner.str("mobile"),
					"shopaddress", "翠湖苑2号楼底商", "limitprice", "0", "shoptime", "08:00-20:00", "shoppaytype", "在线支付,货到付款"));
		}
	}

	/** An order of the shared shape, goods given as goodid and count pairs (shop orders). */
	static Rec order(String userid, String shopid, String status, String... goods) {
		synchronized (server.db) {
			Rec shop = server.db.find("shops", "shopid", shopid);
			List<Rec> items = new ArrayList<Rec>();
			// The total is the sum of price × count. Goods "3","2" at 59.90 give 119.80, stored as
			// "119.80".
			double total = 0;
			// The goods come as goodid and count pairs. An odd number of arguments throws at
			// goods[i + 1].
			for (int i = 0; i < goods.length; i += 2) {
				// The goods must exist, else g.str fails on null.
				Rec g = server.db.find("goods", "goodid", goods[i]);
				items.add(Rec.of("goodid", goods[i], "goodname", g.str("goodname"), "goodpic", g.str("goodpic"),
						"goodprice", g.str("goodprice"), "goodnumber", goods[i + 1]));
				total += g.num("goodprice") * Integer.parseInt(goods[i + 1]);
			}
			Rec o = server.db.insert("orders", "orderid", Rec.of("userid", userid, "ordertype", "1", "shopid", shopid,
					"shopname", shop.str("shopname"), "shopaddress", shop.str("shopaddress"), "orderstatus", status,
					"ordertime", "2024-05-01 10:00:00", "orderpaytype", shop.str("shoppaytype"), "paytype", "",
					"commentstatus", "0", "totalprice", String.format("%.2f", total), "sendtype", "送货上门",
					"username", "收货人", "usertel", "13900000000", "useraddress", "福建省福州市1号楼", "remark", "",
					"gooditems", items, "integral", "0"));
			// The order number needs the orderid that insert assigns. The nanoTime remainder
			// appends 0 to 99999, e.g. orderid 7 gives "T7" and up to five digits.
			o.put("orderno", "T" + o.str("orderid") + System.nanoTime() % 100000);
			// This is always six digits: (int) (random × 900000) is 0 to 899999, so the code is
			// 100000 to 999999.
			o.put("shouhuoma", String.valueOf(100000 + (int) (Math.random() * 900000)));
			return o;
		}
	}

	/**
	 * Reads under the lock, so a field the server thread wrote is seen.
	 */
	static String get(Rec r, String key) {
		synchronized (server.db) {
			return r.str(key);
		}
	}

	/** The screen a has started, created and shown, its controller kept (to stop and restart it). */
	static <T extends Activity> ActivityController<T> next(Activity a) {
		// getNextStartedActivity takes the intent off the queue. A second call answers the next
		// one, or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(a.getClass().getSimpleName() + " started nothing", i);
		try {
			@SuppressWarnings("unchecked")
			Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(c, i).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Back to a screen from the one it started: stopped and restarted as the system does. */
	static <T extends Activity> T back(ActivityController<T> c) {
		// Pause, stop, restart, start and resume is the order the system uses on the way back.
		// onRestart and onStart run again, so the screen can reload.
		return c.pause().stop().restart().start().resume().get();
	}

	/** Confirms the dialog shown last (CustomDialog). */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		d.findViewById(R.id.confirm_btn).performClick();
	}

	/** Row position of a list as it is shown (laid out), else as its adapter makes it. */
	static View row(AdapterView<?> list, int position) {
		// getChildAt counts from the first visible row. A row off screen gives null and is then
		// made by the adapter, detached from the list.
		int first = list.getFirstVisiblePosition();
		View v = list.getChildAt(position - first);
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}
}
