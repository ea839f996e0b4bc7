/*
 * Hosts two swipeable lists of group-buys, the ones the user published and the ones they joined;
 * each list is a GroupBuyManageListFragment built with its own act code. Tapping a tab label pages
 * the ViewPager. Paging moves an underline bar through onPageScrolled and recolors the labels
 * through onPageSelected. onPageSelected also shows the publish button on the first tab and the
 * browse-more button on the second. Further buttons open the service phone call, the help page and
 * the pending-payment order list.
 */
package com.selterel.activity.groupbuy;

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
import com.selterel.activity.mine.OrderListActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.fragment.mine.GroupBuyManageListFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.MyCommonUtil;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;

import java.util.ArrayList;

//拼购管理主页面，分为我发布的、我参与的
public class GroupBuyManageHomeActivity extends MatchActionBarActivity {
	TitleBarView mTitleBarView;
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentList;// Tab页面列表
	private TextView view1;// 单项选择按钮
	private TextView view2;// 单项选择按钮
	private Button btn1, btn2, btn3, btn_add, btn_more;
	private TextView barText;// 页卡下方指示条
	/**
	 * Selected page, 0 for published and 1 for joined; set in onPageSelected and read by
	 * onPageScrolled to place the bar.
	 */
	private int currIndex;// 当前页卡编号
	private MyProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_manage_home);
		context = getApplicationContext();
		progress = new MyProgressDialog(this);
		initviewTitle();
		InitTextView();
		InitTextBar();
		InitViewPager();
	}

	private void initviewTitle() {
		mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("拼购管理");

	}

	public void InitTextView() {
		view1 = (TextView) findViewById(R.id.ac_groupbuy_manage_home_tv_guid1);
		view2 = (TextView) findViewById(R.id.ac_groupbuy_manage_home_tv_guid2);
		btn1 = (Button) findViewById(R.id.ac_groupbuy_manage_home_btn1);
		btn2 = (Button) findViewById(R.id.ac_groupbuy_manage_home_btn2);
		btn3 = (Button) findViewById(R.id.ac_groupbuy_manage_home_btn3);
		btn_add = (Button) findViewById(R.id.ac_groupbuy_manage_home_btn_add_or_more);
		btn_more = (Button) findViewById(R.id.ac_groupbuy_manage_home_btn_more);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyCommonUtil.toCall(getApplicationContext(),
						MyApplication.serviceTel);
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(getApplicationContext(),
						HelpDetailActivity.class);
				intent.putExtra("title", "拼购帮助");
				intent.putExtra("url", APIContact.团购帮助);
				startActivity(intent);
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the order list with the purchased-orders act code and the pending-payment
				// status as extras.
				intent = new Intent(context, OrderListActivity.class);
				intent.putExtra("act", APIContact.购买的订单);
				intent.putExtra("orderstatus", "待付款");
				startActivity(intent);
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						GroupBuyManageAddActivity.class);
				intent.putExtra("title", "拼购发布");
				startActivity(intent);
			}
		});
		btn_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						GroupBuyHomeActivity.class);
				startActivity(intent);
			}
		});

		// Each label pages to its own index through txListener: 0 for published, 1 for joined.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));

	}

	public void InitTextBar() {
		barText = (TextView) super.findViewById(R.id.ac_groupbuy_manage_home_cursor);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The bar is one tab wide, half the screen: on a 1080-pixel-wide screen it is 540 pixels
		// and rests at margin 0 or 540.
		int tabLineLength = metrics.widthPixels / 2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText.getLayoutParams();
		lp.width = tabLineLength;
		barText.setLayoutParams(lp);

	}

	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.ac_groupbuy_manage_home_viewpager);
		fragmentList = new ArrayList<Fragment>();
		Fragment publishedFragment = GroupBuyManageListFragment
				.newInstance(APIContact.我发布的拼购列表);
		Fragment joinedFragment = GroupBuyManageListFragment
				.newInstance(APIContact.我参与的拼购列表); 

		fragmentList.add(publishedFragment);
		fragmentList.add(joinedFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		// Keeps pages up to two away alive, so neither list is rebuilt when switching tabs.
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0);
		// The listener is registered after setCurrentItem(0), so onPageSelected does not run for
		// the first page; the starting colors and button visibility come from the layout.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * ViewPager切换监听方法
	 * 
	 */
	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0 is the left visible page and arg1 the fraction scrolled past it, so the bar
			// tracks the finger: from page 0 at offset 0.5 with width 540 the margin is 270, and
			// coming back from page 1 to arg0 0 at offset 0.7 it is 540 - 0.3 × 540 = 378.
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText.getLayoutParams();
			if (currIndex == arg0) {
				ll.leftMargin = (int) ((currIndex * barText.getWidth()) + arg1
						* barText.getWidth());
			} else if (currIndex > arg0) {
				ll.leftMargin = (int) ((currIndex * barText.getWidth()) - (1 - arg1)
						* barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Only indices 0 and 1 exist, so one of the two branches below always applies.
			currIndex = arg0;
			if (currIndex == 0) {// 我发布的拼购列表
				view1.setTextColor(getResources().getColor(R.color.main_color));
				view2.setTextColor(getResources().getColor(R.color.black_font));
				btn_add.setVisibility(View.VISIBLE);
				btn_more.setVisibility(View.GONE);
			}
			if (currIndex == 1) {// 我参与的拼购列表
				view2.setTextColor(getResources()
						.getColor(R.color.main_color));
				view1.setTextColor(getResources().getColor(R.color.black_font));
				btn_add.setVisibility(View.GONE);
				btn_more.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * 文本点击事件
	 * 
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		/**
		 * Stores the page index this label selects when clicked.
		 */
		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
}
