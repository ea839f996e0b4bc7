/*
 * Groups cart items under one shop, with a shop id and name, a total, the list of items and a
 * selection flag. The total is stored rather than computed, so it is not recalculated from
 * shopgooditem when items change.
 */
package com.selterel.entity.newvs;

import java.util.List;

public class CartInfo{
    private String shopid;
    private String shopname;
    private String shoptotalprice;
    private List<CartShopGood> shopgooditem;
    /**
     * A boxed Boolean that stays null until set, and unboxing it while null throws
     * NullPointerException.
     */
    private Boolean ischeck;

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getShoptotalprice() {
        return shoptotalprice;
    }

    public void setShoptotalprice(String shoptotalprice) {
        this.shoptotalprice = shoptotalprice;
    }

    public List<CartShopGood> getShopgooditem() {
        return shopgooditem;
    }

    public void setShopgooditem(List<CartShopGood> shopgooditem) {
        this.shopgooditem = shopgooditem;
    }

    public Boolean getIscheck() {
        return ischeck;
    }

    public void setIscheck(Boolean ischeck) {
        this.ischeck = ischeck;
    }

}
