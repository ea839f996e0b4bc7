/*
 * A plain mutable holder of three string fields with paired getters and setters. No method checks
 * or converts the values, so a score or a count goes in and comes out as text.
 */
package com.selterel.entity.newvs;

/*
 * 拼团订单评论
 */
public class GroupbuyComment {
	/**
	 * Stored as a String, not a number, so any caller doing arithmetic must parse it and handle
	 * null or non-numeric text itself.
	 */
	private String commentavgpoint;
	private String commentcount;
	private String commentcontent;
	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}
	public String getCommentcount() {
		return commentcount;
	}
	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}
	public String getCommentcontent() {
		return commentcontent;
	}
	public String getCommentavgpoint() {
		return commentavgpoint;
	}
	public void setCommentavgpoint(String commentavgpoint) {
		this.commentavgpoint = commentavgpoint;
	}
	
	

}
