/*
 * Groups a good, its order and its review state into one record of thirteen string fields, each
 * with a plain getter and setter. No member reads another, so there is no required call order and
 * no rule kept across fields, such as price against original price or comment count against
 * comment status. Every value is text, including prices, amounts and counts, so callers handle
 * parsing, nulls and formatting.
 */
package com.selterel.entity.newvs;

/*
 * 管理自己的拼团事项
 */
public class GroupbuyManage {
	private String commentstatus;
	private String shouhuoma;
	private String commentcount;
	/**
	 * Counts and prices here are Strings, so sorting them as text gives lexical order, e.g. "10"
	 * sorts before "9".
	 */
	private String salecount;
	private String originalprice;
	private String goodname;
	private String publishuser;
	private String goodprice;
	private String goodpic;
	/**
	 * Held separately from goodprice. Nothing here computes one from the other, so whoever fills
	 * the object must keep them consistent.
	 */
	private String amount;
	private String goodid;
	private String orderno;
	private String goodstatus;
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
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getSalecount() {
		return salecount;
	}
	public void setSalecount(String salecount) {
		this.salecount = salecount;
	}
	public String getGoodstatus() {
		return goodstatus;
	}
	public void setGoodstatus(String goodstatus) {
		this.goodstatus = goodstatus;
	}
	public String getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}
	public String getShouhuoma() {
		return shouhuoma;
	}
	public void setShouhuoma(String shouhuoma) {
		this.shouhuoma = shouhuoma;
	}
	public String getCommentstatus() {
		return commentstatus;
	}
	public void setCommentstatus(String commentstatus) {
		this.commentstatus = commentstatus;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getPublishuser() {
		return publishuser;
	}
	public void setPublishuser(String publishuser) {
		this.publishuser = publishuser;
	}

	
	
}
