/*
 * Converts dp to pixels and sizes views as a fraction of screen width, using the context's display
 * metrics.
 */
package com.selterel.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtil {

	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest, e.g. 3 dp at density 1.5 is 4.5, then 5.0,
		// giving 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 按屏幕宽度设置控件高度：高 = 屏幕宽度 * weight
	 */
	public static void setDisplayWeight(Context context, View view, double weight) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// For example, width 1080 and weight 0.5 give a height of 540.
		params.height = (int) (getDisplayWidth(context) * weight);
		view.setLayoutParams(params);
	}

	/**
	 * 同 setDisplayWeight，用于 RelativeLayout 中的控件
	 */
	public static void setDisplayWeightRelativeLayout(Context context, View view, double weight) {
		// The cast throws unless the view's params are RelativeLayout.LayoutParams or a subclass.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.height = (int) (getDisplayWidth(context) * weight);
		view.setLayoutParams(params);
	}
}
