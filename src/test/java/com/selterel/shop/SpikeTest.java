/*
 * Robolectric tests of the flash-sale flow. They drive real activities through the helpers of
 * ShopTestBase and AppTest (launch, follow, list, row, waitUntil) and check both the screens and
 * the rows in server.db. The first test goes from the home screen's flash-sale link through the
 * area list, the shop's flash tab, order submission and the pay screen, then checks the stored
 * order and a refused second purchase. The second test checks a sale that has not started, buying
 * while logged out, and a flash good's page across a restart.
 */
package com.selterel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.selterel.activity.GoodSecondAreaActivity;
import com.selterel.activity.MainActivity;
import com.selterel.activity.PayActivity;
import com.selterel.activity.SecondOrderSubmitActivity;
import com.selterel.activity.store.StoreActivity;
import com.selterel.activity.store.StoreGoodInfoActivity;
import com.selterel.activity.user.LoginActivity;
import com.selterel.mthumbstreet.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Rec;

/** The flash-sale area and a flash order; one flash purchase a user. */
public class SpikeTest extends ShopTestBase {

	@Test
	public void flashSaleAreaToAnOrderAndNoSecondOne() {
		// The returned record's userid is used below to find this user's orders.
		Rec user = loginNewUser();
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.home_ll_seconds_kill_more);
		Activity area = follow(main);
		assertEquals(GoodSecondAreaActivity.class, area.getClass());
		// the community's flash sales by time (阳光小厨's is in the other community)
		AbsListView all = list(area);
		// The area's list fills from the server asynchronously, so reading it before this wait
		// would see no rows.
		waitUntil("the flash sales", () -> count(all) > 0);
		// names takes each row's first text, so this compares item names in the area's time order.
		assertInOrder(names(all), "金龙鱼调和油5L", "可口可乐330ml×6罐", "阿克苏冰糖心苹果5斤", "有机西兰花");
		assertFalse(names(all).contains("宫保鸡丁"));

		// a flash sale opens its shop's flash tab, where the started ones can be bought
		row(all, "可口可乐330ml×6罐").performClick();
		StoreActivity shop = (StoreActivity) follow(area);
		// Page 3 of the shop's pager holds the flash tab; list finds the first list or grid inside
		// that fragment's view.
		AbsListView spikes = list(page(shop, R.id.ac_viewpager, 3));
		// At least two rows are needed: the sold-out sale and the one bought below.
		waitUntil("the shop's flash sales", () -> count(spikes) >= 2);
		Button soldOut = buy(spikes, "金龙鱼调和油5L");
		assertEquals("抢光啦", soldOut.getText().toString());
		soldOut.performClick();
		// A sold-out sale's button reads 抢光啦 and tapping it starts nothing.
		assertNull(shadowOf(shop).peekNextStartedActivity());
		buy(spikes, "可口可乐330ml×6罐").performClick();
		// The order screen is started only after an asynchronous answer, so it is awaited rather
		// than read at once.
		waitUntil("the order screen", () -> shadowOf(shop).peekNextStartedActivity() != null);
		SecondOrderSubmitActivity submit = (SecondOrderSubmitActivity) follow(shop);
		// The first four texts are the title, the name, the price ￥9.90 and the quantity 1份.
		assertEquals("[确认订单, 可口可乐330ml×6罐, ￥9.90, 1份]", texts(submit.getWindow().getDecorView()).subList(0, 4).toString());
		click(submit, R.id.item_order_submit_rb_type2);
		click(submit, R.id.ac_order_submit_btn_submit);
		waitUntil("the pay screen", () -> shadowOf(submit).peekNextStartedActivity() != null);
		assertEquals(PayActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
		List<Rec> orders;
		synchronized (server.db) {
			orders = new ArrayList<Rec>(server.db.where("orders", "userid", user.str("userid")));
		}
		assertEquals(1, orders.size());
		// The stored order has spikeid 1, the price shown on screen, 待付款 because nothing was paid,
		// and 买家自提 from the delivery choice made above.
		assertEquals("1 9.90 待付款 买家自提", orders.get(0).str("spikeid") + " " + orders.get(0).str("totalprice") + " "
				+ orders.get(0).str("orderstatus") + " " + orders.get(0).str("sendtype"));

		// a second try by the same user is refused
		buy(spikes, "可口可乐330ml×6罐").performClick();
		waitUntil("the refusal", () -> "您已参加过该秒杀".equals(latestToast()));
		// After the refusal, the shop screen has started no other activity.
		assertNull(shadowOf(shop).getNextStartedActivity());
	}

	@Test
	public void buyingNeedsALoginAndWaitsForTheStart() {
		community();
		// There is no login here, so community() sets the current community directly; shop 2's
		// sale has not started.
		StoreActivity shop = launch(StoreActivity.class, intent(StoreActivity.class, "id", "2", "position", "3"));
		AbsListView spikes = list(page(shop, R.id.ac_viewpager, 3));
		waitUntil("the shop's flash sales", () -> count(spikes) >= 2);
		// not started yet: no buy button
		assertEquals(View.GONE, buy(spikes, "阿克苏冰糖心苹果5斤").getVisibility());
		// Shop 1's sale has started, so its button shows and a tap needs a login.
		shop = launch(StoreActivity.class, intent(StoreActivity.class, "id", "1", "position", "3"));
		AbsListView started = list(page(shop, R.id.ac_viewpager, 3));
		waitUntil("the shop's flash sales", () -> count(started) >= 2);
		buy(started, "可口可乐330ml×6罐").performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

		// a flash good's page offers no add-to-cart, also when shown again
		row(started, "可口可乐330ml×6罐").performClick();
		// Built from the intent the row tap started, so the good page gets the same extras; setup
		// runs create, start and resume.
		ActivityController<StoreGoodInfoActivity> good = Robolectric.buildActivity(StoreGoodInfoActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup();
		waitUntil("the good", () -> shows(good.get().getWindow().getDecorView(), "经典口味，冰镇更好喝。"));
		View addCart = good.get().findViewById(R.id.ac_store_good_dt_btn_addcart);
		assertEquals(View.GONE, addCart.getVisibility());
		// Running pause, stop, restart and resume calls the page's lifecycle callbacks again; the
		// button must stay hidden afterwards.
		good.pause().stop().restart().resume();
		assertEquals(View.GONE, addCart.getVisibility());
	}

	/**
	 * row throws an AssertionError if no row shows name.
	 */
	private static Button buy(AbsListView list, String name) {
		return (Button) row(list, name).findViewById(R.id.item_store_good_second_btn1);
	}

	/**
	 * Built from rows the adapter makes, so rows off screen count too.
	 */
	private static List<String> names(AbsListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			out.add(texts(row(list, i)).get(0));
		}
		return out;
	}
}
