/*
 * Shows one recommendation category of StoreGood items in a swipe-to-refresh grid, fed by a
 * generic Volley data source through MVCHelper. onCreate reads recommendtype from the arguments.
 * onCreateView builds the helper, and setDatas() then sets the request parameters, data source and
 * cell adapter and loads the first page. The first time the page becomes visible after its view
 * exists, setUserVisibleHint refreshes once more, except for type "1".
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
import com.selterel.activity.store.StoreGoodInfoActivity;
import com.selterel.adapter.CommonAdapter;
import com.selterel.adapter.ViewHolder;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.StoreGood;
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

@SuppressLint("NewApi")
public class StoreRecommendListFragment extends Fragment {
	private static String TAG = "StoreRecommendListFragment";
	private View layoutView;

	private MVCHelper<List<StoreGood>> listViewHelper;
	private Context context;
	private Gson gson = new Gson();
	private String recommendtype;
	/**
	 * True until the first visibility hint that arrives after the view exists; from then on,
	 * visibility changes never refresh.
	 */
	private Boolean isFirst = true;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			Log.i(TAG,"setUserVisibleHint");
			// Hints that arrive before onCreateView are ignored and leave isFirst true, so the
			// first hint after the view exists is the one that may refresh.
			if(layoutView != null){
				if(isFirst == true){
					// Type "1" keeps only the load made by setDatas(); other types load again on
					// first visibility.
					if(recommendtype.equals("1")){
						//类型为"1"时不再刷新
						isFirst = false;
					}else{
						listViewHelper.refresh();
						isFirst = false;
					}
				}

			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"onResume"+recommendtype);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG,"onStart"+recommendtype);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG,"onStop");
	}

	/**
	 * Passes recommendtype through the arguments bundle, which onCreate reads back.
	 */
	public static StoreRecommendListFragment newInstance(String recommendtype) {
        StoreRecommendListFragment newFragment = new StoreRecommendListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("recommendtype", recommendtype);
        newFragment.setArguments(bundle);
        return newFragment;
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		recommendtype = bundle != null ? bundle.getString("recommendtype") : "";
		// The application context is kept for the adapter, the community lookup and starting
		// activities.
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
		// The helper drives the SwipeRefreshLayout and must exist before setDatas() or
		// setUserVisibleHint use it.
		listViewHelper = new MVCSwipeRefreshHelper<List<StoreGood>>(swipeRefreshLayout);

	}
	private void setDatas(){
		//Api里的参数
		Map<String, String> params = new HashMap<String, String>();
		// The same act constant is sent for every type; recommendtype is what selects the list.
		params.put("act", APIContact.精选推荐);
		params.put("community", LoginInterceptor.getCommunity(context).getShequcode());
		params.put("recommendtype", recommendtype);
		// The TypeToken keeps the generic type, so replies parse into a MsgList of StoreGood.
		listViewHelper.setDataSource(new CommonListVolleyDataSource<StoreGood>(new TypeToken<MsgList<StoreGood>>(){}.getType(), params));
		listViewHelper.setAdapter(new CommonAdapter<StoreGood>(context, R.layout.item_store_home_gridview) {
			@Override
			public void convert(ViewHolder holder, StoreGood bean) {

				holder.setText(R.id.item_store_gv_tv_name, bean.getGoodname());
				holder.setText(R.id.item_store_gv_tv_pprice,"￥" +bean.getGoodprice());
				holder.setText(R.id.item_store_gv_tv_oprice, "￥"+bean.getOriginalprice());
				holder.setImageUrl(R.id.item_store_gv_iv, bean.getGoodpic(),R.drawable.image_empty);
				TextView tv = (TextView) holder.getView(R.id.item_store_gv_tv_oprice);
				// setFlags replaces all paint flags, so anti-aliasing is turned back on in the
				// next line.
				tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tv.getPaint().setAntiAlias(true);// 去掉锯齿
				holder.setOnClickListener(R.id.item_store_gv_ll, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, StoreGoodInfoActivity.class);
						// Required because the activity is started from the application context,
						// not from an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id", bean.getGoodid());
						context.startActivity(intent);
					}
				});
			}
		},new GridViewHandler());

		// Loads the first page as soon as the view is created.
		listViewHelper.refresh();
	}
}
