/*
 * Shows the current user's collected stores in a SwipeRefreshLayout list driven by an MVCHelper.
 * The helper gets a CommonListVolleyDataSource, built from the Store response type and the request
 * parameters, and a CommonAdapter that binds each Store row and opens StoreActivity on tap.
 * setDatas must run after initview, because it uses the listViewHelper that initview creates.
 */
package com.selterel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.activity.store.StoreActivity;
import com.selterel.adapter.CommonAdapter;
import com.selterel.adapter.ViewHolder;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.Store;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.CommonListVolleyDataSource;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.LoginInterceptor;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreConnectionFragment2 extends BaseFragmentV4 {
	View layoutView;
	/**
	 * Created in initview around the swipe layout; setDatas gives it its data source and adapter.
	 */
	private MVCHelper<List<Store>> listViewHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=this.getActivity().getApplicationContext();
		layoutView = inflater.inflate(R.layout.pub_activity_pull_listview_no_titlebar, null);
		initview();
		setDatas();
		return layoutView;
	}
	private void initview() {
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
		listViewHelper = new MVCSwipeRefreshHelper<List<Store>>(swipeRefreshLayout);
     	}
	private void setDatas() {
		Map<String, String> params = new HashMap<String, String>();
    	params.put("act", APIContact.店铺收藏列表);
    	User user=LoginInterceptor.getUserInfo(context);
    	// With no logged-in user the userid parameter is sent empty.
    	if(user!=null){
    		params.put("userid", user.getUserid());
    	}else{
    		params.put("userid", "");
    	}
		// The TypeToken keeps the generic MsgList<Store> type, so responses parse into Store
		// items.
		listViewHelper.setDataSource(new CommonListVolleyDataSource<Store>(new TypeToken<MsgList<Store>>(){}.getType(),params));
		listViewHelper.setAdapter(new CommonAdapter<Store>(context,R.layout.item_store_list) {
			@Override
			public void convert(ViewHolder holder, final Store bean) {
				// Each row shows the shop keyword and the shop picture, with image_empty as the
				// placeholder.
				holder.setText(R.id.item_store_tv, bean.getShopkeyword());
				holder.setImageUrl(R.id.item_store_iv, bean.getShoppic(),R.drawable.image_empty);
				holder.setOnClickListener(R.id.item_store_ll, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// context is the application context, and starting an activity from a
						// non-activity context needs FLAG_ACTIVITY_NEW_TASK.
						Intent intent=new Intent(StoreConnectionFragment2.this.context,StoreActivity.class);
						//FLAG_ACTIVITY_NEW_TASK
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// StoreActivity receives the shop's id, name and keyword as extras.
						intent.putExtra("id", bean.getShopid());
						intent.putExtra("shopname", bean.getShopname());
						intent.putExtra("shopkeyword", bean.getShopkeyword());
						StoreConnectionFragment2.this.context.startActivity(intent);
					}});				
			}
		});
		
		//触发一遍刷新请求，请求第一页数据
		listViewHelper.refresh();
	}
	
}
