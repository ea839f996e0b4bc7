/*
 * A PagerAdapter over a fixed list of prebuilt GridViews. Each page is the list's GridView itself,
 * added to the pager when needed and removed when it leaves.
 */
package com.selterel.view.viewpagegridview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * 每页一个 GridView 的 ViewPager 适配器
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<GridView> array;

	public MyViewPagerAdapter(Context context, ArrayList<GridView> array) {
		this.context = context;
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so comparing identity matches it.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same GridView is added again each time, so its adapter and state survive paging away
		// and back.
		container.addView(array.get(position));
		return array.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
