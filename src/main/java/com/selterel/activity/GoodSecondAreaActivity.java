/*
 * Shows the 秒杀专区 screen: a StoreGoodSecondFragment, created with an empty argument, is placed in
 * the pub_ac_fragment container of a shared single-fragment layout, under a title bar with a back
 * button.
 */
package com.selterel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.fragment.store.StoreGoodSecondFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.view.TitleBarView;

public class GoodSecondAreaActivity extends MatchActionBarActivity {

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_fragment);
		initView();
		initviewTitle();
	}
	
	/** @Method: initviewTitle
	 * @Description: 功能描述：标题、传值和值的设定
	 */
	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,
				R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("秒杀专区");
	}

	/** @Method: initview
	 * @Description: 功能描述：初始化界面
	 */
	private void initView() {
		// replace swaps out whatever is already in the container; the content view must be set
		// first so the container exists.
		Fragment mFragment = StoreGoodSecondFragment.newInstance("");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.pub_ac_fragment, mFragment);
		ft.commit();
	}

}
