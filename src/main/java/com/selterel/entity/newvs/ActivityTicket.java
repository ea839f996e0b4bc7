/*
 * Represents one activity ticket held by the user, linking the sign-up id to the activity and its
 * coupon; every field is read-only text and stays null unless filled from outside the class.
 */
package com.selterel.entity.newvs;

/*
 * 活动券
 */
public class ActivityTicket {
	private String applyid;//报名id
	private String activityid;//活动id
	private String activitytitle;//活动标题
	private String activitypic;//活动封面图片
	private String coupon;//券号
	/**
	 * Status is plain text, so any check on it is a string comparison.
	 */
	private String couponstatus;//券状态：已到为已签到
	private String startdate;//开始时间
	private String enddate;//结束时间
	private String activitystatus;//活动状态

	public String getApplyid() {
		return applyid;
	}

	public String getActivityid() {
		return activityid;
	}

	public String getActivitytitle() {
		return activitytitle;
	}

	public String getActivitypic() {
		return activitypic;
	}

	public String getCoupon() {
		return coupon;
	}

	public String getCouponstatus() {
		return couponstatus;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getActivitystatus() {
		return activitystatus;
	}
}
