/*
 * Builds a two-tab screen: two header labels, a cursor bar half the screen wide, and a ViewPager
 * holding two child fragments. onCreateView inflates the layout and runs InitTextView, InitTextBar
 * and InitViewPager. Those methods set the label, cursor and pager fields that the click and page
 * listeners read later. Clicking a label switches pages. During a swipe the page listener slides
 * the cursor, and when a page settles it recolors the labels. currIndex tracks the settled page.
 */
package com.selterel.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterel.activity.MyFragmentPagerAdapter;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.mthumbstreet.R;
import com.selterel.view.TitleBarView;

import java.util.ArrayList;

public class ConnectionFragment extends BaseFragmentV4 {

	TitleBarView mTitleBarView;
	/**
	 * Last settled page, 0 or 1, set in onPageSelected; onPageScrolled positions the cursor
	 * relative to it.
	 */
	private int currIndex;// 当前页卡编号
	private TextView barText;
	private TextView view1;
	private TextView view2;
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentList; // Tab页面列表

	View layoutView;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_connection, null);
		context = getActivity().getApplicationContext();
		initviewTitle(layoutView);

		// The listeners use mPager, barText, view1 and view2, so all three init methods must run
		// before the view is returned.
		InitTextView();
		InitTextBar();
		InitViewPager();
		return layoutView;
	}

	private void initviewTitle(View view) {
		TitleBarView mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(getActivity());
		mTitleBarView.setTitleText("收藏");
	}

	private void InitTextView() {
		view1 = (TextView) layoutView.findViewById(R.id.frag_connection_tv_guid1);
		view2 = (TextView) layoutView.findViewById(R.id.frag_connection_tv_guid2);

		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
	}

	private class txListener implements View.OnClickListener {
		/**
		 * The pager page this label selects.
		 */
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/*
	 * 初始化动画tab
	 */
	private void InitTextBar() {
		barText = (TextView) layoutView.findViewById(R.id.frag_connection_cursor);
		Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int screenW = dm.widthPixels;

		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText.getLayoutParams();
		// The cursor is one tab wide, so a 1080 px screen gives a 540 px bar.
		ll.width = screenW / 2;
		barText.setLayoutParams(ll);

	}

	private void InitViewPager() {
		mPager = (ViewPager) layoutView.findViewById(R.id.frag_connection_viewpager);
		fragmentList = new ArrayList<Fragment>();
		Fragment StoreConnection = new StoreConnectionFragment();
		Fragment StoreGoodConnection = new StoreGoodConnectionFragment();
		fragmentList.add(StoreConnection);
		fragmentList.add(StoreGoodConnection);

		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
		// With only two pages, a limit of 2 keeps both child fragments alive while switching.
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText.getLayoutParams();
			// Dragging toward the next page: the margin is (currIndex + offset) × width, e.g.
			// currIndex 0, offset 0.5, width 540 gives 270.
			if (currIndex == position) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText.getWidth() * positionOffset);
			} else if (currIndex > position) {
				// Dragging back, position is currIndex − 1: currIndex 1, offset 0.25, width 540
				// gives 540 − 405 = 135.
				ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - positionOffset) * barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			currIndex = position;
			// Only pages 0 and 1 exist; the selected label gets the main color and the other turns
			// black.
			if (currIndex == 0) {
				view1.setTextColor(getActivity().getResources().getColor(R.color.main_color)); // 菜单的颜色
				view2.setTextColor(getActivity().getResources().getColor(R.color.black_font));
			}
			if (currIndex == 1) {
				view2.setTextColor(getActivity().getResources().getColor(R.color.main_color));
				view1.setTextColor(getActivity().getResources().getColor(R.color.black_font));
			}
		}
	}
}
