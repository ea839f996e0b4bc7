/*
 * Lists Store entries for the logged-in user in a swipe-to-refresh grid, with the request action
 * taken from the "act" argument. onCreate reads act and keeps the application context.
 * onCreateView builds an MVCSwipeRefreshHelper, gives it a CommonListVolleyDataSource that posts
 * act and userid and a StoreAllAdapter, and refreshes at once. The first visible call after the
 * view exists refreshes once more, except for the act APIContact.我买过的商品.
 */
package com.selterel.fragment.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.adapter.store.StoreAllAdapter;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.Store;
import com.selterel.entity.pub.CommonListVolleyDataSource;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.LoginInterceptor;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.OnStateChangeListener;

import in.srain.cube.views.GridViewHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product Listing Page
 */
@SuppressLint("NewApi")
public class StoreBoughtListFragment extends BaseFragmentV4 {

	private View layoutView;
	private Context context;
	private String act;
	private MVCHelper<List<Store>> listViewHelper;
	/**
	 * Becomes false on the first visible call after the view exists, so the extra refresh in
	 * setUserVisibleHint happens at most once.
	 */
	private Boolean isFirst = true;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			Log.i(TAG, "setUserVisibleHint");
			// layoutView being set means listViewHelper exists too; before onCreateView the hint
			// is ignored and isFirst stays true.
			if (layoutView != null && isFirst) {
				// For this act the refresh already issued in setDatas is the only load.
				if (act.equals(APIContact.我买过的商品)) {
					isFirst = false;

				} else {
					listViewHelper.refresh();
					isFirst = false;
				}

			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * act travels in the arguments Bundle, and onCreate reads it back from there.
	 */
	public static StoreBoughtListFragment newInstance(String act) {
		StoreBoughtListFragment newFragment = new StoreBoughtListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("act", act);
		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		act = args != null ? args.getString("act") : "";
		// The application context is used both for the user lookup and for the adapter.
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		layoutView = inflater.inflate(
				R.layout.pub_activity_pull_gridview_no_titlebar, null);

		initview();

		setDatas();

		return layoutView;
	}

	private void initview() {
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) layoutView
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.main_color));
		listViewHelper = new MVCSwipeRefreshHelper<List<Store>>(
				swipeRefreshLayout);
	}

	private void setDatas() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act);
		// The request takes its userid from the user object LoginInterceptor returns for this
		// context.
		params.put("userid", LoginInterceptor.getUserInfo(context).getUserid());
		listViewHelper
				.setDataSource(new CommonListVolleyDataSource<Store>(
						new TypeToken<MsgList<Store>>() {
						}.getType(), params));
		listViewHelper
				.setAdapter(
						new StoreAllAdapter(context),
						new GridViewHandler()
				);
		listViewHelper.refresh();
		// The listener is attached after the first refresh call; on each finished refresh it
		// pushes the result into the adapter.
		listViewHelper.setOnStateChangeListener(new OnStateChangeListener<List<Store>>() {
			@Override
			public void onStartRefresh(IDataAdapter<List<Store>> adapter) {

			}

			@Override
			public void onEndRefresh(IDataAdapter<List<Store>> adapter, List<Store> result) {
				// Hands the refreshed list to the adapter with the refresh flag set.
				adapter.notifyDataChanged(result, true);
			}

			@Override
			public void onStartLoadMore(IDataAdapter<List<Store>> adapter) {

			}

			// Load-more results are not forwarded here.
			@Override
			public void onEndLoadMore(IDataAdapter<List<Store>> adapter, List<Store> result) {

			}
		});
	}
}
