/*
 * Holds a menu entry's title and the drawable loaded from a resource id at construction.
 */
package com.selterel.view.quickaction;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * TitlePopup 中的一项：图标和标题
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		// An unknown resource id throws Resources.NotFoundException here.
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
