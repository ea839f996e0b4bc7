/*
 * Holds one shop's part of an order submission: the constructor fixes the shop id, cart ids and
 * delivery type, and the recipient details and remark are set afterwards through setters. Of the
 * constructor fields, only sendtype can change after construction, and shopid and cartids have no
 * getter.
 */
package com.selterel.entity.newvs;

/*
 * 提交订单时每个店铺的订单信息
 */
public class OrderSubmit {
	private String shopid;//店铺id
	private String cartids;//购物车id，逗号分隔
	private String sendtype;//配送方式
	private String username;//收货人
	private String mobile;//电话
	private String address;//地址
	private String remark;//备注

	public OrderSubmit(String shopid, String cartids, String sendtype) {
		this.shopid = shopid;
		this.cartids = cartids;
		this.sendtype = sendtype;
	}

	public String getSendtype() {
		return sendtype;
	}

	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
