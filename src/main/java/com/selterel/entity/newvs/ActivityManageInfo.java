/*
 * Holds the full detail of an activity the user launched, including its sign-up totals and a
 * nested list of ActivityManageJoinPerson entries. Scalar fields are text with no setters, so
 * everything stays null unless filled from outside the class.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 我发起的活动详情
 */
public class ActivityManageInfo {
	private String activityid;//活动id
	private String activitytitle;//活动标题
	private String activitypic;//活动封面图片
	private String activitystatus;//活动状态
	private String startdate;//开始时间
	private String enddate;//结束时间
	private String signendtime;//报名截止时间
	private String place;//地点
	private String costtype;//费用类型
	private String cost;//费用
	private String prompt;//简介
	/**
	 * applyperson, adult and children are separate text totals; nothing here ties them together,
	 * so their sum need not equal applyperson.
	 */
	private String applyperson;//报名人数
	private String adult;//大人数
	private String children;//儿童数
	private List<ActivityManageJoinPerson> activityapply;//报名人列表

	public String getActivityid() {
		return activityid;
	}

	public String getActivitytitle() {
		return activitytitle;
	}

	public String getActivitypic() {
		return activitypic;
	}

	public String getActivitystatus() {
		return activitystatus;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getSignendtime() {
		return signendtime;
	}

	public String getPlace() {
		return place;
	}

	public String getCosttype() {
		return costtype;
	}

	public String getCost() {
		return cost;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getApplyperson() {
		return applyperson;
	}

	public String getAdult() {
		return adult;
	}

	public String getChildren() {
		return children;
	}

	/**
	 * Returns the stored list itself, which may be null.
	 */
	public List<ActivityManageJoinPerson> getActivityapply() {
		return activityapply;
	}
}
