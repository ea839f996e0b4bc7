/*
 * Holds one review with its score as text and its images as a list of GoodPic; the list getter
 * returns the stored list itself, which may be null.
 */
package com.selterel.entity.newvs;

import java.util.List;

/*
 * 评论
 */
public class Comment {
	private String username;//评论人
	private String commenttime;//评论时间
	private String point;//评分
	private String commentcontent;//评论内容
	private List<GoodPic> commentpic;//评论图片

	public String getUsername() {
		return username;
	}

	public String getCommenttime() {
		return commenttime;
	}

	public String getPoint() {
		return point;
	}

	public String getCommentcontent() {
		return commentcontent;
	}

	public List<GoodPic> getCommentpic() {
		return commentpic;
	}
}
