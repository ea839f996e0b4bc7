/*
 * Holds one shop product's detail: prices, images, description, type, recommendation flag, comment
 * count and the owning shop's id, name and phone, all as read-only text or a GoodPic list that
 * stays null unless filled from outside.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 店铺商品详情
 */
public class StoreGoodInfo {
	private String goodid;//商品id
	private String goodname;//商品名称
	private String goodpic;//商品图片
	private List<GoodPic> goodpiclist;//图片列表
	private String goodprice;//现价
	private String originalprice;//原价
	private String goodintro;//详细介绍
	private String goodtype;//商品类型
	/**
	 * Kept as text, so test it with a string comparison against "1", whereas the int in StoreGood
	 * needs a numeric one.
	 */
	private String isRecommend;//是否推荐：1是
	private String commentcount;//评论条数
	private String shopid;//店铺id
	private String shopname;//店铺名称
	private String shoptel;//店铺电话

	public String getGoodid() {
		return goodid;
	}

	public String getGoodname() {
		return goodname;
	}

	public String getGoodpic() {
		return goodpic;
	}

	public List<GoodPic> getGoodpiclist() {
		return goodpiclist;
	}

	public String getGoodprice() {
		return goodprice;
	}

	public String getOriginalprice() {
		return originalprice;
	}

	public String getGoodintro() {
		return goodintro;
	}

	public String getGoodtype() {
		return goodtype;
	}

	public String getIsRecommend() {
		return isRecommend;
	}

	public String getCommentcount() {
		return commentcount;
	}

	public String getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getShoptel() {
		return shoptel;
	}
}
