/*
 * Fetches one object from a fixed POST endpoint with no paging. refresh queues a NormalPostRequest
 * with the given params and parses the JSON reply into Msg of T. It then passes the items to the
 * sender. hasMore is always false and loadMore returns null without making a request.
 */
package com.selterel.entity.pub;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selterel.utils.LogUtil;
import com.selterel.utils.NormalPostRequest;
import com.selterel.utils.VolleyRequestHandle;
import com.selterel.utils.VolleyUtil;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

/**
 * 只刷新，不加载更多<br>
 * 
 * @param <T>
 */
public class CommonVolleyDataSource<T> implements IAsyncDataSource<T> {

	private Type type;
	private Map<String, String> params;

	public CommonVolleyDataSource(Type type, Map<String, String> params) {
		super();
		this.type = type;
		this.params = params;
	}

	@Override
	public RequestHandle refresh(final ResponseSender<T> sender)
			throws Exception {
		

		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST,
				"http://www.api-server.example/api/appapi_v1.0.0.1.aspx", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.i("CommonVolleyDataSource", response.toString());
						Gson gson = new Gson();
						// type must describe Msg of T; a parse failure here is reported to the
						// sender as an error.
						Msg<T> json;
						try {
							json = gson.fromJson(response.toString(), type);
						} catch (JsonParseException e) {
							sender.sendError(e);
							return;
						}
						// When the reply reports failure, the sender gets null rather than an
						// error, so receivers must accept null data.
						T data = null;
						if (json.isSuccess()) {
							data = json.getItems();
						}
						sender.sendData(data);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP failures reach the sender as errors, unlike an
						// unsuccessful reply.
						sender.sendError(error);
					}
				}, params);
		
		VolleyUtil.getRequestQueue().add(request); 
		return new VolleyRequestHandle(request);
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public RequestHandle loadMore(ResponseSender<T> sender) throws Exception {
		// No request and no handle; paging callers are expected to stop because hasMore is false.
		return null;
	}

}
