/*
 * One shop product in a listing, read-only except for num, which a caller sets to show how many
 * are in the cart.
 */
package com.selterel.entity.newvs;

/*
 * 店铺商品
 */
public class StoreGood {
	private String goodid;//商品id
	private String goodname;//商品名称
	private String goodpic;//商品图片
	private String goodprice;//现价
	private String originalprice;//原价
	private String goodstatus;//商品状态
	private String goodtype;//商品类型
	/**
	 * isRecommend is an int here and stays 0 when unset, while StoreGoodInfo keeps the same flag
	 * as text.
	 */
	private int isRecommend;//是否推荐：1是
	private String salecount;//销量
	private String stock;//库存
	private String num;//购物车中的数量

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

	public String getGoodstatus() {
		return goodstatus;
	}

	public String getGoodtype() {
		return goodtype;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public String getSalecount() {
		return salecount;
	}

	public String getStock() {
		return stock;
	}

	public String getNum() {
		return num;
	}

	/**
	 * Accepts any text, including null; nothing checks it against stock.
	 */
	public void setNum(String num) {
		this.num = num;
	}
}
