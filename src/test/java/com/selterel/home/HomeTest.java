/*
 * Drives the launcher's MainActivity under Robolectric against the test server's database and
 * checks what the home page shows and where its tiles, "more" links and title buttons lead. Each
 * test starts the home page through the package's launch intent, waits for the five lists in
 * SECTIONS to fill, and matches the shown adapter items with rows of server.db, always reading it
 * under its lock. The chosen community lives in MyApplication's statics and in the stored current
 * community, so the @Before and @After pair saves and puts back the statics around every test. Two
 * tests break the server, with a null group-buy row or by going offline, and check which lists
 * stay without an adapter and which toasts appear.
 */
package com.selterel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selterel.AppTest;
import com.selterel.activity.CommunityActivity;
import com.selterel.activity.GoodSecondAreaActivity;
import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.MainActivity;
import com.selterel.activity.MessageListActivity;
import com.selterel.activity.activity.ActivityHomeActivity;
import com.selterel.activity.groupbuy.GroupBuyHomeActivity;
import com.selterel.activity.share.ShareHomeActivity;
import com.selterel.activity.store.StoreAllListActivity;
import com.selterel.activity.store.StoreGoodSearchActivity;
import com.selterel.activity.store.StoreRecommendActivity;
import com.selterel.activity.transfer.TransferHomeActivity;
import com.selterel.activity.user.LoginActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.ActivityItem;
import com.selterel.entity.newvs.Groupbuy;
import com.selterel.entity.newvs.HomeGoodSecond;
import com.selterel.entity.newvs.ShareInfo;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.LoginInterceptor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Rec;

/** The home page and choosing a community, and what the home page does when the server refuses or can't be reached. */
public class HomeTest extends AppTest {

	/** the home page's lists: group buys, activities, flash sales, featured goods, shares */
	private static final int[] SECTIONS = { R.id.home_gv_new_group, R.id.home_lv_new_activity, R.id.home_gv_second,
			R.id.home_gv_recommend, R.id.home_gv_share };

	/**
	 * The community statics as they stood before the test, written back by
	 * restoreDefaultCommunity.
	 */
	private String defaultId;
	private String defaultName;

	@Before
	public void keepDefaultCommunity() {
		defaultId = MyApplication.communityID;
		defaultName = MyApplication.communityName;
	}

	@After
	public void restoreDefaultCommunity() {
		// CommunityActivity writes the pick into MyApplication's statics, which outlive this test
		MyApplication.communityID = defaultId;
		MyApplication.communityName = defaultName;
		// is_refresh_home is not saved but always cleared, so each following test starts with it
		// false.
		MyApplication.is_refresh_home = false;
	}

	@Test
	public void homePageShowsTheCommunityAndOpensItsEntries() {
		MainActivity main = startHome().get();
		ViewPager slides = (ViewPager) main.findViewById(R.id.viewPager);
		// Each of these three is filled by its own answer, so the wait covers all of them before
		// any assert reads a view.
		waitUntil("the home page's sections", () -> filled(main) && slides.getAdapter() != null
				&& !text(main, R.id.home_cate_tv5).isEmpty());
		assertEquals("海润滨江花园", text(main, R.id.title_iv_left_home));
		// Only community "1", the default, may appear; communities traces each shown item back to
		// its database row.
		assertEquals(Set.of("1"), communities(main));
		// most[i] bounds SECTIONS[i]: the activity list, second in SECTIONS, may show at most 1
		// row, each other section at most 3.
		int[] most = { 3, 1, 3, 3, 3 };
		for (int i = 0; i < SECTIONS.length; i++) {
			assertTrue(count(list(main, SECTIONS[i])) <= most[i]);
		}
		assertTrue(shows(main.findViewById(R.id.home_gv_new_group), "￥"));
		List<Rec> types;
		// types is copied inside the lock so the tile clicks below run without holding it.
		synchronized (server.db) {
			assertEquals(server.db.table("ads").size(), slides.getAdapter().getCount());
			types = List.copyOf(server.db.table("shoptype"));
		}
		// The first three shoptype rows, in table order, belong to tiles 5 to 7; each click must
		// start StoreAllListActivity with that row's typeid as "shoptypeid".
		int[] tiles = { R.id.home_cate_ll5, R.id.home_cate_ll6, R.id.home_cate_ll7 };
		int[] tileNames = { R.id.home_cate_tv5, R.id.home_cate_tv6, R.id.home_cate_tv7 };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(types.get(i).str("typename"), text(main, tileNames[i]));
			click(main, tiles[i]);
			// nextStarted takes the queued intent off the queue, so every click is checked against
			// its own start.
			Intent shops = nextStarted(StoreAllListActivity.class);
			assertEquals(types.get(i).str("typeid"), shops.getStringExtra("shoptypeid"));
		}

		// entries[i] must start screens[i]; for example tile 1 and the group-buy "more" link both
		// lead to GroupBuyHomeActivity.
		int[] entries = { R.id.home_cate_ll1, R.id.home_cate_ll2, R.id.home_cate_ll3, R.id.home_cate_ll4,
				R.id.home_ll_new_group_more, R.id.home_ll_new_activity_more, R.id.home_ll_seconds_kill_more,
				R.id.home_ll_selection_rec_more, R.id.home_ll_community_share_more };
		Class<?>[] screens = { GroupBuyHomeActivity.class, ActivityHomeActivity.class, TransferHomeActivity.class,
				ShareHomeActivity.class, GroupBuyHomeActivity.class, ActivityHomeActivity.class,
				GoodSecondAreaActivity.class, StoreRecommendActivity.class, ShareHomeActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			nextStarted(screens[i]);
		}

		// the yellow pages: the community's page in HelpDetailActivity
		click(main, R.id.home_cate_ll8);
		// The queued intent is actually launched here, so its title and its WebView's loaded URL
		// can be checked.
		HelpDetailActivity help = launch(HelpDetailActivity.class, nextStarted(HelpDetailActivity.class));
		assertTrue(shows(help.findViewById(R.id.title_bar), "社区黄页"));
		assertEquals(APIContact.社区黄页, shadowOf((WebView) help.findViewById(R.id.pub_activity_webview)).getLastLoadedUrl());

		// messages and search need a login
		click(main, R.id.title_iv_right);
		// Before login the message button leads to LoginActivity; after loginNewUser the same
		// click opens the message list.
		nextStarted(LoginActivity.class);
		loginNewUser();
		click(main, R.id.title_iv_right);
		nextStarted(MessageListActivity.class);
		click(main, R.id.title_tv_center);
		nextStarted(StoreGoodSearchActivity.class);
	}

	@Test
	public void pickingACommunityReloadsTheHomePage() {
		ActivityController<MainActivity> home = startHome();
		MainActivity main = home.get();
		waitUntil("the home page", () -> filled(main));
		click(main, R.id.title_iv_left_home);
		Intent pick = nextStarted(CommunityActivity.class);
		// Home is paused and stopped while the picker runs, so the later restart and resume go
		// through its return path.
		home.pause().stop();
		CommunityActivity choose = launch(CommunityActivity.class, pick);
		AdapterView<?> all = list(choose, R.id.ac_community_gv2);
		waitUntil("the communities", () -> count(all) == 3);
		assertTrue(texts(all).containsAll(List.of("海润滨江花园", "阳光水岸", "翠湖苑")));
		// Position 1 is the second community, whose code "2" must become the stored current
		// community.
		clickItem(all, 1);

		assertTrue(choose.isFinishing());
		assertEquals("2", LoginInterceptor.getCommunity(context).getShequcode());
		// MainActivity is singleTask: the running one comes to the front with the new intent
		home.newIntent(nextStarted(MainActivity.class)).restart().resume();
		// The old items stay shown until the reload ends, so the wait also requires every item to
		// belong to community 2.
		waitUntil("the home page of 阳光水岸", () -> filled(main) && communities(main).equals(Set.of("2")));
		assertEquals("阳光水岸", text(main, R.id.title_iv_left_home));

		// the pick heads the history the next time
		CommunityActivity again = launch(CommunityActivity.class, pick);
		// The history header is visible and lists only the one community picked above.
		assertEquals(View.VISIBLE, again.findViewById(R.id.ac_community_rl).getVisibility());
		assertEquals(List.of("阳光水岸"), texts(again.findViewById(R.id.ac_community_gv1)));
	}

	@Test
	public void aPickOutsideTheHomePageLeavesTheCurrentCommunity() {
		// as registering picks a community: no extra isformHome
		startHome();
		// Launched with no extras; picking position 2 sets communityID to "3" while the stored
		// community stays "1" and nothing is started.
		CommunityActivity choose = launch(CommunityActivity.class);
		AdapterView<?> all = list(choose, R.id.ac_community_gv2);
		waitUntil("the communities", () -> count(all) == 3);
		clickItem(all, 2);
		assertTrue(choose.isFinishing());
		assertEquals("3", MyApplication.communityID);
		assertEquals("1", LoginInterceptor.getCommunity(context).getShequcode());
		assertNull(shadowOf((Application) context).getNextStartedActivity());
	}

	@Test
	public void aRefusedSectionStaysEmptyWhileTheOthersShow() {
		// a broken group-buy row: the server fails on tgtj and answers success false
		synchronized (server.db) {
			// The finally block removes this null row again, so later tests see the table as
			// seeded.
			server.db.table("groupbuys").add(null);
		}
		try {
			MainActivity main = startHome().get();
			// Sections 1 to 4 only; index 0, the group buys, is expected to stay empty.
			waitUntil("the other sections", () -> {
				for (int i = 1; i < SECTIONS.length; i++) {
					if (count(list(main, SECTIONS[i])) == 0) {
						return false;
					}
				}
				return true;
			});
			// The extra settle gives anything still pending the chance to run before the asserts,
			// so a late adapter or toast would be seen.
			settle(500);
			assertNull(list(main, R.id.home_gv_new_group).getAdapter());
			// A refused section shows no toast at all.
			assertNull(latestToast());
		} finally {
			synchronized (server.db) {
				server.db.table("groupbuys").remove(null);
			}
		}
	}

	@Test
	public void withoutNetworkTheHomePageAndTheCommunityListSaySo() {
		offline();
		MainActivity main = startHome().get();
		waitUntil("the network toast", () -> "获取数据失败，请查看网络连接！".equals(latestToast()));
		settle(500);
		// The count, read after settling, pins how many toasts the failed start of the home page
		// produces.
		assertEquals(7, ShadowToast.shownToastCount());
		for (int id : SECTIONS) {
			assertNull(list(main, id).getAdapter());
		}
		assertNull(((ViewPager) main.findViewById(R.id.viewPager)).getAdapter());

		// Reset so the wait below cannot be met by a toast left over from the home page.
		ShadowToast.reset();
		CommunityActivity choose = launch(CommunityActivity.class);
		waitUntil("the network toast", () -> "获取数据失败，请查看网络连接！".equals(latestToast()));
		// On failure the picker stays open with an empty list.
		assertFalse(choose.isFinishing());
		assertEquals(0, count(list(choose, R.id.ac_community_gv2)));
	}

	private ActivityController<MainActivity> startHome() {
		// The asserts make sure the launcher entry is MainActivity; setup then runs create, start
		// and resume.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	/** The next activity started (from an activity or the application), which must be of class c. */
	private Intent nextStarted(Class<?> c) {
		// Read from the application's shadow, so starts from any activity are seen; with nothing
		// queued the assert compares against null and fails instead of throwing.
		Intent next = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(c.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	private static AdapterView<?> list(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * True only when all five sections have at least one row.
	 */
	private static boolean filled(Activity main) {
		for (int id : SECTIONS) {
			if (count(list(main, id)) == 0) {
				return false;
			}
		}
		return true;
	}

	/** The communities the shown group buys, activities, flash sales, featured goods and shares belong to. */
	private static Set<String> communities(Activity main) {
		// A set, so three group buys of community 1 collapse to {"1"}; an empty page gives an
		// empty set.
		Set<String> out = new HashSet<String>();
		synchronized (server.db) {
			for (Object o : items(main, R.id.home_gv_new_group)) {
				out.add(server.db.find("groupbuys", "goodid", ((Groupbuy) o).getGoodid()).str("community"));
			}
			for (Object o : items(main, R.id.home_lv_new_activity)) {
				out.add(server.db.find("activities", "activityid", ((ActivityItem) o).getActivityid()).str("community"));
			}
			for (Object o : items(main, R.id.home_gv_second)) {
				out.add(server.db.find("shops", "shopid", ((HomeGoodSecond) o).getShopid()).str("community"));
			}
			for (Object o : items(main, R.id.home_gv_recommend)) {
				// A featured good carries no community: it goes good, then its shopid, then that
				// shop's community.
				String shopid = server.db.find("goods", "goodid", ((StoreGood) o).getGoodid()).str("shopid");
				out.add(server.db.find("shops", "shopid", shopid).str("community"));
			}
			for (Object o : items(main, R.id.home_gv_share)) {
				out.add(server.db.find("shares", "shareid", ((ShareInfo) o).getShareid()).str("community"));
			}
		}
		return out;
	}

	private static List<Object> items(Activity a, int id) {
		AdapterView<?> v = list(a, id);
		// List.of rejects null elements, so a null adapter item throws instead of being returned.
		Object[] out = new Object[count(v)];
		for (int i = 0; i < out.length; i++) {
			out[i] = v.getAdapter().getItem(i);
		}
		return List.of(out);
	}
}
