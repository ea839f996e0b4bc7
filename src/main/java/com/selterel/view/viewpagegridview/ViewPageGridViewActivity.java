/*
 * An empty FrameLayout that layouts can inflate by this class name; it adds no children and no
 * behaviour.
 */
package com.selterel.view.viewpagegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 活动首页头部的分页图标格的位置；页面目前不给它数据，所以它不显示内容
 */
public class ViewPageGridViewActivity extends FrameLayout {

	public ViewPageGridViewActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
