/*
 * Robolectric tests of the merchant's flash sales, run against the in-process server and its
 * `server.db` tables. One test follows the whole path from the member centre. That path runs
 * through the management list and the add form with its good picker and time-slot screen, then the
 * buyers' flash-sale area, and ends with revoking a sale. The other test checks the add form's
 * validation messages one by one, then the server's refusals. Both tests need a shop with exactly
 * one on-sale good, because `chooseGood` waits for a single row.
 */
package com.selterel.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selterel.activity.GoodSecondAreaActivity;
import com.selterel.activity.mine.GoodSecondAddActivity;
import com.selterel.activity.mine.GoodSecondAddTimeActivity;
import com.selterel.activity.mine.GoodSecondManageActivity;
import com.selterel.mthumbstreet.R;
import com.selterel.view.DateTimePickerDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Db;
import backend.Rec;

/** Flash-sale management: an on-sale good, time slots and quantities, the list, the flash-sale area, revoking. */
public class FlashSaleManageTest extends MerchantTestBase {

	@Test
	public void flashSaleFromMemberCentre() {
		Rec user = newMerchant();
		String typeid = insert("goodtypes", "typeid", Rec.of("shopid", user.str("userid"), "typename", "饮料", "sortid", "1")).str("typeid");
		String goodid = insert("goods", "goodid", good(user, typeid, "冰红茶" + user.str("userid"), "出售中")).str("goodid");
		// `start` keeps the controller so that `comeBack` can resume the list later, which makes
		// it reload after each child screen finishes.
		ActivityController<Activity> c = start(memberCentre(R.id.mine_rl_store_manage_second_manage));
		Activity manage = c.get();
		assertEquals(GoodSecondManageActivity.class, manage.getClass());
		ListView list = (ListView) manage.findViewById(R.id.pub_pull_list_lv);
		// A non-null adapter is the sign that the first answer has arrived, so the count of 0 that
		// follows is a real empty list and not a list still loading.
		waitUntil("the empty list", () -> list.getAdapter() != null);
		assertEquals(0, count(list));

		click(manage, R.id.title_iv_right2);
		Activity add = next(manage);
		// The price field's hint is filled in from the server's answer, so waiting for this text
		// means the discount rule has loaded.
		waitUntil("the discount", () -> "应低于原价的8折".equals(String.valueOf(hint(add))));
		chooseGood(add);
		type(add, R.id.ac_good_secomd_add_et_sprice, "1.80");
		// The two slots are one and two days ahead, so neither has begun and either can still be
		// revoked later.
		addSlot(add, 1, 10, 30, "5");
		addSlot(add, 2, 9, 0, "3");
		assertEquals(2, count((ListView) add.findViewById(R.id.ac_good_secomd_add_lv)));
		click(add, R.id.ac_good_secomd_add_btn_submit);
		confirm("the confirm dialog");
		waitUntil("added", add::isFinishing);
		assertEquals("添加成功", latestToast());
		comeBack(c);
		waitUntil("two flash sales", () -> count(list) == 2);
		// Row 0 holds the 1.80 price. 1.80 against the good's price of 2.00 is 0.9, which shows as
		// 9.0折, while against the original 3.00 it would be 6.0折.
		assertTrue(shows(list.getAdapter().getView(0, null, list), "￥1.80"));
		assertTrue(shows(list.getAdapter().getView(0, null, list), "9.0折"));

		// buyers see them in the flash-sale area
		Activity area = open(GoodSecondAreaActivity.class);
		ListView flash = (ListView) area.findViewById(R.id.pub_pull_list_lv);
		// `rows` renders every row, so the good is found even when it is off screen.
		waitUntil("the flash-sale area", () -> rows(flash).contains("冰红茶" + user.str("userid")));

		// revoke the first one
		list.getAdapter().getView(0, null, list).performClick();
		Activity detail = next(manage);
		waitLoaded("the flash sale");
		// The detail screen reuses the add form's fields, loaded with the saved sale.
		assertEquals("1.80", ((TextView) detail.findViewById(R.id.ac_good_secomd_add_et_sprice)).getText().toString());
		click(detail, R.id.ac_good_secomd_add_btn_cancel);
		confirm("the revoke dialog");
		waitUntil("revoked", detail::isFinishing);
		assertEquals("撤销成功", latestToast());
		comeBack(c);
		waitUntil("one flash sale left", () -> count(list) == 1);
		// Of the two sales, exactly one row is left for the good, so revoking deletes that spike
		// row.
		synchronized (server.db) {
			assertEquals(1, server.db.where("spikes", "goodid", goodid).size());
		}
	}

	/**
	 * Each check is met in this order: the good, the price, the time slots, then the server's
	 * checks on quantity and start time.
	 */
	@Test
	public void whatFlashSalesCheck() {
		Rec user = newMerchant();
		String typeid = insert("goodtypes", "typeid", Rec.of("shopid", user.str("userid"), "typename", "饮料", "sortid", "1")).str("typeid");
		String goodid = insert("goods", "goodid", good(user, typeid, "酸奶", "出售中")).str("goodid");
		Activity add = open(GoodSecondAddActivity.class, new Intent(context, GoodSecondAddActivity.class).putExtra("act", "add"));
		waitLoaded("the discount");
		click(add, R.id.ac_good_secomd_add_btn_submit);
		assertEquals("请选择要作为秒杀的产品！", latestToast());
		chooseGood(add);
		click(add, R.id.ac_good_secomd_add_btn_submit);
		assertEquals("请填写秒杀价！", latestToast());
		type(add, R.id.ac_good_secomd_add_et_sprice, "2.50");
		click(add, R.id.ac_good_secomd_add_btn_submit);
		assertEquals("请添加生效时间及份数！", latestToast());
		click(add, R.id.ac_good_secomd_add_tv_add);
		Activity slot = next(add);
		// The slot screen refuses a slot that has neither a time nor a quantity.
		click(slot, R.id.ac_good_secomd_addtime_btn_sure);
		assertEquals("信息不完整，请检查一下！", latestToast());
		addSlot(add, 1, 8, 0, "500");
		// a number field takes a lone point
		type(add, R.id.ac_good_secomd_add_et_sprice, ".");
		click(add, R.id.ac_good_secomd_add_btn_submit);
		assertEquals("请填写秒杀价！", latestToast());
		// A lone point counts as no price, and the confirm dialog never opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(add, R.id.ac_good_secomd_add_et_sprice, "2.50");
		click(add, R.id.ac_good_secomd_add_btn_submit);
		// The limit is 0.8 × 3.00 = 2.40, so 2.50 is refused here while 2.40 passes to the server.
		assertEquals("秒杀价应低于原价的8折！", latestToast());
		// more than the stock: the server refuses
		type(add, R.id.ac_good_secomd_add_et_sprice, "2.40");
		click(add, R.id.ac_good_secomd_add_btn_submit);
		confirm("the confirm dialog");
		// The slot asks for 500 portions but the good's stock is 100, so the server rejects the
		// sale and the form stays open.
		waitUntil("the refusal", () -> "秒杀份数应在1到库存（100）之间".equals(latestToast()));
		assertTrue(!add.isFinishing());

		// a flash sale that has begun can't be revoked
		String spikeid = insert("spikes", "spikeid", Rec.of("goodid", goodid, "spikeprice", "1.00", "spiketotal", "5",
				"spiketime", Db.format(System.currentTimeMillis() - 60000), "salecount", "1")).str("spikeid");
		// This sale's time is one minute ago and one portion is already sold. The server refuses
		// the revoke, and the row stays in the table.
		Activity detail = open(GoodSecondAddActivity.class, new Intent(context, GoodSecondAddActivity.class)
				.putExtra("act", "delete").putExtra("spikeid", spikeid));
		waitLoaded("the flash sale");
		click(detail, R.id.ac_good_secomd_add_btn_cancel);
		confirm("the revoke dialog");
		waitUntil("the refusal", () -> "秒杀已开始，不能撤销".equals(latestToast()));
		assertTrue(!detail.isFinishing());
		assertEquals(spikeid, find("spikes", "spikeid", spikeid).str("spikeid"));
	}

	/** The texts of all the rows of a list (those off screen too). */
	private static String rows(ListView list) {
		// Each row comes from `getView` with no view to recycle, so rows that are not on screen
		// are built as well.
		String out = "";
		for (int i = 0; i < count(list); i++) {
			out += texts(list.getAdapter().getView(i, null, list)) + "\n";
		}
		return out;
	}

	/**
	 * The price field's hint is where the screen shows the discount rule.
	 */
	private static CharSequence hint(Activity add) {
		return ((TextView) add.findViewById(R.id.ac_good_secomd_add_et_sprice)).getHint();
	}

	/** Picks the first of the shop's on-sale goods (GoodSecondGoodListActivity). */
	private static void chooseGood(Activity add) {
		click(add, R.id.ac_good_secomd_add_rl_choose);
		Activity goods = next(add);
		ListView list = (ListView) goods.findViewById(R.id.pub_pull_list_lv);
		// Exactly one row is expected: the good that each test inserted with the status 出售中.
		waitUntil("the on-sale goods", () -> count(list) == 1);
		clickItem(list, 0);
		deliver(add, goods);
		// 3.00 is the original price that `good` gives, and it becomes the base for the 80% limit.
		assertEquals("￥3.00", ((TextView) add.findViewById(R.id.ac_good_secomd_add_tv_oprice)).getText().toString());
	}

	/** Adds a time slot (GoodSecondAddTimeActivity): in days days at hour:minute, num portions. */
	private static void addSlot(Activity add, int days, int hour, int minute, String num) {
		click(add, R.id.ac_good_secomd_add_tv_add);
		Activity slot = next(add);
		assertEquals(GoodSecondAddTimeActivity.class, slot.getClass());
		click(slot, R.id.ac_good_secomd_addtime_et_time);
		DateTimePickerDialog d = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		NumberPicker date = (NumberPicker) d.findViewById(R.id.np_date);
		// The date picker starts at today's entry, so adding `days` moves the slot that many days
		// ahead.
		date.setValue(date.getValue() + days);
		((NumberPicker) d.findViewById(R.id.np_hour)).setValue(hour);
		((NumberPicker) d.findViewById(R.id.np_minute)).setValue(minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's callback write the chosen time into the field before the
		// quantity is typed and the slot is confirmed.
		shadowOf(Looper.getMainLooper()).idle();
		type(slot, R.id.ac_good_secomd_addtime_et_num, num);
		click(slot, R.id.ac_good_secomd_addtime_btn_sure);
		// The slot screen has finished with its result, and handing that result to the form adds
		// one row to the form's slot list.
		deliver(add, slot);
	}
}
