/*
 * Runs the goods detail screen end to end against the test server's database. The first test seeds
 * two comments on goods 3 directly into `server.db`, then opens shop 1, follows the oil's
 * recommended row into `StoreGoodInfoActivity` and checks several things: the prices, the comment
 * count, the images, the comment order, favouriting, and the cart quantity both on screen and in
 * the server's `carts` table. Every read or write of `server.db` holds its lock. The second test
 * runs with no logged-in user and checks that favourite and add-to-cart start the login screen,
 * and that a goods item without comments only shows a toast.
 */
package com.selterel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selterel.activity.CommentListActivity;
import com.selterel.activity.ShopCartActivity;
import com.selterel.activity.user.LoginActivity;
import com.selterel.activity.store.StoreActivity;
import com.selterel.activity.store.StoreGoodInfoActivity;
import com.selterel.mthumbstreet.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import backend.Db;
import backend.Rec;

/** Goods details with images and comments, favourite, cart quantity. */
public class GoodsTest extends ShopTestBase {

	@Test
	public void goodsDetailsCommentsFavouriteAndCart() {
		Rec user = loginNewUser();
		community();
		int before;
		// The existing count is taken first so the later count check holds whatever the seed data
		// holds: with 3 existing comments the screen must show "5".
		synchronized (server.db) {
			// comments come from the order part's comment screen: two more on the oil
			before = server.db.where("comments", c -> c.str("kind").equals("good") && c.str("targetid").equals("3")).size();
			// The second comment inserted is expected to head the comment list at the assertion
			// below.
			for (String c : new String[] { "油很香", "送货很快" }) {
				server.db.insert("comments", "commentid", Rec.of("kind", "good", "targetid", "3", "orderno", "", "userid", "4",
						"username", "李晓雨", "point", "5", "commentcontent", c, "commentpic", new ArrayList<Rec>(), "commenttime", Db.now()));
			}
		}
		StoreActivity shop = launch(StoreActivity.class, intent(StoreActivity.class, "id", "1"));
		AbsListView recommended = list(page(shop, R.id.ac_viewpager, 0));
		waitUntil("the recommended goods", () -> count(recommended) >= 2);
		row(recommended, "金龙鱼调和油5L").performClick();
		StoreGoodInfoActivity good = (StoreGoodInfoActivity) follow(shop);
		waitUntil("the goods' details", () -> shows(good.findViewById(R.id.home_scrollview), "金龙鱼调和油5L"));
		// The three texts are trimmed and joined with single spaces so one assertion checks price,
		// old price and flag together.
		assertEquals("￥59.90 ￥69.90 新品", text(good, R.id.ac_store_good_dt_tv_price) + " " + text(good, R.id.ac_store_good_dt_tv_oprice)
				+ " " + text(good, R.id.ac_store_good_dt_tv_flag));
		assertEquals(String.valueOf(before + 2), text(good, R.id.ac_store_good_dt_tv_com_num));
		assertEquals(2, count((AbsListView) good.findViewById(R.id.ac_store_good_dt_lv_img)));

		// the comments, newest first
		click(good, R.id.ac_store_good_dt_rl_com_num);
		Activity comments = follow(good);
		assertEquals(CommentListActivity.class, comments.getClass());
		waitUntil("the comments", () -> count(list(comments)) >= 2);
		// Only the first six row texts are compared, so older seeded comments further down do not
		// matter.
		assertInOrder(rowTexts(list(comments)).subList(0, 6), "李晓雨", "送货很快", "李晓雨", "油很香");

		// favourite, then unfavourite
		favourite(good, "收藏成功");
		favourite(good, "已取消收藏");

		// into the cart, one more, and the cart shows two
		click(good, R.id.ac_store_good_dt_btn_addcart);
		// `inCart` reads the server's `carts` table, so this wait ends only after the add request
		// has been stored with quantity 1.
		waitUntil("the goods in the cart", () -> "1".equals(inCart(user)));
		click(good, R.id.ac_store_good_dt_btn_plus);
		// The screen's count changes at once; the following wait checks that the server caught up.
		assertEquals("2", text(good, R.id.ac_store_good_dt_tv_num));
		waitUntil("the new quantity", () -> "2".equals(inCart(user)));
		// offline, a plus is taken back
		offline();
		// While offline, the plus must fail with the network toast, and the shown count must go
		// back to 2.
		click(good, R.id.ac_store_good_dt_btn_plus);
		waitUntil("the network toast", () -> "获取数据失败，请查看网络连接！".equals(latestToast()));
		online();
		assertEquals("2", text(good, R.id.ac_store_good_dt_tv_num));
		click(good, R.id.ac_store_good_dt_btn_to_pay);
		Activity cart = follow(good);
		assertEquals(ShopCartActivity.class, cart.getClass());
		ExpandableListView lines = find(cart.getWindow().getDecorView(), ExpandableListView.class);
		waitUntil("the cart", () -> count(lines) == 2);
		assertTrue(rowTexts(lines).toString(), rowTexts(lines).containsAll(List.of("金龙鱼调和油5L", "2")));
	}

	@Test
	public void favouriteAndCartNeedALoginAndNoCommentsOpenNoList() {
		community();
		StoreGoodInfoActivity good = launch(StoreGoodInfoActivity.class, intent(StoreGoodInfoActivity.class, "id", "2"));
		waitUntil("the goods' details", () -> shows(good.findViewById(R.id.home_scrollview), "乐事原味薯片"));
		// Each click is checked right after it happens, and `getNextStartedActivity` takes the
		// intent off the queue, so every pass sees only its own click.
		for (int id : new int[] { R.id.title_iv_right2, R.id.ac_store_good_dt_btn_addcart }) {
			click(good, id);
			assertEquals(LoginActivity.class.getName(), shadowOf(good).getNextStartedActivity().getComponent().getClassName());
		}
		click(good, R.id.ac_store_good_dt_rl_com_num);
		assertEquals("对不起，暂无评论！", latestToast());
		// Null here shows the comment click started no activity.
		assertNull(shadowOf(good).getNextStartedActivity());
	}

	// the quantity of the oil in the user's cart on the server
	private static String inCart(Rec user) {
		// Returns the quantity of the first cart row for goods 3, or null when the user has none,
		// which keeps the waits above polling.
		synchronized (server.db) {
			for (Rec c : server.db.where("carts", "userid", user.str("userid"))) {
				if (c.str("goodid").equals("3")) {
					return c.str("goodnumber");
				}
			}
			return null;
		}
	}

	/**
	 * Trimmed so surrounding spaces in the layout do not break the equality checks.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}
}
