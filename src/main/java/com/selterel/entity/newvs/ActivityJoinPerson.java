/*
 * Carries one sign-up entry shown in an activity's details; the counts and the car flag are
 * strings, so callers parse them or compare them as text.
 */
package com.selterel.entity.newvs;

/*
 * 活动详情里的报名人
 */
public class ActivityJoinPerson {
	private String username;//报名人
	private String adult;//大人数
	private String children;//儿童数
	private String iscar;//是否有车

	public String getUsername() {
		return username;
	}

	public String getAdult() {
		return adult;
	}

	public String getChildren() {
		return children;
	}

	public String getIscar() {
		return iscar;
	}
}
