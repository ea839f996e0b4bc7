/*
 * Describes one sign-up on an activity the user launched, adding contact, free-seat, message and
 * status text to the fields of ActivityJoinPerson; every value is a read-only string.
 */
package com.selterel.entity.newvs;

/*
 * 我发起的活动的报名人
 */
public class ActivityManageJoinPerson {
	private String username;//报名人
	private String mobile;//电话
	private String adult;//大人数
	private String children;//儿童数
	private String iscar;//是否有车
	private String kongwei;//空位
	private String message;//留言
	private String status;//状态

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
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

	public String getKongwei() {
		return kongwei;
	}

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}
}
