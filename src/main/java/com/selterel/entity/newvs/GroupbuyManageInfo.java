/*
 * Holds the detail of a group-buy the user launched: a subset of GroupbuyInfo's product, count and
 * delivery fields plus the same GroupbuyJoinPerson list, without stock, images, organiser profile
 * or comment. All values are read-only text or lists that stay null unless filled from outside.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 我发起的拼购详情
 */
public class GroupbuyManageInfo {
	private String goodid;//商品id
	private String goodname;//商品名称
	private String goodpic;//商品图片
	private String goodprice;//现价
	private String originalprice;//原价
	private String goodstatus;//商品状态
	private String amount;//发布数量
	private String salecount;//已参加数量
	private String endtime;//截止日期
	private String deliverytype;//配送方式
	private String deliveryaddress;//发货地址
	private List<GroupbuyJoinPerson> grouporder;//参加者列表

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

	public String getAmount() {
		return amount;
	}

	public String getSalecount() {
		return salecount;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getDeliverytype() {
		return deliverytype;
	}

	public String getDeliveryaddress() {
		return deliveryaddress;
	}

	/**
	 * Returns the stored list itself, so edits made through it change this object.
	 */
	public List<GroupbuyJoinPerson> getGrouporder() {
		return grouporder;
	}
}
