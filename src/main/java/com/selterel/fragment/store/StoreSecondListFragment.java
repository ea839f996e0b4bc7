/*
 * Shows HomeGoodSecond items in a swipe-to-refresh grid, using the same MVCHelper and Volley data
 * source set-up as the recommendation list. The act value given to newInstance is sent unchanged
 * as the request's act parameter, so each instance lists whatever that action returns. Each cell
 * shows the spike price with the regular price struck through, and tapping a cell opens
 * StoreActivity for the item's shop.
 */
package com.selterel.fragment.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.store.StoreActivity;
import com.selterel.adapter.CommonAdapter;
import com.selterel.adapter.ViewHolder;
import com.selterel.entity.newvs.HomeGoodSecond;
import com.selterel.entity.pub.CommonListVolleyDataSource;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.LoginInterceptor;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import in.srain.cube.views.GridViewHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 秒杀商品列表
 */
@SuppressLint("NewApi")
public class StoreSecondListFragment extends Fragment {
	private static String TAG = "StoreSecondListFragment";
	private View layoutView;

	private MVCHelper<List<HomeGoodSecond>> listViewHelper;
	private Context context;
	private Gson gson = new Gson();
	/**
	 * Sent unchanged as the API act parameter; it is empty when no arguments bundle exists.
	 */
	private String act;// 控制抢购的类型
	private Boolean isFirst = true;

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"onResume"+act);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG,"onStart"+act);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG,"onStop");
	}

	/**
	 * Stores act in the arguments bundle so onCreate can read it back.
	 */
	public static StoreSecondListFragment newInstance(String act) {
		StoreSecondListFragment newFragment = new StoreSecondListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("act", act);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		act = bundle != null ? bundle.getString("act") : "";
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG,"onCreateView");
		layoutView = inflater.inflate(R.layout.pub_activity_pull_gridview_no_titlebar, null);
		initview();
		setDatas();
		return layoutView;
	}

	private void initview() {
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
		// Created before setDatas(), which configures it and starts the first load.
		listViewHelper = new MVCSwipeRefreshHelper<List<HomeGoodSecond>>(swipeRefreshLayout);

	}
	private void setDatas(){
		//Api里的参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", act);
		params.put("community", LoginInterceptor.getCommunity(context).getShequcode());
		// The shopid parameter is always sent as an empty string from this list.
		params.put("shopid", "");
		// The TypeToken keeps the element type, so replies parse into a MsgList of HomeGoodSecond.
		listViewHelper.setDataSource(new CommonListVolleyDataSource<HomeGoodSecond>(new TypeToken<MsgList<HomeGoodSecond>>(){}.getType(), params));
		listViewHelper.setAdapter(new CommonAdapter<HomeGoodSecond>(context, R.layout.item_store_home_gridview) {
			@Override
			public void convert(ViewHolder holder, HomeGoodSecond bean) {

				holder.setText(R.id.item_store_gv_tv_name, bean.getGoodname());
				// The spike price is shown as the current price, and goodprice appears below as
				// the struck-through old price.
				holder.setText(R.id.item_store_gv_tv_pprice,"￥" +bean.getSpikeprice());
				holder.setText(R.id.item_store_gv_tv_oprice, "￥"+bean.getGoodprice());
				holder.setImageUrl(R.id.item_store_gv_iv, bean.getGoodpic(),R.drawable.image_empty);
				TextView tv = (TextView) holder.getView(R.id.item_store_gv_tv_oprice);
				// setFlags overwrites the other paint flags, so anti-aliasing has to be set again
				// afterwards.
				tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tv.getPaint().setAntiAlias(true);// 去掉锯齿
				holder.setOnClickListener(R.id.item_store_gv_ll, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the item's shop rather than the good. NEW_TASK is needed because
						// the start uses the application context.
						Intent intent = new Intent(context, StoreActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id", bean.getShopid());
						// Passes position "3" as a string extra for StoreActivity to read.
						intent.putExtra("position", "3");
						context.startActivity(intent);
					}
				});
			}
		},new GridViewHandler());

		// Loads the first page right after setup; unlike the recommendation list, nothing
		// refreshes again when the page becomes visible.
		listViewHelper.refresh();
	}
}
