/*
 * Drives the merchant screens under Robolectric. A fresh user applies for a shop from the member
 * centre, a seeded merchant edits every shop-info field, and the refusals of both forms are
 * checked. Each step clicks a row, takes the screen that click started with next, and hands its
 * result back with deliver. Results are then read from the backend's records via find, or from a
 * newly opened screen. fillApply leaves the agreement unticked, so each caller decides whether to
 * tick it.
 */
package com.selterel.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selterel.activity.MainActivity;
import com.selterel.activity.mine.ApplyMerchantActivity;
import com.selterel.activity.mine.ShopInfoActivity;
import com.selterel.mthumbstreet.R;
import com.selterel.view.CustomDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Rec;

/** Open a shop from the member centre; view the shop info and edit each field. */
public class OpenShopTest extends MerchantTestBase {

	@Test
	public void openShopFromMemberCentre() {
		// A freshly registered user is not yet a merchant, so the member centre must hide the
		// store-management row asserted below.
		Rec user = loginNewUser();
		// The position extra 3 opens the member-centre tab; the wait on the nickname makes sure
		// the user's data has loaded before any visibility is read.
		Activity main = open(MainActivity.class, new Intent(context, MainActivity.class).putExtra("position", 3));
		waitUntil("the member centre", () -> shows(main.findViewById(R.id.mine_tv_uname), user.str("nickname")));
		assertEquals(View.GONE, main.findViewById(R.id.mine_rl_store_manage).getVisibility());
		click(main, R.id.mine_rl_open_store);
		Activity apply = next(main);
		assertEquals(ApplyMerchantActivity.class, apply.getClass());
		waitLoaded("the shop types");
		fillApply(apply);
		click(apply, R.id.user_apply_merchants_cb);
		click(apply, R.id.user_apply_merchants_btn_submit);
		waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);

		Rec shop = find("shops", "userid", user.str("userid"));
		// user is the Rec obtained before submitting, so this passes only if the server changed
		// the group on that same record.
		assertEquals("商家会员", user.str("usergroup"));
		assertEquals(user.str("userid"), shop.str("shopid"));
		// Five fields are joined with | so one assertion reports every mismatch; the type at list
		// position 1, the times 8:30 and 21:00 and the price 15 all come from fillApply.
		assertEquals("小林水果店|生鲜果蔬|08:30-21:00|15|海润滨江花园", shop.str("shopname") + "|" + shop.str("shoptype") + "|"
				+ shop.str("shoptime") + "|" + shop.str("limitprice") + "|" + shop.str("shopaddress"));
		assertTrue(shop.str("shoppic").startsWith("http://www.service.example/img/shop-"));
		// the member centre now offers the merchant rows
		Activity again = open(MainActivity.class, new Intent(context, MainActivity.class).putExtra("position", 3));
		// A new MainActivity is opened because the first one was built while the user was still a
		// plain member.
		waitUntil("the merchant rows", () -> again.findViewById(R.id.mine_rl_store_manage).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.mine_rl_open_store).getVisibility());
	}

	@Test
	public void viewAndEditShopInfo() {
		// The seeded shop is named 店 followed by the userid and opens at 09:00, as the next two
		// assertions expect.
		Rec user = newMerchant();
		Activity info = next(memberCentre(R.id.mine_rl_store_manage_store_info));
		assertEquals(ShopInfoActivity.class, info.getClass());
		waitUntil("the shop info", () -> shows(info.findViewById(R.id.shop_info_name), "店" + user.str("userid")));
		assertEquals("09:00", ((TextView) info.findViewById(R.id.shop_info_open_shop)).getText().toString());

		editText(info, R.id.shop_info_rl_name, "新店名");
		editText(info, R.id.shop_info_rl_intro, "新的介绍");
		editText(info, R.id.shop_info_rl_tel, "02588886666");
		editText(info, R.id.shop_info_rl_address, "2号楼底商");
		editText(info, R.id.shop_info_rl_sendprice, "30");
		editText(info, R.id.shop_info_rl_kewword, "好吃不贵");
		click(info, R.id.shop_info_rl_shoptype);
		Activity types = next(info);
		clickItem((ListView) types.findViewById(R.id.pub_list_lv), 2);
		deliver(info, types);
		click(info, R.id.shop_info_rl_paytype);
		Activity pay = next(info);
		click(pay, R.id.store_rb_type2);
		click(pay, R.id.title_tv_right);
		waitUntil("the pay types saved", pay::isFinishing);
		deliver(info, pay);
		// Hour and minute are shown zero-padded, so 7 and 30 read back as 07:30 in the final
		// check.
		pickTime(info, R.id.shop_info_rl_open_shop, 7, 30);
		pickTime(info, R.id.shop_info_rl_close_shop, 23, 0);
		click(info, R.id.shop_edit_iv_img);
		pickPhoto(info);
		waitUntil("the picture uploaded", () -> "图片上传成功!".equals(latestToast()));

		// Reading from a reopened screen proves the edits were saved, not just shown on the old
		// one.
		Activity again = open(ShopInfoActivity.class);
		waitUntil("the shop info again", () -> shows(again.findViewById(R.id.shop_info_name), "新店名"));
		int[] ids = { R.id.shop_info_intro, R.id.shop_info_shoptype, R.id.shop_info_tel, R.id.shop_info_address,
				R.id.shop_info_sendprice, R.id.shop_info_open_shop, R.id.shop_info_close_shop, R.id.shop_info_kewword,
				R.id.shop_info_paytype };
		String shown = "";
		for (int id : ids) {
			// Every text is followed by |, so the expected string ends with one too.
			shown += ((TextView) again.findViewById(id)).getText() + "|";
		}
		assertEquals("新的介绍|餐饮美食|02588886666|2号楼底商|30|07:30|23:00|好吃不贵|在线支付,货到付款|", shown);
		assertTrue(find("shops", "userid", user.str("userid")).str("shoppic").contains("/img/shop-"));
	}

	@Test
	public void whatApplyingAndEditingCheck() {
		loginNewUser();
		Activity apply = open(ApplyMerchantActivity.class);
		waitLoaded("the shop types");
		click(apply, R.id.user_apply_merchants_btn_submit);
		assertEquals("信息不完整，请检查一下！", latestToast());
		click(apply, R.id.user_apply_merchants_ll_agreement);
		WebView agreement = (WebView) next(apply).findViewById(R.id.pub_activity_webview);
		assertEquals("http://www.shop.example/mobile/MerchantAgreement.aspx", shadowOf(agreement).getLastLoadedUrl());
		fillApply(apply);
		click(apply, R.id.user_apply_merchants_btn_submit);
		assertEquals("请阅读并同意《商家入驻协议》！", latestToast());
		// a merchant can't open a second shop
		Rec merchant = newMerchant();
		Activity second = open(ApplyMerchantActivity.class);
		waitLoaded("the shop types");
		fillApply(second);
		click(second, R.id.user_apply_merchants_cb);
		click(second, R.id.user_apply_merchants_btn_submit);
		// The server refuses a second shop, and its reason follows the 失败原因: prefix of the toast.
		waitUntil("the refusal", () -> "失败原因:您已开通店铺".equals(latestToast()));
		assertEquals("店" + merchant.str("userid"), find("shops", "userid", merchant.str("userid")).str("shopname"));

		Activity info = open(ShopInfoActivity.class);
		waitUntil("the shop info", () -> shows(info.findViewById(R.id.shop_info_name), "店"));
		// Each case must keep the edit screen open: a blank text, a phone number with a hyphen, a
		// price in words, and a slogan of 17 characters, one over the limit of 16.
		refused(info, R.id.shop_info_rl_name, " ", "请填写要修改的内容！");
		refused(info, R.id.shop_info_rl_tel, "0571-8888", "请填写正确的电话号码！");
		refused(info, R.id.shop_info_rl_sendprice, "二十", "请填写数字！");
		refused(info, R.id.shop_info_rl_kewword, "十七个字的广告语十七个字的广告语啊", "对不起，广告语不能超过16字哦！");
		click(info, R.id.shop_info_rl_paytype);
		Activity pay = next(info);
		// Clicking the seeded pay type unticks it and leaves none chosen, so saving is refused and
		// the screen stays open.
		click(pay, R.id.store_rb_type1);
		click(pay, R.id.title_tv_right);
		assertEquals("请选择支付方式！", latestToast());
		assertTrue(!pay.isFinishing());
	}

	/** Fills the apply form (photo included), all but the agreement. */
	private static void fillApply(Activity apply) {
		click(apply, R.id.user_apply_merchants_rl_type);
		Activity types = next(apply);
		clickItem((ListView) types.findViewById(R.id.pub_list_lv), 1);
		deliver(apply, types);
		pickTime(apply, R.id.user_apply_merchants_starttime, 8, 30);
		pickTime(apply, R.id.user_apply_merchants_endtime, 21, 0);
		type(apply, R.id.user_apply_merchants_goodname, "小林水果店");
		type(apply, R.id.user_apply_merchants_price, "15");
		type(apply, R.id.user_apply_merchants_et_adword, "新鲜水果");
		type(apply, R.id.user_apply_merchants_et_short_intro, "每天进货");
		// Submitting before the photo is picked checks that the photo is required; the photo is
		// then picked last.
		click(apply, R.id.user_apply_merchants_btn_submit);
		assertEquals("请选择商家图片！", latestToast());
		click(apply, R.id.user_apply_merchants_iv_img);
		pickPhoto(apply);
	}

	/** Edits one text of the shop info (ShopInfoEditActivity) and comes back. */
	private static void editText(Activity info, int row, String text) {
		click(info, row);
		Activity edit = next(info);
		type(edit, R.id.user_info_edit_et, text);
		click(edit, R.id.title_tv_right);
		// Waits for either outcome of saving: the edit screen finishing, or the review dialog
		// showing.
		waitUntil("saved: " + text, () -> edit.isFinishing() || ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		if (!edit.isFinishing()) {
			// name and address: "submitted for review"
			confirm("the review notice");
		}
		deliver(info, edit);
	}

	/**
	 * Works like editText, but for input the edit screen must refuse: it asserts the toast and
	 * that the screen did not finish.
	 */
	private static void refused(Activity info, int row, String text, String toast) {
		click(info, row);
		Activity edit = next(info);
		type(edit, R.id.user_info_edit_et, text);
		click(edit, R.id.title_tv_right);
		assertEquals(toast, latestToast());
		assertTrue(!edit.isFinishing());
	}
}
