/*
 * Wraps a single int flag. A new instance reads 0 until setIsfavorite is called.
 */
package com.selterel.entity.newvs;

/*
 * 是否收藏这件商品
 */

public class IsFavorite {
	/**
	 * No range is enforced, so any int is accepted.
	 */
	private int isfavorite;

	public int getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}
	
}
