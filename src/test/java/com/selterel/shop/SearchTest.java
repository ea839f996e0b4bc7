package com.selterel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.selterel.activity.MainActivity;
import com.selterel.activity.store.StoreActivity;
import com.selterel.activity.store.StoreGoodSearchActivity;
import com.selterel.activity.store.StoreHomeActivity;
import com.selterel.activity.user.LoginActivity;
import com.selterel.activity.store.StoreRecommendActivity;
import com.selterel.mthumbstreet.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Db;
import backend.Rec;

/** Search goods and shops; featured goods; bought goods and visited shops. */
public class SearchTest extends ShopTestBase {

	@Test
	public void searchFeaturedBoughtAndVisited() {
		// a guest's tap on search, on the home page or the shop home, opens the login first
		for (Activity a : List.of(launch(MainActivity.class), launch(StoreHomeActivity.class))) {
			click(a, R.id.title_tv_center);
			assertEquals(LoginActivity.class, follow(a).getClass());
		}
		Rec user = loginNewUser();
		synchronized (server.db) {
			// a paid order of the bananas (orders come from the order part's screens)
			server.db.insert("orders", "orderid", Rec.of("orderno", "T1", "userid", user.str("userid"), "ordertype", "1",
					"shopid", "2", "orderstatus", "交易成功", "ordertime", Db.now(), "gooditems", new ArrayList<Rec>(List.of(
							Rec.of("goodid", "6", "goodname", "海南香蕉3斤", "goodprice", "12.80", "goodnumber", "1")))));
		}
		MainActivity main = launch(MainActivity.class);
		// Opening shop 2 and waiting for its favourite state records the visit that the visited
		// shops list shows.
		favouriteState(launch(StoreActivity.class, intent(StoreActivity.class, "id", "2")));

		// the search screen: bought goods and visited shops under the search box
		click(main, R.id.title_tv_center);
		StoreGoodSearchActivity search = (StoreGoodSearchActivity) follow(main);
		waitUntil("the bought goods", () -> rowTexts(list(page(search, R.id.frag_connection_viewpager, 0))).contains("海南香蕉3斤"));
		click(search, R.id.frag_connection_tv_guid2);
		// equals, not contains: shop 2 must be the only visited shop.
		waitUntil("the visited shops", () -> rowTexts(list(page(search, R.id.frag_connection_viewpager, 1))).equals(List.of("美玲鲜果坊")));

		// goods by keyword; a keyword nothing matches shows none
		assertInOrder(search(search, "苹果"), "阿克苏冰糖心苹果5斤", "热销", "￥29.80");
		// With no match, the empty view is shown and the list has no rows.
		assertEquals("[]", search(search, "火星").toString());
		// shops (picked in the popup) by keyword: the list shows each shop's slogan
		click(search, R.id.title_sp);
		// The kind picker is a popup window, reached through the application's shadow. Item 1
		// switches the search to shops.
		AbsListView kinds = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		clickItem(kinds, 1);
		assertTrue(search(search, "鲜果").contains("当季水果，新鲜直达"));

		// featured goods of the community on sale, by recommend type (热销, 新品, 特价), newest first
		click(main, R.id.home_ll_selection_rec_more);
		StoreRecommendActivity featured = (StoreRecommendActivity) follow(main);
		// The expected goods of each tab, newest first. Other goods may stand between them.
		String[][] expected = { { "阿克苏冰糖心苹果5斤", "可口可乐330ml×6罐" }, { "金龙鱼调和油5L" }, { "有机西兰花" } };
		int[] tabs = { R.id.ac_store_recommend_tv_guid1, R.id.ac_store_recommend_tv_guid2, R.id.ac_store_recommend_tv_guid3 };
		for (int i = 0; i < 3; i++) {
			click(featured, tabs[i]);
			AbsListView grid = list(page(featured, R.id.ac_store_recommend_viewpager, i));
			waitUntil("the featured goods", () -> count(grid) > 0);
			List<String> names = new ArrayList<String>();
			for (int k = 0; k < count(grid); k++) {
				names.add(texts(row(grid, k)).get(0));
			}
			assertInOrder(names, expected[i]);
			// This good is absent from all three tabs.
			assertFalse(names.contains("智利车厘子1斤"));
		}
	}

	// types the keyword, searches, and answers the names shown on the result screen
	private static List<String> search(StoreGoodSearchActivity search, String key) {
		type(search, R.id.title_et_center, key);
		click(search, R.id.title_tv_right);
		Activity result = follow(search);
		// Waits for either the empty view or rows, so a keyword nothing matches also ends the
		// wait.
		waitUntil("the results", () -> result.findViewById(R.id.empty).getVisibility() == View.VISIBLE || count(list(result)) > 0);
		return rowTexts(list(result));
	}
}
