/*
 * Groups a shop's products under one category name, pairing the name with its list of StoreGood
 * entries.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 店铺一个分类下的商品
 */
public class StoreGoodList {
	private String typename;//分类名称
	private List<StoreGood> gooditems;//商品列表

	public String getTypename() {
		return typename;
	}

	public List<StoreGood> getGooditems() {
		return gooditems;
	}
}
