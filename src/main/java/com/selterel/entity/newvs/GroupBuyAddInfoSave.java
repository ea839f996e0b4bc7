/*
 * Holds a group-buy draft that the app fills in and reads back through setters and getters, unlike
 * the read-only GroupBuyAddInfo whose fields it mirrors. Every value, including quantities and
 * prices, is text, and images are a list of plain strings rather than GoodPic objects. Nothing
 * validates or converts input, so any string, whether empty or null, is stored exactly as given.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 拼购发布草稿，图片为本地路径
 */
public class GroupBuyAddInfoSave {
	private String goodname;//商品名称
	private String tel;//电话
	private String endtime;//截止日期
	/**
	 * amount and maxamount are independent strings; nothing here checks that the per-person limit
	 * is not above the published amount.
	 */
	private String amount;//发布数量
	private String maxamount;//每人限购数量
	private String originalprice;//原价
	private String goodprice;//现价
	private String deliverytype;//配送方式
	private String deliveryaddress;//发货地址
	private String deliveryid;//提货点id
	private String paytype;//支付方式
	private String goodintro;//介绍
	private String goodpic;//商品图片
	private List<String> goodpiclist;//图片列表

	public String getGoodname() {
		return goodname;
	}

	public void setGoodname(String goodname) {
		this.goodname = goodname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMaxamount() {
		return maxamount;
	}

	public void setMaxamount(String maxamount) {
		this.maxamount = maxamount;
	}

	public String getOriginalprice() {
		return originalprice;
	}

	public void setOriginalprice(String originalprice) {
		this.originalprice = originalprice;
	}

	public String getGoodprice() {
		return goodprice;
	}

	public void setGoodprice(String goodprice) {
		this.goodprice = goodprice;
	}

	public String getDeliverytype() {
		return deliverytype;
	}

	public void setDeliverytype(String deliverytype) {
		this.deliverytype = deliverytype;
	}

	public String getDeliveryaddress() {
		return deliveryaddress;
	}

	public void setDeliveryaddress(String deliveryaddress) {
		this.deliveryaddress = deliveryaddress;
	}

	public String getDeliveryid() {
		return deliveryid;
	}

	public void setDeliveryid(String deliveryid) {
		this.deliveryid = deliveryid;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getGoodintro() {
		return goodintro;
	}

	public void setGoodintro(String goodintro) {
		this.goodintro = goodintro;
	}

	public String getGoodpic() {
		return goodpic;
	}

	/**
	 * goodpic is a single string kept apart from goodpiclist; setting one does not update the
	 * other.
	 */
	public void setGoodpic(String goodpic) {
		this.goodpic = goodpic;
	}

	public List<String> getGoodpiclist() {
		return goodpiclist;
	}

	/**
	 * Stores the given list reference itself, so later changes the caller makes to that list show
	 * up in the draft, and null is accepted.
	 */
	public void setGoodpiclist(List<String> goodpiclist) {
		this.goodpiclist = goodpiclist;
	}
}
