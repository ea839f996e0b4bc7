/*
 * Robolectric tests of the message list, the help pages and the about-us screen. Messages are
 * inserted straight into server.db under its lock; the screens are then launched and awaited until
 * their lists fill from the server. A row tap is checked through the next intent recorded on the
 * application's shadow, which nextStarted and assertHelpPage consume, so each tap must be checked
 * before the next one. One test drives deletion through the confirm dialog and checks the
 * database; another pages through 25 messages while going offline and back online.
 */
package com.selterel.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.selterel.AppTest;
import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.MainActivity;
import com.selterel.activity.MessageListActivity;
import com.selterel.activity.activity.ActivityManageHomeActivity;
import com.selterel.activity.groupbuy.GroupBuyManageHomeActivity;
import com.selterel.activity.mine.AboutUsActivity;
import com.selterel.activity.mine.ApplyMerchantActivity;
import com.selterel.activity.mine.GoodManageActivity;
import com.selterel.activity.mine.OrderInfoActivity;
import com.selterel.activity.mine.OrderListActivity;
import com.selterel.activity.mine.OrderSellerActivity;
import com.selterel.activity.transfer.TransferManageHomeActivity;
import com.selterel.activity.user.IntegralListActivity;
import com.selterel.activity.user.RegistActivity;
import com.selterel.app.APIContact;
import com.selterel.entity.MessageList;
import com.selterel.mthumbstreet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Db;
import backend.Rec;

/** Messages, help pages, about us; and the rules of the message list. */
public class MessageTest extends AppTest {

	@Test
	public void messagesOpenTheirOrderAndDeleteOneAboutUsOpensTheAgreements() {
		Rec user = loginNewUser();
		// Type 2 with an order number: tapping it opens OrderInfoActivity with that orderno, as
		// asserted below.
		Rec order = message(user, "拼购取货通知：五常大米10kg", "请到1号楼物业前台取货", 2, "G20240001");
		// Type 0 without an order number; inserted last, it is the newest and so becomes row 0.
		Rec notice = message(user, "活动通知：湿地公园骑行", "周六早上8点北门集合", 0, "");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.title_iv_right);
		Activity messages = follow(main);
		assertEquals(MessageListActivity.class, messages.getClass());
		ListView list = (ListView) messages.findViewById(R.id.comment_list_lv);
		// Waits on laid-out children rather than adapter rows, because getChildAt is used below.
		waitUntil("the messages", () -> list.getChildCount() == 2);
		// newest first
		assertTrue(shows(list.getChildAt(0), "周六早上8点北门集合"));
		assertTrue(shows(list.getChildAt(1), "拼购取货通知：五常大米10kg"));

		list.getChildAt(1).performClick();
		Intent info = nextStarted(OrderInfoActivity.class);
		assertEquals("G20240001", info.getStringExtra("orderno"));

		// Row 0 is the notice; the order message must stay in the database unchanged.
		deleteRow(list, 0);
		waitUntil("the deletion", () -> "消息删除成功！".equals(latestToast()));
		assertEquals(1, count(list));
		// server.db is also used by the server's thread, so every read here holds its lock.
		synchronized (server.db) {
			assertNull(server.db.find("messages", "messageid", notice.str("messageid")));
			assertEquals(order, server.db.find("messages", "messageid", order.str("messageid")));
		}

		// about us, from the member centre
		main = launch(MainActivity.class, new Intent(context, MainActivity.class).putExtra("position", 3));
		click(main, R.id.mine_rl_about);
		Activity about = follow(main);
		assertEquals(AboutUsActivity.class, about.getClass());
		assertTrue(shows(about.findViewById(R.id.user_about_us_version), "拇指街 v1.0"));
		assertTrue(shows(about.findViewById(R.id.user_about_us_service_tel), "4000-000-000"));
		click(about, R.id.user_about_us_rl_tel);
		// The dial intent is read from the application's shadow, not from the about screen's.
		Intent dial = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The shown number 4000-000-000 is dialled without its dashes.
		assertEquals("tel:4000000000", dial.getDataString());
		click(about, R.id.user_about_us_rl_shop);
		// assertHelpPage also launches the help page, and it consumes the started intent before
		// the next click.
		assertHelpPage("商家入住协议", APIContact.商家入住协议);
		click(about, R.id.user_about_us_rl_user);
		assertHelpPage("用户协议", APIContact.用户协议);
	}

	@Test
	public void eachHelpEntryOpensItsPage() {
		// a merchant (seed user 1), so that every merchant screen opens
		synchronized (server.db) {
			// Logged in as user 1 so that each merchant-only screen in the table opens.
			login(server.db.find("users", "userid", "1"));
		}
		// Each entry holds a screen class, the id of its help control, the expected title and URL;
		// the group-buy row pairs the title 拼购帮助 with the constant 团购帮助.
		Object[][] entries = {
				{ ActivityManageHomeActivity.class, R.id.ac_activity_manage_home_btn2, "活动帮助", APIContact.活动帮助 },
				{ GroupBuyManageHomeActivity.class, R.id.ac_groupbuy_manage_home_btn2, "拼购帮助", APIContact.团购帮助 },
				{ TransferManageHomeActivity.class, R.id.ac_transfer_manage_home_btn2, "转让帮助", APIContact.转让帮助 },
				{ GoodManageActivity.class, R.id.ac_good_manage_home_btn2, "商家帮助", APIContact.商家帮助 },
				{ OrderSellerActivity.class, R.id.title_iv_right2, "配送员列表", APIContact.配送员列表 },
				{ IntegralListActivity.class, R.id.user_integral_rule, "积分规则", APIContact.积分规则 },
				{ ApplyMerchantActivity.class, R.id.user_apply_merchants_ll_agreement, "商家入住协议", APIContact.商家入住协议 },
				{ RegistActivity.class, R.id.user_regist_ll_agreement, "用户协议", APIContact.用户协议 } };
		for (Object[] e : entries) {
			@SuppressWarnings("unchecked")
			Activity screen = launch((Class<? extends Activity>) e[0]);
			// Runs the main thread's queued tasks so the screen finishes setting up before the
			// click.
			shadowOf(Looper.getMainLooper()).idle();
			click(screen, (Integer) e[1]);
			assertHelpPage((String) e[2], (String) e[3]);
		}
	}

	@Test
	public void messageTypesPagingAndDeleting() {
		Rec user = loginNewUser();
		// Inserted with types 3, 1, 0, so newest first the list shows them as rows 0 (type 0), 1
		// (type 1) and 2 (type 3).
		message(user, "订单待评价", "您的订单已完成，快去评价吧", 3, "G20240003");
		message(user, "新订单待发货", "您有一个新订单", 1, "G20240002");
		message(user, "活动取消", "羽毛球友谊赛取消", 0, "");
		ListView list = (ListView) launch(MessageListActivity.class).findViewById(R.id.comment_list_lv);
		waitUntil("the messages", () -> list.getChildCount() == 3);
		// 0: a notice without order opens nothing; 1: the seller's orders to ship; 2: the buyer's orders to review
		list.getChildAt(0).performClick();
		// Nothing was started for the type 0 row.
		assertNull(shadowOf((Application) context).getNextStartedActivity());
		list.getChildAt(1).performClick();
		Intent toShip = nextStarted(OrderListActivity.class);
		assertEquals(APIContact.卖出的订单, toShip.getStringExtra("act"));
		assertEquals("待发货", toShip.getStringExtra("orderstatus"));
		list.getChildAt(2).performClick();
		Intent toReview = nextStarted(OrderListActivity.class);
		assertEquals(APIContact.购买的订单, toReview.getStringExtra("act"));
		assertEquals("待评价", toReview.getStringExtra("orderstatus"));

		// a message deleted meanwhile (another phone): the server refuses, the row goes all the same
		Rec first = message(user, "重复", "已在别处删除", 0, "");
		ListView again = (ListView) launch(MessageListActivity.class).findViewById(R.id.comment_list_lv);
		waitUntil("the messages", () -> again.getChildCount() == 4);
		synchronized (server.db) {
			// Removed only after the screen shows it, so the delete request names a message the
			// server no longer has.
			server.db.delete("messages", "messageid", first.str("messageid"));
		}
		deleteRow(again, 0);
		waitUntil("the refusal", () -> "失败原因:消息不存在".equals(latestToast()));
		// The count goes from 4 to 3 even though the server refused.
		assertEquals(3, count(again));

		// a full page (10) asks for the next one when scrolled to its end; offline that fails, and
		// back online, moving to the end again asks for the same page
		for (int i = 1; i <= 22; i++) {
			message(user, "通知" + i, "内容" + i, 0, "");
		}
		ListView paged = (ListView) launch(MessageListActivity.class).findViewById(R.id.comment_list_lv);
		waitUntil("the first page", () -> count(paged) == 10);
		offline();
		// Selecting position 9 brings the page's last row on screen, which triggers the request
		// for the next page.
		paged.setSelection(9);
		waitUntil("the network toast", () -> "获取数据失败，请查看网络连接！".equals(latestToast()));
		online();
		// The failed request added no rows.
		assertEquals(10, count(paged));
		paged.setSelection(0);
		// Scrolling back first makes the next selection a fresh arrival at the end; otherwise the
		// second request would not be asked for.
		waitUntil("the list at its top", () -> paged.getLastVisiblePosition() < 9);
		paged.setSelection(9);
		waitUntil("the second page", () -> count(paged) == 20);
		for (int i = 0; i < 20; i++) {
			// For example i = 0 gives 通知22 and i = 19 gives 通知3, so after the failure no page was
			// skipped or loaded twice.
			assertEquals("通知" + (22 - i), ((MessageList) paged.getAdapter().getItem(i)).getTitle());
		}
	}

	@Test
	public void noMessagesSaysSo() {
		loginNewUser();
		Activity messages = launch(MessageListActivity.class);
		waitUntil("the empty list", () -> shows(messages.findViewById(R.id.empty), "暂无消息！"));
		// With no messages, the empty view shows and the list itself is hidden.
		assertEquals(View.GONE, messages.findViewById(R.id.comment_list_lv).getVisibility());
	}

	/** A notice to user, in the messages table's shape (as the stand-in's actions write it). */
	private Rec message(Rec user, String title, String subject, int msgtype, String orderno) {
		synchronized (server.db) {
			// The returned record carries the messageid that insert stores under that key, which
			// the tests use to find or delete the row.
			return server.db.insert("messages", "messageid", Rec.of("userid", user.str("userid"), "title", title,
					"subject", subject, "time", Db.now(), "msgtype", msgtype, "orderno", orderno));
		}
	}

	/** Taps the row's delete icon and confirms. */
	private static void deleteRow(ListView list, int position) {
		// getChildAt counts laid-out rows, so position matches the adapter only while the list is
		// at its top.
		list.getChildAt(position).findViewById(R.id.item_message_iv_del).performClick();
		// The latest dialog is the confirmation that the delete icon opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	/** The next started activity is HelpDetailActivity with this title: started, it shows the title and loads url. */
	private void assertHelpPage(String title, String url) {
		Intent next = nextStarted(HelpDetailActivity.class);
		assertEquals(title, next.getStringExtra("title"));
		// Launching the started intent lets the help page read its own extras, as it would on a
		// real tap.
		HelpDetailActivity help = launch(HelpDetailActivity.class, next);
		assertTrue(shows(help.findViewById(R.id.title_bar), title));
		// The WebView's shadow records the last URL the page loaded.
		assertEquals(url, shadowOf((WebView) help.findViewById(R.id.pub_activity_webview)).getLastLoadedUrl());
	}

	private Intent nextStarted(Class<?> c) {
		Intent next = shadowOf((Application) context).getNextStartedActivity();
		// A missing start compares null with the class name, so it fails as an assertion instead
		// of a NullPointerException.
		assertEquals(c.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}
}
