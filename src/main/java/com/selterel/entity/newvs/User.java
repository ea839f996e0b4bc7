/*
 * Holds the signed-in user's profile as read-only text, including both a community number and a
 * community name and a member-type string. Nothing in the class assigns its fields, so each one
 * stays null unless filled from outside.
 */
package com.selterel.entity.newvs;

/*
 * 用户信息（登录后以json存于SharedPreferences的"user"）
 */
public class User {
	private String userid;//用户id
	private String username;//用户名
	private String nickname;//昵称
	private String mobile;//手机号
	private String gender;//性别
	private String birthday;//生日
	private String community;//社区编号
	private String shequ;//社区名称
	private String userphoto;//头像
	private String usergroup;//会员类型：普通会员、商家会员
	/**
	 * Points are text; parse them before adding or comparing.
	 */
	private String userpoint;//积分

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCommunity() {
		return community;
	}

	public String getShequ() {
		return shequ;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public String getUsergroup() {
		return usergroup;
	}

	public String getUserpoint() {
		return userpoint;
	}
}
