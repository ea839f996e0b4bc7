/*
 * One flash-sale product for the home screen, with normal and sale prices, sale status and a shop
 * link, all as read-only text.
 */
package com.selterel.entity.newvs;

/*
 * 秒杀商品
 */
public class HomeGoodSecond {
	private String spikeid;//秒杀id
	private String goodid;//商品id
	private String goodname;//商品名称
	private String goodpic;//商品图片
	private String goodprice;//现价
	private String spikeprice;//秒杀价
	private String goodtype;//商品类型
	private String goodstatus;//秒杀状态：0可抢，1抢光
	/**
	 * A countdown in seconds, not a clock time; parse it and count down, e.g. "90" means the sale
	 * opens in one and a half minutes.
	 */
	private String starttime;//距开始的秒数
	private String shopid;//店铺id

	public String getSpikeid() {
		return spikeid;
	}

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

	public String getSpikeprice() {
		return spikeprice;
	}

	public String getGoodtype() {
		return goodtype;
	}

	public String getGoodstatus() {
		return goodstatus;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getShopid() {
		return shopid;
	}
}
