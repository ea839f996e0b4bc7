/*
 * Holds one product row as a flat bean of string fields with paired getters and setters. Unlike
 * FleaMarketInfo, the picture is a single string rather than a list, and stock and sellcount are
 * text, so the class never checks that they are numeric or non-negative.
 */
package com.selterel.entity;

public class GoodManage {
    private String goodid;//商品id
    private String goodname; //商品名称
    /**
     * A single value, with no list of images as in FleaMarketInfo and GroupBuyInfo.
     */
    private String goodpic; //商品图片
    private String originalprice;//原价格
    private String goodprice;//现价
    /**
     * Stock and sellcount are independent strings, and nothing here lowers stock when sellcount
     * rises.
     */
    private String stock;//库存
    private String sellcount;//销量
    private String goodstatus; //商品状态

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

    public String getSellcount() {
        return sellcount;
    }

    public void setSellcount(String sellcount) {
        this.sellcount = sellcount;
    }

    public String getGoodstatus() {
        return goodstatus;
    }

    public void setGoodstatus(String goodstatus) {
        this.goodstatus = goodstatus;
    }
}
