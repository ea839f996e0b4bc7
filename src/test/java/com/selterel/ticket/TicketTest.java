/*
 * Robolectric tests of the pickup ticket list (group-buy orders) and the activity ticket list
 * (sign-ups). Orders and sign-ups are written into server.db under its lock, in the shapes the
 * screens read, and the screens load them from the server. Each test taps a row's button, confirms
 * the dialog, and then checks both the button text and the record in the database. Refusals are
 * checked in Robolectric's log with no toast shown. button only sees laid-out rows, so the waits
 * poll until a button exists.
 */
package com.selterel.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.selterel.AppTest;
import com.selterel.activity.MainActivity;
import com.selterel.activity.mine.ActivityTicketListActivity;
import com.selterel.activity.mine.PickupTicketListActivity;
import com.selterel.mthumbstreet.R;

import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Db;
import backend.Rec;

/** Pickup tickets (the user's paid group-buy orders) and activity tickets (sign-ups), and their rules. */
public class TicketTest extends AppTest {

	@Test
	public void confirmAPickupAndCheckInToAnActivity() {
		Rec user = loginNewUser();
		// With 待收货 the ticket offers 确认收货.
		Rec order = groupOrder(user, "待收货");
		// A sign-up to activity 2 that has not checked in yet, so the ticket offers 报到.
		Rec apply = signUp(user, "2", "未到");
		MainActivity main = launch(MainActivity.class, new Intent(context, MainActivity.class).putExtra("position", 3));

		click(main, R.id.mine_tab_rb_a);
		Activity pickups = follow(main);
		assertEquals(PickupTicketListActivity.class, pickups.getClass());
		// listIn finds the first ListView depth-first in the screen's view tree.
		ListView list = listIn(pickups.getWindow().getDecorView());
		waitUntil("the pickup ticket", () -> button(list, 0, R.id.item_pickupticket_btn) != null);
		View row = list.getChildAt(0);
		// The pickup code is the random six-digit number that groupOrder stored; 2份 comes from the
		// item's goodnumber.
		for (String t : List.of("五常大米10kg", order.str("shouhuoma"), "提货点提", "2份", "￥99.00")) {
			assertTrue(t, shows(row, t));
		}
		assertEquals("确认收货", button(list, 0, R.id.item_pickupticket_btn).getText().toString());
		button(list, 0, R.id.item_pickupticket_btn).performClick();
		confirm();
		waitUntil("the received ticket", () -> "已收货".equals(button(list, 0, R.id.item_pickupticket_btn).getText().toString()));
		assertEquals("确认收货成功！", latestToast());
		// The server moved the stored order from 待收货 to 交易成功.
		assertEquals("交易成功", field(order, "orderstatus"));

		click(main, R.id.mine_tab_rb_b);
		Activity tickets = follow(main);
		assertEquals(ActivityTicketListActivity.class, tickets.getClass());
		ListView list2 = listIn(tickets.getWindow().getDecorView());
		waitUntil("the activity ticket", () -> button(list2, 0, R.id.item_activityticket_btn) != null);
		assertTrue(shows(list2.getChildAt(0), "湿地公园骑行"));
		assertTrue(shows(list2.getChildAt(0), apply.str("coupon")));
		assertEquals("报到", button(list2, 0, R.id.item_activityticket_btn).getText().toString());
		button(list2, 0, R.id.item_activityticket_btn).performClick();
		confirm();
		// After check-in the button shows the activity's state, 报名中.
		waitUntil("the checked-in ticket", () -> "报名中".equals(button(list2, 0, R.id.item_activityticket_btn).getText().toString()));
		assertEquals("报到成功！", latestToast());
		// The sign-up's couponstatus moved from 未到 to 已到.
		assertEquals("已到", field(apply, "couponstatus"));
	}

	@Test
	public void onlyPaidGroupBuysAreTicketsAndTheServerRefusesWhatIsDone() {
		Rec user = loginNewUser();
		groupOrder(user, "待付款");
		groupOrder(user, "已取消");
		// Changing ordertype to 1 on the stored record makes this order not a group buy.
		groupOrder(user, "待收货").put("ordertype", "1");
		groupOrder(user, "交易成功");
		Rec waiting = groupOrder(user, "待发货");
		ListView list = listIn(launch(PickupTicketListActivity.class).getWindow().getDecorView());
		waitUntil("the tickets", () -> button(list, 1, R.id.item_pickupticket_btn) != null);
		// Of the five orders, only 待发货 and 交易成功 with ordertype 2 become tickets, so two rows.
		assertEquals(2, count(list));
		// newest first: the one waiting, then the received one, which can't be confirmed again
		assertEquals("确认收货", button(list, 0, R.id.item_pickupticket_btn).getText().toString());
		assertEquals("已收货", button(list, 1, R.id.item_pickupticket_btn).getText().toString());
		// A received ticket's button cannot be tapped.
		assertFalse(button(list, 1, R.id.item_pickupticket_btn).isClickable());

		// the group buy is cancelled meanwhile: the server refuses, the screen only logs it
		synchronized (server.db) {
			// Changed after the screen loaded, so the screen still offers 确认收货 for this order.
			waiting.put("orderstatus", "已取消");
		}
		// After the reset, latestToast stays null unless the screen shows a new toast.
		ShadowToast.reset();
		button(list, 0, R.id.item_pickupticket_btn).performClick();
		confirm();
		// The log tag is the screen class's simple name, and the message must match exactly.
		waitUntil("the refusal", () -> logged("PickupTicketListActivity", "失败原因:订单已取消，不能确认收货"));
		assertNull(latestToast());
		// The refused confirmation left the order's status unchanged.
		assertEquals("已取消", field(waiting, "orderstatus"));

		// activity tickets: one checked in shows the activity's state; a cancelled activity refuses the check-in
		signUp(user, "3", "已到");
		Rec cancelled;
		synchronized (server.db) {
			// A new activity with status 活动取消, so a check-in to it is refused.
			cancelled = server.db.insert("activities", "activityid", Rec.of("userid", "1", "community", "1", "typeid", "1",
					"activitytitle", "雨天停办的草地音乐会", "activitypic", server.db.imgUrl("activity.png"),
					"startdate", Db.now(), "enddate", Db.now(), "activitystatus", "活动取消", "activitycount", "1"));
		}
		// The newest sign-up, so it is row 0 on the ticket list.
		Rec refused = signUp(user, cancelled.str("activityid"), "未到");
		ListView list2 = listIn(launch(ActivityTicketListActivity.class).getWindow().getDecorView());
		waitUntil("the activity tickets", () -> button(list2, 1, R.id.item_activityticket_btn) != null);
		assertEquals("报到", button(list2, 0, R.id.item_activityticket_btn).getText().toString());
		assertEquals("报名中", button(list2, 1, R.id.item_activityticket_btn).getText().toString());
		// The checked-in ticket shows the activity's state 报名中 and cannot be tapped.
		assertFalse(button(list2, 1, R.id.item_activityticket_btn).isClickable());
		button(list2, 0, R.id.item_activityticket_btn).performClick();
		confirm();
		waitUntil("the refusal", () -> logged("ActivityTicketListActivity", "失败原因:活动状态为活动取消，不能报到"));
		assertNull(latestToast());
		// The refused check-in left couponstatus at 未到.
		assertEquals("未到", field(refused, "couponstatus"));
	}

	/** A group-buy order of user's for group buy 1, in the orders table's shape (as buygroup makes it, then moved to status). */
	private Rec groupOrder(Rec user, String status) {
		synchronized (server.db) {
			// Group buy 1 supplies the good, shop, address, pay type and delivery type of the
			// order.
			Rec g = server.db.find("groupbuys", "goodid", "1");
			Rec item = g.pick("goodid", "goodname", "goodpic", "goodprice", "originalprice").with("goodnumber", "2");
			// nanoTime keeps order numbers apart when several orders are made in a row.
			Rec o = Rec.of("orderno", "TK" + System.nanoTime(), "userid", user.str("userid"), "ordertype", "2",
					"shopid", g.str("userid"), "shopname", server.db.userName(g.str("userid")),
					"shopaddress", g.str("deliveryaddress"), "groupid", "1", "orderstatus", status, "ordertime", Db.now(),
					"orderpaytype", g.str("paytype"), "paytype", g.str("paytype"), "commentstatus", "0",
					"totalprice", "158.00", "sendtype", g.str("deliverytype"), "username", user.str("nickname"),
					"usertel", user.str("mobile"), "useraddress", "", "remark", "", "gooditems", List.of(item),
					"shouhuoma", String.valueOf(100000 + new Random().nextInt(900000)));
			// The built record itself is added to the table, so changes the caller makes to the
			// returned Rec reach the server's data.
			server.db.table("orders").add(o);
			return o;
		}
	}

	/** user's sign-up to an activity, in the activityapplies table's shape (as hdbm makes it). */
	private Rec signUp(Rec user, String activityid, String couponstatus) {
		synchronized (server.db) {
			// The coupon is drawn from 10000000 to 99999999, so it always has eight digits.
			return server.db.insert("activityapplies", "applyid", Rec.of("activityid", activityid, "userid", user.str("userid"),
					"username", user.str("nickname"), "mobile", user.str("mobile"), "adult", "1", "children", "0",
					"iscar", "否", "kongwei", "0", "message", "", "status", "已报名",
					"coupon", String.valueOf(10000000 + new Random().nextInt(90000000)), "couponstatus", couponstatus,
					"applytime", Db.now()));
		}
	}

	private static String field(Rec r, String key) {
		// The server's thread may be writing the record, so it is read under the database's lock.
		synchronized (server.db) {
			return r.str(key);
		}
	}

	/** Taps the dialog's confirm button. */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	private static boolean logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
	}

	/** The button of the shown row at position, or null while that row isn't laid out. */
	private static Button button(ListView list, int position, int id) {
		// Children are indexed from the first visible row, so position is shifted by it; the
		// result is null while that row is not laid out.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row == null ? null : (Button) row.findViewById(id);
	}

	/**
	 * Searches depth-first in child order and returns the first ListView found, or null if there
	 * is none.
	 */
	private static ListView listIn(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
