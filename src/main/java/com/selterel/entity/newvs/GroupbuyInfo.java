/*
 * Holds the full detail of one group-buy: product data and images, stock and join counts,
 * delivery, the organiser's profile, one nested GroupbuyComment and the list of GroupbuyJoinPerson
 * entries. Every scalar is text, so counts and prices need parsing, and the nested object and
 * lists stay null unless filled from outside the class.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 拼购详情
 */
public class GroupbuyInfo {
	private String goodid;//商品id
	private String goodname;//商品名称
	private String goodpic;//商品图片
	private List<GoodPic> goodpiclist;//图片列表
	private String goodprice;//现价
	private String originalprice;//原价
	private String goodintro;//介绍
	private String goodstatus;//商品状态
	private String amount;//发布数量
	/**
	 * stock is carried alongside amount and salecount; nothing here keeps the three consistent, so
	 * read stock directly rather than recomputing it.
	 */
	private String stock;//剩余库存
	private String salecount;//已参加数量
	private String endtime;//截止日期
	private String deliverytype;//配送方式
	private String deliveryaddress;//发货地址
	private String tel;//电话
	private String userid;//发起人id
	private String username;//发起人
	private String userphoto;//发起人头像
	private String usergroupcount;//发起人第几次拼购
	/**
	 * A single comment object is held here, not a list.
	 */
	private GroupbuyComment comment;//评论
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

	public String getGoodstatus() {
		return goodstatus;
	}

	public String getAmount() {
		return amount;
	}

	public String getStock() {
		return stock;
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

	public String getTel() {
		return tel;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public String getUsergroupcount() {
		return usergroupcount;
	}

	public GroupbuyComment getComment() {
		return comment;
	}

	public List<GroupbuyJoinPerson> getGrouporder() {
		return grouporder;
	}
}
