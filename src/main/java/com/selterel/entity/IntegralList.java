/*
 * Holds one points history entry as three strings, with getters only and no setters.
 */
package com.selterel.entity;

/*
 * 积分明细单项
 */
public class IntegralList {
	private String point;//变动积分
	private String remark;//说明
	private String time;//时间

	public String getPoint() {
		return point;
	}

	public String getRemark() {
		return remark;
	}

	public String getTime() {
		return time;
	}
}
