/*
 * Describes one good as eight string fields plus a list of GoodPic entries, all set and read
 * through unchecked accessors. The getter returns the same list reference the setter stored, so a
 * caller's changes through it are seen by every other holder of that list. goodpic and goodpiclist
 * are separate fields, and nothing here keeps the single picture consistent with the list.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 类描述：闲置转让单项
 */
public class TransferAddInfo {
	private String goodid;
	private String goodname;
	private String goodpic;
	private String originalprice;
	private String goodprice;
	/**
	 * Free-form text. No scale or allowed values are defined.
	 */
	private String recency;
	private String goodstatus;
	/**
	 * Null until set, so callers that iterate it must check first.
	 */
	private List<GoodPic> goodpiclist;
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
	public List<GoodPic> getGoodpiclist() {
		return goodpiclist;
	}
	public void setGoodpiclist(List<GoodPic> goodpiclist) {
		this.goodpiclist = goodpiclist;
	}
	public String getGoodintro() {
		return goodintro;
	}
	public void setGoodintro(String goodintro) {
		this.goodintro = goodintro;
	}
	
}
