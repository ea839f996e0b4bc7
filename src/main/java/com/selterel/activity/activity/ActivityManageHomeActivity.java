/*
 * Hosts a two-page ViewPager of activity lists, one for activities the user started and one for
 * activities they joined. It has tab labels, a sliding cursor under the tabs, and buttons to call
 * the service line, open help, publish an activity or browse more. InitTextBar sets the cursor to
 * half the screen width. MyOnPageChangeListener moves the cursor's left margin while the user
 * swipes, and when a page is selected it recolors the labels and swaps the add and more buttons.
 * currIndex is the state shared by these callbacks, and barText must be set up before the pager
 * listener is attached.
 */
package com.selterel.activity.activity;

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
import com.selterel.fragment.mine.ActivityManageListFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.MyCommonUtil;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;

import java.util.ArrayList;

/**
 * 活动管理页面
 *
 */
public class ActivityManageHomeActivity extends MatchActionBarActivity{

	private TextView  view1, view2;
	private Button btn1,btn2,btn_add,btn_more;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;//Fragment集合
	/**
	 * Index of the selected page; it starts at 0, is changed only in onPageSelected and is read by
	 * onPageScrolled to place the cursor.
	 */
	private int currIndex;//当前页卡编号
	private TextView barText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_manage_home);
		context = getApplicationContext();
		progress = new MyProgressDialog(this);
		initviewTitle();
		InitTextView();
		InitTextBar();// 滑动条
		InitViewPager();
	}
	private void initviewTitle(){
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("活动管理");
	}
	/**
	 * 控件初始化
	 */
	public void InitTextView() {
		view1 = (TextView) findViewById(R.id.ac_activity_manage_home_tv_guid1);
		view2 = (TextView) findViewById(R.id.ac_activity_manage_home_tv_guid2);
		btn1 = (Button) findViewById(R.id.ac_activity_manage_home_btn1);
		btn2 = (Button) findViewById(R.id.ac_activity_manage_home_btn2);
		btn_add = (Button) findViewById(R.id.ac_activity_manage_home_btn_add_or_more);
		btn_more = (Button) findViewById(R.id.ac_activity_manage_home_btn_more);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyCommonUtil.toCall(getApplicationContext(), MyApplication.serviceTel);
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The help page receives its title and URL as extras.
				intent = new Intent(getApplicationContext(),HelpDetailActivity.class);
				intent.putExtra("title", "活动帮助");
				intent.putExtra("url", APIContact.活动帮助);
				startActivity(intent);
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),ActivityManageAddActivity.class);
				intent.putExtra("title", "活动发布");
				startActivity(intent);
			}
		});
		btn_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),ActivityHomeActivity.class);
				startActivity(intent);
			}
		});
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
	}
	/**
	 * Each tab label gets its own instance, which maps a tap on the label to its page index.
	 */
	public class txListener implements View.OnClickListener{
		private int index=0;

		public txListener(int i){
			index=i;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	/**
	 *控件滑动初始化
	 */
	public void InitTextBar() {
		barText= (TextView)super.findViewById(R.id.ac_activity_manage_home_cursor);
		Display currDisplay =getWindow().getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率
		DisplayMetrics dm=new DisplayMetrics();
		currDisplay.getMetrics(dm);
		int displayWidth=dm.widthPixels;
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) barText.getLayoutParams();
		// Two tabs share the screen, so each cursor step is half the width; on a 1080-pixel screen
		// the cursor is 540 pixels wide.
		lp.width= displayWidth/2;
		barText.setLayoutParams(lp);
	}
	/**
	 * 页卡切换
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
					.getLayoutParams();
			// When swiping forward from page 0 with offset 0.4 and width 540, the margin is 0*540
			// + 540*0.4 = 216. Going back from page 1 with arg0 0 and arg1 0.6, the branch below
			// gives 540 - 0.4*540 = 324. Any other case leaves the margin unchanged.
			if (currIndex == arg0) {
				ll.leftMargin = (int) ((currIndex) * barText.getWidth() + barText.getWidth()
						* (arg1));
			}else if (currIndex > arg0) {
				ll.leftMargin = (int) ((currIndex) * barText.getWidth() - (1 - arg1)
						* barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currIndex = arg0;
			// Page 0 highlights the first label and shows the publish button, and page 1
			// highlights the second label and shows the more button.
			if (currIndex == 0) {
				view1.setTextColor(getResources().getColor(R.color.main_color));
				view2.setTextColor(getResources().getColor(R.color.black_font));
				btn_add.setVisibility(View.VISIBLE);
				btn_more.setVisibility(View.GONE);
			}
			if (currIndex == 1) {
				view2.setTextColor(getResources().getColor(R.color.main_color));
				view1.setTextColor(getResources().getColor(R.color.black_font));
				btn_add.setVisibility(View.GONE);
				btn_more.setVisibility(View.VISIBLE);
			}

		}

	}
	
	
	public void InitViewPager() {
		mPager=(ViewPager)findViewById(R.id.ac_activity_manage_home_viewpager);
		fragmentList = new ArrayList<Fragment>();
		Fragment firstFragment = ActivityManageListFragment.newInstance(APIContact.我发起的活动);
		Fragment secondFragment = ActivityManageListFragment.newInstance(APIContact.我参与的活动);

		fragmentList.add(firstFragment);
		fragmentList.add(secondFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		// A limit of 2 keeps both list fragments alive, so switching tabs does not rebuild them.
		mPager.setOffscreenPageLimit(2);//缓存页
		mPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so that first selection does not call
		// onPageSelected.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
}
