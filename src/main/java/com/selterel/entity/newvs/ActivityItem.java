/*
 * Holds one row of an activity list as read-only values; nothing in the class assigns its fields,
 * so each getter returns null unless the fields are filled from outside, for example reflectively.
 */
package com.selterel.entity.newvs;

/*
 * 活动列表单项
 */
public class ActivityItem {
	private String activityid;//活动id
	private String activitytitle;//活动标题
	private String activitypic;//活动封面图片
	private String username;//发布人
	private String startdate;//开始时间
	private String enddate;//结束时间
	/**
	 * The sign-up count is kept as text, so callers must parse it before doing any arithmetic.
	 */
	private String activitycount;//报名人数
	private String activitystatus;//活动状态
	private String activitytype;//活动分类名称

	public String getActivityid() {
		return activityid;
	}

	public String getActivitytitle() {
		return activitytitle;
	}

	public String getActivitypic() {
		return activitypic;
	}

	public String getUsername() {
		return username;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getActivitycount() {
		return activitycount;
	}

	public String getActivitystatus() {
		return activitystatus;
	}

	public String getActivitytype() {
		return activitytype;
	}
}
