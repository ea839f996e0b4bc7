/*
 * Describes one list entry as nine string fields covering the order, the good and its delivery,
 * each with a plain getter and setter. The fields are independent: nothing derives goodprice from
 * originalprice or checks orderstatus against sendtype, and unset fields stay null. Quantities and
 * prices are text, so code that totals a list of entries must parse each value and decide how to
 * treat null or malformed strings.
 */
package com.selterel.entity.newvs;

/*
 * 待收货订单列表单项
 */
public class PickupTicket {
	private String orderno;
	private String orderstatus;
	private String shouhuoma;
	/**
	 * Kept beside goodprice so both can be shown together. The two are never compared here.
	 */
	private String originalprice;
	private String goodname;
	private String sendtype;
	private String goodpic;
	private String goodprice;
	/**
	 * A quantity held as text: "2" must be parsed before it can be multiplied by goodprice.
	 */
	private String goodnumber;
	
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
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
	public String getOriginalprice() {
		return originalprice;
	}
	public void setOriginalprice(String originalprice) {
		this.originalprice = originalprice;
	}
	public String getSendtype() {
		return sendtype;
	}
	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}
	public String getShouhuoma() {
		return shouhuoma;
	}
	public void setShouhuoma(String shouhuoma) {
		this.shouhuoma = shouhuoma;
	}
	public String getOrderstatus() {
		return orderstatus;
	}
	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}
	public String getGoodnumber() {
		return goodnumber;
	}
	public void setGoodnumber(String goodnumber) {
		this.goodnumber = goodnumber;
	}
	

}
