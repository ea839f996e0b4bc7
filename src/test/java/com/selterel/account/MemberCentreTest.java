/*
 * Opens MainActivity on its fourth tab, the member centre, and checks what it shows and where each
 * entry leads. Logged out, the tested entries lead to the login screen. Logged in, a user with
 * orders, coupon applications and a shop is seeded straight into server.db under its lock, and the
 * name, photo and badges must match once the screen's loads arrive. Further tests tap each entry
 * and compare the started activity's class, including the seller-only store-manage rows that open
 * and close in place.
 */
package com.selterel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selterel.AppTest;
import com.selterel.activity.MainActivity;
import com.selterel.activity.MessageListActivity;
import com.selterel.activity.activity.ActivityManageHomeActivity;
import com.selterel.activity.groupbuy.GroupBuyManageHomeActivity;
import com.selterel.activity.mine.AboutUsActivity;
import com.selterel.activity.mine.ActivityTicketListActivity;
import com.selterel.activity.mine.AddressListActivity;
import com.selterel.activity.mine.ApplyMerchantActivity;
import com.selterel.activity.mine.GoodManageActivity;
import com.selterel.activity.mine.GoodSecondManageActivity;
import com.selterel.activity.mine.GoodTypeListActivity;
import com.selterel.activity.mine.OrderListActivity;
import com.selterel.activity.mine.OrderSellerActivity;
import com.selterel.activity.mine.PickupTicketListActivity;
import com.selterel.activity.mine.ShopInfoActivity;
import com.selterel.activity.mine.SureReceiveGoodsActivity;
import com.selterel.activity.share.ShareMineActivity;
import com.selterel.activity.transfer.TransferManageHomeActivity;
import com.selterel.activity.user.IntegralListActivity;
import com.selterel.activity.user.LoginActivity;
import com.selterel.activity.user.UserInfoActivity;
import com.selterel.mthumbstreet.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.junit.Test;

import backend.Rec;

/** The member centre (MineFragment), its counts from the server and its entries. */
public class MemberCentreTest extends AppTest {

	/**
	 * Position 3 selects the fourth bottom tab, whose fragment is the member centre.
	 */
	private MainActivity mine() {
		return launch(MainActivity.class, new Intent(context, MainActivity.class).putExtra("position", 3));
	}

	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// A hidden or gone view reads as empty, so a wait on a badge ends only once it is both
		// shown and filled; the cast needs the id to belong to a TextView.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	/** Taps the entry and returns the class name of the screen it started. */
	private static String opens(Activity a, int id) {
		click(a, id);
		// The next started intent is taken off Robolectric's queue, so an intent left over from an
		// earlier tap would be read here instead. A tap that starts nothing yields the text
		// nothing, which then fails the class-name comparison with a readable message.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? "nothing" : next.getComponent().getClassName();
	}

	@Test
	public void loggedOutEveryEntryLeadsToLogin() {
		MainActivity main = mine();
		// Without a login the name row keeps its placeholder text.
		assertEquals("用户名", text(main, R.id.mine_tv_uname));
		// The profile header, the entry that opens IntegralListActivity when logged in, the orders
		// row and the title bar's left icon must each start LoginActivity.
		for (int id : new int[] { R.id.mine_rl_user_top2, R.id.mine_tab_rb_c, R.id.mine_rl_order, R.id.title_iv_left }) {
			assertEquals(LoginActivity.class.getName(), opens(main, id));
		}
	}

	@Test
	public void showsTheUserAndTheCountsFromTheServer() {
		Rec user = loginNewUser();
		String me = user.str("userid");
		Rec other = server.addUser(AccountTest.newPhone(), "pass123", "买家", "1");
		Rec shop;
		// Every access to server.db in these tests holds its lock.
		synchronized (server.db) {
			// The user joins the seller group and gets a stored 31 by 17 picture as photo; width
			// 31 is what the photo wait below looks for.
			server.db.find("users", "userid", me).with("usergroup", "商家会员").put("userphoto", server.db.storeImage("photo", "me.png", png(31, 17)));
			// the user's shop, taken away at the end so that no other part's lists show it
			shop = server.db.insert("shops", "shopid", Rec.of("userid", me, "shopname", "测试小店"));
			// Status and comment-flag pairs for the user's own type-1 orders: two unpaid, two
			// successful with one still at commentstatus 0, one awaiting shipment and one
			// cancelled. The expected badges are then 2 unpaid and 1 to review, and the user's own
			// awaiting-shipment order must not raise the sold badge.
			String[] mine = { "待付款", "0", "待付款", "0", "交易成功", "0", "交易成功", "1", "待发货", "0", "已取消", "0" };
			for (int i = 0; i < mine.length; i += 2) {
				order(me, "1", "", mine[i], mine[i + 1], "");
			}
			// Orders by another user at the user's shop: of these two, only the one awaiting
			// shipment should count in the sold badge, giving 1.
			order(other.str("userid"), "1", shop.str("shopid"), "待发货", "0", "");
			order(other.str("userid"), "1", shop.str("shopid"), "待收货", "0", "");
			// Type-2 orders with pickup codes, one 待收货 and one 已收货; the pickup-ticket badge
			// expects 1 of these two.
			order(me, "2", "", "待收货", "0", "123456");
			order(me, "2", "", "已收货", "0", "654321");
			// Two 未到 and one 已到 applications; the activity-ticket badge expects 2, the number of
			// 未到 ones.
			for (String status : new String[] { "未到", "未到", "已到" }) {
				server.db.insert("activityapplies", "applyid", Rec.of("userid", me, "activityid", "", "couponstatus", status));
			}
		}
		// try/finally deletes the shop even when a wait or an assertion fails.
		try {
			MainActivity main = mine();
			waitUntil("the user's nickname", () -> text(main, R.id.mine_tv_uname).equals(user.str("nickname")));
			// The first order badge and the second coupon badge must both be filled before any
			// value is read; the other three badges are read without a wait of their own.
			waitUntil("the badges", () -> !text(main, R.id.mine_tab_rb_order_tv1).isEmpty() && !text(main, R.id.mine_tab_rb_quan_tv2).isEmpty());
			// The ImageView holds the server's photo once its drawable reports the stored
			// picture's width of 31.
			waitUntil("the user's photo", () -> ((ImageView) main.findViewById(R.id.mine_iv)).getDrawable().getIntrinsicWidth() == 31);
			assertEquals("2", text(main, R.id.mine_tab_rb_order_tv1)); // 待付款
			assertEquals("1", text(main, R.id.mine_tab_rb_order_tv2)); // 待评价
			assertEquals("1", text(main, R.id.mine_tab_rb_order_tv3)); // 待发货：卖出的
			assertEquals("1", text(main, R.id.mine_tab_rb_quan_tv1)); // 提货券
			assertEquals("2", text(main, R.id.mine_tab_rb_quan_tv2)); // 活动券
			// a seller sees the store-manage row instead of the open-store row
			assertEquals(View.GONE, main.findViewById(R.id.mine_rl_open_store).getVisibility());
			assertEquals(View.VISIBLE, main.findViewById(R.id.mine_rl_store_manage).getVisibility());
		} finally {
			synchronized (server.db) {
				server.db.delete("shops", "shopid", shop.str("shopid"));
			}
		}
	}

	/**
	 * Encodes a blank w by h RGB image as PNG bytes; the checked IOException is rethrown unchecked
	 * so the test method needs no throws clause.
	 */
	private static byte[] png(int w, int h) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Inserts one order row; the order number is T plus System.nanoTime(), so orders made one
	 * after another get different numbers. An empty shopid marks an order not tied to the seeded
	 * shop, and type, status, comment flag and pickup code go in as given.
	 */
	private static void order(String userid, String type, String shopid, String status, String commented, String code) {
		server.db.insert("orders", "orderid", Rec.of("orderno", "T" + System.nanoTime(), "userid", userid, "ordertype", type,
				"shopid", shopid, "orderstatus", status, "commentstatus", commented, "shouhuoma", code));
	}

	@Test
	public void entriesOpenTheirScreens() {
		loginNewUser();
		MainActivity main = mine();
		// View id and expected activity class pairs, read two at a time below: 17 entries, where
		// the orders row and the first three order-status entries open OrderListActivity and
		// mine_tab_rb_order_d opens SureReceiveGoodsActivity. Logged in, the title bar's left icon
		// opens MessageListActivity instead of the login screen.
		Object[] entries = { R.id.mine_rl_user_top2, UserInfoActivity.class, R.id.mine_tab_rb_a, PickupTicketListActivity.class,
				R.id.mine_tab_rb_b, ActivityTicketListActivity.class, R.id.mine_tab_rb_c, IntegralListActivity.class,
				R.id.mine_rl_order, OrderListActivity.class, R.id.mine_tab_rb_order_a, OrderListActivity.class,
				R.id.mine_tab_rb_order_b, OrderListActivity.class, R.id.mine_tab_rb_order_c, OrderListActivity.class,
				R.id.mine_tab_rb_order_d, SureReceiveGoodsActivity.class, R.id.mine_rl_open_store, ApplyMerchantActivity.class,
				R.id.mine_rl_groupbuy_manage, GroupBuyManageHomeActivity.class, R.id.mine_rl_activity_manage,
				ActivityManageHomeActivity.class, R.id.mine_rl_transfer_manage, TransferManageHomeActivity.class,
				R.id.mine_rl_address_namage, AddressListActivity.class, R.id.mine_rl_share, ShareMineActivity.class,
				R.id.mine_rl_about, AboutUsActivity.class, R.id.title_iv_left, MessageListActivity.class };
		for (int i = 0; i < entries.length; i += 2) {
			// The resource entry name is the failure message, so a mismatch names the entry, such
			// as mine_rl_share.
			assertEquals(main.getResources().getResourceEntryName((Integer) entries[i]), ((Class<?>) entries[i + 1]).getName(),
					opens(main, (Integer) entries[i]));
		}
		// the order entries differ in what they list
		click(main, R.id.mine_tab_rb_order_c);
		Intent sold = shadowOf(main).getNextStartedActivity();
		assertEquals("queryusersaleorder", sold.getStringExtra("act"));
		assertEquals("待发货", sold.getStringExtra("orderstatus"));
		// 收藏 switches the main screen to its third tab
		click(main, R.id.mine_tab_rb_d);
		// Running what the click posted to the main looper lets the tab switch take effect before
		// the checked tab is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.tab_rb_c, ((RadioGroup) main.findViewById(R.id.tabs_rg)).getCheckedRadioButtonId());
	}

	@Test
	public void sellerEntriesOpenTheShopScreens() {
		Rec user = loginNewUser();
		synchronized (server.db) {
			// No shop row is inserted here; the group alone must bring up the store-manage row.
			server.db.find("users", "userid", user.str("userid")).put("usergroup", "商家会员");
		}
		MainActivity main = mine();
		waitUntil("the store-manage row", () -> main.findViewById(R.id.mine_rl_store_manage).getVisibility() == View.VISIBLE);
		// For a seller the orders row leads to OrderSellerActivity rather than OrderListActivity.
		assertEquals(OrderSellerActivity.class.getName(), opens(main, R.id.mine_rl_order));
		// The store-manage row toggles its sub-list in place: the first click shows
		// mine_ll_store_manage, the second hides it.
		click(main, R.id.mine_rl_store_manage);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_ll_store_manage).getVisibility());
		Object[] entries = { R.id.mine_rl_store_manage_store_info, ShopInfoActivity.class, R.id.mine_rl_store_manage_good_type,
				GoodTypeListActivity.class, R.id.mine_rl_store_manage_good_manage, GoodManageActivity.class,
				R.id.mine_rl_store_manage_second_manage, GoodSecondManageActivity.class };
		for (int i = 0; i < entries.length; i += 2) {
			assertEquals(((Class<?>) entries[i + 1]).getName(), opens(main, (Integer) entries[i]));
		}
		click(main, R.id.mine_rl_store_manage);
		assertEquals(View.GONE, main.findViewById(R.id.mine_ll_store_manage).getVisibility());
		// Toggling starts no screen, and opens consumed every intent the loop started, so the
		// queue must be empty.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
