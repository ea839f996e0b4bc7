/*
 * Holds one category's id, name and sort key, all as strings. typeid is the only field with a
 * setter. The sort key is a String, so it compares as text, not as a number.
 */
package com.selterel.entity;

/*
 * 分类（商品分类、活动分类、商家类别）
 */
public class TypeList {
	private String typeid;//分类id
	private String typename;//分类名称
	private String sortid;//排序

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTypename() {
		return typename;
	}

	public String getSortid() {
		return sortid;
	}
}
