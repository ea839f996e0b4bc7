/*
 * Represents a fully described activity as a bean. It holds the activity's own details, the
 * publisher's id, name and phone, a picture list, a single comment and a list of joined persons.
 * All scalar values are strings and all fields start as null. Getters return exactly what setters
 * stored, and the two lists and the comment object are shared by reference, not copied. No field
 * is derived from another, so values such as applyperson are whatever the caller last set.
 */
package com.selterel.entity.newvs;

import java.util.List;

public class ActivityInfo {
    private String activityid; //活动id
    private String activitytitle;//活动标题
    /**
     * Holds a single cover picture string, separate from activitypiclist, and nothing ties the
     * cover to an entry of that list.
     */
    private String activitypic;//活动封面图片
    private String startdate;//开始时间
    private String enddate;//结束时间
    private String prompt;//简介
    private String activitycontent;//活动内容
    private String iscar;//是否包车
    private String place;//地点
    private String costtype;//费用类型
    private String cost;//费用
    /**
     * The limit is a string and is not compared with the size of activityapply or any other count.
     */
    private String limitnumber;//限制人数
    private String signendtime;//报名截止时间
    private String userid;//发布活动用户ID
    private String username;//发布活动人
    private String tel;//电话
    private String activitystatus;//活动状态
    /**
     * Unlike ActivityAddInfoSave, which keeps picture strings, this list holds GoodPic elements.
     */
    private List<GoodPic> activitypiclist;//活动图片列表
    /**
     * A single GroupbuyComment object rather than a list, so only one comment can be attached
     * through this field.
     */
    private GroupbuyComment comment; //评论
    /**
     * Applyperson and shengyu are plain strings with no link to activityapply, and the class does
     * not recount them when that list changes.
     */
    private String applyperson;
    private String shengyu;
    /**
     * Holds the category name only; unlike ActivityAddInfoSave, there is no category id here.
     */
    private String activitytype;//活动分类名称
    /**
     * Null until set rather than an empty list, and the list is kept by reference.
     */
    private List<ActivityJoinPerson> activityapply;

    public String getActivitytype() {
        return activitytype;
    }

    public void setActivitytype(String activitytype) {
        this.activitytype = activitytype;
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

    public String getActivitycontent() {
        return activitycontent;
    }

    public void setActivitycontent(String activitycontent) {
        this.activitycontent = activitycontent;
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

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getActivitystatus() {
        return activitystatus;
    }

    public void setActivitystatus(String activitystatus) {
        this.activitystatus = activitystatus;
    }

    public List<GoodPic> getActivitypiclist() {
        return activitypiclist;
    }

    /**
     * Stores the list reference directly, so edits made through the caller's list show up here.
     */
    public void setActivitypiclist(List<GoodPic> activitypiclist) {
        this.activitypiclist = activitypiclist;
    }

    public GroupbuyComment getComment() {
        return comment;
    }

    public void setComment(GroupbuyComment comment) {
        this.comment = comment;
    }

    public String getApplyperson() {
        return applyperson;
    }

    public void setApplyperson(String applyperson) {
        this.applyperson = applyperson;
    }

    public String getShengyu() {
        return shengyu;
    }

    public void setShengyu(String shengyu) {
        this.shengyu = shengyu;
    }

    public List<ActivityJoinPerson> getActivityapply() {
        return activityapply;
    }

    public void setActivityapply(List<ActivityJoinPerson> activityapply) {
        this.activityapply = activityapply;
    }
}
