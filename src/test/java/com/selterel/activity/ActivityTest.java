/*
 * Drives the app's community-activity screens against the test server: browsing and signing up
 * from the home page, the form checks made before and after the request, the organizer's publish,
 * edit, delete, notify, cancel and end-sign-up flows, and the draft kept on save. Screens are
 * mostly reached by a click and the intent it started. Where a screen must later be resumed or
 * receive a result, it is built as an ActivityController so its lifecycle can be stepped by hand.
 * Server state is seeded and checked directly in server.db under its lock, and the picker's static
 * photo lists are emptied before each test.
 */
package com.selterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.testpic.Bimp;
import com.example.testpic.PhotoAlbumListActivity;
import com.selterel.AppTest;
import com.selterel.activity.activity.ActivityHomeActivity;
import com.selterel.activity.activity.ActivityInfoActivity;
import com.selterel.activity.activity.ActivityListActivity;
import com.selterel.activity.activity.ActivityManageAddActivity;
import com.selterel.activity.activity.ActivityManageHomeActivity;
import com.selterel.activity.activity.ActivityManageInfoActivity;
import com.selterel.activity.activity.ActivitySubmitActivity;
import com.selterel.activity.mine.ActivityTicketListActivity;
import com.selterel.activity.mine.OrderOperaActivity;
import com.selterel.activity.mine.TypeListActivity;
import com.selterel.activity.user.LoginActivity;
import com.selterel.app.APIContact;
import com.selterel.mthumbstreet.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Db;
import backend.Rec;

/**
 * Community activities: browse the community's activities, details and comments, sign up;
 * the sign-up then shows under joined activities and as a ticket. My activities: publish
 * (photos through the picker), edit, delete; notify the members, cancel with a reason, end
 * sign-up. Then the rules these rest on.
 */
public class ActivityTest extends AppTest {

	@Before
	public void noPickedPhotos() {
		// the picker's picks are static, as in one app process: start each test without any
		Bimp.drr.clear();
		Bimp.bmp.clear();
		// The picker's max is reset along with both lists, so no value from an earlier test
		// carries over.
		Bimp.max = 0;
	}

	@Test
	public void browseDetailsAndSignUp() {
		Rec user = loginNewUser();
		synchronized (server.db) {
			// The comment's targetid 3 has to match the activity opened below, since the comments
			// screen is waited on for this comment's text.
			server.db.insert("comments", "commentid", Rec.of("kind", "activity", "targetid", "3", "orderno", "",
					"userid", "1", "username", "王建国", "point", "4", "commentcontent", "孩子玩得很开心",
					"commentpic", new ArrayList<Rec>(), "commenttime", Db.now()));
		}
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.home_cate_ll2);
		Activity home = follow(main);
		assertEquals(ActivityHomeActivity.class, home.getClass());
		ListView list = (ListView) home.findViewById(R.id.ac_activity_lv);
		// The home list must show the default community's reviewed activity, but not the other two
		// seeded titles.
		waitUntil("the community's activities", () -> row(list, "周末亲子烘焙课") != null);
		assertNull(row(list, "羽毛球友谊赛")); // another community's
		assertNull(row(list, "清晨瑜伽")); // not yet reviewed
		// row() builds a fresh view from the adapter, so this click reaches only a listener that
		// the adapter set on the row itself, not the ListView's item click.
		row(list, "周末亲子烘焙课").performClick();
		Activity info = follow(home);
		waitUntil("the details", () -> shows(info.findViewById(R.id.home_scrollview), "小区会所二楼"));
		click(info, R.id.ac_activity_dt_ll_com);
		Activity comments = follow(info);
		ListView commentList = (ListView) comments.findViewById(R.id.pub_pull_list_lv);
		waitUntil("the comments", () -> row(commentList, "孩子玩得很开心") != null);

		// Sign-up starts from the details screen, which is still at hand after its comments screen
		// was followed.
		click(info, R.id.ac_activity_dt_btn_submit);
		Activity submit = follow(info);
		assertEquals(ActivitySubmitActivity.class, submit.getClass());
		type(submit, R.id.ac_activity_submit_et_remark, "带两个孩子");
		// Two adults and one child, with the remark typed above.
		signUp(submit, "2", "1");
		waitUntil("the sign-up's answer", () -> dialog("报名成功") != null);
		String coupon;
		synchronized (server.db) {
			// The coupon number is the one the server stored for this user's application; it must
			// appear in the success dialog and later as a ticket row.
			coupon = server.db.find("activityapplies", "userid", user.str("userid")).str("coupon");
		}
		assertTrue(shows(dialog("报名成功").getWindow().getDecorView(), coupon));
		dialog("报名成功").findViewById(R.id.confirm_btn).performClick();
		// Confirming the success dialog finishes the form.
		assertTrue(submit.isFinishing());

		click(main, R.id.tab_rb_d);
		click(main, R.id.mine_rl_activity_manage);
		// The fourth tab's activity-manage entry opens the pager, and page 1 lists the activities
		// the user joined.
		ListView joined = page(follow(main), 1);
		waitUntil("the joined activity", () -> row(joined, "周末亲子烘焙课") != null);
		// mine_tab_rb_b opens the activity tickets, where the coupon number must appear as a row.
		click(main, R.id.mine_tab_rb_b);
		Activity tickets = follow(main);
		assertEquals(ActivityTicketListActivity.class, tickets.getClass());
		ListView ticketList = find(tickets.getWindow().getDecorView(), ListView.class);
		waitUntil("the activity ticket", () -> row(ticketList, coupon) != null);
	}

	@Test
	public void signUpNeedsLoginAndAFullForm() {
		// Owned by user 4, open for sign-up, with 自驾车 travel and 20 places.
		Rec a = newActivity("4", "报名中", "自驾车", 20);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.home_cate_ll2);
		Activity home = follow(main);
		// Logged out, the home's second and third tabs each start LoginActivity, and so does the
		// details' sign-up button further down.
		click(home, R.id.tab_rb_b);
		assertLogin(home);
		click(home, R.id.tab_rb_c);
		assertLogin(home);
		// Opened by id, not from the home list, because newActivity puts it in community 3 while
		// the browsing tests list community 1.
		Activity info = launch(ActivityInfoActivity.class, new Intent(context, ActivityInfoActivity.class).putExtra("id", a.str("activityid")));
		waitUntil("the details", () -> shows(info.findViewById(R.id.home_scrollview), a.str("activitytitle")));
		click(info, R.id.ac_activity_dt_btn_submit);
		assertLogin(info);

		loginNewUser();
		click(info, R.id.ac_activity_dt_btn_submit);
		Activity submit = follow(info);
		// For an activity with 自驾车 travel the form shows its has-car part.
		assertEquals(View.VISIBLE, submit.findViewById(R.id.ac_activity_submit_ll_iscart_yes).getVisibility());
		// An empty child count and a zero adult count with zero children both get the same toast
		// at once, without waiting.
		signUp(submit, "1", "");
		assertEquals("信息不完整，请检查后再提交！", latestToast());
		signUp(submit, "0", "0");
		assertEquals("信息不完整，请检查后再提交！", latestToast());
		((CheckBox) submit.findViewById(R.id.ac_activity_submit_cb_iscart)).setChecked(true);
		// With the car box ticked, the remaining-seats field must also be filled.
		signUp(submit, "1", "0");
		assertEquals("请填写剩余车位！", latestToast());
		synchronized (server.db) {
			// No application row exists, so none of the three refusals above reached the database.
			assertTrue(server.db.where("activityapplies", "activityid", a.str("activityid")).isEmpty());
		}
	}

	@Test
	public void serverRefusesSomeSignUps() {
		// Five places, below the threshold of 10 the comment below refers to.
		Rec a = newActivity("4", "报名中", "自驾车", 5);
		loginNewUser();
		Intent intent = new Intent(context, ActivityInfoActivity.class).putExtra("id", a.str("activityid"));
		Activity info = launch(ActivityInfoActivity.class, intent);
		waitUntil("the details", () -> shows(info.findViewById(R.id.home_scrollview), a.str("activitytitle")));
		// fewer than 10 places left: the details say how many
		assertEquals(View.VISIBLE, info.findViewById(R.id.ac_activity_dt_ll_remain_num).getVisibility());
		click(info, R.id.ac_activity_dt_btn_submit);
		// The form intent is kept so that the same form can be launched again for a repeat sign-up
		// and for a second user.
		Intent form = shadowOf(info).getNextStartedActivity();
		Activity submit = launch(ActivitySubmitActivity.class, form);
		// Unlike the zero counts tested above, 00 gets no immediate toast; the refusal is waited
		// for.
		signUp(submit, "00", "0");
		waitUntil("no one to sign up", () -> "报名人数填写有误".equals(latestToast()));
		// Four adults and two children make 6, more than the 5 places, and the message states the
		// 5 left.
		signUp(submit, "4", "2");
		waitUntil("too many", () -> "名额不足，剩余名额5人".equals(latestToast()));
		((CheckBox) submit.findViewById(R.id.ac_activity_submit_cb_iscart)).setChecked(true);
		type(submit, R.id.ac_activity_submit_et_remainsit, "3");
		// Two adults and one child take 3 places; with the car box ticked, the application stores
		// 有车 and the 3 free seats typed above.
		signUp(submit, "2", "1");
		waitUntil("the sign-up", () -> dialog("报名成功") != null);
		synchronized (server.db) {
			Rec apply = server.db.find("activityapplies", "activityid", a.str("activityid"));
			assertEquals("有车", apply.str("iscar"));
			assertEquals("3", apply.str("kongwei"));
			// activitycount is read from the Rec that insert returned, which must show the 3
			// places just taken.
			assertEquals("3", a.str("activitycount"));
		}
		// A fresh form from the same intent for the same user is refused as a repeat.
		signUp(launch(ActivitySubmitActivity.class, form), "1", "0");
		waitUntil("a second sign-up", () -> "您已报名该活动，不能重复报名".equals(latestToast()));

		// another user's form is open when the organizer ends sign-up
		loginNewUser();
		Activity late = launch(ActivitySubmitActivity.class, form);
		synchronized (server.db) {
			// The status changes in the stored record after the form was built, so only the check
			// made on submit can catch it.
			a.put("activitystatus", "报名结束");
		}
		signUp(late, "1", "0");
		waitUntil("sign-up ended", () -> "该活动报名已结束".equals(latestToast()));
		Activity ended = launch(ActivityInfoActivity.class, intent);
		waitUntil("the details", () -> shows(ended.findViewById(R.id.home_scrollview), "报名结束"));
		// An ended activity shows its status and its sign-up button no longer takes clicks.
		assertFalse(ended.findViewById(R.id.ac_activity_dt_btn_submit).isClickable());
	}

	@Test
	public void talentsActivities() {
		launch(MainActivity.class);
		// The list's title is built from uname followed by 的活动, and its rows must be uid 4's
		// reviewed activities only.
		Activity list = launch(ActivityListActivity.class,
				new Intent(context, ActivityListActivity.class).putExtra("uid", "4").putExtra("uname", "李晓雨"));
		assertTrue(shows(list.findViewById(R.id.title_bar), "李晓雨的活动"));
		ListView lv = (ListView) list.findViewById(R.id.pub_pull_list_lv);
		waitUntil("her activities", () -> row(lv, "周末亲子烘焙课") != null);
		assertNull(row(lv, "湿地公园骑行")); // another user's
		assertNull(row(lv, "清晨瑜伽")); // not yet reviewed
	}

	@Test
	public void publishEditAndDelete() throws IOException {
		Rec user = loginNewUser();
		MainActivity main = launch(MainActivity.class, new Intent(context, MainActivity.class).putExtra("position", 3));
		click(main, R.id.mine_rl_activity_manage);
		Activity home = follow(main);
		assertEquals(ActivityManageHomeActivity.class, home.getClass());
		click(home, R.id.ac_activity_manage_home_btn_add_or_more);
		// Built as a controller rather than followed, so the form can be stepped through pause and
		// resume when the album returns.
		ActivityController<ActivityManageAddActivity> c = controller(ActivityManageAddActivity.class, home);
		ActivityManageAddActivity add = c.get();
		// stopDays -3 puts the sign-up end 3 days before the start, which passes the date rule
		// that publishChecksAndDraft shows failing.
		fillForm(add, "中秋赏月晚会", -3);
		((Spinner) add.findViewById(R.id.activity_manage_info_sp_cost)).setSelection(2); // 免费
		pickCover(add);
		// the pictures: through the picker, back to the form
		GridView grid = (GridView) add.findViewById(R.id.noScrollgridview);
		// Clicking the grid's first cell opens the popup whose photo item leads to the album; with
		// nothing picked the grid has one cell, and one picked picture makes it two.
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		picture("lantern.png");
		Activity album = follow(add);
		assertEquals(PhotoAlbumListActivity.class, album.getClass());
		// The album's first picture is selected and then confirmed with a button found in the
		// album screen.
		clickItem(find(album.getWindow().getDecorView(), GridView.class), 0);
		find(album.getWindow().getDecorView(), Button.class).performClick();
		// The form is taken through pause, stop, restart, start and resume, as when the user comes
		// back from the album, and then must show the picked picture.
		c.pause().stop().restart().start().resume();
		waitUntil("the picked picture", () -> count(grid) == 2);
		click(add, R.id.activity_manage_edit_btn_submit);
		waitUntil("the publish answer", () -> dialog("发布成功") != null);
		dialog("发布成功").findViewById(R.id.confirm_btn).performClick();
		assertTrue(add.isFinishing());
		c.destroy();
		Rec a;
		synchronized (server.db) {
			// The new activity is looked up by its owner; it starts as 未审核, free, with the one
			// grid picture in activitypiclist.
			a = server.db.find("activities", "userid", user.str("userid"));
			assertEquals("未审核", a.str("activitystatus"));
			assertEquals("免费", a.str("costtype"));
			assertEquals(1, ((List<?>) a.get("activitypiclist")).size());
		}

		// edit it: the form comes back filled, with its pictures
		click(main, R.id.mine_rl_activity_manage);
		// Page 0 of the manage pager lists the user's own activities with their status.
		ListView mine = page(follow(main), 0);
		waitUntil("my activity", () -> row(mine, "中秋赏月晚会") != null);
		assertTrue(shows(row(mine, "中秋赏月晚会"), "未审核"));
		row(mine, "中秋赏月晚会").performClick();
		// The details are kept as a controller so they can be resumed after the edit.
		ActivityController<ActivityManageInfoActivity> ic = controller(ActivityManageInfoActivity.class, main);
		Activity info = ic.get();
		// The details are ready when the second button reads 编辑.
		waitUntil("the details", () -> buttonText(info, R.id.ac_activity_manage_dt_btn2).equals("编辑"));
		click(info, R.id.ac_activity_manage_dt_btn2);
		ActivityController<ActivityManageAddActivity> ec = controller(ActivityManageAddActivity.class, info);
		ActivityManageAddActivity edit = ec.get();
		ImageView cover = (ImageView) edit.findViewById(R.id.activity_manage_edit_iv_img);
		GridView editGrid = (GridView) edit.findViewById(R.id.noScrollgridview);
		// The edit form is filled once the grid holds the stored picture plus one cell and the
		// cover no longer comes from image_empty.
		waitUntil("the activity and its pictures", () -> count(editGrid) == 2
				&& shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.image_empty);
		assertEquals("中秋赏月晚会", ((TextView) edit.findViewById(R.id.activity_manage_info_title)).getText().toString());
		// Position 2 is the 免费 entry picked at publish, restored from the stored record.
		assertEquals(2, ((Spinner) edit.findViewById(R.id.activity_manage_info_sp_cost)).getSelectedItemPosition());
		type(edit, R.id.activity_manage_info_title, "中秋赏月游园会");
		click(edit, R.id.activity_manage_edit_btn_submit);
		waitUntil("the edit answer", () -> edit.isFinishing());
		assertEquals("修改成功", latestToast());
		ec.destroy();

		// back on its details: delete it
		ic.pause().stop().restart().start().resume();
		waitUntil("the new title", () -> shows(info.findViewById(R.id.home_scrollview), "中秋赏月游园会"));
		click(info, R.id.ac_activity_manage_dt_btn3);
		// Deletion waits for a confirmation dialog whose text contains 删除.
		dialog("删除").findViewById(R.id.confirm_btn).performClick();
		waitUntil("the delete answer", () -> info.isFinishing());
		synchronized (server.db) {
			assertNull(server.db.find("activities", "activityid", a.str("activityid")));
		}
	}

	@Test
	public void notifyCancelAndEnd() {
		Rec owner = loginNewUser();
		Rec a = newActivity(owner.str("userid"), "报名中", "自驾车", 10);
		Rec b = newActivity(owner.str("userid"), "报名中", "不用车", 10);
		// The member's phone is the owner's with its first three digits replaced by 137.
		Rec member = server.addUser("137" + owner.str("mobile").substring(3), "pass123", "邻居", "3");
		synchronized (server.db) {
			// Only activity a has an application, so the notice and the cancellation reach this
			// member, and b has nobody to notify.
			server.db.insert("activityapplies", "applyid", Rec.of("activityid", a.str("activityid"), "userid", member.str("userid"),
					"username", "邻居", "mobile", member.str("mobile"), "adult", "2", "children", "1", "iscar", "有车",
					"kongwei", "2", "message", "带帐篷", "status", "已报名", "coupon", "1" + member.str("mobile").substring(4),
					"couponstatus", "未到", "applytime", Db.now()));
		}
		Activity home = launch(ActivityManageHomeActivity.class);
		// btn2 on the manage home opens a web page loaded from the 活动帮助 address constant.
		click(home, R.id.ac_activity_manage_home_btn2);
		WebView help = (WebView) follow(home).findViewById(R.id.pub_activity_webview);
		assertEquals(APIContact.活动帮助, shadowOf(help).getLastLoadedUrl());
		ListView mine = page(home, 0);
		waitUntil("my activities", () -> row(mine, a.str("activitytitle")) != null);
		row(mine, a.str("activitytitle")).performClick();
		ActivityController<ActivityManageInfoActivity> ic = controller(ActivityManageInfoActivity.class, home);
		Activity info = ic.get();
		// The details of an open activity are ready when the third button reads 通知; the member's
		// message 带帐篷 must show among the details.
		waitUntil("the details", () -> buttonText(info, R.id.ac_activity_manage_dt_btn3).equals("通知"));
		assertTrue(shows(info.findViewById(R.id.home_scrollview), "带帐篷"));

		click(info, R.id.ac_activity_manage_dt_btn3);
		Activity notify = follow(info);
		assertEquals(OrderOperaActivity.class, notify.getClass());
		// An empty notice is refused with a toast, read at once without waiting.
		click(notify, R.id.user_order_cancel_btn_sure);
		assertEquals("请填写内容！", latestToast());
		type(notify, R.id.user_order_cancel_et_reason, "周六早上8点北门集合");
		click(notify, R.id.user_order_cancel_btn_sure);
		waitUntil("the notice sent", () -> notify.isFinishing());
		// btn1 opens the same reason form, titled 取消活动.
		click(info, R.id.ac_activity_manage_dt_btn1);
		Activity cancel = follow(info);
		assertTrue(shows(cancel.findViewById(R.id.title_bar), "取消活动"));
		type(cancel, R.id.user_order_cancel_et_reason, "天气原因");
		click(cancel, R.id.user_order_cancel_btn_sure);
		waitUntil("the cancellation", () -> cancel.isFinishing());
		synchronized (server.db) {
			assertEquals("活动取消", a.str("activitystatus"));
			// The notice and then the cancellation reason each become a message to the member,
			// with the text as its subject, in that order.
			List<String> got = new ArrayList<String>();
			for (Rec m : server.db.where("messages", "userid", member.str("userid"))) {
				got.add(m.str("subject"));
			}
			assertEquals(List.of("周六早上8点北门集合", "天气原因"), got);
		}
		ic.pause().stop().restart().start().resume();
		waitUntil("the cancelled state", () -> shows(info.findViewById(R.id.home_scrollview), "活动取消"));
		// A cancelled activity hides its bottom button bar.
		assertEquals(View.GONE, info.findViewById(R.id.ac_activity_manage_dt_ll_bom).getVisibility());

		// b has no members: a notice is refused; its sign-up is ended
		Intent intent = new Intent(context, ActivityManageInfoActivity.class).putExtra("id", b.str("activityid"));
		Activity infoB = launch(ActivityManageInfoActivity.class, intent);
		// b, open and without applications, shows 结束报名 on its second button.
		waitUntil("the details", () -> buttonText(infoB, R.id.ac_activity_manage_dt_btn2).equals("结束报名"));
		click(infoB, R.id.ac_activity_manage_dt_btn3);
		Activity refused = follow(infoB);
		type(refused, R.id.user_order_cancel_et_reason, "有人吗");
		click(refused, R.id.user_order_cancel_btn_sure);
		// The wait ends once the latest dialog is closed; the notice form must still be open
		// afterwards, since b has nobody to notify.
		waitUntil("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(refused.isFinishing());
		click(infoB, R.id.ac_activity_manage_dt_btn2);
		dialog("结束报名").findViewById(R.id.confirm_btn).performClick();
		waitUntil("the end of sign-up", () -> infoB.isFinishing());
		Activity ended = launch(ActivityManageInfoActivity.class, intent);
		waitUntil("the ended state", () -> shows(ended.findViewById(R.id.home_scrollview), "报名结束"));
		// Once sign-up has ended the second button is gone while 通知 stays on the third.
		assertEquals(View.GONE, ended.findViewById(R.id.ac_activity_manage_dt_btn2).getVisibility());
		assertEquals("通知", buttonText(ended, R.id.ac_activity_manage_dt_btn3));
	}

	@Test
	public void publishChecksAndDraft() throws IOException {
		loginNewUser();
		Intent intent = new Intent(context, ActivityManageAddActivity.class).putExtra("title", "活动发布");
		// The same intent, with its title extra, later builds a second form to find the saved
		// draft.
		ActivityController<ActivityManageAddActivity> c = Robolectric.buildActivity(ActivityManageAddActivity.class, intent).setup();
		ActivityManageAddActivity add = c.get();
		click(add, R.id.activity_manage_edit_btn_submit);
		// An empty form is refused at once.
		assertEquals("信息不完整，请检查一下！", latestToast());
		// sign-up closes a day after the start
		fillForm(add, "国庆登山", 1);
		click(add, R.id.activity_manage_edit_btn_submit);
		assertEquals("请填写人均费用！", latestToast()); // AA分摊 needs a price
		type(add, R.id.activity_manage_info_costprice, "50");
		click(add, R.id.activity_manage_edit_btn_submit);
		// After the price, the cover picture is required.
		assertEquals("请选择要上传的图片！", latestToast());
		pickCover(add);
		click(add, R.id.activity_manage_edit_btn_submit);
		// This refusal, unlike the toasts read at once above, is waited for; the sign-up end here
		// falls a day after the start.
		waitUntil("the refusal", () -> "报名截止时间不能晚于活动开始时间".equals(latestToast()));

		// A form built anew from the same intent after this one is destroyed must show the saved
		// title, the picked type 户外运动 and the price 50.
		click(add, R.id.activity_manage_edit_btn_save);
		assertEquals("活动信息保存成功！", latestToast());
		c.pause().stop().destroy();
		ActivityManageAddActivity again = Robolectric.buildActivity(ActivityManageAddActivity.class, intent).setup().get();
		waitUntil("the saved draft", () -> shows(again.getWindow().getDecorView(), "国庆登山"));
		assertTrue(shows(again.getWindow().getDecorView(), "户外运动"));
		assertEquals("50", ((TextView) again.findViewById(R.id.activity_manage_info_costprice)).getText().toString());
	}

	/** Picks the second type, types the fields, picks the times: start in 5 days, end a day later, sign-up end stopDays from the start. */
	private static void fillForm(Activity add, String title, int stopDays) {
		// Clicking the type row until its request carries a list other than [] waits for the types
		// to load; each probe's intent is taken off the queue, so only the click below is left.
		waitUntil("the activity types", () -> {
			click(add, R.id.activity_manage_info_rl_type);
			return !shadowOf(add).getNextStartedActivityForResult().intent.getStringExtra("list").equals("[]");
		});
		click(add, R.id.activity_manage_info_rl_type);
		IntentForResult typeReq = shadowOf(add).getNextStartedActivityForResult();
		// The type list is launched from the request, its second row is picked, and its result
		// code and intent are handed back to the form as a returned activity result.
		TypeListActivity types = launch(TypeListActivity.class, typeReq.intent);
		clickItem((ListView) types.findViewById(R.id.pub_list_lv), 1);
		shadowOf(add).receiveResult(typeReq.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		type(add, R.id.activity_manage_info_title, title);
		type(add, R.id.activity_manage_info_address, "小区花园");
		type(add, R.id.activity_manage_info_maxnum, "40");
		type(add, R.id.activity_manage_info_et_intro, "欢迎邻居们参加");
		// each picker opens at the time picked last
		pickTime(add, R.id.activity_manage_info_startdate, 5);
		pickTime(add, R.id.activity_manage_info_enddate, 1);
		pickTime(add, R.id.activity_manage_info_rl_stoptime, stopDays - 1);
	}

	/** The cover: the gallery's picture, then the crop app's result. */
	private static void pickCover(Activity add) throws IOException {
		click(add, R.id.activity_manage_edit_iv_img);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.phone_popup_xiangce).performClick();
		// The gallery pick is answered with a file URI, then the form starts a crop request whose
		// result carries a 400 by 300 bitmap in its data extra.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("moon.png"))));
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Moves only the date column by days from the value the dialog opens with, confirms, and idles
	 * the main looper so the choice is applied before the next picker opens.
	 */
	private static void pickTime(Activity a, int id, int days) {
		click(a, id);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker date = (NumberPicker) d.findViewById(R.id.np_date);
		date.setValue(date.getValue() + days);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** An activity of userid in community 3 (the browsing tests list community 1), reviewed as status says. */
	private static Rec newActivity(String userid, String status, String iscar, int limit) {
		// Sign-up ends in 2 days and the activity runs from day 3 to day 4, so sign-up closes
		// before the start.
		long day = 86400000L;
		long now = System.currentTimeMillis();
		synchronized (server.db) {
			// A random number below 1000000 in the title keeps activities made by different tests
			// apart, so lookups by title find this one.
			return server.db.insert("activities", "activityid", Rec.of("userid", userid, "community", "3", "typeid", "1",
					"activitytitle", "楼道大扫除" + (int) (Math.random() * 1e6), "activitypic", server.db.imgUrl("activity.png"),
					"activitypiclist", server.db.pics(server.db.imgUrl("activity.png")), "startdate", Db.format(now + 3 * day),
					"enddate", Db.format(now + 4 * day), "signendtime", Db.format(now + 2 * day), "prompt", "",
					"activitycontent", "<p>打扫楼道</p>", "iscar", iscar, "place", "三号楼", "costtype", "免费", "cost", "0",
					"limitnumber", String.valueOf(limit), "tel", "13800000004", "activitystatus", status,
					"activitycount", "0", "addtime", Db.now()));
		}
	}

	/**
	 * Types both counts and taps submit without waiting, so callers wait for any answer
	 * themselves.
	 */
	private static void signUp(Activity submit, String adult, String child) {
		type(submit, R.id.ac_activity_submit_et_adult, adult);
		type(submit, R.id.ac_activity_submit_et_child, child);
		click(submit, R.id.ac_activity_submit_btn_sure);
	}

	private static void assertLogin(Activity a) {
		// Takes the next started intent off the queue and checks that it targets LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The activity a has asked to start next, as a controller (to bring it back later). */
	private static <T extends Activity> ActivityController<T> controller(Class<T> c, Activity a) {
		// Takes the next started intent, checks its target class, then builds that activity from
		// it; setup runs it through creation to resume, so the test can step it back through pause
		// and resume later.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup();
	}

	/** The list of page i of the activity-management pager (0 launched, 1 joined). */
	private static ListView page(Activity home, int i) {
		// getView() is null until the fragment's view exists, so this only works once the pager
		// has built that page.
		ViewPager pager = (ViewPager) home.findViewById(R.id.ac_activity_manage_home_viewpager);
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.pub_pull_list_lv);
	}

	private static String buttonText(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shown dialog that shows text, null when there is none. */
	private static Dialog dialog(String text) {
		// Only the most recent dialog is looked at, so an older one still showing beneath it is
		// never found.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text) ? d : null;
	}

	/** The row of the list that shows text, null when none does. */
	private static View row(AdapterView<?> list, String text) {
		// Each row is built anew through getView with no recycled view, so the returned view is
		// not one the list shows; the count is read again on every pass.
		for (int i = 0; i < count(list); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (shows(v, text)) {
				return v;
			}
		}
		return null;
	}

}
