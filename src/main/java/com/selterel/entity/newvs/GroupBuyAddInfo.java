/*
 * Holds a group-buy fetched back for editing; it mirrors GroupBuyAddInfoSave field for field,
 * except that its image list holds GoodPic objects rather than plain strings. All values are
 * read-only text, so numbers such as amount and the prices must be parsed by the caller.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 编辑拼购时取回的拼购信息
 */
public class GroupBuyAddInfo {
	private String goodname;//商品名称
	private String tel;//电话
	private String endtime;//截止日期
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
	/**
	 * Copying into GroupBuyAddInfoSave means turning each GoodPic into a string, because the two
	 * lists have different element types.
	 */
	private List<GoodPic> goodpiclist;//图片列表

	public String getGoodname() {
		return goodname;
	}

	public String getTel() {
		return tel;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getAmount() {
		return amount;
	}

	public String getMaxamount() {
		return maxamount;
	}

	public String getOriginalprice() {
		return originalprice;
	}

	public String getGoodprice() {
		return goodprice;
	}

	public String getDeliverytype() {
		return deliverytype;
	}

	public String getDeliveryaddress() {
		return deliveryaddress;
	}

	public String getDeliveryid() {
		return deliveryid;
	}

	public String getPaytype() {
		return paytype;
	}

	public String getGoodintro() {
		return goodintro;
	}

	public String getGoodpic() {
		return goodpic;
	}

	public List<GoodPic> getGoodpiclist() {
		return goodpiclist;
	}
}
