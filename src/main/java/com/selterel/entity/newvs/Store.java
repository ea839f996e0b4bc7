/*
 * One shop's profile as read-only text: identity, image, keywords, description, category, contact,
 * address, minimum order, opening hours and payment methods; every field stays null unless filled
 * from outside.
 */
package com.selterel.entity.newvs;

/*
 * 店铺
 */
public class Store {
	private String shopid;//店铺id
	private String shopname;//店铺名称
	private String shoppic;//店铺图片
	private String shopkeyword;//关键字
	private String shopintro;//简介
	private String shoptype;//商家类别
	private String shoptel;//电话
	private String shopaddress;//地址
	/**
	 * The minimum order is text, so parse it before comparing, e.g. "20" against a 15.00 cart
	 * means the cart is below the limit.
	 */
	private String limitprice;//起送价
	private String shoptime;//营业时间
	private String shoppaytype;//支付方式

	public String getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getShoppic() {
		return shoppic;
	}

	public String getShopkeyword() {
		return shopkeyword;
	}

	public String getShopintro() {
		return shopintro;
	}

	public String getShoptype() {
		return shoptype;
	}

	public String getShoptel() {
		return shoptel;
	}

	public String getShopaddress() {
		return shopaddress;
	}

	public String getLimitprice() {
		return limitprice;
	}

	public String getShoptime() {
		return shoptime;
	}

	public String getShoppaytype() {
		return shoppaytype;
	}
}
