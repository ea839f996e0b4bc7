/*
 * One row of a transfer list: the subset of TransferInfo shown in a list, without images,
 * description, contact or times, all as read-only text that stays null unless filled from outside.
 */
package com.selterel.entity.newvs;

/*
 * 转让列表单项
 */
public class TransferManage {
	private String goodid;//商品id
	private String goodname;//商品名称
	private String goodpic;//商品图片
	private String goodprice;//价格
	private String originalprice;//原价
	private String recency;//新旧程度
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

	public String getRecency() {
		return recency;
	}

	public String getGoodstatus() {
		return goodstatus;
	}
}
