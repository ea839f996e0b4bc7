/*
 * Shows the current user's collected stores in a pull-to-refresh ZrcListView and fetches them page
 * by page over HTTP. The list's refresh start listener calls refresh, which sets page to 1 after a
 * delay. Its load-more start listener calls loadMore, which sets isLoadMore and increments page
 * after a delay. Both then call getStoreList, whose response handler reads isLoadMore to either
 * append to molist1 or rebuild the adapter. page, isLoadMore, molist1 and hadpter are shared by
 * these callbacks, so a load-more relies on the adapter an earlier refresh created.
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
import com.selterel.adapter.store.StoreAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Store;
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

public class StoreConnectionFragment extends BaseFragmentV4 {
	View layoutView;
	private ZrcListView listview;
	/**
	 * 1-based page index from which startRow and endRow are derived; a failed load-more steps it
	 * back by one.
	 */
	private int page = 1;
	/**
	 * True while a load-more request is pending; it tells the response handlers to append rows
	 * rather than replace them.
	 */
	private Boolean isLoadMore = false;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler handler = new Handler();
	private StoreAdapter hadpter; 
	private List<Store> hlist=new ArrayList<Store>();
	/**
	 * Accumulated rows backing hadpter: a refresh clears it and a load-more appends to it.
	 */
	private List<Store> molist1 = new ArrayList<Store>();
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the fragment scrolls to the top and starts the
		// list's refresh again.
		listview.setSelection(0);
		listview.refresh();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=this.getActivity().getApplicationContext();
		layoutView = inflater.inflate(R.layout.pub_activity_pull_list_no_titlebar, null);
		initview();
		initListView();
		return layoutView;
	}
	private void initview() {
		listview = (ZrcListView) layoutView.findViewById(R.id.pub_pull_list_lv);
		listview.setDividerHeight(20);
	}
	private void getStoreList() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.店铺收藏列表);
    	User user=LoginInterceptor.getUserInfo(context);
    	// Without a logged-in user the request is still sent, with an empty userid.
    	if(user!=null){
    		params.add("userid", user.getUserid());
    	}else{
    		params.add("userid", "");
    	}
		// Rows are 1-based and inclusive: with load_num_every_page of 10, page 1 asks for rows 1
		// to 10 and page 2 for rows 11 to 20.
		params.add("startRow", String.valueOf(
				page*MyApplication.load_num_every_page-MyApplication.load_num_every_page+1));
		params.add("endRow", String.valueOf(page*MyApplication.load_num_every_page));
			
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtil.i(TAG, "接收的数据:" + content);
				try {
					java.lang.reflect.Type type = new TypeToken<MsgList<Store>>() {
					}.getType();
					MsgList<Store> msg = gson.fromJson(content, type);
					hlist = msg.getItems();
					// A response without items counts as an empty page, so the UI code below never
					// sees a null list.
					if (hlist == null) {
						hlist = new ArrayList<Store>();
					}
					System.out.println("hlist=="+gson.toJson(hlist));
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Load-more appends to molist1 and notifies the adapter from the last
							// refresh; an empty page also stops further load-more.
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
								molist1.clear();
								if(hlist!=null){
								   molist1.addAll(hlist);
								   hadpter = new StoreAdapter(context, molist1);
								  listview.setAdapter(hadpter);
								   listview.setRefreshSuccess("加载成功"); 
									// Load-more is turned on only when a full page came back; a
									// shorter page means the end of the data was reached.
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
					// Any exception while parsing or reading the response lands here, and the UI
					// updates are posted through handler.
					LogUtil.i(TAG, "数据解析失败!");
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isLoadMore) {
								isLoadMore = false;
								page = page - 1;
								listview.setLoadMoreSuccess();
							} else {
								listview.setRefreshSuccess("加载失败");
							}
						}
					});
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				// A failed load-more resets the flag and steps page back, so the next load-more
				// asks for that page again.
				if (isLoadMore) {
					isLoadMore = false;
					page = page - 1;
					listview.setLoadMoreSuccess();
				} else {
					listview.setRefreshSuccess("加载失败");
					// The empty view becomes a retry button: a click calls getStoreList again with
					// the current page.
					handler.post(new Runnable() {
						@Override
						public void run() {
							listview.setEmptyView(layoutView.findViewById(R.id.empty));
							((TextView) layoutView.findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("网络加载失败，点击此页面可重新载入！");
							layoutView.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									getStoreList();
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
		// page and isLoadMore change only when this delayed post runs, just before the request is
		// sent.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoadMore = true;
				page = page+ 1;
				getStoreList();
			}
		},MyApplication.load_delay_time);
	}
	private void refresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page=1;
				listview.setSelection(0);
				getStoreList();
			}
		}, MyApplication.refresh_delay_time);
	}
}
