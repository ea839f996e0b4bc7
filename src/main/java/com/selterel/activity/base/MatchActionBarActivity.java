/*
 * Base activity whose onCreate sets context to itself, creates the shared progress dialog, loads
 * the saved community and sets up the image loader. Subclasses must therefore call super.onCreate
 * before they use those fields. intent, mTitleBarView, dialog and ScrollView are left for
 * subclasses to assign. It also has helpers that hide the soft keyboard and cancel a notification
 * by id.
 */
package com.selterel.activity.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.selterel.entity.newvs.Community;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolImage;
import com.selterel.view.CustomDialog;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.ObservableScrollView;
import com.selterel.view.TitleBarView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 界面基类：子类共用的上下文、标题栏、加载框、对话框、Gson、当前社区和图片加载器。
 * onCreate 里准备好子类直接使用的 context、progress、commu 和 universalimageloader。
 */
public class MatchActionBarActivity extends FragmentActivity {
	/**
	 * The simple name of the runtime subclass, so each screen logs under its own name.
	 */
	protected String TAG = getClass().getSimpleName();
	protected Context context;
	protected Intent intent;
	protected TitleBarView mTitleBarView;
	protected MyProgressDialog progress;
	protected CustomDialog dialog;
	protected Gson gson = new Gson();
	/**
	 * 当前选择的社区，没有保存过时为null
	 */
	protected Community commu;
	protected ImageLoader universalimageloader;
	/**
	 * 详情页的滚动区域，由子类从布局中取得
	 */
	protected ObservableScrollView ScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		progress = new MyProgressDialog(this);
		// Read once per onCreate, so a community saved later is not seen here until the activity
		// is created again.
		commu = LoginInterceptor.getCommunity(context);
		universalimageloader = ToolImage.initImageLoader(context);
	}

	/**
	 * 隐藏软键盘；没有获得焦点的视图时什么也不做
	 */
	public void hideInput() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The focused view's window token tells the system which window's keyboard to hide.
			// HIDE_NOT_ALWAYS leaves it open if it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 清除通知栏中编号为notifyId的消息通知
	 */
	public void clearNotify(int notifyId) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(notifyId);
	}
}
