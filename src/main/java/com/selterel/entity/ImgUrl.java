/*
 * Holds the single image address field, read only through its getter.
 */
package com.selterel.entity;

/*
 * 上传图片后返回的图片地址
 */
public class ImgUrl {
	private String imageurl;//图片地址

	public String getImageurl() {
		return imageurl;
	}
}
