/*
 * Wraps one shared AsyncHttpClient, given a 60-second timeout when the class loads. Its overloads
 * send requests to BASE_URL and hand the reply to the given handler; one overload takes its own
 * URL instead. It also opens a blocking HttpURLConnection stream for a URL, returning null on a
 * non-200 status or on any exception.
 */
package com.selterel.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	public final static String BASE_URL = "http://www.service.example/api/appapi_v1.0.0.1.aspx"; // 接口地址
	public final static String BASE_URL_NEW = "http://www.service.example:8001/api/appapi_v1.0.0.1.aspx"; // 接口地址
	
	private final static int TIME_OUT = 60000;// 超时时间
	/**
	 * Shared by every overload and by getClient, so the timeout and any other settings apply to
	 * all requests.
	 */
	private static AsyncHttpClient httpclient = new AsyncHttpClient();
	static {
		httpclient.setTimeout(TIME_OUT);
	}

	public static void post(AsyncHttpResponseHandler res) {
		httpclient.post(HttpUtil.BASE_URL, res);
	}	
	
	public static void post(String url,RequestParams params, AsyncHttpResponseHandler res) {
		httpclient.post(url, params, res);
	}	

	public static void post(RequestParams params, AsyncHttpResponseHandler res) {
		httpclient.post(HttpUtil.BASE_URL, params, res);
	}

	/**
	 * This overload sends a GET, not a POST.
	 */
	public static void post(JsonHttpResponseHandler res) {
		httpclient.get(HttpUtil.BASE_URL, res);
	}

	public static void post(RequestParams params, JsonHttpResponseHandler bHandler) {
		httpclient.post(HttpUtil.BASE_URL, params,bHandler);
	}

	public static void post(BinaryHttpResponseHandler bHandler) {
		httpclient.post(HttpUtil.BASE_URL, bHandler);
	}

	/*
	 * 获取AsyncHttpClient实例
	 */
	public static AsyncHttpClient getClient() {
		return httpclient;
	}

	/**
	 * Blocks on the network, so it must not run on the main thread. The caller owns the returned
	 * stream and must close it.
	 */
	public static InputStream getStreamFromURL(String imageURL) {
		InputStream in = null;
		try {
			URL url = new URL(imageURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			if (connection.getResponseCode() == 200) {
				in = connection.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}
}
