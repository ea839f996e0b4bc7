/*
 * Lists group-buy records for one "act" value in a pull-to-refresh ZrcListView, fetching them from
 * the server a page at a time. Pulling down, reaching the footer, starting while
 * MyApplication.is_refresh_group is true, or receiving the BROADCAST action with "isfresh" true
 * each sets page and calls getList. getList starts a worker thread with a Looper that runs
 * getNetList; the reply is parsed with Gson and applied on the main thread. Whether the new items
 * replace molist1 or are appended to it depends on isLoadMore, which loadMore sets before the
 * request and the reply handlers clear.
 */
package com.selterel.fragment.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.adapter.groupbuy.GroupBuyManageAdapter;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GroupbuyManage;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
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

@SuppressLint("NewApi")
public class GroupBuyManageListFragment extends Fragment {
	private static String TAG="GroupBuyManageListFragment";
	/**
	 * Action matched by the receiver from registerBroadCastReceiver; only intents whose "isfresh"
	 * extra is true cause a reload.
	 */
	public static final String BROADCAST = "mzj_GroupBuyManageListFragment_br";
	public static Boolean isNeedrefesh  = false; 
	private ZrcListView listview;
	/**
	 * Holds just the items parsed from the latest reply.
	 */
	private List<GroupbuyManage> hlist = new ArrayList<GroupbuyManage>();
	/**
	 * Backing list for the adapter: emptied and refilled on a refresh, extended on each load-more.
	 */
	private List<GroupbuyManage> molist1 = new ArrayList<GroupbuyManage>();
	/**
	 * Starts at 1; refresh and the broadcast reset it, loadMore adds one, and a failed load-more
	 * takes one back.
	 */
	private int page = 1;
	/**
	 * Created with the fragment, so its messages run on the creating thread's looper rather than
	 * on the request threads.
	 */
	private Handler handler = new Handler();
	private Context context;
	private GroupBuyManageAdapter hadpter;
	/**
	 * Chooses the append path in onSuccess; stays true only while a load-more request is
	 * outstanding.
	 */
	private Boolean isLoadMore = false;
	private ProgressDialog progress;
	private Gson gson = new Gson();
	private String act;
	private View layoutView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume"+act);
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart"+act);
		registerBroadCastReceiver();
		// The shared flag decides whether a start reloads page 1; if it is false the reload is
		// skipped this once and the flag is turned back on after 100 ms.
		if (MyApplication.is_refresh_group) {
			page=1;
			getList();
		}else{
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MyApplication.is_refresh_group=true;
				}
			}, 100);
		}
		
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		// Removes the receiver added in onStart, so it only hears broadcasts between start and
		// stop.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Passes act through the arguments Bundle; onCreateView reads it back under the same "act"
	 * key.
	 */
	public static GroupBuyManageListFragment newInstance( String act) {
		GroupBuyManageListFragment newFragment = new GroupBuyManageListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("act", act);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		// A fragment made without arguments requests with an empty act.
		act = args != null ? args.getString("act") : "";
		context = getActivity().getApplicationContext();
		layoutView = inflater.inflate(
				R.layout.pub_activity_pull_list_no_titlebar, null);
		initview(layoutView);
		progress = new MyProgressDialog(getActivity());
		listview.setSelection(0);
		// Starting the pull refresh here calls refresh() through the listener, which loads the
		// first page.
		listview.refresh();
		return layoutView;
	}

	private void initview(View view) {
		listview = (ZrcListView) view.findViewById(R.id.pub_pull_list_lv);
		listview.setDividerHeight(1);
		initListView();
	}

	

	
	private void initListView() {
		/*
		 * 下拉刷新
		 */
		SimpleHeader header = new SimpleHeader(getActivity());
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listview.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(0xff33bbee);
		listview.setFootable(footer);

		// 设置列表项出现动画（可选）
		listview.setItemAnimForTopIn(zrc.widget.R.anim.topitem_in);
		listview.setItemAnimForBottomIn(zrc.widget.R.anim.bottomitem_in);

		// 下拉刷新事件回调（可选）
		listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}

		});
		// 加载更多事件回调（可选）
		listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});

	}

	/**
	 * Each call makes its own thread, so a broadcast arriving during a load can start a second
	 * request that shares page and the lists.
	 */
	private void getList() {
		// 获取网络信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				// prepare() gives the thread a Looper for the response handler built in getNetList
				// to deliver to; loop() blocks until onFinish quits it.
				Looper.prepare();
				getNetList();
				Looper.loop();
			}
		}).start();

	}

	private void getNetList() {
		RequestParams params = new RequestParams();
		params.add("act", act );		
		// Without a logged-in user the userid parameter is still sent, as an empty string.
		User user = LoginInterceptor.getUserInfo(context);
		if (user!=null) {
			params.add("userid",user.getUserid());
		}else {
			params.add("userid","");
		}
		// The range is one-based and inclusive: with load_num_every_page at 10, page 2 yields
		// startRow 11 and endRow 20.
		params.add("startRow",
				String.valueOf(page * MyApplication.load_num_every_page
						- MyApplication.load_num_every_page + 1));
		params.add("endRow",
				String.valueOf(page * MyApplication.load_num_every_page));
		HttpUtil.post( params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				LogUtil.i(TAG,"接收的数据:"+content);
				try {
					// Captures MsgList<GroupbuyManage> at runtime so Gson can build typed items
					// from the JSON.
					Type TypeToken = new TypeToken<MsgList<GroupbuyManage>>() {
					}.getType();
					MsgList<GroupbuyManage> msg = gson.fromJson(content, TypeToken);
					hlist = msg.getItems();
					System.out.println("hlist=="+gson.toJson(hlist));
					// Views may only be touched on the main thread, and this callback runs on the
					// worker.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isLoadMore == true) {
								// An empty load-more page stops the footer from loading further;
								// otherwise the new items are added after the old ones.
								if (hlist.size() == 0) {
									molist1.addAll(hlist);
									listview.stopLoadMore();
								} else {
									molist1.addAll(hlist);
								}
								isLoadMore = false;
								hadpter.notifyDataSetChanged();
								listview.setLoadMoreSuccess();
							} else {
								// On a refresh the old items are dropped and a fresh adapter is
								// installed around molist1.
								molist1.clear();
								if (hlist != null) {
									molist1.addAll(hlist);
									hadpter = new GroupBuyManageAdapter(context, molist1,act);
									listview.setAdapter(hadpter);
									listview.setRefreshSuccess("加载成功"); // 通知加载成功
									// Load-more is enabled only when a whole page came back: 10
									// items at 10 per page turns it on, 4 items leave it off.
									if (hlist.size() >= MyApplication.load_num_every_page) {
										listview.startLoadMore(); // 开启LoadingMore功能
									}
								}
								// 支持空视图操作
								listview.setEmptyView(layoutView
										.findViewById(R.id.empty));
								((TextView) layoutView
										.findViewById(R.id.empty)
										.findViewById(R.id.empty_text))
										.setText("没有符合条件的信息！");
							}

							System.out.println("molist1.size()==" + molist1.size());
						}
					});
				} catch (Exception e) {
					// A reply that fails to parse is only logged, and the list view is not
					// updated.
					LogUtil.i(TAG,"数据解析失败!");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// A failed load-more resets the flag so the next success is treated as a refresh;
				// page steps back so the same page is requested again. The toast and list view work
				// run on the main thread, since onFinish quits this thread's looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				if (isLoadMore) {
					isLoadMore = false;
					page = page - 1;
					listview.setLoadMoreSuccess();
				} else {
					listview.setRefreshSuccess("加载失败"); // 通知加载失败
					// 支持空视图操作
				
							listview.setEmptyView(layoutView
									.findViewById(R.id.empty));
							((TextView) layoutView
									.findViewById(R.id.empty)
									.findViewById(R.id.empty_text))
									.setText("网络加载失败，点击此页面可重新载入！");
							// Tapping the empty view restarts the pull refresh, which sends page 1
							// again.
							layoutView
									.findViewById(R.id.empty)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											listview.refresh(); // 重新加载
										}
									});
				}
					}
				});
			}

			@Override
			public void onFinish() {
				// The request is done, so the worker thread's looper can end.
				Looper.myLooper().quit();
			}
		});
	}
	/**
	 * After load_delay_time the flag and page change together, so the reply handlers see the
	 * load-more state for the request that follows.
	 */
	private void loadMore() {
		// 获取更多数据
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoadMore = true;
				page = page + 1;
				getList();
			}
		}, MyApplication.load_delay_time);

	}
	/**
	 * Resets to the first page after refresh_delay_time; isLoadMore is not touched here.
	 */
	private void refresh() {
		// 刷新数据
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getList();
			}
		}, MyApplication.refresh_delay_time);

	}
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Builds a fresh receiver on every call and keeps it in the field so onStop can unregister
	 * that same instance.
	 */
	private void registerBroadCastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An intent without the extra counts as false and is ignored.
				Boolean isfresh = intent.getBooleanExtra("isfresh", false);
				if(isfresh)
				{
					page = 1;
					getList();
				}		
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(BROADCAST);
		getActivity().registerReceiver(broadcastReceiver,
				intentToReceiveFilter);
	}
	
}
