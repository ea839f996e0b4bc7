/*
 * Sends form-encoded POST requests with Apache HttpClient and keeps one session cookie value in a
 * static field shared by all calls. Each call attaches that value as a Cookie header when it is
 * set. On a 200 response it reads the body as UTF-8 and copies the cookie named by SSIONID from
 * the client's cookie store, if present. The result is the body text, "none" for a non-200 status,
 * "FALSE" for I/O failures, or "ERROR" for any other exception.
 */
package com.selterel.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 接收session信息和相关数据
 * 
 */
public class HttpSession {

	/**
	 * Null until a 200 response carries the session cookie; every later request sends it back.
	 */
	public static String JSESSIONID = null;
	public static String SSIONID = "ECS_ID";

	/**
	 * 发送一个post请求
	 */
	public static String executeRequest(String path,
			List<NameValuePair> params, Context context) {
		String ret = "none";
		try {
			Log.e("path", path);
			HttpPost httpPost = new HttpPost(path);
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpEntity);
			if (JSESSIONID != null) {
				httpPost.addHeader("Cookie", SSIONID + "=" + JSESSIONID);
			}
			// A new client is built on every call, so its cookie store holds only this response's
			// cookies. That is why the value is copied into the static field.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams parms = httpClient.getParams();
			// The connect timeout is 3 seconds and the read timeout is 7 seconds.
			HttpConnectionParams.setConnectionTimeout(parms, 3000);
			HttpConnectionParams.setSoTimeout(parms, 7000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				ret = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				CookieStore mCookieStore = httpClient.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					if (SSIONID.equals(cookies.get(i).getName())) {
						JSESSIONID = cookies.get(i).getValue();
						break;
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			ret = "FALSE";
		} catch (IOException e) {
			e.printStackTrace();
			ret = "FALSE";
		} catch (Exception e) {
			e.printStackTrace();
			ret = "ERROR";
		}
		return ret;
	}
}
