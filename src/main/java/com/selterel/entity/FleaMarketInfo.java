/*
 * Carries one flea-market listing as a plain bean. Every field starts out null and changes only
 * through its setter, and each getter returns exactly what was last set. Prices, counts, dates and
 * status are all kept as text, so the class does no parsing, range checking or formatting and
 * accepts any string, including null. The picture list is the only collection, and it is held by
 * reference rather than copied.
 */
package com.selterel.entity;

import com.selterel.entity.newvs.GoodPic;

import java.util.List;

public class FleaMarketInfo {
    private String goodid; //商品id
    private String goodname; //商品名称
    /**
     * Unlike the String fields, this holds a list of GoodPic elements, and it is null until
     * setGoodpic is called rather than an empty list.
     */
    private List<GoodPic> goodpic;//图片
    /**
     * Stored as text alongside originalprice; nothing here compares the two or requires goodprice
     * to be lower.
     */
    private String goodprice; //价格
    private String originalprice; //原价
    private String recency; //新旧程度
    private String contact;//联系人
    private String tel; //电话
    private String address;//地址
    private String publishtime;//发布时间
    /**
     * Hit and commentcount hold counts as strings, so there is no numeric increment here and a
     * caller must replace the whole value.
     */
    private String hit;//点击数
    private String goodintro;//商品介绍
    private String deliverytype;//配送方式
    private String commentcount;//评论条数
    private String goodstatus; //商品状态
    private String effecttime;//有效期

    public String getGoodid() {
        return goodid;
    }

    public void setGoodid(String goodid) {
        this.goodid = goodid;
    }

    public String getGoodname() {
        return goodname;
    }

    public void setGoodname(String goodname) {
        this.goodname = goodname;
    }

    public List<GoodPic> getGoodpic() {
        return goodpic;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list, or to the one returned
     * by getGoodpic, show up through this object.
     */
    public void setGoodpic(List<GoodPic> goodpic) {
        this.goodpic = goodpic;
    }

    public String getGoodprice() {
        return goodprice;
    }

    public void setGoodprice(String goodprice) {
        this.goodprice = goodprice;
    }

    public String getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(String originalprice) {
        this.originalprice = originalprice;
    }

    public String getRecency() {
        return recency;
    }

    public void setRecency(String recency) {
        this.recency = recency;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getHit() {
        return hit;
    }

    public void setHit(String hit) {
        this.hit = hit;
    }

    public String getGoodintro() {
        return goodintro;
    }

    public void setGoodintro(String goodintro) {
        this.goodintro = goodintro;
    }

    public String getDeliverytype() {
        return deliverytype;
    }

    public void setDeliverytype(String deliverytype) {
        this.deliverytype = deliverytype;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public String getGoodstatus() {
        return goodstatus;
    }

    public void setGoodstatus(String goodstatus) {
        this.goodstatus = goodstatus;
    }

    public String getEffecttime() {
        return effecttime;
    }

    public void setEffecttime(String effecttime) {
        this.effecttime = effecttime;
    }
}
