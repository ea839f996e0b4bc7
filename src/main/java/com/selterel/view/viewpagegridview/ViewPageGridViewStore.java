/*
 * Splits a StoreType list into pages of NoScrollGridViews inside a ViewPager, four columns per
 * page, with a dot row when there is more than one page. initData works out the page count and
 * gives each page a StoreTypeAdapter over the whole list plus that page's index. It then installs
 * a MyViewPagerAdapter and a page listener that recolours the dots.
 */
package com.selterel.view.viewpagegridview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selterel.adapter.store.StoreTypeAdapter;
import com.selterel.entity.newvs.StoreType;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家类别的分页图标格（每页 4 列 2 行），多于一页时下方有圆点指示当前页
 */
public class ViewPageGridViewStore extends FrameLayout {
	private Context context;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private List<View> dotViewsList;

	public ViewPageGridViewStore(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.pub_viewpage_gridview, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
	}

	/**
	 * 每次调用都按新的类别列表重建各页
	 */
	public void initData(List<StoreType> types) {
		// 每页 StoreTypeAdapter.PAGE_SIZE 个，向上取整
		int pageCount = (types.size() + StoreTypeAdapter.PAGE_SIZE - 1) / StoreTypeAdapter.PAGE_SIZE;
		ArrayList<GridView> array = new ArrayList<GridView>();
		// Rebuilt on each call; the page listener reads this field, so it always sees the current
		// dots.
		dotViewsList = new ArrayList<View>();
		dotLayout.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			NoScrollGridView typePage = new NoScrollGridView(context);
			// Each adapter gets the full list and its page number i; picking that page's share of
			// the list is left to StoreTypeAdapter.
			typePage.setAdapter(new StoreTypeAdapter(context, types, i));
			typePage.setNumColumns(4);
			array.add(typePage);
			// A single page gets no dots, which leaves dotViewsList empty, so the listener's loop
			// does nothing.
			if (pageCount > 1) {
				ImageView dotView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(context, 8), DensityUtil.dip2px(context, 8));
				params.leftMargin = DensityUtil.dip2px(context, 3);
				params.rightMargin = DensityUtil.dip2px(context, 3);
				// The first dot is red to match the pager's starting page 0.
				dotView.setBackgroundResource(i == 0 ? R.drawable.circle_red : R.drawable.circle_gray);
				dotLayout.addView(dotView, params);
				dotViewsList.add(dotView);
			}
		}
		// A new adapter on each call replaces the pages built from the previous list.
		viewPager.setAdapter(new MyViewPagerAdapter(context, array));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				for (int i = 0; i < dotViewsList.size(); i++) {
					dotViewsList.get(i).setBackgroundResource(i == pos ? R.drawable.circle_red : R.drawable.circle_gray);
				}
			}
		});
	}
}
