/*
 * Runs the flea-market screens through the MarketTest helpers: follow and open start whatever the
 * last click queued, row and findRow search adapter-made rows for text, and server.db is read and
 * also changed directly, under its lock, to play review or sale done outside the app. One test
 * browses the community list and opens an item, one publishes an item with a cropped cover and a
 * picked photo, edits it and moves it through review, off sale, on sale and sold, and one checks
 * login needs, form checks, deleting and a refused change. Helpers at the end wait for rows in the
 * management tabs and tap their buttons by label.
 */
package com.selterel.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.testpic.Bimp;
import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.transfer.TransferHomeActivity;
import com.selterel.activity.transfer.TransferInfoActivity;
import com.selterel.activity.transfer.TransferManageAddActivity;
import com.selterel.activity.transfer.TransferManageHomeActivity;
import com.selterel.activity.user.LoginActivity;
import com.selterel.app.APIContact;
import com.selterel.mthumbstreet.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import backend.Rec;

/** Flea market (转让). */
public class FleaMarketTest extends MarketTest {

	/** The home page's 转让 entry lists the community's items; one opens with its details. */
	@Test
	public void browseTheCommunityItemsAndOpenOne() {
		// Tab 0 is the home page; its third tile queues the flea market, which follow then starts.
		Activity home = follow(entry(0, R.id.home_cate_ll3));
		assertEquals(TransferHomeActivity.class, home.getClass());
		GridView grid = find(home.findViewById(R.id.swipeRefreshLayout), GridView.class);
		waitUntil("the community's items", () -> row(grid, "山地自行车") != null);
		assertNotNull(row(grid, "婴儿推车"));
		// An item of another community must not be listed.
		assertNull("another community's", row(grid, "电饭煲"));
		// The flag is visible on the sold desk, shown as 已售出 below, and gone on an item still on
		// sale.
		assertEquals(View.VISIBLE, row(grid, "实木书桌").findViewById(R.id.item_transfer_gv_iv_flag).getVisibility());
		assertEquals(View.GONE, row(grid, "婴儿推车").findViewById(R.id.item_transfer_gv_iv_flag).getVisibility());

		tap(row(grid, "山地自行车"), R.id.item_transfer_gv_ll);
		Activity info = follow(home);
		assertEquals(TransferInfoActivity.class, info.getClass());
		waitUntil("the details", () -> shows(info.findViewById(R.id.home_scrollview), "山地自行车"));
		View page = info.findViewById(R.id.home_scrollview);
		// Status, both prices, condition, contact and intro must each appear somewhere on the
		// page.
		for (String s : new String[] { "出售中", "350", "1200", "八成新", "王建国", "21速，车况良好。" }) {
			assertTrue(s, shows(page, s));
		}
		assertEquals(2, count((ListView) info.findViewById(R.id.ac_transfer_dt_lv_img)));
		click(info, R.id.ac_transfer_dt_btn_call);
		// The call button only opens the dialer with the item's tel: URI; no call is placed.
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getData().toString());

		// a sold item can't be called about
		tap(row(grid, "实木书桌"), R.id.item_transfer_gv_ll);
		Activity sold = follow(home);
		waitUntil("the sold item", () -> shows(sold.findViewById(R.id.home_scrollview), "已售出"));
		// A sold item keeps the button shown but not clickable.
		assertFalse(sold.findViewById(R.id.ac_transfer_dt_btn_call).isClickable());
	}

	/**
	 * From the member centre, publish an item with photos, edit it; once reviewed it is on
	 * sale in the public list; off sale and back; sold.
	 */
	@Test
	public void publishEditOffAndOnSaleAndSell() throws Exception {
		// Items published below are stored with this user's userid and mobile.
		Rec user = loginNewUser();
		ActivityController<? extends Activity> manage = open(entry(3, R.id.mine_rl_transfer_manage));
		assertEquals(TransferManageHomeActivity.class, manage.get().getClass());
		click(manage.get(), R.id.ac_transfer_manage_home_btn_add_or_more);
		// Management is stopped while the publish screen runs, so its later restart reloads the
		// list.
		manage.pause().stop();
		ActivityController<? extends Activity> add = open(manage.get());
		Activity a = add.get();
		type(a, R.id.ac_transfer_add_goodname, "儿童滑板车");
		type(a, R.id.ac_transfer_add_price, "80");
		type(a, R.id.ac_transfer_add_priceo, "260");
		type(a, R.id.ac_transfer_add_et, "九成新，带灯。");
		// the cover: from the album, cropped
		click(a, R.id.transfer_manage_edit_iv_img);
		tapInPopup(R.id.phone_popup_xiangce);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		// one more photo through the picker
		clickItem((GridView) a.findViewById(R.id.noScrollgridview), 0);
		tapInPopup(R.id.item_popupwindows_Photo);
		add.pause().stop();
		pickPhoto(a);
		add.restart().resume();
		waitUntil("the picked photo", () -> Bimp.max == 1);
		click(a, R.id.transfer_manage_edit_btn_submit);
		waitUntil("published", () -> dialogTitled("发布成功"));
		confirmDialog();
		assertTrue(a.isFinishing());
		// Destroying the publish screen leaves the picker statics as onDestroy sets them, before
		// the edit screen loads the item's pictures.
		add.pause().stop().destroy();
		Rec item = mine(user, "儿童滑板车");
		// Stored unreviewed, the intro wrapped in <p>, goodpiclist holding one entry for the
		// picked photo, and tel taken from the user's mobile.
		assertEquals("未审核", item.str("goodstatus"));
		assertEquals("<p>九成新，带灯。</p>", item.str("goodintro"));
		assertEquals(1, ((List<?>) item.get("goodpiclist")).size());
		assertEquals(user.str("mobile"), item.str("tel"));
		// An unreviewed item is kept out of the public list.
		assertFalse(inPublicList("儿童滑板车"));

		// back in the management: the item waits for review, editable
		manage.restart().resume();
		Activity m = manage.get();
		// While unreviewed the row offers 删除 and 编辑.
		View r = manageRow(m, "儿童滑板车", "删除");
		assertTrue(shows(r, "编辑"));
		tap(r, "编辑");
		manage.pause().stop();
		// Only the price is changed, from 80 to 75.
		edit(follow(m), "75");
		assertEquals("75", mine(user, "儿童滑板车").str("goodprice"));

		// the site reviews it (outside the app): on sale
		synchronized (server.db) {
			mine(user, "儿童滑板车").put("goodstatus", "出售中");
		}
		assertTrue(inPublicList("儿童滑板车"));
		manage.restart().resume();
		// Each state offers its own button: on sale gives 下架, off sale 上架, back on sale 售出;
		// waiting for the new label proves the list was reloaded.
		tap(manageRow(m, "儿童滑板车", "下架"), "下架");
		confirmDialog();
		manageRow(m, "儿童滑板车", "上架");
		assertEquals("已下架", mine(user, "儿童滑板车").str("goodstatus"));
		assertFalse(inPublicList("儿童滑板车"));

		tap(manageRow(m, "儿童滑板车", "上架"), "上架");
		confirmDialog();
		View onSale = manageRow(m, "儿童滑板车", "售出");
		assertTrue(inPublicList("儿童滑板车"));
		tap(onSale, "售出");
		confirmDialog();
		// The status is waited for because the sale is saved asynchronously; a sold item still
		// shows in the public list, flagged as in the first test.
		waitUntil("sold", () -> "已售出".equals(mine(user, "儿童滑板车").str("goodstatus")));
		assertTrue(inPublicList("儿童滑板车"));
	}

	/**
	 * The rules: publishing and managing need a login; the publish screen wants the fields and a
	 * cover; an unreviewed item can be deleted; the server refuses a change the item's state no
	 * longer allows; the help page.
	 */
	@Test
	public void rulesAndRefusals() {
		// Without login both the manage tab and the publish tab lead to LoginActivity.
		Activity home = follow(entry(0, R.id.home_cate_ll3));
		click(home, R.id.tab_rb_b);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.tab_rb_c);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		Rec user = loginNewUser();
		click(home, R.id.tab_rb_c);
		TransferManageAddActivity add = (TransferManageAddActivity) follow(home);
		// Empty fields give one toast; filled fields without a cover give another, both before
		// anything is sent.
		click(add, R.id.transfer_manage_edit_btn_submit);
		assertEquals("信息不完整，请检查一下！", latestToast());
		type(add, R.id.ac_transfer_add_goodname, "台灯");
		type(add, R.id.ac_transfer_add_price, "20");
		type(add, R.id.ac_transfer_add_priceo, "99");
		click(add, R.id.transfer_manage_edit_btn_submit);
		assertEquals("请选择要上传的图片！", latestToast());

		Rec waiting;
		Rec onSale;
		synchronized (server.db) {
			// Both items are inserted directly, one waiting for review and one on sale.
			waiting = server.db.insert("fleamarket", "goodid", item(user, "旧书架", "未审核"));
			onSale = server.db.insert("fleamarket", "goodid", item(user, "电风扇", "出售中"));
		}
		click(home, R.id.tab_rb_b);
		TransferManageHomeActivity manage = (TransferManageHomeActivity) follow(home);
		tap(manageRow(manage, "旧书架", "删除"), "删除");
		confirmDialog();
		// The row must leave the list and the row must be gone from the database.
		waitUntil("deleted", () -> findRow(manage, "旧书架", "删除") == null);
		assertNull(server.db.find("fleamarket", "goodid", waiting.str("goodid")));

		// sold meanwhile (the list still shows it on sale): taking it off sale is refused
		View r = manageRow(manage, "电风扇", "下架");
		synchronized (server.db) {
			onSale.put("goodstatus", "已售出");
		}
		tap(r, R.id.item_transfer_manage_btn2);
		confirmDialog();
		waitUntil("the refusal", () -> "失败原因:该转让当前为已售出".equals(latestToast()));

		click(manage, R.id.ac_transfer_manage_home_btn2);
		HelpDetailActivity help = (HelpDetailActivity) follow(manage);
		// The help button loads the flea-market help URL into the WebView.
		assertEquals(APIContact.转让帮助, shadowOf((WebView) help.findViewById(R.id.pub_activity_webview)).getLastLoadedUrl());
	}

	// 编辑：等载入的内容和封面，改价，提交
	private void edit(Activity e, String price) {
		assertEquals(TransferManageAddActivity.class, e.getClass());
		ImageView cover = (ImageView) e.findViewById(R.id.transfer_manage_edit_iv_img);
		// the cover as cropped at publishing, 400 x 300
		waitUntil("the item and its pictures", () -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 400 && Bimp.max == 1);
		// The name comes from the loaded item, so the screen really is editing the published one.
		assertEquals("儿童滑板车", ((TextView) e.findViewById(R.id.ac_transfer_add_goodname)).getText().toString());
		type(e, R.id.ac_transfer_add_price, price);
		click(e, R.id.transfer_manage_edit_btn_submit);
		waitUntil("saved", () -> "修改成功".equals(latestToast()));
		// A successful save closes the edit screen.
		assertTrue(e.isFinishing());
	}

	/**
	 * The first of the user's items with that name, or null; callers put() on the returned Rec to
	 * change the stored item, as the review step does.
	 */
	private static Rec mine(Rec user, String name) {
		synchronized (server.db) {
			for (Rec g : server.db.where("fleamarket", "userid", user.str("userid"))) {
				if (g.str("goodname").equals(name)) {
					return g;
				}
			}
		}
		return null;
	}

	/**
	 * A fleamarket row in community 1 with the user's contact details; only name and status vary
	 * between calls.
	 */
	private static Rec item(Rec user, String name, String status) {
		return Rec.of("userid", user.str("userid"), "community", "1", "goodname", name, "goodpic",
				server.db.imgUrl("flea.png"), "goodpiclist", new ArrayList<Rec>(), "originalprice", "100",
				"goodprice", "30", "recency", "八成新", "goodstatus", status, "goodintro", "<p></p>", "contact",
				user.str("nickname"), "tel", user.str("mobile"), "publishtime", "2024-05-01 10:00:00");
	}

	/** Whether the community's list (the home page's 转让) shows name. */
	private boolean inPublicList(String name) {
		// A fresh list screen on every call, so it reflects the database as it is now; the wait
		// needs at least one row, so an empty community list times out instead of returning false.
		TransferHomeActivity home = launch(TransferHomeActivity.class);
		GridView grid = find(home.findViewById(R.id.swipeRefreshLayout), GridView.class);
		waitUntil("the list", () -> count(grid) > 0);
		return row(grid, name) != null;
	}

	/** Waits for the row of my items (any of the four tabs) showing name and a button labelled button. */
	private static View manageRow(Activity manage, String name, String button) {
		// The one-element array lets the lambda hand the found row back to the method.
		View[] found = new View[1];
		waitUntil(name + " with " + button, () -> (found[0] = findRow(manage, name, button)) != null);
		return found[0];
	}

	private static View findRow(Activity manage, String name, String button) {
		// Searches every ListView under the view pager, so all four tabs, and returns the first
		// row showing both texts.
		for (ListView list : lists(manage.findViewById(R.id.ac_transfer_manage_home_viewpager))) {
			View r = row(list, name);
			if (r != null && shows(r, button)) {
				return r;
			}
		}
		return null;
	}

	private static void tap(View row, String button) {
		// Taps every one of the two buttons whose label equals button; if neither matches nothing
		// is tapped.
		for (int id : new int[] { R.id.item_transfer_manage_btn1, R.id.item_transfer_manage_btn2 }) {
			if (((TextView) row.findViewById(id)).getText().toString().equals(button)) {
				tap(row, id);
			}
		}
	}

	/**
	 * Depth first; the search stops at a ListView and does not look inside it.
	 */
	private static List<ListView> lists(View v) {
		List<ListView> out = new ArrayList<ListView>();
		if (v instanceof ListView) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(lists(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
