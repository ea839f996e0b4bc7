/*
 * Robolectric tests of the merchant's goods categories and goods, driven from the member centre
 * and checked against the `server.db` tables. The goods screen is a pager of three lists. Page 0
 * shows goods awaiting review (待审核), page 1 shows goods on sale (出售中), and page 2 shows goods
 * taken off the shelf. The tests add, edit and delete goods and move them between these pages.
 * They also check the form and category checks, both in the app and on the server. Picture picking
 * has two steps: `pickPhoto` sets the cover through the system's pick and crop, and
 * `pickFromAlbum` adds an album picture. The `@Before` method clears the picker's static state so
 * that the counts those helpers wait for start at zero in every test.
 */
package com.selterel.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.testpic.Bimp;
import com.selterel.activity.MyFragmentPagerAdapter;
import com.selterel.activity.mine.GoodManageAddActivity;
import com.selterel.activity.mine.GoodTypeEditActivity;
import com.selterel.activity.mine.GoodTypeListActivity;
import com.selterel.entity.TypeList;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.mthumbstreet.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Rec;

/** Goods categories; goods: add, edit, delete, shelf on and off, the lists by status. */
public class GoodsManageTest extends MerchantTestBase {

	/** The picker's pictures (static, Bimp) as a fresh start of the app has them: none. */
	@Before
	public void noPicturesPicked() {
		// Without this, pictures picked in an earlier test would remain, and the `Bimp.max == 1`
		// and two-cell grid waits in `pickFromAlbum` would not hold.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
	}

	@Test
	public void categoriesFromMemberCentre() {
		newMerchant();
		ActivityController<Activity> c = start(memberCentre(R.id.mine_rl_store_manage_good_type));
		Activity types = c.get();
		assertEquals(GoodTypeListActivity.class, types.getClass());
		ListView list = (ListView) types.findViewById(R.id.pub_list_lv);
		// The second category gets an empty sort number, and it is still accepted and listed after
		// the first.
		addType(c, "饮料", "1");
		addType(c, "零食", "");
		waitUntil("two categories", () -> "饮料,零食,".equals(typeNames(list)));

		// The edit and delete icons belong to row views built by the adapter, so row 1's view is
		// created and its icon tapped directly.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_good_type_iv_edit).performClick();
		Activity edit = next(types);
		assertEquals("零食", ((EditText) edit.findViewById(R.id.user_info_edit_et)).getText().toString());
		// Renaming uses the same edit screen as adding, prefilled with the current name.
		type(edit, R.id.user_info_edit_et, "休闲零食");
		click(edit, R.id.user_info_edit_btn_sure);
		waitUntil("renamed", edit::isFinishing);
		comeBack(c);
		waitUntil("the new name", () -> "饮料,休闲零食,".equals(typeNames(list)));

		list.getAdapter().getView(1, null, list).findViewById(R.id.item_good_type_iv_del).performClick();
		confirm("the delete dialog");
		waitUntil("one category left", () -> "饮料,".equals(typeNames(list)));
		assertEquals("删除成功！", latestToast());
	}

	@Test
	public void goodsFromMemberCentre() throws Exception {
		Rec user = newMerchant();
		String drinks = insert("goodtypes", "typeid", Rec.of("shopid", user.str("userid"), "typename", "饮料", "sortid", "1")).str("typeid");
		// a good that has passed the platform's review
		insert("goods", "goodid", good(user, drinks, "矿泉水", "出售中"));
		ActivityController<Activity> c = start(memberCentre(R.id.mine_rl_store_manage_good_manage));
		Activity manage = c.get();
		ViewPager pager = (ViewPager) manage.findViewById(R.id.ac_good_manage_home_viewpager);
		// the on-sale page reads its categories before its first refresh runs
		GridView onSaleTypes = (GridView) fragmentView(pager, 1).findViewById(R.id.dish_rg_types);
		waitForAnswer("the on-sale categories", () -> onSaleTypes.getAdapter() != null);
		// The new shop's only good is on sale, so pages 0 and 2 must be empty while page 1 lists
		// it alone.
		waitUntil("the three lists", () -> goods(page(pager, 0)).isEmpty() && "矿泉水,".equals(goods(page(pager, 1)))
				&& goods(page(pager, 2)).isEmpty());
		click(manage, R.id.ac_good_manage_home_btn2);
		WebView help = (WebView) next(manage).findViewById(R.id.pub_activity_webview);
		// The help button opens a web screen, and the check is on the URL it loaded.
		assertEquals("http://www.shop.example/mobile/MerchantHelp.aspx", shadowOf(help).getLastLoadedUrl());

		// add a good: category, prices, cover and one album picture
		click(manage, R.id.ac_good_manage_home_btn_add);
		// The controller is kept so that `close` can run the form's `onDestroy` after it finishes.
		ActivityController<Activity> addC = start(manage);
		Activity add = addC.get();
		waitLoaded("the categories");
		click(add, R.id.good_manage_add_rl_type);
		Activity types = next(add);
		clickItem((ListView) types.findViewById(R.id.pub_list_lv), 0);
		deliver(add, types);
		type(add, R.id.good_manage_add_goodname, "橙汁");
		type(add, R.id.good_manage_add_stock, "20");
		type(add, R.id.good_manage_add_price, "4.50");
		type(add, R.id.good_manage_add_priceo, "5.00");
		type(add, R.id.good_manage_add_et, "鲜榨");
		click(add, R.id.good_manage_add_iv_img);
		pickPhoto(add);
		// After `pickPhoto` has set the cover, this adds one album picture to the gallery.
		pickFromAlbum(addC);
		click(add, R.id.good_manage_edit_btn_submit);
		waitUntil("published", add::isFinishing);
		assertEquals("发布成功!", latestToast());
		close(addC);
		Rec juice = good(user, "橙汁");
		// A published good gets the status 待审核 with the entered prices and stock, and it is stored
		// under the merchant's shop and the chosen category.
		assertEquals(user.str("userid") + "|" + drinks + "|4.50|5.00|20|待审核", juice.str("shopid") + "|" + juice.str("typeid") + "|"
				+ juice.str("goodprice") + "|" + juice.str("originalprice") + "|" + juice.str("stock") + "|" + juice.str("goodstatus"));
		assertTrue(juice.str("goodpic").startsWith("http://www.service.example/img/image-"));
		// Only the album picture counts here; the cover is stored on its own in `goodpic`.
		assertEquals(1, ((List<?>) juice.get("goodpiclist")).size());
		comeBack(c);
		// The new good is awaiting review, so it appears on page 0 and not on the on-sale page.
		waitUntil("the good waits for review", () -> "橙汁,".equals(goods(page(pager, 0))));

		// edit it: the form shows the good and its pictures
		row(page(pager, 0), 0, R.id.good_manage_item_btn_dt);
		ActivityController<Activity> editC = start(manage);
		Activity edit = editC.get();
		ImageView cover = (ImageView) edit.findViewById(R.id.good_manage_add_iv_img);
		// The grid holds the album picture and the trailing + cell, so a count of 2 means the one
		// picture was restored.
		GridView pictures = (GridView) edit.findViewById(R.id.noScrollgridview);
		// the cover (400 x 300, as cropped) and the album picture, downloaded again
		waitUntil("the good's pictures", () -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 400 && count(pictures) == 2);
		assertTrue(shows(edit.findViewById(R.id.good_manage_add_goodname), "橙汁"));
		type(edit, R.id.good_manage_add_price, "3.80");
		click(edit, R.id.good_manage_edit_btn_submit);
		waitUntil("saved", edit::isFinishing);
		close(editC);
		assertEquals("3.80", good(user, "橙汁").str("goodprice"));
		comeBack(c);
		// The list reloads on resume, and its row shows the saved price.
		waitUntil("the new price", () -> shows(page(pager, 0).getAdapter().getView(0, null, page(pager, 0)), "3.80"));

		// delete it
		row(page(pager, 0), 0, R.id.good_manage_item_btn_other);
		waitUntil("deleted", () -> goods(page(pager, 0)).isEmpty());
		// The row has gone from the table, not just from the list.
		assertNull(good(user, "橙汁"));

		// off the shelf and on again
		row(page(pager, 1), 0, R.id.good_manage_item_btn_other);
		waitUntil("taken off", () -> goods(page(pager, 1)).isEmpty() && "矿泉水,".equals(goods(page(pager, 2))));
		row(page(pager, 2), 0, R.id.good_manage_item_btn_other);
		waitUntil("on sale again", () -> "矿泉水,".equals(goods(page(pager, 1))) && goods(page(pager, 2)).isEmpty());
	}

	@Test
	public void goodsOfAShopWithoutCategories() {
		newMerchant();
		// `next` is enough here because this test never returns to the screen from a child.
		Activity manage = next(memberCentre(R.id.mine_rl_store_manage_good_manage));
		ViewPager pager = (ViewPager) manage.findViewById(R.id.ac_good_manage_home_viewpager);
		// the on-sale page has no category to ask for: its refresh ends (the header's band goes) with nothing listed
		waitUntil("the empty lists", () -> goods(page(pager, 0)).isEmpty() && goods(page(pager, 2)).isEmpty()
				&& page(pager, 1).getPaddingTop() == 0);
		assertTrue(shows(fragmentView(pager, 0), "没有符合条件的信息！"));
		assertTrue(shows(fragmentView(pager, 2), "没有符合条件的信息！"));
		// The on-sale list never gets an adapter, and its category grid stays without one too.
		assertEquals("not loaded", goods(page(pager, 1)));
		assertNull(((GridView) fragmentView(pager, 1).findViewById(R.id.dish_rg_types)).getAdapter());
		// The screen stays open even though it has no category.
		assertTrue(!manage.isFinishing());
	}

	@Test
	public void whatGoodsAndCategoriesCheck() {
		Rec user = newMerchant();
		Activity first = open(GoodManageAddActivity.class, new Intent(context, GoodManageAddActivity.class).putExtra("title", "商品发布"));
		// The shop has no categories, so the form warns as soon as it opens, and tapping the
		// category row only repeats the warning.
		waitUntil("no categories yet", () -> "亲，请您先添加分类再来添加商品吧！".equals(latestToast()));
		click(first, R.id.good_manage_add_rl_type);
		assertEquals("亲，请您先添加分类再来尝试吧！", latestToast());

		Activity typeEdit = open(GoodTypeEditActivity.class, new Intent(context, GoodTypeEditActivity.class).putExtra("title", "分类添加"));
		// A name of a single space is refused as incomplete, just like an empty one.
		type(typeEdit, R.id.user_info_edit_et, " ");
		click(typeEdit, R.id.user_info_edit_btn_sure);
		assertEquals("信息不完整，请检查！", latestToast());
		type(typeEdit, R.id.user_info_edit_et, "水果");
		click(typeEdit, R.id.user_info_edit_btn_sure);
		waitUntil("added", typeEdit::isFinishing);

		Activity add = open(GoodManageAddActivity.class, new Intent(context, GoodManageAddActivity.class).putExtra("title", "商品发布"));
		waitLoaded("the categories");
		click(add, R.id.good_manage_edit_btn_submit);
		// An empty form is refused before any other check runs.
		assertEquals("信息不完整，请检查一下！", latestToast());
		click(add, R.id.good_manage_add_rl_type);
		Activity types = next(add);
		clickItem((ListView) types.findViewById(R.id.pub_list_lv), 0);
		deliver(add, types);
		type(add, R.id.good_manage_add_goodname, "苹果");
		type(add, R.id.good_manage_add_stock, "5");
		type(add, R.id.good_manage_add_price, "6");
		type(add, R.id.good_manage_add_priceo, "5");
		click(add, R.id.good_manage_edit_btn_submit);
		// Fields alone are not enough: the cover picture is checked next.
		assertEquals("请选择要上传的图片！", latestToast());
		click(add, R.id.good_manage_add_iv_img);
		pickPhoto(add);
		click(add, R.id.good_manage_edit_btn_submit);
		// The price of 6 is above the original 5. The app sends the form anyway, the server
		// refuses it, and no good is stored.
		waitUntil("the refusal", () -> "失败原因:现价不能高于原价".equals(latestToast()));
		assertNull(good(user, "苹果"));

		// a category that holds goods stays
		String fruit = find("goodtypes", "shopid", user.str("userid")).str("typeid");
		insert("goods", "goodid", good(user, fruit, "香蕉", "待审核"));
		Activity list = open(GoodTypeListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.pub_list_lv);
		waitUntil("the category", () -> count(rows) == 1);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_good_type_iv_del).performClick();
		confirm("the delete dialog");
		// No toast or dialog marks the end of this refusal, so the test waits a fixed time for the
		// answer before checking.
		settle(1500);
		assertEquals("水果", find("goodtypes", "typeid", fruit).str("typename"));
		// Both the table row and the list row are still there.
		assertEquals(1, count(rows));
	}

	/** Adds a category through the title bar's + (GoodTypeEditActivity), then the list shows again. */
	private static void addType(ActivityController<Activity> list, String name, String sort) {
		// The list screen's title-bar icon opens the same edit screen that renaming uses, here
		// empty.
		click(list.get(), R.id.title_iv_right2);
		Activity edit = next(list.get());
		type(edit, R.id.user_info_edit_et, name);
		type(edit, R.id.user_info_edit_type_num, sort);
		click(edit, R.id.user_info_edit_btn_sure);
		waitUntil("added " + name, edit::isFinishing);
		assertEquals("操作成功！", latestToast());
		// Resuming the list makes it reload, so the new category shows up.
		comeBack(list);
	}

	/** The gallery's + cell, the album (a picture put in the Pictures folder), 完成, back to the form. */
	private static void pickFromAlbum(ActivityController<Activity> form) throws Exception {
		File picture = picture("orange.png");
		GridView grid = (GridView) form.get().findViewById(R.id.noScrollgridview);
		// The last cell of the gallery grid is the + cell.
		clickItem(grid, count(grid) - 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Activity album = next(form.get());
		ViewGroup root = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
		// In the album screen's root layout, child 1 is the photo grid and child 0 is the bar
		// whose second child is the 完成 button.
		AdapterView<?> photos = (AdapterView<?>) root.getChildAt(1);
		for (int i = 0; i < count(photos); i++) {
			// Only the entry whose path matches the file put in place is selected, so exactly one
			// picture is picked.
			if (picture.getPath().equals(photos.getAdapter().getItem(i))) {
				clickItem(photos, i);
			}
		}
		((Button) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).performClick();
		assertTrue(album.isFinishing());
		comeBack(form);
		// Bimp.max counts the pictures decoded and saved for upload
		waitUntil("the album picture", () -> Bimp.max == 1 && count(grid) == 2);
	}

	/** The merchant's good of that name, null when there is none. */
	private static Rec good(Rec user, String name) {
		synchronized (server.db) {
			// Goods are matched on shop and name, and the first match is returned.
			return server.db.where("goods", g -> g.str("shopid").equals(user.str("userid")) && g.str("goodname").equals(name))
					.stream().findFirst().orElse(null);
		}
	}

	private static View fragmentView(ViewPager pager, int i) {
		// The page views come from the pager adapter's fragments, so a page can be read even when
		// it is not the current one.
		return ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	/** The list of page i of the goods management. */
	private static ListView page(ViewPager pager, int i) {
		return (ListView) fragmentView(pager, i).findViewById(R.id.pub_pull_list_lv);
	}

	/** The names of the goods a list shows, each followed by a comma ("not loaded" before its first answer). */
	private static String goods(ListView list) {
		String out = "";
		for (int i = 0; i < count(list); i++) {
			out += ((StoreGood) list.getAdapter().getItem(i)).getGoodname() + ",";
		}
		// The rows loop runs before the null check, so an adapter that has not loaded yet gives
		// "not loaded" rather than an empty string. This keeps an unloaded list apart from an
		// empty one.
		return list.getAdapter() == null ? "not loaded" : out;
	}

	private static String typeNames(ListView list) {
		String out = "";
		for (int i = 0; i < count(list); i++) {
			// The names are joined in list order, each followed by a comma, so the tests' expected
			// strings also check the order.
			out += ((TypeList) list.getAdapter().getItem(i)).getTypename() + ",";
		}
		return out;
	}

	/** Taps button id in row position of a list. */
	private static void row(ListView list, int position, int id) {
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
		// Idling runs the work that the tap posted, so the request goes out before the caller
		// starts waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
