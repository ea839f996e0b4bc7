/*
 * Holds three independent int counters with getters and setters. Each starts at 0 in a new
 * instance, so an unset counter looks the same as a real zero.
 */
package com.selterel.entity.newvs;

/*
 * 类描述：待付款，待发货，待评价数量
 */
public class OrderCount {
	
	/**
	 * No setter checks range, so negative values are stored as given.
	 */
	private int dfkcount;

	private int dpjcount;
	
	private int dfhcount;
	
	public int getDfkcount() {
		return dfkcount;
	}

	public void setDfkcount(int dfkcount) {
		this.dfkcount = dfkcount;
	}

	public int getDpjcount() {
		return dpjcount;
	}

	public void setDpjcount(int dpjcount) {
		this.dpjcount = dpjcount;
	}

	public int getDfhcount() {
		return dfhcount;
	}

	public void setDfhcount(int dfhcount) {
		this.dfhcount = dfhcount;
	}
	
	
}
