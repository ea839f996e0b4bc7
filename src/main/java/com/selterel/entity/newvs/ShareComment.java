/*
 * One comment under a share: the commenter's nickname and the text, both read-only.
 */
package com.selterel.entity.newvs;

/*
 * 分享的评论
 */
public class ShareComment {
	private String nickname;//评论人昵称
	private String commentcontent;//评论内容

	public String getNickname() {
		return nickname;
	}

	public String getCommentcontent() {
		return commentcontent;
	}
}
