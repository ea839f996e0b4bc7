/*
 * Fragment base class whose onCreateView inflates the layout id from bindLayout, calls initView on
 * the new view, then doBusiness with the host activity, and returns the view. Subclasses override
 * those three hooks. The defaults do nothing, and bindLayout returns 0, so a subclass that relies
 * on this onCreateView has to return a real layout id.
 */
package com.selterel.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.selterel.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment基类：没有重写onCreateView的子类由这里加载bindLayout()的布局到mContextView，
 * 再依次调用initView和doBusiness。
 */
public class BaseFragmentV4 extends Fragment implements IBaseFragment {
	protected String TAG = getClass().getSimpleName();
	protected Context context;
	protected View mContextView;
	protected View layoutView;
	protected Intent intent;
	protected Gson gson = new Gson();
	protected MyProgressDialog progress;
	protected ImageLoader universalimageloader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set to the host activity each time the view is created, before the hooks that may use
		// it.
		context = getActivity();
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mContextView = inflater.inflate(bindLayout(), container, false);
		initView(mContextView);
		doBusiness(context);
		return mContextView;
	}

	/**
	 * 使用基类onCreateView的子类在这里返回布局id
	 */
	@Override
	public int bindLayout() {
		return 0;
	}

	@Override
	public void initView(View view) {
	}

	@Override
	public void doBusiness(Context context) {
	}
}
