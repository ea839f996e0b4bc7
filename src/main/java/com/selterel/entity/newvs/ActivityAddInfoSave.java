/*
 * Holds the fields of one activity as a flat bean of strings plus one list of picture strings.
 * Every field is null until its setter runs, and getters return the stored value untouched, so
 * dates, cost, limits and status are all unvalidated. Compared with ActivityInfo, it carries
 * typeid and typename for the category and keeps pictures as plain strings rather than GoodPic
 * objects. It has no publisher, applicant or comment fields.
 */
package com.selterel.entity.newvs;

import java.util.List;

public class ActivityAddInfoSave {
    private String activityid; //活动id
    private String activitytitle;//活动标题
    private String activitypic;//活动封面图片
    /**
     * Startdate, enddate and signendtime are free text, and nothing here requires the sign-up
     * deadline to come before the start or the start to come before the end.
     */
    private String startdate;//开始时间
    private String enddate;//结束时间
    private String prompt;//简介
    private String iscar;//是否包车
    private String place;//地点
    /**
     * Costtype and cost are stored independently, so the class does not tie a cost value to any
     * particular cost type.
     */
    private String costtype;//费用类型
    private String cost;//费用
    /**
     * Kept as a string, so the limit is not parsed or checked against any count of participants.
     */
    private String limitnumber;//限制人数
    private String signendtime;//报名截止时间
    private String activitystatus;//活动状态
    private String activitycontent;//活动内容
    /**
     * Null until set; the setter keeps the caller's list itself rather than a copy.
     */
    private List<String> activitypiclist;//活动图片列表
    /**
     * Typeid and typename are separate strings, and nothing here checks that the name matches the
     * id.
     */
    private String typeid; //活动分类ID
    private String typename;//活动分类名称

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getActivityid() {
        return activityid;
    }

    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }

    public String getActivitytitle() {
        return activitytitle;
    }

    public void setActivitytitle(String activitytitle) {
        this.activitytitle = activitytitle;
    }

    public String getActivitypic() {
        return activitypic;
    }

    public void setActivitypic(String activitypic) {
        this.activitypic = activitypic;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getIscar() {
        return iscar;
    }

    public void setIscar(String iscar) {
        this.iscar = iscar;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getCosttype() {
        return costtype;
    }

    public void setCosttype(String costtype) {
        this.costtype = costtype;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getLimitnumber() {
        return limitnumber;
    }

    public void setLimitnumber(String limitnumber) {
        this.limitnumber = limitnumber;
    }

    public String getSignendtime() {
        return signendtime;
    }

    public void setSignendtime(String signendtime) {
        this.signendtime = signendtime;
    }

    public String getActivitystatus() {
        return activitystatus;
    }

    public void setActivitystatus(String activitystatus) {
        this.activitystatus = activitystatus;
    }

    public String getActivitycontent() {
        return activitycontent;
    }

    public void setActivitycontent(String activitycontent) {
        this.activitycontent = activitycontent;
    }

    public List<String> getActivitypiclist() {
        return activitypiclist;
    }

    public void setActivitypiclist(List<String> activitypiclist) {
        this.activitypiclist = activitypiclist;
    }
}
