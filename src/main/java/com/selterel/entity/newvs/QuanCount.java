/*
 * Holds two int counters with getter and setter pairs. Both default to 0 and accept any int,
 * negative included.
 */
package com.selterel.entity.newvs;

/*
 * 
 * 类描述：优惠券或兑换券
 * 
 */
public class QuanCount {
	private int hdcoupon;
	private int thcoupon;
	
	public int getHdcoupon() {
		return hdcoupon;
	}
	public void setHdcoupon(int hdcoupon) {
		this.hdcoupon = hdcoupon;
	}
	public int getThcoupon() {
		return thcoupon;
	}
	public void setThcoupon(int thcoupon) {
		this.thcoupon = thcoupon;
	}

}
