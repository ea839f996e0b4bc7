/*
 * Drives the group-buy screens end to end under Robolectric: browsing and joining, publishing,
 * editing, notifying, ending, cancelling and deleting, and the rules for joining and publishing.
 * Each test clicks through real activities, moves to the next screen from the intent the current
 * one started, and then checks the records the backend wrote to server.db. Every read or write of
 * server.db happens inside a synchronized block on it. Private helpers fill the publish form, pick
 * pictures through the simulated album and crop results, join a group buy, seed group buys
 * straight into the database and look up group buys, orders and messages.
 */
package com.selterel.groupbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.testpic.Bimp;
import com.example.testpic.PhotoAlbumListActivity;
import com.selterel.AppTest;
import com.selterel.activity.CommentListActivity;
import com.selterel.activity.MainActivity;
import com.selterel.activity.PayActivity;
import com.selterel.activity.groupbuy.GroupBuyHomeActivity;
import com.selterel.activity.groupbuy.GroupBuyInfoActivity;
import com.selterel.activity.groupbuy.GroupBuyManageHomeActivity;
import com.selterel.activity.groupbuy.GroupBuyManageInfoActivity;
import com.selterel.activity.groupbuy.GroupBuySubmitActivity;
import com.selterel.activity.mine.OrderOperaActivity;
import com.selterel.activity.user.LoginActivity;
import com.selterel.mthumbstreet.R;
import com.selterel.view.CustomDialog;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Db;
import backend.Rec;

/** Group buys: browse, details, join; my group buys; their rules. */
public class GroupBuyTest extends AppTest {


	// 19: 首页的拼购入口 -> 列表 -> 详情和评论 -> 参团（份数、提货点）-> 支付；之后在“我参与的”里
	@Test
	public void browseJoinAndPay() {
		// The returned record's userid must later match the userid on the order that is created.
		Rec user = loginNewUser();
		// The seeded comment targets group buy 1, so both its details page and its comment list
		// must show 米很香.
		synchronized (server.db) {
			server.db.insert("comments", "commentid", Rec.of("kind", "group", "targetid", "1", "orderno", "", "userid", "4",
					"username", "李晓雨", "point", "4", "commentcontent", "米很香", "commentpic", null, "commenttime", Db.now()));
		}
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.home_cate_ll1);
		Activity home = follow(main);
		assertTrue(home instanceof GroupBuyHomeActivity);
		ListView list = (ListView) home.findViewById(R.id.ac_groupbuy_lv);
		// Once the rice row has loaded, the pineapple must also be listed and the black fungus
		// must not be.
		waitUntil("the community's group buys", () -> row(list, "五常大米10kg") != null);
		assertNotNull(row(list, "海南金钻凤梨"));
		assertNull(row(list, "东北黑木耳500g"));
		row(list, "五常大米10kg").performClick();
		Activity info = follow(home);
		waitUntil("the details", () -> shows(info.findViewById(R.id.home_scrollview), "五常大米10kg"));
		assertTrue(shows(info.findViewById(R.id.home_scrollview), "1号楼物业前台"));
		assertTrue(shows(info.findViewById(R.id.home_scrollview), "米很香"));
		click(info, R.id.ac_groupbuy_dt_ll_com);
		Activity comments = follow(info);
		assertTrue(comments instanceof CommentListActivity);
		waitUntil("the comments", () -> shows(comments.findViewById(R.id.pub_pull_list_lv), "米很香"));
		// info is clicked again after the comment list opened; follow(info) then takes the
		// activity most recently started from info.
		click(info, R.id.ac_groupbuy_dt_ll_user);
		Activity his = follow(info);
		assertTrue(shows(his.getWindow().getDecorView(), "王建国的拼购"));
		ListView hisList = (ListView) his.findViewById(R.id.pub_pull_list_lv);
		waitUntil("the publisher's group buys", () -> row(hisList, "五常大米10kg") != null);
		assertNull(row(hisList, "海南金钻凤梨"));

		// Sales are read before joining, so the later check can expect exactly two more.
		int sold = group("1").integer("salecount");
		Intent pay = join(info, 2, "放门卫");
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// 158.00 for 2 portions means a unit price of 79.00 for group buy 1.
		assertEquals("158.00", pay.getStringExtra("totalprice"));
		assertEquals("2", pay.getStringExtra("total"));
		assertEquals("在线支付", pay.getStringExtra("orderpaytype"));
		synchronized (server.db) {
			Rec order = server.db.find("orders", "orderno", pay.getStringExtra("orderno"));
			assertEquals(user.str("userid"), order.str("userid"));
			assertEquals("2", order.str("ordertype"));
			assertEquals("1号楼物业前台", order.str("useraddress"));
			assertEquals("放门卫", order.str("remark"));
			assertTrue(order.str("shouhuoma").matches("\\d{6}"));
		}
		assertEquals(sold + 2, group("1").integer("salecount"));
		// The payment screen is started from the captured intent, so it must show the same order
		// number.
		Activity payScreen = launch(PayActivity.class, pay);
		assertTrue(shows(payScreen.getWindow().getDecorView(), pay.getStringExtra("orderno")));

		// 会员中心 -> 拼购管理 -> 我参与的
		Activity manage = fromMemberCentre().get();
		click(manage, R.id.ac_groupbuy_manage_home_tv_guid2);
		waitUntil("the joined group buy", () -> shows(manage.findViewById(R.id.ac_groupbuy_manage_home_viewpager), "五常大米10kg"));
	}

	// 20: 拼购管理 -> 发布（标题、价格、数量、日期、图片）-> 列表 -> 撤回修改 -> 编辑 -> 有人参团 -> 通知取货 -> 截团
	@Test
	public void publishEditNotifyAndEnd() throws IOException {
		Rec owner = loginNewUser();
		ActivityController<? extends Activity> manage = fromMemberCentre();
		// btn2 opens the help page; the check is on the URL loaded into its WebView.
		click(manage.get(), R.id.ac_groupbuy_manage_home_btn2);
		Activity help = follow(manage.get());
		assertEquals("http://www.shop.example/mobile/GroupHelp.aspx",
				shadowOf((WebView) help.findViewById(R.id.pub_activity_webview)).getLastLoadedUrl());
		click(manage.get(), R.id.ac_groupbuy_manage_home_btn_add_or_more);
		// next keeps the form's controller, so back(add) can resume the form after the album
		// closes.
		ActivityController<? extends Activity> add = next(manage.get());
		Activity a = add.get();
		// Sets 2 to form the group, at most 10 portions, and an end date three days from today.
		fillForm(a, "红富士苹果一箱", "2", "10", 3);
		pickMainPicture(a);
		// 相册里挑一张图
		picture("apple.png");
		// Grid position 0 opens the picture popup, and its Photo button starts the album.
		clickGridItem((GridView) a.findViewById(R.id.noScrollgridview), 0);
		popupButton(R.id.item_popupwindows_Photo).performClick();
		Activity album = follow(a);
		assertTrue(album instanceof PhotoAlbumListActivity);
		clickGridItem(find(album.getWindow().getDecorView(), GridView.class), 0);
		// The label counts the one picked photo out of nine allowed.
		clickText(album, "完成(1/9)");
		// Resuming the form lets it take the album's pick, which the wait below sees as Bimp.max
		// reaching 1.
		back(add);
		waitUntil("the picked photo", () -> Bimp.max == 1);
		click(a, R.id.good_manage_edit_btn_submit);
		// Both a CustomDialog and a showing dialog are required before its confirm button is
		// pressed.
		waitUntil("the published dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// Confirming closes the form; destroying its controller afterward ends its lifecycle.
		assertTrue(a.isFinishing());
		add.destroy();
		// The saved record carries the form's address, stock equal to the maximum of 10, and the
		// single album photo in goodpiclist.
		Rec g = mine(owner, "红富士苹果一箱");
		assertEquals("拼团中", g.str("goodstatus"));
		assertEquals("5号楼门口", g.str("deliveryaddress"));
		assertEquals("10", g.str("stock"));
		assertEquals(1, ((List<?>) g.get("goodpiclist")).size());
		String id = g.str("goodid");

		// 列表里有它；撤回修改，再编辑
		back(manage);
		// After back(manage) resumes the screen, the published list is polled until the new group
		// buy appears.
		ListView published = (ListView) manage.get().findViewById(R.id.pub_pull_list_lv);
		waitUntil("the published group buy", () -> row(published, "红富士苹果一箱") != null);
		row(published, "红富士苹果一箱").performClick();
		Activity info = follow(manage.get());
		assertTrue(info instanceof GroupBuyManageInfoActivity);
		// The buttons get their labels only after the details load, so btn3 is waited on.
		waitUntil("the buttons", () -> text(info, R.id.ac_groupbuy_manage_dt_btn3).equals("撤回修改"));
		click(info, R.id.ac_groupbuy_manage_dt_btn3);
		waitUntil("taken back", info::isFinishing);
		// Taking a group buy back for changes sets its status to 未审核.
		assertEquals("未审核", group(id).str("goodstatus"));
		// For the withdrawn group buy, btn2 reads 编辑.
		Activity info2 = manageInfo(id, R.id.ac_groupbuy_manage_dt_btn2, "编辑");
		click(info2, R.id.ac_groupbuy_manage_dt_btn2);
		ActivityController<? extends Activity> edit = next(info2);
		Activity e = edit.get();
		ImageView img = (ImageView) e.findViewById(R.id.good_manage_edit_iv_img);
		// The edit form is ready only when three things hold: the name has loaded, the main image
		// no longer shows the image_empty placeholder, and the saved picture list has been loaded
		// into Bimp.
		waitUntil("the group buy to edit", () -> text(e, R.id.good_manage_info_goodname).equals("红富士苹果一箱")
				&& shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.image_empty && Bimp.max == 1);
		assertEquals("10", text(e, R.id.good_manage_info_maxamount));
		type(e, R.id.good_manage_info_goodname, "红富士苹果两箱");
		type(e, R.id.good_manage_info_price, "15");
		click(e, R.id.good_manage_edit_btn_submit);
		waitUntil("the edit", e::isFinishing);
		edit.destroy();
		assertEquals("修改成功", latestToast());
		g = group(id);
		assertEquals("红富士苹果两箱", g.str("goodname"));
		assertEquals("15", g.str("goodprice"));
		// Saving an edit puts the group buy back to 拼团中.
		assertEquals("拼团中", g.str("goodstatus"));

		// 有人参团后：通知取货（消息到参团人），截团
		Rec member = loginNewUser();
		// The newly logged-in member joins with 3 portions, which the owner's join list then shows
		// as 3份.
		Activity join = launch(GroupBuyInfoActivity.class, new Intent(context, GroupBuyInfoActivity.class).putExtra("id", id));
		waitUntil("the details", () -> shows(join.findViewById(R.id.home_scrollview), "红富士苹果两箱"));
		String orderno = join(join, 3, "").getStringExtra("orderno");
		// Switches back to the owner so the manage screens act on their own group buy.
		login(owner);
		Activity info3 = manageInfo(id, R.id.ac_groupbuy_manage_dt_btn2, "通知取货");
		assertTrue(shows(info3.findViewById(R.id.ac_groupbuy_manage_dt_lv_joinperson), "3份"));
		click(info3, R.id.ac_groupbuy_manage_dt_btn2);
		Activity notice = follow(info3);
		assertTrue(notice instanceof OrderOperaActivity);
		type(notice, R.id.user_order_cancel_et_reason, "明天上午到5号楼门口取货");
		click(notice, R.id.user_order_cancel_btn_sure);
		waitUntil("the notice", notice::isFinishing);
		assertEquals("通知取货成功！", latestToast());
		// message fails unless exactly one message exists for this member and order.
		Rec msg = message(member, orderno);
		assertEquals("明天上午到5号楼门口取货", msg.str("subject"));
		assertTrue(msg.str("title").contains("红富士苹果两箱"));
		// After the pickup notice, btn3 reads 截团.
		Activity info4 = manageInfo(id, R.id.ac_groupbuy_manage_dt_btn3, "截团");
		click(info4, R.id.ac_groupbuy_manage_dt_btn3);
		waitUntil("the end", info4::isFinishing);
		assertEquals("已截团", group(id).str("goodstatus"));
	}

	// 取消拼购（要写理由；参团订单取消，参团人收到理由），无人参团的撤回修改后删除
	@Test
	public void cancelWithReasonAndDelete() {
		Rec owner = loginNewUser();
		// Each seeded group buy ends in 86400 seconds, which is one day, and has 20 portions.
		String x = newGroup(owner.str("userid"), 86400, 20);
		String y = newGroup(owner.str("userid"), 86400, 20);
		Rec member = loginNewUser();
		Activity join = launch(GroupBuyInfoActivity.class, new Intent(context, GroupBuyInfoActivity.class).putExtra("id", x));
		waitUntil("the details", () -> text(join, R.id.ac_groupbuy_dt_tv_gname).length() > 0);
		String orderno = join(join, 1, "").getStringExtra("orderno");

		login(owner);
		Activity info = manageInfo(x, R.id.ac_groupbuy_manage_dt_btn1, "取消拼购");
		click(info, R.id.ac_groupbuy_manage_dt_btn1);
		Activity cancel = follow(info);
		// Submitting an empty reason is refused with a toast, and the screen stays open.
		click(cancel, R.id.user_order_cancel_btn_sure);
		assertEquals("请填写内容！", latestToast());
		type(cancel, R.id.user_order_cancel_et_reason, "货源断了");
		click(cancel, R.id.user_order_cancel_btn_sure);
		waitUntil("the cancel", cancel::isFinishing);
		assertEquals("取消拼购成功！", latestToast());
		assertEquals("已取消", group(x).str("goodstatus"));
		synchronized (server.db) {
			// Cancelling the group buy also cancels the member's order.
			assertEquals("已取消", server.db.find("orders", "orderno", orderno).str("orderstatus"));
		}
		assertEquals("货源断了", message(member, orderno).str("subject"));
		// A cancelled group buy offers 重新开团 on btn3 and hides btn2.
		Activity cancelled = manageInfo(x, R.id.ac_groupbuy_manage_dt_btn3, "重新开团");
		assertEquals(View.GONE, cancelled.findViewById(R.id.ac_groupbuy_manage_dt_btn2).getVisibility());

		// y has no members, so after it is taken back its btn3 reads 删除.
		Activity info2 = manageInfo(y, R.id.ac_groupbuy_manage_dt_btn3, "撤回修改");
		click(info2, R.id.ac_groupbuy_manage_dt_btn3);
		waitUntil("taken back", info2::isFinishing);
		Activity info3 = manageInfo(y, R.id.ac_groupbuy_manage_dt_btn3, "删除");
		click(info3, R.id.ac_groupbuy_manage_dt_btn3);
		// Deleting asks for confirmation in a dialog first.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		waitUntil("the delete", info3::isFinishing);
		// A null lookup means the record was removed outright.
		assertNull(group(y));
	}

	// 参团的规则：要登录；非拼团中不能参加；份数不少于 1；送货上门要地址；过了截止时间、超过剩余份数时服务器拒绝；连点两下提交只下一单
	@Test
	public void joiningRules() {
		// Group buy 2 is expected to be ended (已截团), so its submit button must not be clickable.
		Activity closed = launch(GroupBuyInfoActivity.class, new Intent(context, GroupBuyInfoActivity.class).putExtra("id", "2"));
		waitUntil("the details", () -> text(closed, R.id.ac_groupbuy_dt_tv_status).equals("已截团"));
		assertFalse(closed.findViewById(R.id.ac_groupbuy_dt_btn_submit).isClickable());
		Activity info = launch(GroupBuyInfoActivity.class, new Intent(context, GroupBuyInfoActivity.class).putExtra("id", "3"));
		waitUntil("the details", () -> text(info, R.id.ac_groupbuy_dt_tv_status).equals("拼团中"));
		// Nobody is logged in yet, so submitting starts the login screen instead.
		click(info, R.id.ac_groupbuy_dt_btn_submit);
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		Rec user = loginNewUser();
		click(info, R.id.ac_groupbuy_dt_btn_submit);
		Activity submit = follow(info);
		// The count starts at 1, and minus leaves it at 1, the lower bound.
		click(submit, R.id.ac_groupbuy_submit_btn_minus);
		assertEquals("1", text(submit, R.id.ac_groupbuy_submit_tv_num));
		// Group buy 3 needs a delivery address, and none is chosen.
		click(submit, R.id.ac_groupbuy_submit_btn_submit);
		assertEquals("请选择送货地址！", latestToast());

		// ended closes 60 seconds in the past; few has 2 portions, so asking for 3 exceeds them.
		String ended = newGroup("1", -60, 20);
		String few = newGroup("1", 86400, 2);
		assertRefused(ended, 1);
		assertRefused(few, 3);
		// Refused joins must leave the sale count unchanged and create no order for the user.
		assertEquals("0", group(few).str("salecount"));
		assertEquals(0, orders(user).size());

		// 连点两下提交：一单，占一份
		String open = newGroup("1", 86400, 20);
		// A fresh group buy with 20 portions is used for the double-tap check.
		Activity info2 = launch(GroupBuyInfoActivity.class, new Intent(context, GroupBuyInfoActivity.class).putExtra("id", open));
		waitUntil("the details", () -> text(info2, R.id.ac_groupbuy_dt_tv_status).equals("拼团中"));
		click(info2, R.id.ac_groupbuy_dt_btn_submit);
		Activity submit2 = follow(info2);
		// tap sends real touch events, so a button disabled after the first tap ignores the
		// second, which performClick would not do.
		tap(submit2.findViewById(R.id.ac_groupbuy_submit_btn_submit));
		tap(submit2.findViewById(R.id.ac_groupbuy_submit_btn_submit));
		waitUntil("the order", submit2::isFinishing);
		// Waits 1500 ms, so a second order from the second tap would be in place before the orders
		// are counted.
		settle(1500);
		assertEquals(1, orders(user).size());
		// One order of one portion takes stock from 20 to 19.
		assertEquals("19", group(open).str("stock"));
	}

	// 发布的规则：必填项、自提地址、主图；截止日期已过、成团数量大于最大数量时服务器拒绝（提示其原因）
	@Test
	public void publishingRules() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.home_cate_ll1);
		Activity home = follow(main);
		// The publish tab sends a logged-out user to the login screen.
		click(home, R.id.tab_rb_c);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Rec owner = loginNewUser();
		click(home, R.id.tab_rb_c);
		ActivityController<? extends Activity> add = next(home);
		Activity a = add.get();
		// The phone field starts as the logged-in user's mobile number.
		assertEquals(owner.str("mobile"), text(a, R.id.good_manage_info_tel));
		// The pickup-point spinner gets its adapter only after loading, so the form is used only
		// after that.
		waitUntil("the pickup points", () -> ((Spinner) a.findViewById(R.id.good_manage_info_sp_sendplace_id)).getAdapter() != null);
		click(a, R.id.good_manage_edit_btn_submit);
		assertEquals("信息不完整，请检查一下！", latestToast());
		// 30 to form the group against a maximum of 20 passes the form's own checks but is refused
		// by the server later on.
		fillForm(a, "土鸡蛋", "30", "20", 1);
		// Clears the address fillForm typed, to reach the address check.
		type(a, R.id.good_manage_info_address, "");
		click(a, R.id.good_manage_edit_btn_submit);
		assertEquals("请填写自提地址！", latestToast());
		type(a, R.id.good_manage_info_address, "菜场门口");
		click(a, R.id.good_manage_edit_btn_submit);
		assertEquals("请选择要上传的图片！", latestToast());
		pickMainPicture(a);
		click(a, R.id.good_manage_edit_btn_submit);
		waitUntil("the refusal", () -> "成团数量不能大于最大数量".equals(latestToast()));
		// 5 is within the maximum of 20, leaving only the end date, set to yesterday, to be
		// refused.
		type(a, R.id.good_manage_info_amount, "5");
		setDate(a, -1);
		click(a, R.id.good_manage_edit_btn_submit);
		waitUntil("the refusal", () -> "截止日期不能早于今天".equals(latestToast()));
		// After both refusals, no group buy named 土鸡蛋 exists for the owner.
		assertNull(mine(owner, "土鸡蛋"));
	}

	/** 会员中心 -> 拼购管理 */
	private ActivityController<? extends Activity> fromMemberCentre() {
		// The extra position 3 opens MainActivity on its member-centre page.
		MainActivity mine = launch(MainActivity.class, new Intent(context, MainActivity.class).putExtra("position", 3));
		click(mine, R.id.mine_rl_groupbuy_manage);
		ActivityController<? extends Activity> manage = next(mine);
		assertTrue(manage.get() instanceof GroupBuyManageHomeActivity);
		return manage;
	}

	/** 填发布表：名称、成团数量、最大数量、几天后截止（负数为几天前）、价格、在线支付、自提地址 */
	private static void fillForm(Activity a, String name, String amount, String max, int days) {
		type(a, R.id.good_manage_info_goodname, name);
		type(a, R.id.good_manage_info_amount, amount);
		type(a, R.id.good_manage_info_maxamount, max);
		// Prices are fixed at 12.5 and 16 whatever the caller passes.
		type(a, R.id.good_manage_info_price, "12.5");
		type(a, R.id.good_manage_info_priceo, "16");
		type(a, R.id.good_manage_info_et, "<p>产地直发</p>");
		setDate(a, days);
		click(a, R.id.good_manage_rb_type1);
		type(a, R.id.good_manage_info_address, "5号楼门口");
	}

	/** 点截止日期，在日期对话框里选 days 天后的那天 */
	private static void setDate(Activity a, int days) {
		click(a, R.id.good_manage_info_endtime);
		// Clicking the end-time field opens a DatePickerDialog, taken as the latest dialog.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls across months and years: January 30 plus 3 days gives February 2.
		c.add(Calendar.DAY_OF_MONTH, days);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** 点主图 -> 相册 -> 选一张 -> 裁剪，如系统的相册和裁剪返回 */
	private static void pickMainPicture(Activity a) {
		click(a, R.id.good_manage_edit_iv_img);
		// The album button in the popup starts an ACTION_PICK request.
		popupButton(R.id.phone_popup_xiangce).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image URI is returned as the album's result, and the screen then starts a
		// crop request.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result returns a 400 by 300 bitmap under the extra "data".
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
	}

	/** 手指点一下 v（按下、抬起）：不可用的按钮不响应 */
	private static void tap(View v) {
		// Down and up share one timestamp and point (1, 1), with no meta state.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the main looper's pending work, so each tap's effects land before the next one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View popupButton(int id) {
		// Finds id inside the most recently shown PopupWindow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** 在拼购详情页点“立即参加”，份数 n、备注，提交；返回要启动的支付页 */
	private static Intent join(Activity info, int n, String remark) {
		click(info, R.id.ac_groupbuy_dt_btn_submit);
		Activity submit = follow(info);
		assertTrue(submit instanceof GroupBuySubmitActivity);
		// The count starts at 1, so n - 1 plus clicks are made: n = 3 gives two clicks.
		for (int i = 1; i < n; i++) {
			click(submit, R.id.ac_groupbuy_submit_btn_plus);
		}
		type(submit, R.id.ac_groupbuy_submit_et_remark, remark);
		click(submit, R.id.ac_groupbuy_submit_btn_submit);
		waitUntil("the order", submit::isFinishing);
		// The payment intent is the one the submit screen started before finishing.
		Intent pay = shadowOf(submit).getNextStartedActivity();
		assertNotNull(pay);
		return pay;
	}

	/** 参团被服务器拒绝：留在确认页，没有去支付 */
	private void assertRefused(String goodid, int n) {
		Activity info = launch(GroupBuyInfoActivity.class, new Intent(context, GroupBuyInfoActivity.class).putExtra("id", goodid));
		waitUntil("the details", () -> text(info, R.id.ac_groupbuy_dt_tv_status).equals("拼团中"));
		click(info, R.id.ac_groupbuy_dt_btn_submit);
		Activity submit = follow(info);
		for (int i = 1; i < n; i++) {
			click(submit, R.id.ac_groupbuy_submit_btn_plus);
		}
		click(submit, R.id.ac_groupbuy_submit_btn_submit);
		settle(1500);
		// A refusal leaves the confirm screen open and starts nothing.
		assertFalse(submit.isFinishing());
		assertNull(shadowOf(submit).getNextStartedActivity());
	}

	/** 打开我发起的拼购的详情，等 button 显示 label */
	private Activity manageInfo(String goodid, int button, String label) {
		Activity info = launch(GroupBuyManageInfoActivity.class,
				new Intent(context, GroupBuyManageInfoActivity.class).putExtra("id", goodid));
		waitUntil("the button " + label, () -> text(info, button).equals(label));
		return info;
	}

	/** userid 发起的一个拼团中的拼购（本社区，提货点提，seconds 秒后截止），返回 goodid */
	private static String newGroup(String userid, int seconds, int stock) {
		synchronized (server.db) {
			// Stock and maxamount are both set to stock, and the end time is now plus seconds,
			// multiplied by 1000L in long arithmetic; a negative value gives a time in the past.
			return server.db.insert("groupbuys", "goodid", Rec.of("userid", userid, "community", "1", "goodname", "测试拼购",
					"goodpic", Db.IMG_URL + "group.png", "goodpiclist", server.db.pics(""), "originalprice", "20.00",
					"goodprice", "15.00", "amount", "5", "maxamount", String.valueOf(stock), "stock", String.valueOf(stock),
					"salecount", "0", "goodstatus", "拼团中",
					"endtime", Db.format(System.currentTimeMillis() + seconds * 1000L), "deliverytype", "提货点提",
					"deliveryaddress", "1号楼物业前台", "deliveryid", "1", "paytype", "在线支付", "tel", "13800000001",
					"goodintro", "<p>测试</p>", "addtime", Db.now())).str("goodid");
		}
	}

	private static Rec group(String goodid) {
		synchronized (server.db) {
			return server.db.find("groupbuys", "goodid", goodid);
		}
	}

	private static Rec mine(Rec owner, String name) {
		synchronized (server.db) {
			List<Rec> l = server.db.where("groupbuys", g -> g.str("userid").equals(owner.str("userid")) && g.str("goodname").equals(name));
			// Returns the first match, or null when the owner has no group buy with that name.
			return l.isEmpty() ? null : l.get(0);
		}
	}

	private static List<Rec> orders(Rec user) {
		synchronized (server.db) {
			return server.db.where("orders", "userid", user.str("userid"));
		}
	}

	private static Rec message(Rec user, String orderno) {
		synchronized (server.db) {
			List<Rec> l = server.db.where("messages", m -> m.str("userid").equals(user.str("userid")) && m.str("orderno").equals(orderno));
			// Exactly one message per member and order is required, so a duplicate or a missing
			// notice fails here.
			assertEquals(1, l.size());
			return l.get(0);
		}
	}

	/** 启动 a 要启动的界面，留着它的控制器以便回到它 */
	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		try {
			// setup() takes the new activity through create, start and resume, and a missing class
			// fails the test as an AssertionError.
			return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** 从盖在上面的界面回到 c 的界面 */
	private static void back(ActivityController<? extends Activity> c) {
		// This lifecycle sequence mirrors an activity coming back into view after the screen above
		// it closes.
		c.pause().stop().restart().resume();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickGridItem(GridView grid, int position) {
		// The clicked view comes from the adapter itself, built without a view to reuse, and the
		// item id is passed as 0.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}

	private static void clickText(Activity a, String text) {
		find(a.getWindow().getDecorView(), TextView.class, text).performClick();
	}

	/**
	 * Searches depth-first in child order and returns the first match; a null text matches any
	 * view of type c, and a non-null text assumes that c is a TextView type.
	 */
	private static <T extends View> T find(View v, Class<T> c, String text) {
		if (c.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}


	/** 列表中显示 text 的那一行（点它如用户点那一行），没有时为 null */
	private static View row(ListView list, String text) {
		// Rows are built fresh from the adapter, so they need not be on screen; a null adapter or
		// no match gives null.
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (v != null && texts(v).contains(text)) {
				return v;
			}
		}
		return null;
	}
}
