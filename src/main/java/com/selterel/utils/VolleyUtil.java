/*
 * Holds one Volley RequestQueue for the whole app. init creates the queue, and each
 * getRequestQueue call after that returns the same queue.
 */
package com.selterel.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局的 Volley 请求队列，由 MyApplication 初始化
 */
public class VolleyUtil {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		// Volley.newRequestQueue also starts the queue's dispatcher threads.
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * init 之前为 null
	 */
	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
