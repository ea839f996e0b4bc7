/*
 * Holds one message list entry: id, title, body, time, numeric type and order number, exposed
 * through getters only.
 */
package com.selterel.entity;

/*
 * 消息列表单项
 */
public class MessageList {
	/**
	 * Only readable here; the class offers no setter for it or any other field.
	 */
	private String messageid;//消息id，删除时用
	private String title;//标题
	private String subject;//内容
	private String time;//时间
	private int msgtype;//消息类型：1待发货，2订单消息，3待评价
	private String orderno;//订单号

	public String getMessageid() {
		return messageid;
	}

	public String getTitle() {
		return title;
	}

	public String getSubject() {
		return subject;
	}

	public String getTime() {
		return time;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public String getOrderno() {
		return orderno;
	}
}
