/*
 * One image: its location plus pixel width and height, which stay 0 when unset.
 */
package com.selterel.entity.newvs;

/*
 * 图片
 */
public class GoodPic {
	private String url;//图片地址
	private int width;//宽
	private int height;//高

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
