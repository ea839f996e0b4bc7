/*
 * Holds one spike entry for a product, with the spike's id, price, total and time fields next to
 * the product's id, name, picture, prices and type. Every field is a string except goodstatus,
 * which is an int, and nothing compares spikeprice with goodprice or originalprice.
 */
package com.selterel.entity.newvs;

public class GoodSecond {
    /**
     * Spikeid and goodid are separate strings, so several objects with different spikeid values
     * can hold the same goodid.
     */
    private String spikeid;
    private String originalprice;
    /**
     * Spiketotal is text and is not checked as a number.
     */
    private String spiketotal;
    /**
     * Spiketime and starttime are stored independently, and no ordering between them is enforced
     * here.
     */
    private String spiketime;
    private String goodid;
    private String goodname; //商品名称
    private String goodpic;
    private String spikeprice;
    private String goodprice;
    private String goodtype;
    private String starttime;
    /**
     * A primitive int, so a new object reports 0 before setGoodstatus is called; unlike the String
     * goodstatus fields in the other classes, it cannot be null.
     */
    private int goodstatus;  //秒杀状态

    public String getSpikeid() {
        return spikeid;
    }

    public void setSpikeid(String spikeid) {
        this.spikeid = spikeid;
    }

    public String getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(String originalprice) {
        this.originalprice = originalprice;
    }

    public String getSpiketotal() {
        return spiketotal;
    }

    public void setSpiketotal(String spiketotal) {
        this.spiketotal = spiketotal;
    }

    public String getSpiketime() {
        return spiketime;
    }

    public void setSpiketime(String spiketime) {
        this.spiketime = spiketime;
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

    public String getSpikeprice() {
        return spikeprice;
    }

    public void setSpikeprice(String spikeprice) {
        this.spikeprice = spikeprice;
    }

    public String getGoodprice() {
        return goodprice;
    }

    public void setGoodprice(String goodprice) {
        this.goodprice = goodprice;
    }

    public String getGoodtype() {
        return goodtype;
    }

    public void setGoodtype(String goodtype) {
        this.goodtype = goodtype;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public int getGoodstatus() {
        return goodstatus;
    }

    public void setGoodstatus(int goodstatus) {
        this.goodstatus = goodstatus;
    }
}
