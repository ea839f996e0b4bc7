/*
 * Shows the current user's collected goods in a pull-to-refresh ZrcListView and fetches them page
 * by page over HTTP. The list's refresh start listener calls refresh, which sets page to 1 after a
 * delay. Its load-more start listener calls loadMore, which sets isLoadMore and increments page
 * after a delay. Both then call getGoodList, whose handler either clears molist1 and builds a new
 * adapter, or appends to molist1 and notifies the existing one. page, isLoadMore, molist1 and
 * hadpter are shared by these callbacks, so a load-more relies on the adapter an earlier refresh
 * created.
 */
package com.selterel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.adapter.store.MerchantsRecommendGoodListAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class StoreGoodConnectionFragment extends BaseFragmentV4 {
	View layoutView;
	private ZrcListView listview;
	/**
	 * 1-based page index that sets the requested row range; a failed load-more steps it back.
	 */
	private int page = 1;
	/**
	 * Set only by loadMore and cleared by every response path, so it marks a pending load-more
	 * request.
	 */
	private Boolean isLoadMore = false;
	private Handler handler = new Handler();
	private MerchantsRecommendGoodListAdapter hadpter;	//商户推荐商品adapter
	private List<StoreGood> hlist=new ArrayList<StoreGood>();
	/**
	 * Rows shown by hadpter; a refresh replaces them and a load-more appends the new page.
	 */
	private List<StoreGood> molist1 = new ArrayList<StoreGood>();
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume scrolls to the top and restarts the list's refresh, so the first page is
		// reloaded.
		listview.setSelection(0);
		listview.refresh();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context is used for the header, footer, adapter and toasts.
		context=this.getActivity().getApplicationContext();
		layoutView = inflater.inflate(R.layout.pub_activity_pull_list_no_titlebar, null);
		initview();
		initListView();
		return layoutView;
	}
	private void initview() {
		listview = (ZrcListView) layoutView.findViewById(R.id.pub_pull_list_lv);
		listview.setDividerHeight(2);
	}
	private void getGoodList() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.商品收藏列表);
    	User user=LoginInterceptor.getUserInfo(context);
    	// A missing user still sends the request, with userid empty.
    	if(user!=null){
    		params.add("userid", user.getUserid());
    	}else{
    		params.add("userid", "");
    	}
		// Inclusive 1-based rows: with a page size of 10, page 3 gives startRow 21 and endRow 30.
		params.add("startRow", String.valueOf(
				page*MyApplication.load_num_every_page-MyApplication.load_num_every_page+1));
		params.add("endRow", String.valueOf(page*MyApplication.load_num_every_page));
			
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtil.i(TAG, "接收的数据:" + content);
				
				try {
					java.lang.reflect.Type type = new TypeToken<MsgList<StoreGood>>() {
					}.getType();
					MsgList<StoreGood> msg = gson.fromJson(content, type);
					hlist = msg.getItems();
					// Missing items become an empty list, so the size checks below are safe to
					// evaluate.
					if (hlist == null) {
						hlist = new ArrayList<StoreGood>();
					}
					System.out.println("hlist=="+gson.toJson(hlist));
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Load-more keeps the current adapter and only notifies it; an empty
							// page also stops the footer from loading more.
							if (isLoadMore) {
								if(hlist.size()==0){
									molist1.addAll(hlist);
									listview.stopLoadMore();
								}else{
									molist1.addAll(hlist);
								}
								isLoadMore = false;
								hadpter.notifyDataSetChanged();
								listview.setLoadMoreSuccess();
							} else {
								// Refresh clears molist1 and sets a new adapter over it, so rows
								// from earlier pages are dropped.
								molist1.clear();
								if(hlist!=null){
								   molist1.addAll(hlist);
								   hadpter = new MerchantsRecommendGoodListAdapter(context, molist1);
								  	listview.setAdapter(hadpter);
								   		listview.setRefreshSuccess("加载成功"); 
									// Only a full page, at least load_num_every_page items, turns
									// load-more on; for example 7 items with a page size of 10
									// leaves it off.
									if (hlist.size() >= MyApplication.load_num_every_page) {
										listview.startLoadMore();
										}	
								}
							   listview.setEmptyView(layoutView.findViewById(R.id.empty));
							   ((TextView) layoutView.findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("没有符合条件的信息！");
							}
							System.out.println("molist1.size()=="+molist1.size());
						}
					});
				} catch (Exception e) {
					// Parse failures are handled directly on the callback thread here, and the
					// list state is updated without posting.
					LogUtil.i(TAG, "数据解析失败!");
					if (isLoadMore) {
						isLoadMore = false;
						page = page - 1;
						listview.setLoadMoreSuccess();
					} else {
						listview.setRefreshSuccess("加载失败");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				// Page was already incremented in loadMore, so after a failure it is rolled back and
				// the next load-more requests the same page again.
				if (isLoadMore) {
					isLoadMore = false;
					page = page - 1;
					listview.setLoadMoreSuccess();
				} else {
					listview.setRefreshSuccess("加载失败");
					// If the fragment is detached, the empty-view setup is skipped, but the
					// refresh state above has already been reported.
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listview.setEmptyView(layoutView.findViewById(R.id.empty));
							((TextView) layoutView.findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("网络加载失败，点击此页面可重新载入！");
							// A click on the empty view retries getGoodList with the current page.
							layoutView.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									getGoodList();
								}});
							}
					 });
				   }
			}
		});
	}
	private void initListView() {
		SimpleHeader header = new SimpleHeader(context);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listview.setHeadable(header);
		SimpleFooter footer = new SimpleFooter(context);
		footer.setCircleColor(0xff33bbee);
		listview.setFootable(footer);
		listview.setItemAnimForTopIn(zrc.widget.R.anim.topitem_in);
		listview.setItemAnimForBottomIn(zrc.widget.R.anim.bottomitem_in);
		listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});
		listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});
	}
	private void loadMore() {
		// The wait is load_delay_time; isLoadMore and page are updated only when the post runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoadMore = true;
				page = page+ 1;
				getGoodList();
			}
		},MyApplication.load_delay_time);
	}
	private void refresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting page to 1 makes the request ask for the first rows; the success path
				// then replaces molist1.
				page=1;
				listview.setSelection(0);
				getGoodList();
			}
		}, MyApplication.refresh_delay_time);
	}
}
