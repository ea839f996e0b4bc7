/*
 * Loads a list from a POST endpoint in pages of fixed-size row windows and passes the parsed items
 * to a ResponseSender. Both refresh and loadMore go through loadHomeGroup. That method writes
 * startRow/endRow into the shared params map and queues a NormalPostRequest. On success it records
 * the page and the page limit that hasMore reads. Because params is changed in place, the caller's
 * map keeps the last page's row bounds.
 */
package com.selterel.entity.pub;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selterel.utils.LogUtil;
import com.selterel.utils.NormalPostRequest;
import com.selterel.utils.VolleyRequestHandle;
import com.selterel.utils.VolleyUtil;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommonListVolleyDataSource<T> implements
		IAsyncDataSource<List<T>> {

	private Type type;
	private Map<String, String> params;
	private String url; 

	private int mPage;
	/**
	 * Starts as an upper bound of 500. It drops to the current page once a page returns fewer than
	 * mPageSize items, which ends hasMore.
	 */
	private int mPageCount =500; 
	private int mPageSize = 10;

	public CommonListVolleyDataSource(Type type, Map<String, String> params) {
		super();
		this.type = type;
		this.params = params;
		this.url="http://www.api-server.example/api/appapi_v1.0.0.1.aspx";
	}
	
	public CommonListVolleyDataSource(Type type, Map<String, String> params,String url) {
		super();
		this.type = type;
		this.params = params;
		this.url=url;
	}

	@Override
	public RequestHandle refresh(final ResponseSender<List<T>> sender)
			throws Exception {
		return loadHomeGroup(sender, 1);
	}

	@Override
	public RequestHandle loadMore(final ResponseSender<List<T>> sender)
			throws Exception {
		// mPage only advances inside the response callback. A loadMore issued before the previous
		// reply arrives asks for the same page again.
		return loadHomeGroup(sender, mPage + 1);
	}

	@Override
	public boolean hasMore() {
		return mPage < mPageCount;
	}

	private RequestHandle loadHomeGroup(final ResponseSender<List<T>> sender,
			final int page) throws Exception {

		// Rows are 1-based and inclusive: with mPageSize 10, page 1 asks for rows 1..10 and page 3
		// for rows 21..30.
		params.put("startRow",
				String.valueOf(mPageSize * page - mPageSize + 1));
		params.put("endRow", String.valueOf(mPageSize * page));

		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST,
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.i("CommonListVolleyDataSource", response.toString());

						List<T> dataList = new ArrayList<T>();
						try {
							Gson gson = new Gson();
							// type must describe MsgList of T for this assignment to yield usable
							// items.
							MsgList<T> json = gson.fromJson(response.toString(), type);

							if (json.isSuccess()) {
								dataList = json.getItems();

								// ----------更新分页参照数据----------
								mPage = page;
								// A refresh lifts the limit again, so a list that ended on an
								// earlier short page can page once more.
								if (page == 1) {
									mPageCount = 500;
								}
								// A short page, for example 7 items on page 2, sets mPageCount to
								// 2, making hasMore false.
								if (dataList.size() < mPageSize) {
									mPageCount = mPage;
								}
							} else {
								System.out.println("list.size()=="
										+ dataList.size());
							}
							sender.sendData(dataList);
						} catch (Exception e) {
							Log.i("CommonListVolleyDataSource","数据解析失败!");
							// On any exception the sender still receives data rather than an
							// error, whatever dataList held at that point (the empty list if
							// parsing failed).
							sender.sendData(dataList);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						sender.sendError(error);
						error.printStackTrace();
					}
				}, params);

		VolleyUtil.getRequestQueue().add(request);; 
		return new VolleyRequestHandle(request);
	}
}
