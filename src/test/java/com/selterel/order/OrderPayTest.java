/*
 * Drives address management, order submission and payment through the app's screens and checks the
 * results in the orders, carts and addresses records of server.db. Every read or write of those
 * records holds the server.db lock, as the OrderTestBase helpers do. Screens that are returned to
 * are kept as controllers from next, so back can stop and restart them. The pay tests build their
 * orders with order() and open PayActivity with the intent my orders would send.
 */
package com.selterel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selterel.activity.MainActivity;
import com.selterel.activity.OrderSubmitActivity;
import com.selterel.activity.PayActivity;
import com.selterel.activity.mine.AddressListActivity;
import com.selterel.activity.mine.AddressOperaActivity;
import com.selterel.mthumbstreet.R;
import com.selterel.view.CustomDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Rec;

/** Confirming, submitting and paying an order, and addresses, with their rules. */
public class OrderPayTest extends OrderTestBase {

	@Test
	public void addressesListAddEditDelete() {
		Rec user = loginNewUser();
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_d);
		click(main, R.id.mine_rl_address_namage);
		// The list's controller is kept so back(lc) can pause, stop, restart and resume it, as
		// returning from the add screen does.
		ActivityController<AddressListActivity> lc = next(main);
		ListView list = (ListView) lc.get().findViewById(R.id.user_address_list);
		// A non-null adapter means the first load has answered, so the count of 0 is not taken too
		// early.
		waitUntil("the empty list", () -> list.getAdapter() != null);
		assertEquals(0, count(list));

		click(lc.get(), R.id.title_iv_right2);
		Activity add = follow(lc.get());
		type(add, R.id.user_address_opeara_name, "张三");
		type(add, R.id.user_address_opeara_tel, "13911112222");
		type(add, R.id.user_address_opeara_room, "5号楼301");
		click(add, R.id.user_address_opeara_btn_save);
		waitUntil("addaddress", add::isFinishing);
		back(lc);
		// The count is taken only after back, so the new row must come from the list's reload.
		waitUntil("the new address", () -> count(list) == 1);
		assertTrue(shows(row(list, 0), "5号楼301"));
		assertTrue(shows(row(list, 0), "张三"));

		// tap: edit it
		clickItem(list, 0);
		Activity edit = follow(lc.get());
		assertEquals("5号楼301", ((TextView) edit.findViewById(R.id.user_address_opeara_room)).getText().toString());
		type(edit, R.id.user_address_opeara_room, "6号楼502");
		click(edit, R.id.user_address_opeara_btn_save);
		waitUntil("editaddress", edit::isFinishing);
		back(lc);
		waitUntil("the edited address", () -> count(list) == 1 && shows(row(list, 0), "6号楼502"));

		// the delete icon of the edit screen
		clickItem(list, 0);
		Activity del = follow(lc.get());
		click(del, R.id.title_iv_right2);
		waitUntil("deleteaddress", del::isFinishing);
		back(lc);
		waitUntil("no address", () -> count(list) == 0);
		// This takes the same lock the OrderTestBase helpers take around every access to
		// server.db.
		synchronized (server.db) {
			assertTrue(server.db.where("addresses", "userid", user.str("userid")).isEmpty());
		}
	}

	@Test
	public void addressFieldsAreChecked() {
		Rec user = loginNewUser();
		Activity add = launch(AddressOperaActivity.class, new Intent(context, AddressOperaActivity.class).putExtra("method", "add"));
		type(add, R.id.user_address_opeara_name, "张三");
		type(add, R.id.user_address_opeara_room, "5号楼301");
		click(add, R.id.user_address_opeara_btn_save);
		assertEquals("信息不完整，请检查一下！", latestToast());
		// Ten digits is one short of the eleven of a valid number, so the length rule refuses it.
		type(add, R.id.user_address_opeara_tel, "1391111222");
		click(add, R.id.user_address_opeara_btn_save);
		assertEquals("手机号码位数不正确，请检查一下！", latestToast());
		settle(300);
		// After both refusals the screen must still be open and no address row stored.
		assertFalse(add.isFinishing());
		synchronized (server.db) {
			assertTrue(server.db.where("addresses", "userid", user.str("userid")).isEmpty());
		}
	}

	@Test
	public void submitWithPickedAddressAndRemarkThenPayByPoints() {
		Rec user = pointsUser(100);
		String uid = user.str("userid");
		// The first address is the default (isdefault 1), so the submit screen starts with it and
		// the test then picks the second.
		address(uid, "李四", "1号楼101", "1");
		address(uid, "王五", "2号楼202", "0");
		addLine(uid, "3", "9", 1);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_b);
		waitUntil("the cart", () -> shows(main.findViewById(R.id.shopcart_buy_sum_tv), "去结算（1）"));
		click(main, R.id.shopcart_buy_sum_tv);
		ActivityController<OrderSubmitActivity> sc = next(main);
		ListView shops = (ListView) sc.get().findViewById(R.id.ac_order_submit_lv);
		waitUntil("the default address", () -> shows(row(shops, 0), "李四"));

		// pick the other address
		row(shops, 0).findViewById(R.id.item_order_submit_rl_address_choose).performClick();
		ActivityController<AddressListActivity> pick = next(sc.get());
		ListView addresses = (ListView) pick.get().findViewById(R.id.user_address_list);
		waitUntil("the addresses", () -> count(addresses) == 2);
		clickItem(addresses, 1);
		// Picking a row finishes the list at once; back then resumes the submit screen with the
		// choice.
		assertTrue(pick.get().isFinishing());
		back(sc);
		waitUntil("the picked address", () -> shows(row(shops, 0), "王五"));
		// a remark
		row(shops, 0).findViewById(R.id.item_order_submit_et_remark).performClick();
		Activity remark = follow(sc.get());
		type(remark, R.id.user_order_cancel_et_reason, "不要辣");
		click(remark, R.id.user_order_cancel_btn_sure);
		back(sc);
		waitUntil("the remark", () -> shows(row(shops, 0), "不要辣"));

		click(sc.get(), R.id.ac_order_submit_btn_submit);
		waitUntil("addorder", () -> sc.get().isFinishing());
		Rec o = onlyOrder(uid);
		// The saved address is the picked one, its room joined to a region prefix.
		assertEquals("福建省福州市2号楼202", get(o, "useraddress"));
		assertEquals("不要辣", get(o, "remark"));
		assertEquals("28.00", get(o, "totalprice"));
		assertEquals(null, CartTest.line(uid, "9"));

		// pay: 28 points pay it all
		Activity pay = follow(sc.get());
		assertTrue(shows(pay.getWindow().getDecorView(), "￥28.00"));
		click(pay, R.id.ac_order_pay_cb);
		// 28 points cover the order's 28.00, so the amount left to pay is 0.00.
		type(pay, R.id.ac_order_pay_et_inte, "28");
		assertTrue(shows(pay.findViewById(R.id.ac_order_pay_total_price), "还需支付：￥0.00"));
		click(pay, R.id.ac_order_pay_btn_pay);
		waitUntil("integralpay", pay::isFinishing);
		assertEquals("积分支付成功", latestToast());
		assertEquals("待发货", get(o, "orderstatus"));
		assertEquals("积分支付", get(o, "paytype"));
		// 100 points less the 28 spent leaves 72.
		assertEquals("72", get(user, "userpoint"));

		// and it shows in my orders with its state
		click(main, R.id.tab_rb_d);
		click(main, R.id.mine_rl_order);
		Activity orders = follow(main);
		ListView ol = (ListView) orders.findViewById(R.id.pub_pull_list_lv);
		waitUntil("my orders", () -> count(ol) == 1);
		assertTrue(shows(row(ol, 0), "待发货"));
		assertTrue(shows(row(ol, 0), "宫保鸡丁 等1件"));
	}

	@Test
	public void submitNeedsAnAddressAndTheShopsMinimumForDelivery() {
		Rec user = loginNewUser();
		String uid = user.str("userid");
		addLine(uid, "1", "2", 1);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_b);
		waitUntil("the cart", () -> shows(main.findViewById(R.id.shopcart_buy_sum_tv), "去结算（1）"));
		click(main, R.id.shopcart_buy_sum_tv);
		ActivityController<OrderSubmitActivity> sc = next(main);
		ListView shops = (ListView) sc.get().findViewById(R.id.ac_order_submit_lv);
		settle(500);
		click(sc.get(), R.id.ac_order_submit_btn_submit);
		assertEquals("请选择送货地址！", latestToast());

		// This address is inserted after the submit screen opened; the picker's list fetches it
		// when opened.
		address(uid, "李四", "1号楼101", "1");
		row(shops, 0).findViewById(R.id.item_order_submit_rl_address_choose).performClick();
		ActivityController<AddressListActivity> pick = next(sc.get());
		ListView addresses = (ListView) pick.get().findViewById(R.id.user_address_list);
		waitUntil("the address", () -> count(addresses) == 1);
		clickItem(addresses, 0);
		back(sc);
		click(sc.get(), R.id.ac_order_submit_btn_submit);
		// With an address given, the server applies the shop's minimum and refuses this one-item
		// order with its reason.
		waitUntil("the refusal", () -> "失败原因:润家便利超市满20元起送".equals(latestToast()));

		// fetching it oneself has no minimum and no address
		row(shops, 0).findViewById(R.id.item_order_submit_rb_type2).performClick();
		click(sc.get(), R.id.ac_order_submit_btn_submit);
		waitUntil("addorder", () -> sc.get().isFinishing());
		Rec o = onlyOrder(uid);
		assertEquals("买家自提", get(o, "sendtype"));
		assertEquals("", get(o, "useraddress"));
		assertEquals("待付款", get(o, "orderstatus"));
	}

	@Test
	public void payRules() {
		Rec user = pointsUser(50);
		String uid = user.str("userid");
		Rec o = order(uid, "1", "待付款", "1", "2");
		Activity pay = launch(PayActivity.class, payIntent(o));
		click(pay, R.id.ac_order_pay_cb);
		// more points than the user has, more than the order costs
		type(pay, R.id.ac_order_pay_et_inte, "60");
		click(pay, R.id.ac_order_pay_btn_pay);
		waitUntil("the refusal", () -> "失败原因:积分不足，可用积分50".equals(latestToast()));
		synchronized (server.db) {
			// Raising the balance directly in the record moves the next attempt past the balance
			// check to the amount check.
			user.put("userpoint", "500");
		}
		// 32 is within the balance of 500 but over the order's total, so the amount check refuses.
		type(pay, R.id.ac_order_pay_et_inte, "32");
		click(pay, R.id.ac_order_pay_btn_pay);
		waitUntil("the refusal", () -> "失败原因:使用的积分超过了订单金额".equals(latestToast()));
		// 10 points, the rest by Alipay: the channel takes no money, the order stays unpaid
		type(pay, R.id.ac_order_pay_et_inte, "10");
		click(pay, R.id.ac_order_pay_btn_pay);
		waitUntil("the pay result", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付未完成，订单尚未支付！"));
		assertEquals("待付款", get(o, "orderstatus"));
		assertEquals("10", get(o, "integral"));
		// Although the order stays unpaid, the 10 points are recorded on it and taken from the
		// balance: 500 less 10 is 490.
		assertEquals("490", get(user, "userpoint"));
		// the shop takes cash on delivery too: chosen on the same screen, the rest is paid on delivery
		assertEquals(View.VISIBLE, pay.findViewById(R.id.ac_order_pay_rb_payway4).getVisibility());
		click(pay, R.id.ac_order_pay_rb_payway4);
		click(pay, R.id.ac_order_pay_btn_pay);
		waitUntil("paynow", pay::isFinishing);
		assertEquals("待发货", get(o, "orderstatus"));
		assertEquals("货到付款", get(o, "paytype"));

		// a shop that takes cash on delivery only: confirmed as it is
		Rec cod = order(uid, "6", "待付款", "11", "1");
		Activity pay2 = launch(PayActivity.class, payIntent(cod));
		assertEquals("确认货到付款", ((TextView) pay2.findViewById(R.id.ac_order_pay_btn_pay)).getText().toString());
		assertEquals(View.GONE, pay2.findViewById(R.id.ac_order_pay_rg_payway).getVisibility());
		click(pay2, R.id.ac_order_pay_btn_pay);
		waitUntil("paynow", pay2::isFinishing);
		assertEquals("待发货", get(cod, "orderstatus"));
		assertEquals("货到付款", get(cod, "paytype"));
	}

	// the intent my orders' 付款 button builds (OrderListAdapter)
	private Intent payIntent(Rec o) {
		// total and ordertype are fixed values; orderpaytype is the shop's shoppaytype that
		// order() stored on the record.
		return new Intent(context, PayActivity.class).putExtra("orderno", get(o, "orderno"))
				.putExtra("totalprice", get(o, "totalprice")).putExtra("total", "1")
				.putExtra("ordertype", "商家订单").putExtra("orderpaytype", get(o, "orderpaytype"));
	}

	/**
	 * Stores the points first and logs in again afterwards, so the login follows the balance
	 * change.
	 */
	private Rec pointsUser(int points) {
		Rec user = loginNewUser();
		synchronized (server.db) {
			user.put("userpoint", String.valueOf(points));
		}
		login(user);
		return user;
	}

	private static void address(String uid, String name, String room, String isdefault) {
		synchronized (server.db) {
			server.db.insert("addresses", "addressid", Rec.of("userid", uid, "username", name, "mobile", "13900000000",
					"address", room, "isdefault", isdefault));
		}
	}

	/**
	 * Asserts the user has exactly one order and returns it, all under the lock.
	 */
	private static Rec onlyOrder(String uid) {
		synchronized (server.db) {
			List<Rec> os = server.db.where("orders", "userid", uid);
			assertEquals(1, os.size());
			return os.get(0);
		}
	}
}
