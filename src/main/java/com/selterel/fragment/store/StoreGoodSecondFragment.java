/*
 * Shows one shop's HomeGoodSecond items in a pull-to-refresh list that pages through the server's
 * results. The first show or a pull-down runs refresh(), which resets page to 1. Reaching the
 * bottom runs loadMore(), which sets isLoadMore and advances page. Both call getData() after a
 * delay. getData() sends the request from a worker thread with its own Looper and parses the reply
 * there into list, then switches to the UI thread to merge it into molist and update the adapter
 * and list state; isLoadMore decides whether a reply replaces molist or is appended to it.
 */
package com.selterel.fragment.store;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.adapter.store.StoreGoodSecondAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.HomeGoodSecond;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolImage;
import com.selterel.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * 秒杀商品管理
 */
public class StoreGoodSecondFragment extends BaseFragmentV4 {
	
	public static final String BROADCAST = "mzj_good_second_manage_br";										// 商铺秒杀广播
	private BroadcastReceiver broadcastReceiver ;																//广播
	
	private ZrcListView listview;
	private StoreGoodSecondAdapter madpter;
	/**
	 * Holds only the latest page parsed from the server. It is replaced on each reply on the
	 * worker thread and read afterwards on the UI thread.
	 */
	private List<HomeGoodSecond> list = new ArrayList<HomeGoodSecond>();
	/**
	 * Everything the adapter shows: cleared and refilled on refresh, extended on load-more. The
	 * adapter is built over this list, so it is changed in place and never reassigned.
	 */
	private List<HomeGoodSecond> molist = new ArrayList<HomeGoodSecond>();
	private String shopid;//商铺ID
	/**
	 * 1-based page index: refresh() sets it to 1, loadMore() adds one, and a failed load-more
	 * takes one back.
	 */
	private int page = 1;// 默认加载第一页
	private Boolean isLoadMore = false;//滑到底部加载更多时,变为true，否则为false
	
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructed it. It
	 * is used for the delayed refresh and load-more starts and for the failure UI.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Stores shopid in the arguments bundle so onCreateView can read it back, also when the system
	 * recreates the fragment.
	 */
	public static StoreGoodSecondFragment newInstance(String shopid) {
		StoreGoodSecondFragment newFragment = new StoreGoodSecondFragment();
        Bundle bundle = new Bundle();
        bundle.putString("shopid", shopid);
        newFragment.setArguments(bundle);
        return newFragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContextView = inflater.inflate(R.layout.pub_activity_pull_list_no_titlebar, null);
		context = getActivity().getApplicationContext();
		progress = new MyProgressDialog(getActivity());
		universalimageloader = ToolImage.initImageLoader(context);//初始化图片加载器
		Bundle bundle = getArguments();
		// Without an arguments bundle shopid is the empty string, and that value later decides the
		// adapter's third constructor argument.
		shopid = bundle != null ? bundle.getString("shopid") : "";
		context = getActivity().getApplicationContext();
		initView();
		listview.setSelection(0);// 去头部滚动
		// Starting a refresh fires the listener set in initListView, so the first page loads as
		// soon as the view is created.
		listview.refresh();// 重新刷新
		return mContextView;
	}

	private void initView() {
		listview = (ZrcListView) mContextView.findViewById(R.id.pub_pull_list_lv);
		listview.setDividerHeight(10);
		initListView();
	}

	private void initListView(){
		SimpleHeader header = new SimpleHeader(getActivity());
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listview.setHeadable(header);

		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(0xff33bbee);
		listview.setFootable(footer);

		listview.setItemAnimForTopIn(zrc.widget.R.anim.topitem_in);
		listview.setItemAnimForBottomIn(zrc.widget.R.anim.bottomitem_in);

		// A pull-down calls refresh(), which reloads from page 1 and replaces the list contents.
		listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {

			@Override
			public void onStart() {
				refresh();
			}

		});
		// Reaching the footer calls loadMore(), which fetches the next page and appends it.
		listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {

			@Override
			public void onStart() {
				loadMore();
			}

		});
	}

	/**
	 * Runs the request on a fresh thread with its own Looper, so the async HTTP handler has a
	 * looper to deliver its callbacks on. The looper is quit once the response has been handled,
	 * so the thread then ends.
	 */
	private void getData (){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The request is started before loop(), so loop() then keeps this thread alive
				// until a callback calls quit().
				getDataInfo();
				Looper.loop();
			}
		}).start();
	}
	private void getDataInfo(){
		// 通过接口拿数据
		RequestParams params = new RequestParams();
		params.add("act", APIContact.店铺秒杀商品列表);
		params.add("shopid", shopid);
		params.add("community", LoginInterceptor.getCommunity(context).getShequcode());
		// Rows are 1-based and inclusive. With, say, 10 items per page, page 1 gives startRow 1
		// and endRow 10, and page 3 gives startRow 21 and endRow 30.
		params.add("startRow",
				String.valueOf(page * MyApplication.load_num_every_page - MyApplication.load_num_every_page + 1));
		params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<HomeGoodSecond>>(){}.getType();
					MsgList<HomeGoodSecond> msg = gson.fromJson(content, type);
					// Replaces the field with the new page; the UI runnable below reads it.
					list = msg.getItems();

					 getActivity().runOnUiThread( new Runnable() {
						 public void run() {
							 if (isLoadMore) {
								 // 如果现在是加载分页,则处理方式如下
								 if(list.size() == 0){
									 //如果取得值为零，说明已取完所有
									 molist.addAll(list);
									 // An empty page means there are no more rows, so the footer
									 // stops offering load-more.
									 listview.stopLoadMore();
								 }else{
									 //否则没有取完的情况下
									 molist.addAll(list);
								 }
									 // Cleared so the next reply counts as a refresh unless
									 // loadMore() sets it again.
									 isLoadMore = false;
									 madpter.notifyDataSetChanged();
									 listview.setLoadMoreSuccess();
								 } else {
									 // A refresh drops all earlier pages before adding page 1.
									 molist.clear();
									 molist.addAll(list);
									 listview.setEmptyView(mContextView.findViewById(R.id.empty));
									 ((TextView)(mContextView.findViewById(R.id.empty).findViewById(R.id.empty_text)))
									 .setText("没有符合条件的信息！");

									 // The adapter's third argument is true only when shopid
									 // equals the empty string.
									 if("".equals(shopid)){
										 madpter = new StoreGoodSecondAdapter(context, molist, true);
									 }else{
										 madpter = new StoreGoodSecondAdapter(context, molist, false);
									 }
									 // A new adapter over molist is set on every refresh;
									 // load-more replies only notify the existing one.
									 listview.setAdapter(madpter);
									 listview.setRefreshSuccess("加载成功");
									 // Only a full first page turns load-more on; a shorter one
									 // means every row is already shown.
									 if(list.size() >= MyApplication.load_num_every_page)
										 listview.startLoadMore();
								 }
								 System.out.println("molist.size()=="+molist.size());
						 		}
					 });
				}catch (Exception e) {
					// A reply that fails to parse is only logged, and no UI update is posted for
					// it.
					Log.i(TAG, "数据解析失败!");
				}
				// Quitting the looper lets loop() in getData() return and ends the worker thread.
				// It sits after the catch so that parse failures end the thread too.
				Looper.myLooper().quit();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable error, String content) {
				// The failure UI is posted through handler instead of runOnUiThread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "获取数据失败，请查看网络连接！",
								Toast.LENGTH_SHORT).show();
						// On a failed load-more the page counter is moved back, so the next
						// load-more asks for the page that failed again.
						if (isLoadMore) {
							isLoadMore = false;
							page = page - 1;
							listview.setLoadMoreSuccess();
						} else {
							listview.setRefreshSuccess("加载失败");
							//没有网络时刷新
							listview.setEmptyView(mContextView.findViewById(R.id.empty));
							((TextView)(mContextView.findViewById(R.id.empty).
									findViewById(R.id.empty_text))).
									setText("网络加载失败，点击此页面可重新载入！");
							// Tapping the empty view starts a new pull-refresh, which retries from
							// page 1.
							mContextView.findViewById(R.id.empty).
									setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											listview.refresh();
										}
									});
						}
					}
				});
				// As in onSuccess, this ends the worker thread's loop.
				Looper.myLooper().quit();
			}
		});
	}

	// 刷新listview数据,滑到下面刷新时,使用的方法
	private void loadMore() {
		// The flag and page change only when the delayed runnable runs, just before the request is
		// sent.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoadMore = true;
				page = page + 1;
				getData();
			}
		}, MyApplication.load_delay_time);
	}

	// 刷新listview数据，第一次加载及下拉刷新时使用本方法
	private void refresh() {

		// Resetting page does not clear isLoadMore; that flag is cleared when a load-more reply or
		// failure is handled.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getData();
			}
		}, MyApplication.refresh_delay_time);
	}
	
}
