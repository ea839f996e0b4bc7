/*
 * Holds one share post with its images, counts and the current user's reaction. The counts and
 * reaction state have setters so the post can be updated in place, while the content fields are
 * read-only and stay null unless filled from outside.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 分享
 */
public class ShareInfo {
	private String shareid;//分享id
	private String userid;//用户id
	private String nickname;//昵称
	private String userphoto;//头像
	private String sharetime;//分享时间
	private String sharecontent;//分享内容
	private List<GoodPic> sharepic;//分享图片
	private String sharecommentcount;//评论条数
	private String good;//赞数
	private String bad;//踩数
	/**
	 * isshare, isgood and isbad are stored separately and no setter keeps them in step, so a
	 * caller changing one must set the others too, e.g. isshare 1 with isgood true and isbad
	 * false.
	 */
	private int isshare;//当前用户：0未评，1赞，2踩
	private boolean isgood;//是否已赞
	private boolean isbad;//是否已踩

	public String getShareid() {
		return shareid;
	}

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public String getSharetime() {
		return sharetime;
	}

	public String getSharecontent() {
		return sharecontent;
	}

	public List<GoodPic> getSharepic() {
		return sharepic;
	}

	public String getSharecommentcount() {
		return sharecommentcount;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getBad() {
		return bad;
	}

	public void setBad(String bad) {
		this.bad = bad;
	}

	public int getIsshare() {
		return isshare;
	}

	public void setIsshare(int isshare) {
		this.isshare = isshare;
	}

	public boolean getIsgood() {
		return isgood;
	}

	public void setIsgood(boolean isgood) {
		this.isgood = isgood;
	}

	public boolean getIsbad() {
		return isbad;
	}

	public void setIsbad(boolean isbad) {
		this.isbad = isbad;
	}
}
