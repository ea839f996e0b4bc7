/*
 * A small red rounded label that sits over the top-right corner of another view. The constructor
 * styles the label and then re-parents the target: it takes the target's index and layout params
 * in its parent and puts a FrameLayout there. Inside that FrameLayout it stacks the target,
 * filling it, and the label, at the top right. Text is set through setText; show and hide only
 * toggle visibility.
 */
package com.selterel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selterel.utils.DensityUtil;

/**
 * 角标：盖在目标控件右上角的红底白字数字。
 * 构造时把目标控件换成一个 FrameLayout（沿用目标的布局参数和位置），目标铺满其中，角标在右上；
 * 所以同一父布局中不要有以目标 id 定位的控件。初始隐藏。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		int padding = DensityUtil.dip2px(context, 4);
		setPadding(padding, 0, padding, 0);
		setMinWidth(DensityUtil.dip2px(context, 16));
		setMinHeight(DensityUtil.dip2px(context, 16));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// The radius is half the 16dp minimum height, so a one-digit badge is a circle and longer
		// text becomes a pill.
		bg.setCornerRadius(DensityUtil.dip2px(context, 8));
		setBackground(bg);
		setVisibility(View.GONE);

		// The target must already be attached to a ViewGroup parent when the badge is built.
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// The index is read before removal so the container goes back into the same slot among its
		// siblings.
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// Passing lp gives the container the target's size and margins in the parent layout.
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
