/*
 * Shows short toasts in three ways: on the caller's thread with a given Context, posted to the
 * main looper from any thread, or with the application Context from MyApplication.gainContext.
 */
package com.selterel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selterel.app.MyApplication;

/**
 * 短提示
 */
public class ToolToast {

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 在主线程提示：可从任意线程调用（例如 Looper 随即退出的请求线程），提示交给主线程显示
	 */
	public static void showShortOnUiThread(final Context context, final String msg) {
		// The toast is made inside run, on the main thread, because Toast.makeText throws on a
		// thread that has no Looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 用 Application 的 Context 提示，不需要传入 Context
	 */
	public static void toastShort(String msg) {
		Toast.makeText(MyApplication.gainContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
