/*
 * Holds the stored details of an activity that are read back for editing. Every field is a String
 * except the picture list, including the yes/no car flag, the cost and the people limit. These
 * values therefore need parsing by the caller before they can be used as numbers or booleans. All
 * fields are exposed through getters only, with no setters.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 编辑活动时取回的活动信息
 */
public class ActivityAddInfo {
	private String activitytitle;//活动标题
	private String activitypic;//活动封面图片
	private String startdate;//开始时间
	private String enddate;//结束时间
	private String prompt;//简介
	/**
	 * Kept as a String, not a boolean, so callers must compare its text value.
	 */
	private String iscar;//是否包车
	private String place;//地点
	private String costtype;//费用类型
	private String cost;//费用
	private String limitnumber;//限制人数
	private String signendtime;//报名截止时间
	private String activitycontent;//活动内容
	private String typeid;//活动分类ID
	/**
	 * A list of GoodPic entries; it may be null when no pictures were set, since nothing here
	 * initialises it.
	 */
	private List<GoodPic> activitypiclist;//活动图片列表

	public String getActivitytitle() {
		return activitytitle;
	}

	public String getActivitypic() {
		return activitypic;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getIscar() {
		return iscar;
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

	public String getLimitnumber() {
		return limitnumber;
	}

	public String getSignendtime() {
		return signendtime;
	}

	public String getActivitycontent() {
		return activitycontent;
	}

	public String getTypeid() {
		return typeid;
	}

	public List<GoodPic> getActivitypiclist() {
		return activitypiclist;
	}
}
