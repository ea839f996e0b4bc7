/*
 * One product line inside an order; price and quantity are text, so a line total means parsing
 * both, e.g. "2.50" and "3" give 7.50.
 */
package com.selterel.entity.newvs;

/*
 * 订单里的商品
 */
public class OrderGood {
	private String goodid;//商品id
	private String goodname;//商品名称
	private String goodpic;//商品图片
	private String goodprice;//价格
	private String goodnumber;//数量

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

	public String getGoodnumber() {
		return goodnumber;
	}
}
