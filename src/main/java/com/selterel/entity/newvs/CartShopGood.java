/*
 * Describes one line of a cart as string fields plus a boxed selection flag. Each line carries its
 * own shopid, but nothing here checks it against the shopid of the CartInfo that lists it.
 */
package com.selterel.entity.newvs;

public class CartShopGood {
    /**
     * Stored as given, and this class enforces no uniqueness of cartid or goodid.
     */
    private String cartid;
    private String goodid;
    private String goodname;
    private String goodpic;
    /**
     * Price and goodnumber are separate strings, and this class derives no line total from them.
     */
    private String goodprice;
    private String goodnumber;
    private String shopid;
    private String goodstatus;
    /**
     * A boxed Boolean that is null until set, so callers that test it as a primitive boolean get a
     * NullPointerException while it is null.
     */
    private Boolean ischeck;

    public String getCartid() {
        return cartid;
    }

    public void setCartid(String cartid) {
        this.cartid = cartid;
    }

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

    public String getGoodprice() {
        return goodprice;
    }

    public void setGoodprice(String goodprice) {
        this.goodprice = goodprice;
    }

    public String getGoodnumber() {
        return goodnumber;
    }

    public void setGoodnumber(String goodnumber) {
        this.goodnumber = goodnumber;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getGoodstatus() {
        return goodstatus;
    }

    public void setGoodstatus(String goodstatus) {
        this.goodstatus = goodstatus;
    }


    public Boolean getIscheck() {
        return ischeck;
    }

    public void setIscheck(Boolean ischeck) {
        this.ischeck = ischeck;
    }
}
