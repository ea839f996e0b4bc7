/*
 * Wraps a single-object reply: a success flag, a message and one payload of type T, which may be
 * null.
 */
package com.selterel.entity.pub;

/**
 * 接口返回数据：单个对象
 */
public class Msg<T> {
	private boolean success;//是否成功
	private String msg;//提示信息
	private T items;//返回的数据

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public T getItems() {
		return items;
	}
}
