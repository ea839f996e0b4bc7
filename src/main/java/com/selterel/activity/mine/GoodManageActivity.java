/*
 * Shows the shop's goods in three paged lists, switched by swiping the ViewPager or by tapping one
 * of three tab labels. onCreate sets up the title bar, the tab labels and three buttons, sizes a
 * cursor bar to one third of the screen width, then builds the pager. The page-change listener
 * slides the cursor while a page is dragged and recolors the labels when a page is selected. Both
 * read the shared currIndex, which only onPageSelected updates. Destroying the screen sets a
 * refresh flag on MyApplication.
 */
package com.selterel.activity.mine;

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
import com.selterel.fragment.mine.ShopGoodManageFragment;
import com.selterel.fragment.mine.ShopGoodOnsaleManageFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.MyCommonUtil;
import com.selterel.view.TitleBarView;

import java.util.ArrayList;

public class GoodManageActivity extends MatchActionBarActivity {
	private ArrayList<Fragment> fragmentList;
	private TextView view1;
	private TextView view2;
	private TextView view3;
	/**
	 * Index of the last selected page; its default 0 matches the pager's starting item.
	 */
	private int currIndex;
	private TextView barText;
	private ViewPager mPager;
	private Button btn1;
	private Button btn2;
	private Button btn_add;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Raised every time this screen is destroyed, including after config changes.
		MyApplication.is_refresh_good_manage = true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_manage);
		initviewTitle();
		InitTextView();
		InitTextBar();
		// Must run after InitTextView and InitTextBar, because the listener it installs touches
		// view1..view3 and barText.
		InitViewPager();
		
	}
	
	private void initviewTitle()
	{
		TitleBarView mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("商品管理");
	}
	public void InitTextView() 
	{
		view1 = (TextView) findViewById(R.id.ac_good_manage_home_tv_guid1);
		view2 = (TextView) findViewById(R.id.ac_good_manage_home_tv_guid2);
		view3 = (TextView) findViewById(R.id.ac_good_manage_home_tv_guid3);

		btn1=(Button) findViewById(R.id.ac_good_manage_home_btn1);
		btn2=(Button) findViewById(R.id.ac_good_manage_home_btn2);
		btn_add =(Button) findViewById(R.id.ac_good_manage_home_btn_add);
		
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Dials the service number held in MyApplication.serviceTel.
				MyCommonUtil.toCall(getApplicationContext(),
						MyApplication.serviceTel);
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				intent=new Intent(getApplicationContext(),HelpDetailActivity.class);
				intent.putExtra("title", "商家帮助");
				intent.putExtra("url", APIContact.商家帮助);
				startActivity(intent);
			}
			});
		
		btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				 Intent intent=new Intent(getApplicationContext(),GoodManageAddActivity.class);
				 intent.putExtra("title", "商品发布");
				 startActivity(intent);
			}
			});
		
		
		// These indexes must match the order in which fragmentList is filled: pending, on sale,
		// off shelf.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));
	}
	public void InitTextBar() 
	{
		barText = (TextView) super.findViewById(R.id.ac_good_manage_home_cursor);
			
		Display currDisplay = getWindow().getWindowManager()
				.getDefaultDisplay();//获取屏幕当前分辨率  
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		int displayWidth = dm.widthPixels;  
		
		// The cursor covers one tab, e.g. a 1080-pixel-wide screen gives a 360-pixel bar.
		int bar_width = displayWidth / 3;
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) barText.getLayoutParams();
		params.width = bar_width;
		barText.setLayoutParams(params);
	}
	
	


	/** 初始化ViewPager */
	public void InitViewPager() 
	{
		mPager = (ViewPager) findViewById(R.id.ac_good_manage_home_viewpager);
		
		fragmentList = new ArrayList<Fragment>();
		
		
		// The three pages share the "querybusinessgoods" action and differ only by status label;
		// the on-sale page uses its own fragment class.
		Fragment pendingFg = ShopGoodManageFragment.newInstance("querybusinessgoods","待审核");
		Fragment onSaleFg = ShopGoodOnsaleManageFragment.newInstance("querybusinessgoods", "出售中");
		Fragment offShelfFg = ShopGoodManageFragment.newInstance("querybusinessgoods", "已下架");

		fragmentList.add(pendingFg);
		fragmentList.add(onSaleFg);
		fragmentList.add(offShelfFg);
		
		
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList));
		// With three pages, a limit of 3 keeps every fragment alive, so swiping never recreates
		// one.
		mPager.setOffscreenPageLimit(3);
		mPager.setCurrentItem(0);
		// Attached after setCurrentItem(0), so the first page does not trigger onPageSelected and
		// its label colors stay as set in the layout.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class txListener implements View.OnClickListener {
		
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) 
		{
			
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText.getLayoutParams();

			// Dragging toward the next page: with currIndex 1, a 360-pixel bar and offset 0.5, the
			// margin is 360 + 180 = 540.
			if (currIndex == arg0) 
			{
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText.getWidth() * arg1);
			} 
			else if (currIndex > arg0)
			{
				// Dragging back, arg0 is the previous page: with currIndex 1, arg0 0 and offset
				// 0.25, the margin is 360 - 0.75 * 360 = 90.
				ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - arg1) * barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		public void onPageScrollStateChanged(int arg0) 
		{
		}

		public void onPageSelected(int arg0) 
		{
			currIndex = arg0;

			currIndex = arg0;
		 	// Each branch highlights one label in main_color and resets the other two to
		 	// black_font; indexes outside 0 to 2 leave all colors unchanged.
		 	if (currIndex == 0) 
			{
				view1.setTextColor(getResources().getColor(R.color.main_color));
				view2.setTextColor(getResources().getColor(R.color.black_font));
				view3.setTextColor(getResources().getColor(R.color.black_font));
			}
		 	if (currIndex == 1) 
			{
				view2.setTextColor(getResources().getColor(R.color.main_color));
				view1.setTextColor(getResources().getColor(R.color.black_font));
				view3.setTextColor(getResources().getColor(R.color.black_font));
			}
		 	if (currIndex == 2) 
			{
				view3.setTextColor(getResources().getColor(R.color.main_color));
				view1.setTextColor(getResources().getColor(R.color.black_font));
				view2.setTextColor(getResources().getColor(R.color.black_font));
			}
		}
	}

	
}
