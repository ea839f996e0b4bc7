/*
 * Bundles four string values for one submission: an order number, a payment type and two totals.
 * Each is passed through a setter and getter with no validation.
 */
package com.selterel.entity.newvs;

/*
 * 拼团订单确认参加者提交
 */
public class GroupbuySubmit {

	private String orderno;
	private String paytype;
	/**
	 * Separate from total. Neither is derived from the other, so the caller must set both.
	 */
	private String totalprice;
	private String total;
	
	public void setTotal(String total) {
		this.total = total;
	}
	public String getTotal() {
		return total;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public String getPaytype() {
		return paytype;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getOrderno() {
		return orderno;
	}
	
	

}
