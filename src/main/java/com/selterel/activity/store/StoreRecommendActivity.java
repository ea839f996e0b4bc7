/*
 * Shows three recommendation lists in a ViewPager, each a StoreRecommendListFragment created with
 * the key "1", "2" or "3", under three tab labels and a cursor bar that slides beneath them.
 * onCreate sets up the title bar, then the labels, then the cursor width, then the pager. Tapping
 * a label jumps the pager to that page. Swiping moves the cursor by changing its left margin, and
 * selecting a page recolours the labels. currIndex is the state the two page-change callbacks
 * share.
 */
package com.selterel.activity.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterel.activity.MyFragmentPagerAdapter;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.fragment.store.StoreRecommendListFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;

import java.util.ArrayList;

/**
 * 精选推荐
 */
public class StoreRecommendActivity extends MatchActionBarActivity {

	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentList;// Tab页面列表
	private TextView view1;// 单项
	private TextView view2;// 单项
	private TextView view3;// 单项

	/**
	 * Written only by onPageSelected and read by onPageScrolled to tell a forward drag from a
	 * backward one.
	 */
	private int currIndex = 0;// 当前页卡编号
	private TextView barText;// 游标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_recommend);
		context = getApplicationContext();
		progress = new MyProgressDialog(this);

		initviewTitle();
		InitTextView();
		InitTextBar();
		InitViewPager();
	}

	private void initviewTitle() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, com.selterel.mthumbstreet.R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("精选推荐");
	}

	/**
	 * 初始化头标
	 */
	public void InitTextView() {
		view1 = (TextView) findViewById(R.id.ac_store_recommend_tv_guid1);
		view2 = (TextView) findViewById(R.id.ac_store_recommend_tv_guid2);
		view3 = (TextView) findViewById(R.id.ac_store_recommend_tv_guid3);

		// Each listener keeps the page index it jumps to, and 0, 1 and 2 match the order of
		// fragmentList, so label and page line up.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));
	}

	/**
	 * 初始化游标宽度（屏幕宽度的三分之一）
	 */
	public void InitTextBar() {
		barText = (TextView) super
				.findViewById(R.id.ac_store_recommend_cursor);

		// 获得屏幕分辨率
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Integer division, so a 1080-pixel-wide screen gives a 360-pixel cursor and a 1081-pixel
		// screen also gives 360.
		int tabLineLength = (outMetrics.widthPixels) / 3;
		// The cast requires the cursor's parent to be a LinearLayout; any other parent would throw
		// ClassCastException here and in onPageScrolled.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText
				.getLayoutParams();
		lp.width = tabLineLength;
		barText.setLayoutParams(lp);
	}

	/**
	 * 初始化ViewPager
	 */
	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.ac_store_recommend_viewpager);
		fragmentList = new ArrayList<Fragment>();

		Fragment StoreRecommendFragmen1 = StoreRecommendListFragment
				.newInstance("1");
		Fragment StoreRecommendFragmen2 = StoreRecommendListFragment
				.newInstance("2");
		Fragment StoreRecommendFragmen3 = StoreRecommendListFragment
				.newInstance("3");

		fragmentList.add(StoreRecommendFragmen1);
		fragmentList.add(StoreRecommendFragmen2);
		fragmentList.add(StoreRecommendFragmen3);

		// The adapter pages through the list in order, so page index equals label index.
		mPager.setAdapter(new MyFragmentPagerAdapter(
				this.getSupportFragmentManager(), fragmentList));
		// With three pages and a limit of three, every fragment stays created, so switching tabs
		// does not rebuild a list.
		mPager.setOffscreenPageLimit(3);
		mPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so that call does not reach
		// onPageSelected.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 单项
	 */
	public class txListener implements View.OnClickListener {
		/**
		 * Target page for this label, fixed when the listener is built.
		 */
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * 滑动页面切换
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
					.getLayoutParams();

			// Dragging toward the next page: the offset rises from 0 to 1 and adds that share of
			// one cursor width. With width 360, currIndex 1 and offset 0.5, the margin is 360 +
			// 180 = 540.
			if (currIndex == position) {// 保持当前
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText
						.getWidth() * positionOffset);
			} else if (currIndex > position) {// 左滑
				ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - positionOffset)
						* barText.getWidth());
			}

			// Reassigning the params makes the changed margin take effect in layout.
			barText.setLayoutParams(ll);
		}

		@Override
		public void onPageSelected(int position) {
			// Kept so later onPageScrolled calls measure from the newly selected page.
			currIndex = position;
			// 设置选中项的颜色
			if (currIndex == 0) {
				view1.setTextColor(StoreRecommendActivity.this.getResources()
						.getColor(R.color.main_color));
				view2.setTextColor(StoreRecommendActivity.this.getResources()
						.getColor(R.color.black_font));
				view3.setTextColor(StoreRecommendActivity.this.getResources()
						.getColor(R.color.black_font));
			}
			if (currIndex == 1) {
				view2.setTextColor(StoreRecommendActivity.this.getResources()
						.getColor(R.color.main_color));
				view1.setTextColor(StoreRecommendActivity.this.getResources()
						.getColor(R.color.black_font));
				view3.setTextColor(StoreRecommendActivity.this.getResources()
						.getColor(R.color.black_font));
			}
			if (currIndex == 2) {
				view3.setTextColor(StoreRecommendActivity.this.getResources()
						.getColor(R.color.main_color));
				view1.setTextColor(StoreRecommendActivity.this.getResources()
						.getColor(R.color.black_font));
				view2.setTextColor(StoreRecommendActivity.this.getResources()
						.getColor(R.color.black_font));
			}

		}

	}
}
