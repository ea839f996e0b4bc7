/*
 * Carries the same product fields as GoodManageInfo but keeps the picture list as strings instead
 * of GoodPic objects. Apart from the int goodtype, all values are unchecked strings, and every
 * getter simply returns what its setter stored.
 */
package com.selterel.entity.newvs;

import java.util.List;

public class GoodManageInfoSave {
    private String goodid;
    private String typeid; //商品类型分类id
    private String goodname;//商品名称
    private String goodsku;//规格
    /**
     * A display picture kept separate from goodpiclist; the class does not fill one from the
     * other.
     */
    private String goodpic;//商品显示图片
    private String originalprice; //原价
    /**
     * Goodprice and originalprice are independent strings, and no rule here keeps the current
     * price below the original.
     */
    private String goodprice;//现价
    /**
     * Stock is text, so a negative or non-numeric value is stored as given.
     */
    private String stock;//库存
    private String goodintro;//详细介绍
    private String goodstatus;//商品状态
    private String isRecommend; //是否推荐
    /**
     * A primitive int that is 0 until setGoodtype runs, whereas typeid is a string and is null
     * until set.
     */
    private int goodtype; //商品类型
    /**
     * The element type differs from GoodManageInfo, so moving a list between the two classes needs
     * each string turned into a GoodPic or back.
     */
    private List<String> goodpiclist;//图片列表的URL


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

    public List<String> getGoodpiclist() {
        return goodpiclist;
    }

    /**
     * Keeps the given list object, so it is shared with the caller.
     */
    public void setGoodpiclist(List<String> goodpiclist) {
        this.goodpiclist = goodpiclist;
    }
}
