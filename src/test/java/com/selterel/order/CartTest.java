/*
 * Fills the user's cart on the server through addLine, opens the cart tab of MainActivity and
 * works its ExpandableListView directly, clicking buttons on child views taken from the adapter.
 * After each action the test waits until the server's cart line, read by line, and the bottom
 * bar's totals agree. Checking out is judged by the intent it starts for OrderSubmitActivity.
 */
package com.selterel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selterel.activity.MainActivity;
import com.selterel.activity.OrderSubmitActivity;
import com.selterel.mthumbstreet.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

import backend.Rec;

/** The cart tab, its goods grouped by shop; quantities, removal, selection, check out. */
public class CartTest extends OrderTestBase {

	@Test
	public void cartGroupsByShopChangesAndChecksOut() {
		Rec user = loginNewUser();
		String uid = user.str("userid");
		addLine(uid, "1", "1", 2);
		addLine(uid, "1", "2", 1);
		addLine(uid, "2", "6", 1);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_b);
		// the first shop starts selected: 15.90×2 + 6.50
		waitUntil("the cart", () -> shows(main.findViewById(R.id.shopcart_buy_price_tv), "合计：￥38.3"));
		// coming back to the cart tab keeps the total
		click(main, R.id.tab_rb_a);
		click(main, R.id.tab_rb_b);
		waitUntil("the cart again", () -> shows(main.findViewById(R.id.shopcart_buy_price_tv), "合计：￥38.3"));
		// settle lets any late refresh run before the bar is read again; "去结算（3）" counts 2 + 1
		// pieces.
		settle(500);
		assertTrue(texts(main.findViewById(R.id.shopcart_buy_price_tv).getRootView()).containsAll(List.of("合计：￥38.3", "去结算（3）")));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.shopcart_exlv);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(2, a.getGroupCount());
		assertTrue(shows(a.getGroupView(0, true, null, list), "润家便利超市"));
		assertEquals(2, a.getChildrenCount(0));

		// plus on the cola: 3 on the server, and in the total
		child(a, list, 0, 0).findViewById(R.id.item_shopping_plus).performClick();
		waitUntil("updatecart", () -> line(uid, "1").str("goodnumber").equals("3"));
		// 4 pieces: 3 colas and 1 chips.
		assertTrue(shows(main.findViewById(R.id.shopcart_buy_sum_tv), "去结算（4）"));
		// offline, a plus is taken back: 3 in the row, 4 and 54.2 in the total
		offline();
		child(a, list, 0, 0).findViewById(R.id.item_shopping_plus).performClick();
		waitUntil("the network toast", () -> "获取数据失败，请查看网络连接！".equals(latestToast()));
		online();
		// The row comes from a freshly built child view, so it shows the adapter's quantity; 54.2
		// is 15.90×3 + 6.50.
		assertEquals("3", ((TextView) child(a, list, 0, 0).findViewById(R.id.item_shopping_num)).getText().toString());
		assertTrue(texts(main.findViewById(R.id.shopcart_buy_price_tv).getRootView()).containsAll(List.of("合计：￥54.2", "去结算（4）")));
		// minus on the chips (1): removed from the cart
		child(a, list, 0, 1).findViewById(R.id.item_shopping_minus).performClick();
		waitUntil("deletecart", () -> line(uid, "2") == null && a.getChildrenCount(0) == 1);
		// ticking a good of the other shop is refused while this one's are ticked
		child(a, list, 1, 0).findViewById(R.id.item_shopping_checkbox).performClick();
		// The refusal is checked at once, with no wait.
		assertEquals("对不起，只能勾选一家商品！", latestToast());
		// the delete icon removes the fruit shop's banana
		child(a, list, 1, 0).findViewById(R.id.item_shopping_iv_del).performClick();
		waitUntil("the shop gone", () -> a.getGroupCount() == 1 && line(uid, "6") == null);

		click(main, R.id.shopcart_buy_sum_tv);
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("cilist").contains("\"goodnumber\":\"3\""));
		// Only the first shop's cola remains ticked: 15.90×3 = 47.70.
		assertEquals(47.7, Double.parseDouble(next.getStringExtra("price")), 0.001);
	}

	@Test
	public void twoLinesDeletedBackToBack() throws InterruptedException {
		Rec user = loginNewUser();
		String uid = user.str("userid");
		addLine(uid, "1", "1", 2);
		addLine(uid, "1", "2", 1);
		addLine(uid, "1", "3", 1);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_b);
		// 15.90×2 + 6.50 + 59.90
		waitUntil("the cart", () -> shows(main.findViewById(R.id.shopcart_buy_price_tv), "合计：￥98.2"));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.shopcart_exlv);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Both delete icons come from views built before any change, so the second click acts on
		// the chips as first listed.
		View cola = child(a, list, 0, 0).findViewById(R.id.item_shopping_iv_del);
		View chips = child(a, list, 0, 1).findViewById(R.id.item_shopping_iv_del);
		// the chips' delete icon is tapped once the server has deleted the cola, before the app takes that answer
		cola.performClick();
		// The loop ends when the cola line is gone from the server or after 5 seconds, whichever
		// comes first.
		for (long end = System.currentTimeMillis() + 5000; line(uid, "1") != null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		chips.performClick();
		waitUntil("both deleted", () -> line(uid, "2") == null && a.getChildrenCount(0) == 1);
		settle(500);
		// After settling, exactly one line is left: the oil at 59.90, counted once.
		assertEquals(1, a.getChildrenCount(0));
		assertTrue(shows(child(a, list, 0, 0), "金龙鱼调和油5L"));
		assertTrue(shows(main.findViewById(R.id.shopcart_buy_price_tv), "合计：￥59.9"));
		assertTrue(shows(main.findViewById(R.id.shopcart_buy_sum_tv), "去结算（1）"));
	}

	@Test
	public void emptyCartHasNothingToCheckOut() {
		loginNewUser();
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_b);
		// With nothing in the cart, the empty view shows its message.
		waitUntil("the empty cart", () -> shows(main.findViewById(R.id.empty), "没有符合条件的信息！"));
		click(main, R.id.shopcart_buy_sum_tv);
		assertEquals("请选择商品", latestToast());
		// Checking out an empty cart starts no screen.
		assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());
	}

	static Rec line(String userid, String goodid) {
		// Scans only this user's cart lines and returns the first one with goodid, or null when
		// none matches.
		synchronized (server.db) {
			for (Rec c : server.db.where("carts", "userid", userid)) {
				if (c.str("goodid").equals(goodid)) {
					return c;
				}
			}
			return null;
		}
	}

	private static View child(ExpandableListAdapter a, ExpandableListView list, int g, int c) {
		// No view to reuse is passed, so the adapter builds the row from its current data on every
		// call.
		return a.getChildView(g, c, false, null, list);
	}
}
