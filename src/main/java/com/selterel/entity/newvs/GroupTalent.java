/*
 * One featured group-buy user: id, nickname and avatar, all as read-only text.
 */
package com.selterel.entity.newvs;

/*
 * 拼购达人
 */
public class GroupTalent {
	private String userid;//用户id
	private String nickname;//昵称
	private String photo;//头像

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}
}
