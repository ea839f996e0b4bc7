/*
 * A four-tab screen for managing transfer listings. A ViewPager holds four list fragments built
 * from the same endpoint with different status labels, and four header TextViews plus an underline
 * cursor follow the selected page. Tapping a header switches the pager, a page selection recolours
 * the headers, and scrolling moves the cursor by changing its left margin. Three buttons place a
 * call to the service number, open the transfer help page, and open the add screen.
 */
package com.selterel.activity.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.MyFragmentPagerAdapter;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.fragment.mine.TransferManageListFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.MyCommonUtil;
import com.selterel.view.TitleBarView;

import java.util.ArrayList;

public class TransferManageHomeActivity  extends MatchActionBarActivity{
	private ViewPager mPager;//页卡内容
	private ArrayList<Fragment> fragmentList;// Tab页面列表
	private TextView barText;// 页卡下方游标
	/**
	 * Updated only in onPageSelected; onPageScrolled compares it with the scrolled page to tell
	 * the swipe direction.
	 */
	private int currIndex = 0;// 当前页卡编号
	private TextView view1, view2 ,view3,view4;// 页卡头标
	private Button btn1,btn2,btn_add;
	private Button btn_more;
	TitleBarView mTitleBarView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_manage_home);
		
		initviewTitle();
		InitTextView();
		InitTextBar();
		// Runs last because the page listener it installs reads the header views and the cursor
		// set up by the two calls before it.
		InitViewPager();
	}
	
	private void initviewTitle()
	{
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE,View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("转让管理");
	}
	

	/**
	 * 初始化头标
	 */
	public void InitTextView() {
		view1 = (TextView) findViewById(R.id.ac_transfer_manage_home_tv_guid1);
		view2 = (TextView) findViewById(R.id.ac_transfer_manage_home_tv_guid2);
		view3 = (TextView) findViewById(R.id.ac_transfer_manage_home_tv_guid3);
		view4 = (TextView) findViewById(R.id.ac_transfer_manage_home_tv_guid4);

		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));
		view4.setOnClickListener(new txListener(3));
		
		btn1 = (Button)findViewById(R.id.ac_transfer_manage_home_btn1);
		btn2 = (Button)findViewById(R.id.ac_transfer_manage_home_btn2);
		btn_add = (Button)findViewById(R.id.ac_transfer_manage_home_btn_add_or_more);
		
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the service number kept in MyApplication.
				MyCommonUtil.toCall(context,MyApplication.serviceTel);
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(context, HelpDetailActivity.class);
				intent.putExtra("title", "转让帮助");
				intent.putExtra("url", APIContact.转让帮助);
				startActivity(intent);
			}
		});
		
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the add screen, passing the title it shows.
				Intent intent=new Intent(context,TransferManageAddActivity.class);
				intent.putExtra("title", "转让发布");
				startActivity(intent);
			}
		});
		
	}

	/**
	 * 初始化游标
	 */
	public void InitTextBar() {
		barText = (TextView) super.findViewById(R.id.ac_transfer_manage_home_cursor);
		Display currDisplay = getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		int displayWidth = dm.widthPixels;
		// One quarter of the screen per tab: on a 1080-pixel-wide display the cursor is 270 pixels
		// wide.
		int tabLineLength = displayWidth / 4;// 游标宽度为屏幕宽度4等份
		// The cast requires the cursor's parent to be a LinearLayout, as onPageScrolled also does.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText
				.getLayoutParams();
		lp.width = tabLineLength;
		barText.setLayoutParams(lp);
	}

	/**
	 * 初始化ViewPager组件
	 */
	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.ac_transfer_manage_home_viewpager);

		fragmentList = new ArrayList<Fragment>();
		// All four fragments use the same list endpoint; only the status label passed to
		// newInstance differs.
		fragmentList.add(TransferManageListFragment.newInstance(APIContact.转让管理列表,"未审核"));
		fragmentList.add(TransferManageListFragment.newInstance(APIContact.转让管理列表,"出售中"));
		fragmentList.add(TransferManageListFragment.newInstance(APIContact.转让管理列表,"已下架"));
		fragmentList.add(TransferManageListFragment.newInstance(APIContact.转让管理列表,"已售出"));
		
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList));
		// A limit of 4 covers every other page, so all four fragments stay alive and swiping back
		// does not rebuild them.
		mPager.setOffscreenPageLimit(4);
		mPager.setCurrentItem(0);// 设置当前显示第一个标签页
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
	}

	/**
	 * 头标点击监听
	 */

	public class txListener implements View.OnClickListener {
		private int index = 0;

		/**
		 * Each header is bound to its tab index; setting the pager item then fires onPageSelected,
		 * which recolours the headers.
		 */
		public txListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * ViewPager页面切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int arg0) {
			// Exactly one header gets main_color and the other three get black_font; an index
			// outside 0 to 3 changes no colour.
			currIndex = arg0;

			if (currIndex == 0) {
				view1.setTextColor(getResources().getColor(
						R.color.main_color));
				view2.setTextColor(getResources().getColor(
						R.color.black_font));
				view3.setTextColor(getResources().getColor(
						R.color.black_font));
				view4.setTextColor(getResources().getColor(
						R.color.black_font));
			}

			if (currIndex == 1) {
				view2.setTextColor(getResources().getColor(
						R.color.main_color));
				view1.setTextColor(getResources().getColor(
						R.color.black_font));
				view3.setTextColor(getResources().getColor(
						R.color.black_font));
				view4.setTextColor(getResources().getColor(
						R.color.black_font));
			}
			if (currIndex == 2) {
				view3.setTextColor(getResources().getColor(
						R.color.main_color));
				view1.setTextColor(getResources().getColor(
						R.color.black_font));
				view2.setTextColor(getResources().getColor(
						R.color.black_font));
				view4.setTextColor(getResources().getColor(
						R.color.black_font));
			}
			if (currIndex == 3) {
				view3.setTextColor(getResources().getColor(
						R.color.black_font));
				view1.setTextColor(getResources().getColor(
						R.color.black_font));
				view2.setTextColor(getResources().getColor(
						R.color.black_font));
				view4.setTextColor(getResources().getColor(
						R.color.main_color));
			}
		}

		/**
		 * arg0 :当前页面，及你点击滑动的页面 <br>
		 * arg1:当前页面偏移的百分比<br>
		 * arg2:当前页面偏移的像素位置
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// With cursor width w and currIndex 1, swiping toward page 2 reports arg0 = 1, so an
			// offset of 0.5 gives a margin of 1.5w. Swiping toward page 0 reports arg0 = 0 with
			// the offset falling from 1 to 0, so at 0.5 the margin is w - 0.5w = 0.5w. When arg0
			// is above currIndex, the margin is left unchanged.
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
					.getLayoutParams();
			if (currIndex == arg0) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText
						.getWidth() * arg1);
			} else if (currIndex > arg0) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - arg1)
						* barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		/**
		 * No action is needed when the scroll state changes.
		 */
		public void onPageScrollStateChanged(int arg0) {
		}

	}

}
