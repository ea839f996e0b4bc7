// Stand-in for the MVC list helper's MVCSwipeRefreshHelper (com.shizhefei.mvc): an MVCHelper
// on a SwipeRefreshLayout. The swipe gesture refreshes, the layout's spinner shows while a
// refresh is under way, and the list is the layout's content child (its ListView or GridView,
// beside the layout's own spinner view).
package com.shizhefei.mvc;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

public class MVCSwipeRefreshHelper<DATA> extends MVCHelper<DATA> {

	private final SwipeRefreshLayout swipeRefreshLayout;

	public MVCSwipeRefreshHelper(SwipeRefreshLayout swipeRefreshLayout) {
		super(listChild(swipeRefreshLayout));
		this.swipeRefreshLayout = swipeRefreshLayout;
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	private static View listChild(SwipeRefreshLayout swipeRefreshLayout) {
		for (int i = 0; i < swipeRefreshLayout.getChildCount(); i++) {
			if (swipeRefreshLayout.getChildAt(i) instanceof AbsListView) {
				return swipeRefreshLayout.getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void showRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}
}
