/*
 * Adapts a Volley Request to the RequestHandle interface, so the MVC helper can cancel the request
 * or ask whether it is still pending.
 */
package com.selterel.utils;

import com.android.volley.Request;
import com.shizhefei.mvc.RequestHandle;

/**
 * 把 Volley 请求包装成 MVCHelper 的 RequestHandle
 */
public class VolleyRequestHandle implements RequestHandle {

	private Request<?> request;

	public VolleyRequestHandle(Request<?> request) {
		this.request = request;
	}

	@Override
	public void cancel() {
		// After cancel, Volley skips delivery, so isRunning returns false at once.
		request.cancel();
	}

	/**
	 * 结果（数据或错误）送达之前、且未取消时为 true
	 */
	@Override
	public boolean isRunning() {
		return !request.isCanceled() && !request.hasHadResponseDelivered();
	}
}
