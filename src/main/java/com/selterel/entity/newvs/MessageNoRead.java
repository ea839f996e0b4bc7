/*
 * Holds a single count as a String that stays null until set. Callers must parse it before
 * comparing or adding.
 */
package com.selterel.entity.newvs;

/*
 * 未读的消息数量 
 */
public class MessageNoRead {
	private String unreadcount;

	public String getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(String unreadcount) {
		this.unreadcount = unreadcount;
	}
	
}
