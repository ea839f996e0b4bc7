/*
 * Carries one participant's order details as seven independent string fields, each read and
 * written through its own getter and setter. Nothing ties the fields together or validates them,
 * and every field of a new instance is null until its setter runs.
 */
package com.selterel.entity.newvs;

/*
 * 拼团订单发起者团员
 */
public class GroupbuyJoinPerson {

	/**
	 * This status and orderstatus are free text. The class defines no allowed values, so the
	 * calling code owns any comparison.
	 */
	private String paystatus;
	private String useraddress;
	/**
	 * A quantity stored as a String, which must be parsed before any arithmetic.
	 */
	private String goodnumber;
	private String username;
	private String orderno;
	private String orderremark;
	private String orderstatus;
	
	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}
	public String getPaystatus() {
		return paystatus;
	}
	public void setUseraddress(String useraddress) {
		this.useraddress = useraddress;
	}
	public String getUseraddress() {
		return useraddress;
	}
	public void setGoodnumber(String goodnumber) {
		this.goodnumber = goodnumber;
	}
	public String getGoodnumber() {
		return goodnumber;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderremark(String orderremark) {
		this.orderremark = orderremark;
	}
	public String getOrderremark() {
		return orderremark;
	}
	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}
	public String getOrderstatus() {
		return orderstatus;
	}
	
	
}
