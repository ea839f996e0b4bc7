/*
 * Declares fragment hooks for a layout id, view setup and context-based business work.
 */
package com.selterel.activity.base;

import android.content.Context;
import android.view.View;

public interface IBaseFragment {
	public void initView(View view);
	public void doBusiness(Context context);
	public int bindLayout();
}
