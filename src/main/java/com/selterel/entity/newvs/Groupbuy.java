/*
 * One row of a group-buy list, with prices, published and joined counts and status as read-only
 * text that stays null unless filled from outside the class.
 */
package com.selterel.entity.newvs;

/*
 * 拼购列表单项
 */
public class Groupbuy {
	private String goodid;//商品id
	private String goodname;//商品名称
	private String goodpic;//商品图片
	private String goodprice;//现价
	private String originalprice;//原价
	private String amount;//发布数量
	/**
	 * The remaining quantity is not stored here; derive it as amount minus salecount after
	 * parsing, e.g. 20 and 7 give 13.
	 */
	private String salecount;//已参加数量
	private String username;//发起人
	private String goodstatus;//商品状态

	public String getGoodid() {
		return goodid;
	}

	public String getGoodname() {
		return goodname;
	}

	public String getGoodpic() {
		return goodpic;
	}

	public String getGoodprice() {
		return goodprice;
	}

	public String getOriginalprice() {
		return originalprice;
	}

	public String getAmount() {
		return amount;
	}

	public String getSalecount() {
		return salecount;
	}

	public String getUsername() {
		return username;
	}

	public String getGoodstatus() {
		return goodstatus;
	}
}
