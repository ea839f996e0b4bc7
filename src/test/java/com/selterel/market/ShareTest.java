package com.selterel.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.example.testpic.Bimp;
import com.google.gson.Gson;
import com.selterel.activity.share.PhotoPreviewActivity;
import com.selterel.activity.share.ShareAddActivity;
import com.selterel.activity.share.ShareDetailActivity;
import com.selterel.activity.share.ShareHomeActivity;
import com.selterel.activity.share.ShareMineActivity;
import com.selterel.activity.user.LoginActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Community;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.SharedUtil;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Db;
import backend.Rec;

/** Shares (分享). */
public class ShareTest extends MarketTest {

	/**
	 * The home page's 分享 entry lists the community's shares; a photo opens in the preview;
	 * a share opens, takes a comment, a like (taken back) and a dislike; a share published with a
	 * photo shows in the list and under my shares (member centre).
	 */
	@Test
	public void browseCommentVotePublishAndSeeMine() throws Exception {
		Rec user = loginNewUser();
		// Kept so the list can be stopped during the publish and resumed afterwards.
		ActivityController<? extends Activity> homeC = open(entry(0, R.id.home_cate_ll4));
		Activity home = homeC.get();
		assertEquals(ShareHomeActivity.class, home.getClass());
		ListView list = list(home);
		// One known share first, so the absence below doesn't just reflect a list that hasn't
		// loaded yet.
		waitUntil("the community's shares", () -> row(list, "今天小区的樱花开了") != null);
		assertNull("another community's", row(list, "阳光水岸的夕阳"));
		View two = row(list, "超市新到一批进口零食");
		assertTrue(shows(two, "1条评论"));
		// The second photo of a share with two, shown as 2/2.
		clickItem((GridView) two.findViewById(R.id.item_share_gv), 1);
		Activity preview = follow(home);
		assertEquals(PhotoPreviewActivity.class, preview.getClass());
		assertTrue(shows(preview.findViewById(R.id.title_bar), "2/2"));

		row(list, "今天小区的樱花开了").performClick();
		Activity detail = follow(home);
		assertEquals(ShareDetailActivity.class, detail.getClass());
		ListView comments = (ListView) detail.findViewById(R.id.pub_pull_list_lv);
		// the comments come before the share's details: a tap on 赞 in between does nothing
		waitHoldingAnswers("the comments", () -> row(comments, "陈美玲：真漂亮！") != null);
		View early = detail.findViewById(R.id.item_share_tv_znum);
		assertTrue(early.isShown());
		// This tap comes before the share's details have arrived. The 12 below shows it changed
		// nothing.
		early.performClick();
		waitUntil("the share and its comments", () -> row(comments, "陈美玲：真漂亮！") != null
				&& ((CheckBox) detail.findViewById(R.id.item_share_tv_znum)).getText().toString().equals("12"));
		type(detail, R.id.ac_share_dt_et, "确实好看");
		click(detail, R.id.ac_share_dt_btn);
		waitUntil("my comment", () -> row(comments, user.str("nickname") + "：确实好看") != null);
		assertEquals("评论成功", latestToast());

		// The share opened above, with 12 likes.
		Rec share = server.db.find("shares", "shareid", "4");
		CheckBox good = (CheckBox) detail.findViewById(R.id.item_share_tv_znum);
		CheckBox bad = (CheckBox) detail.findViewById(R.id.item_share_tv_bnum);
		good.performClick();
		// The count changes on screen at once, and the server's count follows.
		assertEquals("13", good.getText().toString());
		waitUntil("the like counted", () -> share.str("good").equals("13"));
		// A second tap takes the like back, 13 to 12.
		good.performClick();
		waitUntil("the like taken back", () -> share.str("good").equals("12"));
		bad.performClick();
		assertEquals("1", bad.getText().toString());
		waitUntil("the dislike counted", () -> share.str("bad").equals("1"));
		// A screen opened again with the same intent shows the stored vote, and liking is disabled
		// while a dislike stands.
		Activity again = launch(ShareDetailActivity.class, detail.getIntent());
		CheckBox bad2 = (CheckBox) again.findViewById(R.id.item_share_tv_bnum);
		waitUntil("my vote shown", bad2::isChecked);
		assertFalse(again.findViewById(R.id.item_share_tv_znum).isEnabled());

		// publish a share with a photo
		click(home, R.id.title_iv_right2);
		// The list is stopped while the publish screen is in front, as when that screen covers it.
		homeC.pause().stop();
		ActivityController<? extends Activity> addC = open(home);
		Activity add = addC.get();
		assertEquals(ShareAddActivity.class, add.getClass());
		type(add, R.id.ac_share_add_et, "楼下新开了一家面包店");
		clickItem((GridView) add.findViewById(R.id.noScrollgridview), 0);
		tapInPopup(R.id.item_popupwindows_Photo);
		addC.pause().stop();
		pickPhoto(add);
		addC.restart().resume();
		waitUntil("the picked photo", () -> Bimp.max == 1);
		click(add, R.id.title_tv_right);
		waitUntil("published", add::isFinishing);
		assertEquals("发布成功！", latestToast());
		addC.pause().stop().destroy();
		// Resuming the list has to show the new share.
		homeC.restart().resume();
		waitUntil("my share in the list", () -> row(list, "楼下新开了一家面包店") != null);
		// The new user's only share.
		List<?> pics = (List<?>) server.db.where("shares", "userid", user.str("userid")).get(0).get("sharepic");
		assertEquals(1, pics.size());

		Activity mine = follow(entry(3, R.id.mine_rl_share));
		assertEquals(ShareMineActivity.class, mine.getClass());
		ListView mineList = list(mine);
		waitUntil("my shares", () -> count(mineList) > 0);
		assertEquals(1, count(mineList));
		assertNotNull(row(mineList, "楼下新开了一家面包店"));
	}

	/**
	 * The rules: voting, commenting and publishing need a login; a comment and a share need text, a
	 * share a photo; one vote a user at a time (the list doesn't know the vote, the server refuses
	 * a like over a dislike); a user's name lists that user's shares.
	 */
	@Test
	public void rulesAndRefusals() {
		Activity home = follow(entry(0, R.id.home_cate_ll4));
		ListView list = list(home);
		waitUntil("the shares", () -> row(list, "今天小区的樱花开了") != null);
		click(home, R.id.title_iv_right2);
		// Logged out, publishing starts the login screen, and so do liking and commenting below.
		assertLogin(home);
		row(list, "自家种的小番茄").performClick();
		Activity detail = follow(home);
		waitUntil("the share", () -> shows(detail.findViewById(R.id.pub_pull_list_lv), "自家种的小番茄"));
		detail.findViewById(R.id.item_share_tv_znum).performClick();
		assertLogin(detail);
		type(detail, R.id.ac_share_dt_et, "不错");
		click(detail, R.id.ac_share_dt_btn);
		assertLogin(detail);

		loginNewUser();
		// A lone space counts as no comment.
		type(detail, R.id.ac_share_dt_et, " ");
		click(detail, R.id.ac_share_dt_btn);
		assertEquals("请输入评论内容", latestToast());
		Rec share = server.db.find("shares", "shareid", "5");
		detail.findViewById(R.id.item_share_tv_bnum).performClick();
		waitUntil("the dislike counted", () -> share.str("bad").equals("1"));
		// This row was built before the dislike, so its like button still offers liking. Only the
		// server knows of the vote, so it refuses and good stays at 4.
		View inList = row(list, "自家种的小番茄");
		inList.findViewById(R.id.item_share_tv_znum).performClick();
		waitUntil("the refusal", () -> "失败原因:您已经踩过了".equals(latestToast()));
		assertEquals("4", share.str("good"));

		click(home, R.id.title_iv_right2);
		ShareAddActivity add = (ShareAddActivity) follow(home);
		click(add, R.id.title_tv_right);
		assertEquals("请填写分享内容！", latestToast());
		type(add, R.id.ac_share_add_et, "只有文字");
		click(add, R.id.title_tv_right);
		// Text alone is refused without a photo.
		assertEquals("请选择要上传的图片！", latestToast());

		// The author's name opens that author's shares, two of them.
		tap(row(list, "今天小区的樱花开了"), R.id.item_share_rl_uname);
		Activity hers = follow(home);
		assertEquals(ShareMineActivity.class, hers.getClass());
		assertTrue(shows(hers.findViewById(R.id.title_bar), "李晓雨的分享"));
		ListView herList = list(hers);
		waitUntil("her shares", () -> count(herList) > 0);
		assertEquals(2, count(herList));
		assertNotNull(row(herList, "周末带娃参加烘焙课"));
	}

	/** A community's short list, refreshed once it has more shares, pages on to the rest. */
	@Test
	public void aRefreshedListPagesPastAFirstShortPage() {
		// A community of its own, so only the shares this test adds are listed.
		String community = "s" + System.nanoTime();
		SharedUtil.putString(context, MyApplication.current_community, new Gson().toJson(new Community(community, "新社区")));
		addShares(community, 1, 3);
		ActivityController<ShareHomeActivity> homeC = Robolectric.buildActivity(ShareHomeActivity.class).setup();
		ListView list = list(homeC.get());
		// 3 shares, fewer than a page.
		waitUntil("the first shares", () -> count(list) == 3);
		addShares(community, 4, 12);
		// back on the list after a share was published: it reloads
		homeC.pause().stop();
		MyApplication.is_refresh_share = true;
		homeC.restart().resume();
		// The reload starts from the first page, which holds 10 of the 12.
		waitUntil("the first page", () -> count(list) == 10);
		// Reaching the last row loads the next page, which holds the remaining 2.
		list.setSelection(9);
		waitUntil("the rest", () -> count(list) == 12);
		assertNotNull(row(list, "邻居分享第1条"));
	}

	/** Shares from to to of the seed's user 4 in community, as addusershare stores them. */
	private static void addShares(String community, int from, int to) {
		synchronized (server.db) {
			for (int i = from; i <= to; i++) {
				server.db.insert("shares", "shareid", Rec.of("userid", "4", "community", community, "sharetime", Db.now(),
						"sharecontent", "邻居分享第" + i + "条", "sharepic", server.db.pics(server.db.imgUrl("share_b.png")),
						"good", "0", "bad", "0"));
			}
		}
	}

	/**
	 * As waitUntil, the stand-in answering nothing while the looper runs: what the app asks for
	 * on the way is answered only after cond held.
	 */
	private static void waitHoldingAnswers(String what, BooleanSupplier cond) throws InterruptedException {
		// 15 seconds overall, checked after each round.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			synchronized (server.db) {
				// While the lock is held, server threads that take it wait, and the looper's clock
				// moves 100 ms.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < deadline);
			// The lock is free only during this sleep.
			Thread.sleep(20);
		}
	}

	private static ListView list(Activity a) {
		return find(a.findViewById(R.id.swipeRefreshLayout), ListView.class);
	}

	private static void assertLogin(Activity a) {
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
