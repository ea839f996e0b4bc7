package com.selterel.utils;

import android.content.Context;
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
	 * 用 Application 的 Context 提示，不需要传入 Context
	 */
	public static void toastShort(String msg) {
		Toast.makeText(MyApplication.gainContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
