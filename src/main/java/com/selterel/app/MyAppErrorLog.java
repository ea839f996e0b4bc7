/*
 * Maps server error codes, such as "STOCK_IS_LOW", to Chinese messages for display. The
 * constructor builds an insertion-ordered map and records itself as the shared instance. After
 * that, getMsgToErrorLog replaces a known code with its message and passes any other text through.
 */
package com.selterel.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyAppErrorLog {
	/**
	 * Set by the constructor, not by getInstance, so it holds the most recently built instance and
	 * stays null until one is built.
	 */
	private static MyAppErrorLog mApplication;
	/**
	 * Keys are the codes as plain strings, so renaming a static field below does not change what
	 * the lookup matches.
	 */
	private Map<String, String> mErrorLogMap;

	/**
	 * These static fields repeat the map's message text but are separate copies; editing one does
	 * not update the map.
	 */
	public static String PARAMETER_IS_NULL = "参数值为空";
	public static String REQUEST_ERROR = "请求处理异常";
	public static String FILE_IS_NULL = "上传文件不存在";
	public static String FILE_EXT_IS_ERROR = "上传文件格式不正确";
	public static String USERINFO_IS_NULL = "用户信息为空";
	public static String MOBILEORPASS_IS_ERROR = "手机号或者密码输入错误";
	public static String ACCOUNT_LOCK_LOGIN = "账号被禁止登录";
	public static String ACCOUNT_REGISTER_ERROR = "账号注册失败";
	public static String OLDPASSWORD_IS_ERROR = "原密码输入错误";
	public static String INFORMATION_IS_NOT_FIND = "未找到相关信息";
	public static String INFO_IS_NULL = "信息为空";
	public static String SUBMIT_ERROR = "提交失败";
	public static String ACTIVITY_NUMBER_ERROR = "活动报名人数填写错误";
	public static String SHOP_IS_CLOSE = "商家已关闭，无法购买";
	public static String SHOPPINGCART_IS_NULL = "购物车没有商品";
	public static String ORDER_CANCLE_ERROR = "订单已生效，不能取消";
	public static String ORDER_COMMENT_ERROR = "已做出评价，不能再评";
	public static String GOOD_IS_SALEOUT = "商品已售完";
	public static String STOCK_IS_LOW = "库存不足";

	public MyAppErrorLog() {
		mErrorLogMap = new LinkedHashMap<String, String>();
		// Each new construction replaces the shared instance, and this happens before the map is
		// filled.
		mApplication = this;
		initErrorLogMap();
	}

	/**
	 * Only the read is synchronized. It creates nothing, so it returns null if no instance has
	 * been constructed.
	 */
	public synchronized static MyAppErrorLog getInstance() {
		return mApplication;
	}

	/**
	 * Returns the live map, not a copy, so a caller's changes alter later lookups.
	 */
	public Map<String, String> getErrorLogMap() {
		if (!mErrorLogMap.isEmpty()) {
			return mErrorLogMap;
		}
		return null;
	}

	/**
	 * Scans every entry and compares exactly and case-sensitively. For example "STOCK_IS_LOW"
	 * becomes "库存不足", while "FOO" comes back unchanged. A null msg throws NullPointerException,
	 * because the map is never empty.
	 */
	public String getMsgToErrorLog(String msg) {
		for (Map.Entry<String, String> entry : mErrorLogMap.entrySet()) {
			if (msg.equals(entry.getKey())) {
				// On a match it prints the code to standard output before replacing it.
				System.out.println("msg= " + msg);
				msg = entry.getValue();
			}
		}
		return msg;
	}

	/**
	 * Adds nineteen distinct keys, so each put creates one entry; LinkedHashMap keeps this order
	 * for the scan in getMsgToErrorLog.
	 */
	private void initErrorLogMap() {
		mErrorLogMap.put("PARAMETER_IS_NULL", "参数值为空");
		mErrorLogMap.put("REQUEST_ERROR", "请求处理异常");
		mErrorLogMap.put("FILE_IS_NULL", "上传文件不存在");
		mErrorLogMap.put("FILE_EXT_IS_ERROR", "上传文件格式不正确");
		mErrorLogMap.put("USERINFO_IS_NULL", "用户信息为空");
		mErrorLogMap.put("MOBILEORPASS_IS_ERROR", "手机号或者密码输入错误");
		mErrorLogMap.put("ACCOUNT_LOCK_LOGIN", "账号被禁止登录");
		mErrorLogMap.put("ACCOUNT_REGISTER_ERROR", "账号注册失败");
		mErrorLogMap.put("OLDPASSWORD_IS_ERROR", "原密码输入错误");
		mErrorLogMap.put("INFORMATION_IS_NOT_FIND", "未找到相关信息");
		mErrorLogMap.put("INFO_IS_NULL", "信息为空");
		mErrorLogMap.put("SUBMIT_ERROR", "提交失败");
		mErrorLogMap.put("ACTIVITY_NUMBER_ERROR", "活动报名人数填写错误");
		mErrorLogMap.put("SHOP_IS_CLOSE", "商家已关闭，无法购买");
		mErrorLogMap.put("SHOPPINGCART_IS_NULL", "购物车没有商品");
		mErrorLogMap.put("ORDER_CANCLE_ERROR", "订单已生效，不能取消");
		mErrorLogMap.put("ORDER_COMMENT_ERROR", "已做出评价，不能再评");
		mErrorLogMap.put("GOOD_IS_SALEOUT", "商品已售完");
		mErrorLogMap.put("STOCK_IS_LOW", "库存不足");
	}
}
