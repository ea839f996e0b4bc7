/*
 * Shows a merchant's goods for one status, grouped by category, in a paged pull-to-refresh list.
 * onCreateView reads the action name and status from the arguments, then getData fetches the
 * category list on a worker thread; on success the category grid is filled and getData2 loads the
 * first page of goods for the first category. Pull-to-refresh and load-more go through refresh and
 * loadMore, which post delayed runs that reset or advance page and call getData2 for the category
 * at groupPosition. A broadcast receiver registered in onStart and unregistered in onStop can
 * switch the selected category or force a reload.
 */
package com.selterel.fragment.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.adapter.mine.GoodOnsaleManageListAdapter;
import com.selterel.adapter.store.GridViewTypeAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.TypeList;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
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
 * 已上架管理
 * 
 * 
 */
@SuppressLint("NewApi")
public class ShopGoodOnsaleManageFragment extends BaseFragmentV4 {

	private ZrcListView listview;
	/**
	 * Holds only the page most recently parsed by getNetData2; molist is the accumulated list that
	 * backs madpter.
	 */
	private List<StoreGood> list = new ArrayList<StoreGood>();
	private GoodOnsaleManageListAdapter madpter;
	private List<StoreGood> molist = new ArrayList<StoreGood>();
	/**
	 * Pages are 1-based and each covers load_num_every_page rows; refresh sets this to 1, loadMore
	 * increments it and a failed load-more decrements it again.
	 */
	private int page = 1;// 用于刷新列表数据
	/**
	 * Tells getNetData2 whether the arriving page is appended to molist (true) or replaces it
	 * (false); it is reset to false once the page is handled.
	 */
	private Boolean isLoadMore = false;
	/**
	 * Created when the fragment object is built, so its runnables run on the constructing thread;
	 * the delayed refresh and loadMore runs and the failure UI updates are posted here.
	 */
	private Handler handler = new Handler();
	private String actionname;
	private String orderstatus;
	private GridView typegv;
	GridViewTypeAdapter mAdapter;
	private List<String> typeList = new ArrayList<String>();
	/**
	 * Categories from the last successful getNetData call; groupPosition indexes into it to pick
	 * the typeid sent with each goods request.
	 */
	private List<TypeList> tlist = new ArrayList<TypeList>();
	User user;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Action the receiver listens for; the intent may carry a boolean "isfresh" and an int
	 * "currentPosition".
	 */
	public static final String BROADCAST = "mzj_shop_good_br";
	Boolean ischoose = false;// 是否是广播来使用，一开始一定是false
	/**
	 * Starts at 0 to match the first category that getNetData loads on its own.
	 */
	int groupPosition = 0;// 如果是广播来使用，点击某一项的时候，会变成那个

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume" + orderstatus);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart" + orderstatus);
		// 广播
		registerBroadCastReceiver();
		// When the flag is set, the list scrolls to the top and starts a pull-refresh, which ends
		// in refresh(). When it is clear, this start skips the reload and sets the flag back to
		// true 100 ms later, so only one start is skipped.
		if (MyApplication.is_refresh_good_manage) {
			page = 1;
			listview.setSelection(0);
			listview.refresh();// 自动刷新
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					MyApplication.is_refresh_good_manage = true;
				}
			}, 100);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The receiver created in each onStart is removed here, so every registration is paired
		// with one stop.
		Log.i(TAG, "onStop");
		// 广播
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	public ShopGoodOnsaleManageFragment() {
		super();
	}

	/**
	 * The two strings are read back in onCreateView; actionname is sent as "act" and orderstatus
	 * as "goodstatus" in goods requests.
	 */
	public static ShopGoodOnsaleManageFragment newInstance(String actionname,
			String orderstatus) {
		ShopGoodOnsaleManageFragment newFragment = new ShopGoodOnsaleManageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("actionname", actionname);
		bundle.putString("orderstatus", orderstatus);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments both become empty strings, which are still sent as request parameters.
		actionname = args != null ? args.getString("actionname") : "";
		orderstatus = args != null ? args.getString("orderstatus") : "";
		layoutView = inflater.inflate(R.layout.fragment_shopgood_onsale_manage,
				null);
		context = getActivity().getApplicationContext();
		user = LoginInterceptor.getUserInfo(context);
		initview();// 初始化顶部控件
		progress = new MyProgressDialog(getActivity());
		// Only the categories are requested here; goods follow once they arrive.
		getData();// 获取类别

		return layoutView;
	}

	private void initview() {
		listview = (ZrcListView) layoutView
				.findViewById(R.id.pub_pull_list_lv);
		listview.setDividerHeight(10);
		initListView();
		typegv = (GridView) layoutView.findViewById(R.id.dish_rg_types);
	}

	private void initListView() {
		// 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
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

	// 广播
	private void registerBroadCastReceiver() {
		// If both extras are present, the list is refreshed twice: once for "isfresh" and once for
		// the new position.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Boolean isfresh = intent.getBooleanExtra("isfresh", false);
				if (isfresh) {
					listview.setSelection(0);
					listview.refresh();
				}
				int position = intent.getIntExtra("currentPosition", -1);
				if (position != -1) {
					System.out.println("广播接收的位置是" + position);
					// Stored so that later refresh and loadMore calls request this category;
					// mAdapter.refresh highlights it in the grid.
					groupPosition = position;
					mAdapter.refresh(groupPosition);
					// 点击后冲洗加载数据
					listview.setSelection(0);
					listview.refresh();// 自动刷新

				}

			}

		};
		// 接收广播后执行的动作，registerBroadCastReceiver的函数中
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(BROADCAST);
		getActivity().registerReceiver(broadcastReceiver, intentToReceiveFilter);
	}

	// 二级页面
	private void getData2(final String typeid) {
		// The worker thread prepares a Looper before the request and loops until a response
		// callback quits it, which lets the thread end.
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				getNetData2(typeid);
				Looper.loop();
			}
		}).start();
	}

	private void getNetData2(String typeid) {
		RequestParams params = new RequestParams();
		params.add("act", actionname);
		params.add("userid", user.getUserid());
		params.add("typeid", typeid);
		params.add("goodstatus", orderstatus);
		// Rows are 1-based and inclusive: with 10 per page and page 3, startRow = 30 - 10 + 1 = 21
		// and endRow = 30.
		params.add("startRow", String.valueOf(page * MyApplication.load_num_every_page - MyApplication.load_num_every_page + 1));
		params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<StoreGood>>() {
					}.getType();
					MsgList<StoreGood> msg = (MsgList<StoreGood>) gson.fromJson(
							content, type);

					// The field is replaced before the UI runnable reads it, so that runnable sees
					// this response's page.
					list = msg.getItems();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Load-more appends the page; an empty page also calls stopLoadMore so
							// the footer stops asking for more.
							if (isLoadMore) {
								if (list.size() == 0) {
									molist.addAll(list);
									listview.stopLoadMore();
								} else {
									molist.addAll(list);
								}

								isLoadMore = false;
								madpter.notifyDataSetChanged();
								listview.setLoadMoreSuccess();
							} else {
								// A refresh rebuilds molist and sets a new adapter each time; the
								// empty view appears when molist has no rows.
								molist.clear();
								molist.addAll(list);
								listview.setEmptyView(layoutView
										.findViewById(R.id.empty));// 加载空数据页面
								((TextView) layoutView
										.findViewById(R.id.empty)
										.findViewById(R.id.empty_text))
										.setText("没有符合条件的信息！");
								madpter = new GoodOnsaleManageListAdapter(
										context, molist);
								listview.setAdapter(madpter);
								listview.setRefreshSuccess();
								// Load-more is switched on only after a full page: with 10 per
								// page, 10 rows enable it and 7 rows do not.
								if (list.size() >= MyApplication.load_num_every_page)
									listview.startLoadMore();
							}
							System.out.println("molist.size()==" + molist.size());
						}
					});

				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// The dialog is closed and the Looper quit whether or not parsing succeeded, so
				// the worker thread always ends here.
				progress.dismiss();
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "获取数据失败，请查看网络连接！",
								Toast.LENGTH_SHORT).show();
					}
				});
				progress.dismiss();
				// A failed load-more undoes the page step: if page 3 fails, page goes back to 2
				// and the next loadMore asks for 3 again.
				if (isLoadMore) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							isLoadMore = false;
							page--;
							listview.setLoadMoreSuccess();
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A failed refresh shows a retry message in the empty view; tapping it
							// starts another pull-refresh.
							listview.setRefreshSuccess("加载失败");
							listview.setEmptyView(layoutView
									.findViewById(R.id.empty));// 加载空数据页面
							((TextView) layoutView.findViewById(R.id.empty)
									.findViewById(R.id.empty_text))
									.setText("网络加载失败，点击此页面可重新载入！");
							layoutView.findViewById(R.id.empty)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											listview.setSelection(0);
											listview.refresh();// 自动刷新
										}
									});
						}
					});
				}
				Looper.myLooper().quit();
			}
		});
	}

	// 一级页面
	private void getData() {
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// This runs on a worker thread that has its own Looper, like getData2. The loop is
				// quit once the answer has been handled, so the thread then ends.
				getNetData();
				Looper.loop();
			}
		}).start();
	}

	private void getNetData() {
		RequestParams params = new RequestParams();
		// The category request sends only the action and the user id, with no paging.
		params.add("act", APIContact.商品类别列表);
		params.add("userid", user.getUserid());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println("content==" + content);
				Type type1 = new TypeToken<MsgList<TypeList>>() {
				}.getType();
				try {
					MsgList<TypeList> msg1 = (MsgList<TypeList>) gson.fromJson(
							content, type1);
					// Only a successful response replaces tlist; otherwise the server message is
					// logged and the old categories stay.
					if (msg1.isSuccess()) {
						tlist = msg1.getItems();
						// typeList is cleared first, so loading the categories a second time
						// does not list duplicate names.
						typeList.clear();
						for (int i = 0; i < tlist.size(); i++) {
							typeList.add(tlist.get(i).getTypename());
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (typeList.size() > 0) {
									// The adapter is built only on the first successful load, with
									// position 0 selected; later loads reuse it with the same
									// typeList object.
									if (mAdapter == null) {
										mAdapter = new GridViewTypeAdapter(
												getActivity()
														.getApplicationContext(),
												typeList, 0);
									}
									typegv.setAdapter(mAdapter);
									// Goods for index 0 are loaded here regardless of
									// groupPosition.
									getData2(tlist.get(0).getTypeid());
								}
							}
						});
					} else {
						Log.i(TAG, "失败原因:" + msg1.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// On failure no categories are set, so the grid stays empty and refresh later
				// returns without a request.
				progress.dismiss();
				Looper.myLooper().quit();
			}
		});
	}

	private void loadMore() {
		// After load_delay_time, isLoadMore is set and page advanced before the request, so
		// getNetData2 appends the next page.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoadMore = true;
				page++;
				// This is read after tlist has loaded. Load-more only starts once a page of the
				// first category has arrived, so tlist is not empty here.
				getData2(tlist.get(groupPosition).getTypeid());
			}
		}, MyApplication.load_delay_time);
	}

	private void refresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				// With no categories loaded there is no typeid to send, so the header is closed
				// without a request.
				if (tlist.isEmpty()) {
					listview.setRefreshSuccess();
					return;
				}
				getData2(tlist.get(groupPosition).getTypeid());
			}
		}, MyApplication.refresh_delay_time);
	}
}
