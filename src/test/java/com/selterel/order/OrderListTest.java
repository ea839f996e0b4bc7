/*
 * Creates shops, users and orders in server.db through shop, loginNewUser and order, then drives
 * the order screens as buyer or seller. It checks both the rows shown and each order's status on
 * the server. orders finds every order list in a screen's view tree, so pages for sold and bought
 * orders can be read side by side. Actions on a row go through its buttons and a confirm dialog,
 * and each server answer is awaited with waitUntil on the list or the record. The comment tests
 * end by reading the comments table for kind, target and score.
 */
package com.selterel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.selterel.activity.CommentAddActivity;
import com.selterel.activity.CommentListActivity;
import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.MainActivity;
import com.selterel.activity.mine.OrderInfoActivity;
import com.selterel.activity.mine.SureReceiveGoodsActivity;
import com.selterel.app.APIContact;
import com.selterel.mthumbstreet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Rec;

/** My orders, details, cancel, receipt; the seller's orders, sending, delivery check; and comments. */
public class OrderListTest extends OrderTestBase {

	@Test
	public void myOrdersByStatusDetailsCancelAndReceipt() {
		// The shop belongs to another new user; the buyer created next is the one whose orders are
		// listed.
		Rec shop = shop(loginNewUser());
		Rec user = loginNewUser();
		// An unpaid order for two of good 11 and a sent order for one of good 12, both from that
		// shop.
		Rec unpaid = order(user.str("userid"), shop.str("shopid"), "待付款", "11", "2");
		Rec sent = order(user.str("userid"), shop.str("shopid"), "待收货", "12", "1");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_d);
		click(main, R.id.mine_tab_rb_order_a);
		Activity a = follow(main);
		// The first order list on the screen that the unpaid tab opened.
		ListView list = orders(a).get(0);
		waitUntil("the unpaid orders", () -> count(list) == 1);
		View r = row(list, 0);
		// An unpaid row offers payment and cancelling, and names the shop.
		assertTrue(shows(r, "待付款") && shows(r, "付款") && shows(r, "取消订单") && shows(r, "商家：" + shop.str("shopname")));

		// its details
		r.performClick();
		Activity info = follow(a);
		assertEquals(OrderInfoActivity.class, info.getClass());
		// The details load asynchronously, and the order number on screen marks that they have
		// arrived.
		waitUntil("the details", () -> shows(info.getWindow().getDecorView(), get(unpaid, "orderno")));
		View d = info.getWindow().getDecorView();
		assertTrue(shows(d, "商家订单") && shows(d, "24.00") && shows(d, "衬衫干洗") && shows(d, "暂无"));

		// cancel it
		r.findViewById(R.id.item_mine_order_btn2).performClick();
		confirm();
		waitUntil("cancleorder", () -> count(list) == 0);
		assertEquals("已取消", get(unpaid, "orderstatus"));

		// all my orders: confirm receipt of the sent one
		click(main, R.id.mine_rl_order);
		Activity all = follow(main);
		ListView l2 = orders(all).get(0);
		// All orders lists both, with the sent one first.
		waitUntil("all my orders", () -> count(l2) == 2);
		View r2 = row(l2, 0);
		assertTrue(shows(r2, "待收货") && shows(r2, "确认收货"));
		// btn1 of a sent row confirms receipt, and the row turns into a finished deal that offers
		// a comment.
		r2.findViewById(R.id.item_mine_order_btn1).performClick();
		confirm();
		waitUntil("finsorder", () -> shows(row(l2, 0), "交易成功") && shows(row(l2, 0), "评价"));
		assertEquals("交易成功", get(sent, "orderstatus"));
		// The order cancelled above stays in the full list, below it.
		assertTrue(shows(row(l2, 1), "已取消"));
	}

	@Test
	public void sellerSendsAndChecksTheDeliveryCode() {
		// The seller is logged in before the others are created, and logged in again below.
		Rec seller = seller();
		Rec buyer = loginNewUser();
		Rec shop = shopOf(seller);
		Rec sold = order(buyer.str("userid"), shop.str("shopid"), "待发货", "11", "1");
		Rec other = shop(loginNewUser());
		// An order the seller placed at another shop; it shows on the bought page and sending
		// leaves it untouched.
		Rec bought = order(seller.str("userid"), other.str("shopid"), "待付款", "11", "1");
		login(seller);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_d);
		click(main, R.id.mine_rl_order);
		Activity a = follow(main);
		// The screen holds two order lists: sold first, then bought.
		List<ListView> pages = orders(a);
		ListView soldList = pages.get(0);
		ListView boughtList = pages.get(1);
		waitUntil("sold and bought orders", () -> count(soldList) == 1 && count(boughtList) == 1);
		assertTrue(shows(row(boughtList, 0), "商家：" + other.str("shopname")));
		assertTrue(shows(row(soldList, 0), "买家：收货人") && shows(row(soldList, 0), "发货"));
		// btn1 on a row waiting to be sent, once confirmed, moves the order to waiting for
		// receipt.
		row(soldList, 0).findViewById(R.id.item_mine_order_btn1).performClick();
		confirm();
		waitUntil("sendorder", () -> shows(row(soldList, 0), "待收货"));
		assertEquals("待收货", get(sold, "orderstatus"));
		assertEquals("待付款", get(bought, "orderstatus"));

		// the staff list
		click(a, R.id.title_iv_right2);
		Activity help = follow(a);
		assertEquals(HelpDetailActivity.class, help.getClass());
		assertEquals(APIContact.配送员列表, shadowOf((WebView) help.findViewById(R.id.pub_activity_webview)).getLastLoadedUrl());

		// the buyer's delivery code completes it
		click(main, R.id.mine_tab_rb_order_d);
		Activity check = follow(main);
		assertEquals(SureReceiveGoodsActivity.class, check.getClass());
		// The buyer's receipt code (shouhuoma) of the sold order.
		type(check, R.id.ac_mine_sure_receive_et_reason, get(sold, "shouhuoma"));
		click(check, R.id.ac_mine_sure_receive_btn_sure);
		// The goods of the matching order are shown in a dialog as name and count before
		// completing.
		waitUntil("checkfhyz", () -> shows(lastDialog(), "衬衫干洗 共1件"));
		confirm();
		// Confirming completes the order and closes the screen with a toast.
		waitUntil("fhyz", check::isFinishing);
		assertEquals("验证成功，订单已完成", latestToast());
		assertEquals("交易成功", get(sold, "orderstatus"));
		// the check leaves no request thread behind
		assertFalse(Thread.getAllStackTraces().values().stream().anyMatch(
				t -> Arrays.stream(t).anyMatch(f -> f.getClassName().startsWith(SureReceiveGoodsActivity.class.getName()))));
	}

	@Test
	public void wrongOrOthersDeliveryCodeIsRefused() {
		Rec seller = seller();
		Rec shop = shop(loginNewUser());
		Rec other = order(loginNewUser().str("userid"), shop.str("shopid"), "待收货", "11", "1");
		login(seller);
		Activity check = launch(SureReceiveGoodsActivity.class);
		// An empty code is refused at once.
		type(check, R.id.ac_mine_sure_receive_et_reason, "");
		click(check, R.id.ac_mine_sure_receive_btn_sure);
		assertEquals("请填写内容！", latestToast());
		// another shop's order
		type(check, R.id.ac_mine_sure_receive_et_reason, get(other, "shouhuoma"));
		click(check, R.id.ac_mine_sure_receive_btn_sure);
		waitUntil("the refusal", () -> "失败原因:收货码不正确".equals(latestToast()));
		assertEquals("待收货", get(other, "orderstatus"));
	}

	@Test
	public void onlyUnpaidOrdersCanBeCancelled() {
		Rec shop = shop(loginNewUser());
		Rec user = loginNewUser();
		synchronized (server.db) {
			// The buyer starts with 5 points.
			user.put("userpoint", "5");
		}
		Rec paid = order(user.str("userid"), shop.str("shopid"), "待发货", "11", "1");
		Rec o = order(user.str("userid"), shop.str("shopid"), "待付款", "12", "2");
		synchronized (server.db) {
			// 10 points were spent on the unpaid order, which holds two of good 12.
			o.put("integral", "10");
		}
		// The stock of good 12 before cancelling.
		String stock = stock("12");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_d);
		click(main, R.id.mine_rl_order);
		Activity a = follow(main);
		ListView list = orders(a).get(0);
		waitUntil("my orders", () -> count(list) == 2);
		// a paid order offers no cancelling
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_mine_order_btn2).getVisibility());

		// paid elsewhere while the list showed it unpaid: the server refuses
		View r = row(list, 0);
		synchronized (server.db) {
			o.put("orderstatus", "待发货");
		}
		r.findViewById(R.id.item_mine_order_btn2).performClick();
		confirm();
		// Nothing marks the refusal, so the test waits a second and then checks that nothing
		// changed.
		settle(1000);
		assertEquals("待发货", get(o, "orderstatus"));
		assertNotEquals("操作成功！", latestToast());

		// unpaid: cancelled, its goods and the points spent on it given back
		synchronized (server.db) {
			o.put("orderstatus", "待付款");
		}
		r.findViewById(R.id.item_mine_order_btn2).performClick();
		confirm();
		waitUntil("cancleorder", () -> "操作成功！".equals(latestToast()));
		assertEquals("已取消", get(o, "orderstatus"));
		// 5 + 10 = 15 points after cancelling, and the stock of good 12 rises by the order's 2.
		assertEquals("15", get(user, "userpoint"));
		assertEquals(Integer.parseInt(stock) + 2, Integer.parseInt(stock("12")));
		// The other order is untouched.
		assertEquals("待发货", get(paid, "orderstatus"));
	}

	@Test
	public void commentFinishedOrderShownInTheGoodsComments() {
		Rec shop = shop(loginNewUser());
		Rec user = loginNewUser();
		// A finished order for one of good 11 and one of good 12.
		Rec done = order(user.str("userid"), shop.str("shopid"), "交易成功", "11", "1", "12", "1");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_d);
		click(main, R.id.mine_tab_rb_order_b);
		Activity a = follow(main);
		ListView list = orders(a).get(0);
		waitUntil("orders to review", () -> count(list) == 1);
		row(list, 0).findViewById(R.id.item_mine_order_btn1).performClick();
		Activity c = follow(a);
		// The comment screen names the first good and the count of two goods.
		assertTrue(shows(c.getWindow().getDecorView(), "衬衫干洗 等2件"));
		click(c, R.id.ac_comment_add_btn_submit);
		// An empty comment is refused at once.
		assertEquals("请填写评价内容！", latestToast());
		((RatingBar) c.findViewById(R.id.ac_comment_add_rb_score)).setRating(4);
		type(c, R.id.ac_comment_add_et_comment, "洗得很干净");
		click(c, R.id.ac_comment_add_btn_submit);
		waitUntil("commentorder", c::isFinishing);
		// The comment marks the order as commented on the server.
		assertEquals("1", get(done, "commentstatus"));

		// the good's comments (as its page opens them)
		Activity comments = launch(CommentListActivity.class, new Intent(context, CommentListActivity.class)
				.putExtra("act", APIContact.商品评论信息).putExtra("goodid", "11").putExtra("goodtype", "good").putExtra("title", "商品评论"));
		ListView cl = (ListView) comments.findViewById(R.id.pub_pull_list_lv);
		waitUntil("the good's comments", () -> count(cl) > 0 && shows(row(cl, 0), "洗得很干净"));
		synchronized (server.db) {
			// Index 1 is the comment record stored for good 12, the order's second good, with the
			// score of 4; good 11's comment appears in the list above.
			Rec cm = server.db.where("comments", "orderno", done.str("orderno")).get(1);
			assertEquals("4", cm.str("point"));
			assertEquals("12", cm.str("targetid"));
		}
	}

	@Test
	public void groupBuyAndActivityComments() {
		Rec user = loginNewUser();
		String uid = user.str("userid");
		Rec g;
		synchronized (server.db) {
			// A group-buy order (ordertype "2") for group 2, finished, not yet commented, and with
			// no goods.
			g = server.db.insert("orders", "orderid", Rec.of("orderno", "G" + System.nanoTime(), "userid", uid, "ordertype", "2",
					"groupid", "2", "orderstatus", "交易成功", "commentstatus", "0", "gooditems", new ArrayList<Rec>()));
		}
		// as the group-buy list opens it for a received order
		Activity c = launch(CommentAddActivity.class, new Intent(context, CommentAddActivity.class)
				.putExtra("orderno", g.str("orderno")).putExtra("shopname", "王建国").putExtra("goodname", "海南金钻凤梨")
				.putExtra("ordertype", "groupbuy").putExtra("isPoint", true));
		((RatingBar) c.findViewById(R.id.ac_comment_add_rb_score)).setRating(5);
		type(c, R.id.ac_comment_add_et_comment, "凤梨很甜");
		click(c, R.id.ac_comment_add_btn_submit);
		waitUntil("membergroupordercomment", c::isFinishing);
		assertEquals("1", get(g, "commentstatus"));

		// an activity: only after signing up, without a score
		Intent act = new Intent(context, CommentAddActivity.class).putExtra("activityid", "2")
				.putExtra("shopname", "陈美玲").putExtra("goodname", "活动").putExtra("isPoint", false);
		Activity c2 = launch(CommentAddActivity.class, act);
		assertEquals(View.GONE, c2.findViewById(R.id.ac_comment_add_rl_score).getVisibility());
		type(c2, R.id.ac_comment_add_et_comment, "很热闹");
		click(c2, R.id.ac_comment_add_btn_submit);
		waitUntil("the refusal", () -> "失败原因:您没有参加该活动".equals(latestToast()));
		synchronized (server.db) {
			// Adds the sign-up, after which the same screen's submit succeeds.
			server.db.insert("activityapplies", "applyid", Rec.of("activityid", "2", "userid", uid));
		}
		click(c2, R.id.ac_comment_add_btn_submit);
		waitUntil("membercommentactivity", c2::isFinishing);
		synchronized (server.db) {
			List<Rec> mine = server.db.where("comments", "userid", uid);
			// Two comments in creation order: the group-buy one aimed at group 2 with score 5,
			// then the activity one with score 0.
			assertEquals(2, mine.size());
			assertEquals("group", mine.get(0).str("kind"));
			assertEquals("2", mine.get(0).str("targetid"));
			assertEquals("5", mine.get(0).str("point"));
			assertEquals("activity", mine.get(1).str("kind"));
			assertEquals("0", mine.get(1).str("point"));
		}
	}

	/** A fresh 商家会员 with a shop of their own. */
	private Rec seller() {
		Rec s = loginNewUser();
		synchronized (server.db) {
			// Sets the user group before the shop is added.
			s.put("usergroup", "商家会员");
		}
		shop(s);
		// login(s) comes last, after the group and the shop are on the server.
		login(s);
		return s;
	}

	private static Rec shopOf(Rec seller) {
		synchronized (server.db) {
			// The shop whose userid is the seller's.
			return server.db.find("shops", "userid", seller.str("userid"));
		}
	}

	private static String stock(String goodid) {
		synchronized (server.db) {
			return server.db.find("goods", "goodid", goodid).str("stock");
		}
	}

	private View lastDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// With no dialog yet, an empty view with no text stands in, so the check inside waitUntil
		// stays false instead of throwing.
		return d == null ? new View(context) : d.getWindow().getDecorView();
	}

	/** The order lists of a screen (OrderListFragment's), in layout order. */
	private static List<ListView> orders(Activity a) {
		List<ListView> out = new ArrayList<ListView>();
		find(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void find(View v, List<ListView> out) {
		// Searches depth-first in child order, so lists come out in layout order, and a list that
		// matches is not searched further.
		if (v.getId() == R.id.pub_pull_list_lv) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
