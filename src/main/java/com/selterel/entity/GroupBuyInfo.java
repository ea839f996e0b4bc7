/*
 * Describes one group-buy offer as a plain bean whose fields are all null until set and are
 * returned unchanged by their getters. Quantities, prices and the end time are kept as strings, so
 * no arithmetic, ordering or range rule is applied here. Pictures are held as a list of GoodPic,
 * stored by reference.
 */
package com.selterel.entity;

import com.selterel.entity.newvs.GoodPic;

import java.util.List;

public class GroupBuyInfo {
    private String goodid; //商品Id
    private String goodname; //商品名称
    /**
     * Null until set; setGoodpic stores the given list itself, so the caller and this object share
     * one list.
     */
    private List<GoodPic> goodpic; //图片
    private String goodprice;//现价
    private String originalprice;//原价
    private String username;//联系人
    /**
     * Amount, stock and sellcount are stored separately, and the class does not keep stock equal
     * to amount minus sellcount, so whoever sets them must keep any such relation.
     */
    private String amount;//发布数量
    private String stock;//剩余库存
    private String sellcount;//销量
    /**
     * Kept as text with no parsing, so no comparison with the current time happens here.
     */
    private String endtime;//截止日期
    private String goodintro; //介绍
    /**
     * Stored as a free-form string, and no set of allowed values is checked.
     */
    private String goodtype;
    private String deliveryaddress; //发货地址
    private String remark;//备注
    private String deliverytype;//配送方式
    private String  commentcount;//评论条数
    private String goodstatus; //商品状态
    /**
     * Together with username this gives the contact details; FleaMarketInfo keeps the matching
     * name in a field called contact instead.
     */
    private String tel;//电话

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
     * Assigns the reference without copying, and passing null clears the pictures.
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getSellcount() {
        return sellcount;
    }

    public void setSellcount(String sellcount) {
        this.sellcount = sellcount;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getGoodintro() {
        return goodintro;
    }

    public void setGoodintro(String goodintro) {
        this.goodintro = goodintro;
    }

    public String getGoodtype() {
        return goodtype;
    }

    public void setGoodtype(String goodtype) {
        this.goodtype = goodtype;
    }

    public String getDeliveryaddress() {
        return deliveryaddress;
    }

    public void setDeliveryaddress(String deliveryaddress) {
        this.deliveryaddress = deliveryaddress;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
