/*
 * A FrameLayout with an inflated ViewPager and a dot row that shows one ImageView per URL.
 * initData posts initUI to the main looper, which rebuilds the image and dot lists, the adapter
 * and the page listener. slideTask advances one page every TIME_INTERVAL and reposts itself. The
 * timer runs only with more than one image and while attached: initUI starts it only when a window
 * token exists, onAttachedToWindow restarts it, and onDetachedFromWindow stops it. Every start
 * first removes pending posts, so at most one chain runs.
 */
package com.selterel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.ToolImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播：按图片地址逐张显示，下方圆点指示当前页，每 5 秒自动翻到下一张（末张之后回到第一张）
 */
public class ImageSlideShowView extends FrameLayout {
	// 自动轮播的时间间隔
	private static final int TIME_INTERVAL = 5000;
	private Context context;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	/**
	 * Each initUI replaces this list rather than clearing it; the adapter and listeners read the
	 * field, so they always see the latest lists.
	 */
	private List<ImageView> imageViewsList = new ArrayList<ImageView>();
	private List<View> dotViewsList = new ArrayList<View>();
	/**
	 * Set by initData; the page listener enables and disables it, so initData needs a non-null
	 * layout.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * A main-looper handler, so posts from initData on other threads run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			// Wraps to 0 after the last page: with 3 images, page 2 goes to 0. The task is only
			// posted with two or more images, so the modulo never divides by zero.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViewsList.size());
			// The task reposts itself, and only removeCallbacks ends the chain.
			handler.postDelayed(this, TIME_INTERVAL);
		}
	};

	public ImageSlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.pub_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
	}

	/**
	 * 可在任意线程调用：界面在主线程上重建。
	 * 手指拖动轮播图时暂停 swipeRefreshLayout 的下拉刷新，松手后恢复。
	 */
	public void initData(final List<String> imageUrls, final ImageView.ScaleType scaleType,
			SwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
		// initUI is posted even when the caller is on the main thread, so the rebuild happens on a
		// later loop pass, not during this call.
		handler.post(new Runnable() {
			@Override
			public void run() {
				initUI(imageUrls, scaleType);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removed first so that re-attaching never queues a second chain.
		handler.removeCallbacks(slideTask);
		// imageViewsList still holds the last initUI's views, so re-attaching resumes the
		// rotation.
		if (imageViewsList.size() > 1) {
			handler.postDelayed(slideTask, TIME_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(slideTask);
		super.onDetachedFromWindow();
	}

	private void initUI(List<String> imageUrls, ImageView.ScaleType scaleType) {
		// Stops the old rotation before swapping out the lists it reads.
		handler.removeCallbacks(slideTask);
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
		dotLayout.removeAllViews();
		// An empty URL list leaves an empty pager and no dots.
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView view = new ImageView(context);
			view.setScaleType(scaleType);
			ToolImage.displayImage(imageUrls.get(i), view);
			imageViewsList.add(view);

			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(context, 8), DensityUtil.dip2px(context, 8));
			params.leftMargin = DensityUtil.dip2px(context, 3);
			params.rightMargin = DensityUtil.dip2px(context, 3);
			// The first dot starts red to match the pager's initial page 0.
			dotView.setBackgroundResource(i == 0 ? R.drawable.circle_red : R.drawable.circle_gray);
			dotLayout.addView(dotView, params);
			dotViewsList.add(dotView);
		}
		// A fresh adapter makes the pager drop pages that came from the old lists.
		viewPager.setAdapter(new SlidePagerAdapter());
		viewPager.setOnPageChangeListener(new SlidePageChangeListener());
		// Not while detached (answer came after the page left): onAttachedToWindow starts it.
		if (imageViewsList.size() > 1 && getWindowToken() != null) {
			handler.postDelayed(slideTask, TIME_INTERVAL);
		}
	}

	private class SlidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is built once in initUI, and the same instance is added here each
			// time it is needed.
			container.addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class SlidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Refresh is off while a page is dragged or settling and back on only when the pager
			// is idle, so a horizontal swipe does not start a pull-to-refresh.
			swipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			for (int i = 0; i < dotViewsList.size(); i++) {
				// Only the selected page's dot is red.
				dotViewsList.get(i).setBackgroundResource(i == pos ? R.drawable.circle_red : R.drawable.circle_gray);
			}
		}
	}
}
