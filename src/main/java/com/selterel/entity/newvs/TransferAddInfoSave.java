/*
 * Mirrors the fields of TransferAddInfo except that the picture list holds plain Strings instead
 * of GoodPic objects, so converting between the two types means mapping each list element. Every
 * other field is a String with an unchecked getter and setter, and the list is stored and returned
 * by reference without copying.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 类描述：闲置转让发布单项
 */
public class TransferAddInfoSave {
	/**
	 * The same identifier field as TransferAddInfo. Nothing here generates or checks it.
	 */
	private String goodid;
	private String goodname;
	private String goodpic;
	private String originalprice;
	private String goodprice;
	private String recency;
	private String goodstatus;
	/**
	 * Null until set. An empty list and a null list are different states, and this class does not
	 * reconcile them.
	 */
	private List<String> goodpiclist;
	private String goodintro;
	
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
	public String getRecency() {
		return recency;
	}
	public void setRecency(String recency) {
		this.recency = recency;
	}
	public String getGoodstatus() {
		return goodstatus;
	}
	public void setGoodstatus(String goodstatus) {
		this.goodstatus = goodstatus;
	}
	public List<String> getGoodpiclist() {
		return goodpiclist;
	}
	public void setGoodpiclist(List<String> goodpiclist) {
		this.goodpiclist = goodpiclist;
	}
	public String getGoodintro() {
		return goodintro;
	}
	public void setGoodintro(String goodintro) {
		this.goodintro = goodintro;
	}
	
}
