/*
 * Tests the shop-browsing screens. The first test starts from the launcher's category tile and
 * follows it to that category's shop list. Opening a shop there counts as a visit, which
 * `StoreHomeActivity` must then show alongside its category grid and popular-shop list, each with
 * its "more" screen. The second test checks that, offline, the shop home shows the network toast,
 * closes its loading dialog and stays open. The third opens a shop page and walks its three
 * view-pager tabs: recommended goods, goods grouped by the shop's categories, and shop info. On
 * the first two tabs it checks that a + is counted in the bottom bar and in the server's cart, and
 * that a + which cannot reach the cart is rolled back.
 */
package com.selterel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.selterel.activity.MainActivity;
import com.selterel.activity.store.StoreActivity;
import com.selterel.activity.store.StoreAllListActivity;
import com.selterel.activity.store.StoreHomeActivity;
import com.selterel.mthumbstreet.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Rec;

/** The shop home and shop lists, and a shop's page. */
public class StoreTest extends ShopTestBase {

	@Test
	public void shopHomeListsShopsByCategoryPopularAllAndVisited() {
		// A logged-in user is needed so the later visit is recorded and passed on as the `userid`
		// extra.
		Rec user = loginNewUser();
		// from the launcher: the home page's category tile lists that category's shops
		MainActivity main = launch(MainActivity.class);
		waitUntil("the categories", () -> shows(main.findViewById(R.id.home_cate_ll6), "生鲜果蔬"));
		click(main, R.id.home_cate_ll6);
		Activity fruit = follow(main);
		assertEquals(StoreAllListActivity.class, fruit.getClass());
		waitUntil("the category's shops", () -> rowTexts(list(fruit)).contains("美玲鲜果坊"));
		assertTrue(shows(fruit.findViewById(R.id.title_bar), "生鲜果蔬"));
		// The other category's shop must be absent, showing the list is filtered by the tile's
		// category.
		assertFalse(rowTexts(list(fruit)).contains("润家便利超市"));
		// opening a shop is a visit
		row(list(fruit), "美玲鲜果坊").performClick();
		Activity shop = follow(fruit);
		waitUntil("the shop's name", () -> shows(shop.findViewById(R.id.title_bar), "美玲鲜果坊"));

		// the shop home: categories with 全部店铺 first, popular shops by sales, the visited shop
		StoreHomeActivity home = launch(StoreHomeActivity.class);
		// The visited-shops block appears only once it has data, so its visibility marks the end
		// of loading.
		waitUntil("the visited shops", () -> home.findViewById(R.id.store_home_rl_his_store).getVisibility() == View.VISIBLE);
		assertTrue(texts(home.findViewById(R.id.ac_store_vpgv)).containsAll(List.of("全部店铺", "超市便利", "洗衣家政")));
		// Popular shops must be ordered by sales: the store first, then the fruit shop.
		assertInOrder(texts(home.findViewById(R.id.store_home_lv_rec_store)), "润家便利超市", "美玲鲜果坊");
		assertEquals("[美玲鲜果坊]", texts(home.findViewById(R.id.store_home_lv_his_store)).toString());

		click(home, R.id.store_home_ll_rec_store_more);
		Activity popular = follow(home);
		waitUntil("the popular shops", () -> count(list(popular)) >= 2);
		assertTrue(shows(popular.findViewById(R.id.title_bar), "人气店铺"));
		assertInOrder(rowTexts(list(popular)), "润家便利超市", "美玲鲜果坊");

		click(home, R.id.store_home_ll_his_store_more);
		Activity visited = follow(home);
		waitUntil("the visited shops", () -> count(list(visited)) == 1);
		// Only the title and the one visited shop appear in that window.
		assertEquals("[逛过的店铺, 美玲鲜果坊]", texts(visited.getWindow().getDecorView()).toString());
		assertEquals(user.str("userid"), visited.getIntent().getStringExtra("userid"));

		// 全部店铺: every shop of the community, whatever its category
		row(list(home.findViewById(R.id.ac_store_vpgv)), 0).performClick();
		Activity all = follow(home);
		waitUntil("all shops", () -> rowTexts(list(all)).containsAll(List.of("润家便利超市", "美玲鲜果坊")));
		assertTrue(shows(all.findViewById(R.id.title_bar), "全部店铺"));
	}

	@Test
	public void withoutNetworkTheShopHomeSaysSoAndStopsLoading() {
		// Going offline before launch makes the home's first load fail.
		offline();
		StoreHomeActivity home = launch(StoreHomeActivity.class);
		waitUntil("the network toast", () -> "获取数据失败，请查看网络连接！".equals(latestToast()));
		waitUntil("the loading dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Not finishing shows that the failed load leaves the screen open.
		assertFalse(home.isFinishing());
	}

	@Test
	public void shopPageShowsRecommendedGoodsGoodsByTypeAndInfo() {
		community();
		Rec user = loginNewUser();
		StoreAllListActivity list = launch(StoreAllListActivity.class, intent(StoreAllListActivity.class, "shoptypeid", "1", "shoptypename", "超市便利"));
		waitUntil("the shops", () -> count(list(list)) > 0);
		row(list(list), "润家便利超市").performClick();
		StoreActivity shop = (StoreActivity) follow(list);
		waitUntil("the shop's name", () -> shows(shop.findViewById(R.id.title_bar), "润家便利超市"));
		assertEquals("日用百货，一站购齐", ((TextView) shop.findViewById(R.id.ac_store_tv_word)).getText().toString());
		// recommended (first tab): the shop's recommended goods on sale, with their recommend type
		AbsListView recommended = list(page(shop, R.id.ac_viewpager, 0));
		waitUntil("the recommended goods", () -> count(recommended) >= 2);
		// Each row yields its texts in order: name, recommend type, price, old price and the +
		// button, then the next good with its flag.
		assertInOrder(rowTexts(recommended), "可口可乐330ml×6罐", "热销", "￥15.90", "￥18.00", "+", "金龙鱼调和油5L", "新品");
		// The chips are not recommended, so they must be missing from this tab.
		assertFalse(rowTexts(recommended).contains("乐事原味薯片"));
		// + puts a good into the cart and the bar below counts it
		TextView bar = (TextView) page(shop, R.id.ac_viewpager, 0).findViewById(R.id.res_bottom_tv_num);
		// The bar holds a number, parsed below to check it rose by exactly one.
		String before = bar.getText().toString();
		row(recommended, "金龙鱼调和油5L").findViewById(R.id.item_store_good_btn_plus).performClick();
		// Waits on the server's cart rows for this user rather than on the screen, so the add is
		// known to be stored.
		waitUntil("addcart", () -> {
			synchronized (server.db) {
				return server.db.where("carts", "userid", user.str("userid")).size() == 1;
			}
		});
		String one = bar.getText().toString();
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(one));
		// a + that can't reach the cart is taken back, in the row and in the bar, on either list
		offline();
		row(recommended, "金龙鱼调和油5L").findViewById(R.id.item_store_good_btn_plus).performClick();
		waitUntil("the network toast", () -> "获取数据失败，请查看网络连接！".equals(latestToast()));
		assertEquals(one, bar.getText().toString());
		// The row's count stays at the one stored item after the failed +.
		assertEquals("1", ((TextView) row(recommended, "金龙鱼调和油5L").findViewById(R.id.item_store_good_tv_num)).getText().toString());
		// all goods, grouped by the shop's own categories
		click(shop, R.id.ac_tv_guid2);
		AbsListView byType = (AbsListView) page(shop, R.id.ac_viewpager, 1).findViewById(R.id.dish_lv);
		waitUntil("the shop's goods", () -> rowTexts(byType).contains("维达抽纸12包"));
		// Category headers come between the goods, each followed by its own goods.
		assertInOrder(rowTexts(byType), "零食饮料", "可口可乐330ml×6罐", "乐事原味薯片", "粮油调味", "金龙鱼调和油5L", "日用品", "维达抽纸12包");
		TextView typeBar = (TextView) page(shop, R.id.ac_viewpager, 1).findViewById(R.id.res_bottom_tv_num);
		String typeBefore = typeBar.getText().toString();
		// Clearing the toasts matters because the same network message was already shown; without
		// this the wait below would pass at once.
		ShadowToast.reset();
		row(byType, "乐事原味薯片").findViewById(R.id.item_store_good_btn_plus).performClick();
		waitUntil("the network toast", () -> "获取数据失败，请查看网络连接！".equals(latestToast()));
		assertEquals(typeBefore, typeBar.getText().toString());
		// The chips were never in the cart, so after the rollback their count stays hidden.
		assertEquals(View.GONE, row(byType, "乐事原味薯片").findViewById(R.id.item_store_good_tv_num).getVisibility());
		online();
		click(shop, R.id.ac_tv_guid3);
		waitUntil("the shop's info", () -> shows(page(shop, R.id.ac_viewpager, 2), "海润滨江花园3号楼底商"));
		String info = texts(page(shop, R.id.ac_viewpager, 2)).toString();
		// The joined info text is the failure message, so a miss shows what the tab actually held.
		assertTrue(info, info.contains("起送价：20") && info.contains("营业时间：08:00-22:00") && info.contains("13800000001"));
	}
}
