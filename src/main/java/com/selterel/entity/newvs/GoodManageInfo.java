/*
 * Holds one product's details as a bean with a display picture, a list of GoodPic pictures,
 * prices, stock, status, a recommend flag and a type. Everything is text except goodtype, which is
 * an int, and no value is validated or derived from another. GoodManageInfoSave mirrors these
 * fields one for one and differs only in holding the picture list as plain strings.
 */
package com.selterel.entity.newvs;

import java.util.List;

public class GoodManageInfo {
    private String goodid;
    private String typeid; //商品类型分类id
    private String goodname;//商品名称
    private String goodsku;//规格
    /**
     * A single picture string kept apart from goodpiclist, and nothing requires it to equal any
     * entry there.
     */
    private String goodpic;//商品显示图片
    private String originalprice; //原价
    private String goodprice;//当前卖价
    private String stock;//库存
    private String goodintro;//详细介绍
    private String goodstatus;//商品状态
    /**
     * Stored as a string rather than a boolean, so any text is accepted and no particular values
     * are enforced.
     */
    private String isRecommend; //是否推荐
    /**
     * A primitive int, so an unset object reports 0 and cannot be told apart from one given an
     * explicit 0.
     */
    private int goodtype; //商品类型
    /**
     * Null until set, and the setter keeps the caller's list reference.
     */
    private List<GoodPic> goodpiclist;//图片列表

    public String getGoodid() {
        return goodid;
    }

    public void setGoodid(String goodid) {
        this.goodid = goodid;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getGoodname() {
        return goodname;
    }

    public void setGoodname(String goodname) {
        this.goodname = goodname;
    }

    public String getGoodsku() {
        return goodsku;
    }

    public void setGoodsku(String goodsku) {
        this.goodsku = goodsku;
    }

    public String getGoodpic() {
        return goodpic;
    }

    public void setGoodpic(String goodpic) {
        this.goodpic = goodpic;
    }

    public String getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(String originalprice) {
        this.originalprice = originalprice;
    }

    public String getGoodprice() {
        return goodprice;
    }

    public void setGoodprice(String goodprice) {
        this.goodprice = goodprice;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getGoodintro() {
        return goodintro;
    }

    public void setGoodintro(String goodintro) {
        this.goodintro = goodintro;
    }

    public String getGoodstatus() {
        return goodstatus;
    }

    public void setGoodstatus(String goodstatus) {
        this.goodstatus = goodstatus;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public int getGoodtype() {
        return goodtype;
    }

    public void setGoodtype(int goodtype) {
        this.goodtype = goodtype;
    }

    public List<GoodPic> getGoodpiclist() {
        return goodpiclist;
    }

    public void setGoodpiclist(List<GoodPic> goodpiclist) {
        this.goodpiclist = goodpiclist;
    }
}
