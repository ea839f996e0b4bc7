/*
 * Checks the favourites tab of the main screen. A shop and a goods favourited from their own
 * screens appear on the tab's two pages, and cancelling the shop from the shop screen empties the
 * shop page. A guest's tap on the favourite icon opens the login instead. Twelve goods favourites
 * inserted straight into server.db then check paging, which loads pages of ten as the list is
 * scrolled to its end.
 */
package com.selterel.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;

import com.selterel.activity.MainActivity;
import com.selterel.activity.store.StoreActivity;
import com.selterel.activity.store.StoreGoodInfoActivity;
import com.selterel.activity.user.LoginActivity;
import com.selterel.mthumbstreet.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import backend.Db;
import backend.Rec;

/** The favourites tab, paged; cancelling a favourite removes it. */
public class FavoritesTest extends ShopTestBase {

	@Test
	public void favouritesTabListsShopsAndGoodsAndForgetsACancelledOne() {
		loginNewUser();
		community();
		StoreActivity fruit = launch(StoreActivity.class, intent(StoreActivity.class, "id", "2"));
		favourite(fruit, "收藏成功");
		StoreGoodInfoActivity apple = launch(StoreGoodInfoActivity.class, intent(StoreGoodInfoActivity.class, "id", "5"));
		// The goods screen is waited on first so the favourite tap acts on loaded goods.
		waitUntil("the goods' details", () -> shows(apple.findViewById(R.id.home_scrollview), "阿克苏冰糖心苹果5斤"));
		favourite(apple, "收藏成功");

		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_c);
		AbsListView shops = list(page(main, R.id.frag_connection_viewpager, 0));
		waitUntil("the favourite shops", () -> count(shops) == 1);
		assertEquals("[当季水果，新鲜直达]", rowTexts(shops).toString());
		click(main, R.id.frag_connection_tv_guid2);
		AbsListView goods = list(page(main, R.id.frag_connection_viewpager, 1));
		waitUntil("the favourite goods", () -> count(goods) == 1);
		assertEquals("阿克苏冰糖心苹果5斤", texts(row(goods, 0)).get(0));

		// the shop opened from the list knows it is a favourite; cancelling it there removes it
		row(shops, 0).performClick();
		StoreActivity shop = (StoreActivity) follow(main);
		favourite(shop, "已取消收藏");
		// Leaving the tab and coming back makes it load the shop page again, now without the
		// cancelled shop.
		click(main, R.id.tab_rb_a);
		click(main, R.id.tab_rb_c);
		AbsListView after = list(page(main, R.id.frag_connection_viewpager, 0));
		waitUntil("the emptied list", () -> shows(main.findViewById(R.id.tab_content), "没有符合条件的信息！"));
		assertEquals(0, count(after));
	}

	@Test
	public void favouritesArePagedToTheEndAndNeedALogin() {
		community();
		StoreActivity shop = launch(StoreActivity.class, intent(StoreActivity.class, "id", "1"));
		click(shop, R.id.title_iv_right2);
		assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

		Rec user = loginNewUser();
		synchronized (server.db) {
			// Goods 1 to 12 give a full first page of 10 and a short second page of 2.
			for (int g = 1; g <= 12; g++) {
				server.db.insert("favorites", "favid", Rec.of("userid", user.str("userid"), "favtype", "good",
						"targetid", String.valueOf(g), "time", Db.now()));
			}
		}
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tab_rb_c);
		click(main, R.id.frag_connection_tv_guid2);
		AbsListView goods = list(page(main, R.id.frag_connection_viewpager, 1));
		waitUntil("the first page", () -> count(goods) == 10);
		// a full page: moving to its end loads the next, short one; moving to the end again gets an empty one
		goods.setSelection(9);
		waitUntil("the second page", () -> count(goods) == 12);
		goods.setSelection(11);
		// After the short page, the extra wait lets any further load finish; 12 names that are all
		// distinct show no row was added twice.
		settle(1500);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count(goods); i++) {
			names.add(texts(row(goods, i)).get(0));
		}
		assertEquals(12, names.size());
		assertEquals(12, new HashSet<String>(names).size());
	}
}
