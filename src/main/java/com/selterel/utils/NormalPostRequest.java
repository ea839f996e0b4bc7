/*
 * Volley request that sends a string map as form parameters and parses the reply body as one JSON
 * object. Volley reads getParams when it builds the body and runs parseNetworkResponse on a worker
 * thread. It then calls deliverResponse with the parsed object, which hands it to the listener
 * given to the constructor. Parse failures reach the error listener as a ParseError.
 */
package com.selterel.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 以表单参数提交、返回 JSONObject 的 Volley 请求
 */
public class NormalPostRequest extends Request<JSONObject> {

	private Map<String, String> params;
	private Response.Listener<JSONObject> listener;

	public NormalPostRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	/**
	 * 发送时才读取，所以取的是发送那一刻 map 里的值
	 */
	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	/**
	 * 响应头没有写字符集时按 UTF-8 解码
	 */
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// The cache entry is built from the response headers, so Volley's cache follows the
			// server's caching rules for this reply.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			// A body that is not a single JSON object, such as a JSON array or an HTML error page,
			// ends up here.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
