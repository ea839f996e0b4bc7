/*
 * Pairs an image reference with a display name for one slide entry. Both are plain strings, set
 * and read without checks.
 */
package com.selterel.entity.newvs;

/**
* 类描述：首页轮播图片数据
*/
public class HomeSlideShow {	
	
	private String advertpic;    // 广告图片地址
	
	private String advertname;   //广告名称
	
	
	public String getAdvertname() {
		return advertname;
	}
	public void setAdvertname(String advertname) {
		this.advertname = advertname;
	}
	public String getAdvertpic() {
		return advertpic;
	}
	public void setAdvertpic(String advertpic) {
		this.advertpic = advertpic;
	}
}
