/*
 * Wraps a list reply, the same as Msg except that the payload is a List of T, which may be null;
 * check success before using it.
 */
package com.selterel.entity.pub;

import java.util.List;

/**
 * 接口返回数据：列表
 */
public class MsgList<T> {
	private boolean success;//是否成功
	private String msg;//提示信息
	private List<T> items;//返回的数据列表

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<T> getItems() {
		return items;
	}
}
