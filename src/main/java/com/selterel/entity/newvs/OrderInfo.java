/*
 * Holds one order as read-only text: its type, status, payment and review state, total, shop,
 * delivery and recipient details, plus the list of OrderGood lines. Every field stays null unless
 * filled from outside the class.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 订单
 */
public class OrderInfo {
	private String orderno;//订单号
	private String ordertype;//订单类型：1商家，2拼购
	private String orderstatus;//订单状态
	private String ordertime;//下单时间
	/**
	 * There are two payment fields, orderpaytype and paytype; nothing here relates them, so read
	 * the one the screen needs.
	 */
	private String orderpaytype;//订单支付方式
	private String paytype;//支付方式
	private String commentstatus;//评价状态：0未评价
	/**
	 * The total is stored rather than computed from gooditems, so it may differ from the sum of
	 * the line prices.
	 */
	private String totalprice;//总价
	private String shopid;//店铺id
	private String shopname;//店铺名称
	private String shopaddress;//店铺地址
	private String sendtype;//配送方式
	private String username;//收货人
	private String usertel;//收货人电话
	private String useraddress;//收货地址
	private String remark;//备注
	private List<OrderGood> gooditems;//商品列表

	public String getOrderno() {
		return orderno;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public String getOrderpaytype() {
		return orderpaytype;
	}

	public String getPaytype() {
		return paytype;
	}

	public String getCommentstatus() {
		return commentstatus;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public String getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getShopaddress() {
		return shopaddress;
	}

	public String getSendtype() {
		return sendtype;
	}

	public String getUsername() {
		return username;
	}

	public String getUsertel() {
		return usertel;
	}

	public String getUseraddress() {
		return useraddress;
	}

	public String getRemark() {
		return remark;
	}

	public List<OrderGood> getGooditems() {
		return gooditems;
	}
}
