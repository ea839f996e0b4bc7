/*
 * Fragment that pages between two GroupBuyManageListFragment lists, built from two different
 * APIContact act codes, under a two-tab header. A cursor view half the screen width slides under
 * the tabs as the pager scrolls. The selected tab's text turns to the main colour. onCreateView
 * must inflate layoutView before InitTextBar and InitViewPager, since both look up views in it.
 */
package com.selterel.activity;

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

import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.app.APIContact;
import com.selterel.fragment.mine.GroupBuyManageListFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.selterel.view.TitleBarView;

import java.util.ArrayList;

public class ConnectionActivity extends BaseFragmentV4 {
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;
	private TextView view1,view2;
	private TextView barText;
	/**
	 * Index of the last selected page, 0 or 1; starts at 0 to match setCurrentItem(0) and sets the
	 * cursor's base offset.
	 */
	private int currIndex;// 当前页卡编号
	View layoutView;
	TitleBarView mTitleBarView;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_connection, null);
		context=getActivity().getApplicationContext();
		universalimageloader = ToolImage.initImageLoader(context);
		initviewTitle(layoutView);
		view1 = (TextView) layoutView.findViewById(R.id.frag_connection_tv_guid1);
		view2 = (TextView) layoutView.findViewById(R.id.frag_connection_tv_guid2);
		InitTextBar();
		InitViewPager();
		return layoutView;
	}
	private void initviewTitle(View view) {
		   TitleBarView mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
		   mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		   mTitleBarView.setIvLeftOnclickListener(getActivity());
		   mTitleBarView.setTitleText("购物车");
	}
	/**
	 * 初始化页卡指示条宽度
	 */
	public void InitTextBar() {
		barText = (TextView) layoutView.findViewById(R.id.frag_connection_cursor);
		
		Display currDisplay = getActivity().getWindow().getWindowManager()  
                .getDefaultDisplay();  
        DisplayMetrics dm = new DisplayMetrics();  
        currDisplay.getMetrics(dm);  
        // Each of the two tabs gets half the width: a 1080 px wide screen gives a 540 px cursor.
        int indLen = dm.widthPixels/2;  
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText  
                .getLayoutParams();  
        ll.width = indLen;  
        barText.setLayoutParams(ll);  
		
	}

	/**
	 * 初始化ViewPger
	 */
	public void InitViewPager() {
		mPager = (ViewPager) layoutView.findViewById(R.id.frag_connection_viewpager);
		fragmentList = new ArrayList<Fragment>();
		
		Fragment firstFragment = GroupBuyManageListFragment.newInstance(APIContact.我发布的拼购列表);
		Fragment secondFragment = GroupBuyManageListFragment.newInstance(APIContact.我参与的拼购列表);

		fragmentList.add(firstFragment);
		fragmentList.add(secondFragment);

		// Pages use the activity's fragment manager; an offscreen limit of 2 keeps both pages
		// alive.
		mPager.setAdapter(new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragmentList));
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// leftMargin follows scroll progress: with a 540 px cursor, currIndex 0, arg0 0 and
			// arg1 0.5 give 270; scrolling back from page 1 (arg0 0) with arg1 0.25 gives 540 -
			// 0.75*540 = 135.
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText  
	                .getLayoutParams();  

			if(currIndex == arg0) {  
		         ll.leftMargin = (int) ((float)currIndex* barText  
	                        .getWidth() + barText.getWidth() * arg1);  
	         } else if(currIndex > arg0) {  
	          ll.leftMargin = (int) ((float) currIndex* barText  
	                           .getWidth() - (1 - arg1) * barText.getWidth());  
	         }  
	         barText.setLayoutParams(ll);  
		}

		@Override
		public void onPageSelected(int arg0) {
			
			
			// Tab colours follow the selected page; only indexes 0 and 1 are handled, matching the
			// two fragments.
			currIndex = arg0;
			if(currIndex == 0)
			{
				view1.setTextColor(getResources().getColor(R.color.main_color));
				view2.setTextColor(getResources().getColor(R.color.black_font));
			}
			if(currIndex == 1)
			{
				view2.setTextColor(getResources().getColor(R.color.main_color));
				view1.setTextColor(getResources().getColor(R.color.black_font));
			}
		
		}
	}

	/**
	 * 头标点击监听
	 */
	public class txListener implements View.OnClickListener {
		/**
		 * Page this header tab jumps to when clicked.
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

}
