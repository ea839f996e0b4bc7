/*
 * Holds the detail of one second-hand transfer listing: product data and images, price, condition,
 * status, description, contact and publish time. All values are read-only text or a GoodPic list,
 * and they stay null unless filled from outside the class.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 转让详情
 */
public class TransferInfo {
	private String goodid;//商品id
	private String goodname;//商品名称
	private String goodpic;//商品图片
	private List<GoodPic> goodpiclist;//图片列表
	private String goodprice;//价格
	private String originalprice;//原价
	/**
	 * Condition is held as text, so display it as given rather than parsing it.
	 */
	private String recency;//新旧程度
	private String goodstatus;//商品状态
	private String goodintro;//商品介绍
	private String contact;//联系人
	private String tel;//电话
	private String publishtime;//发布时间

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

	public String getRecency() {
		return recency;
	}

	public String getGoodstatus() {
		return goodstatus;
	}

	public String getGoodintro() {
		return goodintro;
	}

	public String getContact() {
		return contact;
	}

	public String getTel() {
		return tel;
	}

	public String getPublishtime() {
		return publishtime;
	}
}
