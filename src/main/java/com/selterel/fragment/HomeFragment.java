/*
 * Builds the home screen: a title bar, an image slideshow, eight category tiles and five preview
 * grids or lists, each filled from its own server request. onCreateView inflates the layout, wires
 * the title bar and starts getData; onViewCreated then binds the section views and the
 * pull-to-refresh widget that the asynchronous replies later write to. getData sends seven POST
 * requests told apart by their "act" parameter, and each reply is parsed with Gson as a MsgList of
 * one entity type, stored in a list field and shown through a new adapter. The refresh spinner is
 * hidden by a fixed two-second timer rather than by the replies. onStart reloads everything when
 * MyApplication.is_refresh_home is set and a community is stored.
 */
package com.selterel.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.CommunityActivity;
import com.selterel.activity.GoodSecondAreaActivity;
import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.MessageListActivity;
import com.selterel.activity.activity.ActivityHomeActivity;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.activity.groupbuy.GroupBuyHomeActivity;
import com.selterel.activity.share.ShareHomeActivity;
import com.selterel.activity.store.StoreAllListActivity;
import com.selterel.activity.store.StoreGoodSearchActivity;
import com.selterel.activity.store.StoreRecommendActivity;
import com.selterel.activity.transfer.TransferHomeActivity;
import com.selterel.adapter.HomeGroupbuyAdapter;
import com.selterel.adapter.HomeRecommendAdapter;
import com.selterel.adapter.HomeSecondAdapter;
import com.selterel.adapter.HomeShareAdapter;
import com.selterel.adapter.activity.ActivityAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.ActivityItem;
import com.selterel.entity.newvs.Community;
import com.selterel.entity.newvs.Groupbuy;
import com.selterel.entity.newvs.HomeGoodSecond;
import com.selterel.entity.newvs.HomeSlideShow;
import com.selterel.entity.newvs.ShareInfo;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.newvs.StoreType;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolImage;
import com.selterel.utils.ToolToast;
import com.selterel.view.ImageSlideShowView;
import com.selterel.view.NoScrollGridView;
import com.selterel.view.NoScrollListView;
import com.selterel.view.ObservableScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/***********
 * 
 * 一级页面
 * 
 */
@SuppressLint("NewApi")
public class HomeFragment extends BaseFragmentV4 implements OnClickListener {

	private static String TAG = "HomeFragment";
	private ImageView iv_right;
	private TextView tv_left;

	private TextView tv_center;
	private TextView city;
	String cityname;
	private Context context;
	private ImageSlideShowView mImageSlideShowView;
	private SwipeRefreshLayout mSwipeRefreshWidget;

	private List<String> imageUrls = new ArrayList<String>();
	/**
	 * Store categories in server order; entries 0, 1 and 2 back tiles rl5, rl6 and rl7 through
	 * storeTypeOnclick.
	 */
	private List<StoreType> stylist = new ArrayList<StoreType>();
	private List<Groupbuy> gblist = new ArrayList<Groupbuy>();
	private List<ActivityItem> aclist = new ArrayList<ActivityItem>();
	private List<HomeGoodSecond> hslist = new ArrayList<HomeGoodSecond>();
	private List<StoreGood> stlist = new ArrayList<StoreGood>();
	private List<ShareInfo> shlist = new ArrayList<ShareInfo>();

	private int alpha = 0;
	private int cha;

	/**
	 * Shows the stored community's name in the title bar and, when MyApplication.is_refresh_home
	 * has been raised elsewhere, shows the spinner and reloads every section. Nothing happens
	 * without a stored community, and the flag stays true until the two-second timer fires, so a
	 * restart inside that window reloads again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Community commu = LoginInterceptor.getCommunity(context);
		if (commu != null) {
			tv_left.setText(commu.getShequname());

			if (MyApplication.is_refresh_home) {
				if(mSwipeRefreshWidget!=null){
					mSwipeRefreshWidget.setRefreshing(true);
					// If the flag is already set on the very first start, this round of requests
					// runs in addition to the one begun in onCreateView.
					getData();
					// 设置定时器，假定2秒之后数据刷新完毕（这时设置刷新界面消失）！
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							mSwipeRefreshWidget.setRefreshing(false);
							MyApplication.is_refresh_home = false;
						}
					}, 2000);
				}
			
			}
		}
	}

	/**
	 * Only logs; loading happens in onCreateView, onStart and the refresh listener.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

	}

	/**
	 * Inflates the layout, keeps a context, wires the title bar, then starts loading. The response
	 * callbacks run on the main thread, so they cannot run until this method and onViewCreated
	 * have returned, and the section views they write to are bound by then.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the inflater does not apply the root's layout_ attributes;
		// the fragment manager attaches the returned view to the container.
		View layoutView = inflater.inflate(R.layout.fragment_home, null);
		// The application context outlives the activity; it is used for intents, adapters, login
		// checks and toasts throughout the class.
		context = getActivity().getApplicationContext();
		initviewTitle(layoutView);
		getData();

		return layoutView;
	}

	/**
	 * Wires the three title-bar views. The left text opens the community picker, the right icon
	 * opens the message list, and the centre text opens product search; the last two start the
	 * login flow instead when no user is stored.
	 */
	private void initviewTitle(View view) {
		
		tv_left = (TextView) view.findViewById(R.id.title_iv_left_home);
		iv_right = (ImageView) view.findViewById(R.id.title_iv_right);
		tv_center = (TextView) view.findViewById(R.id.title_tv_center);
		
		

		tv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommunityActivity.class);
				intent.putExtra("isformHome", true);
				startActivity(intent);

			}

		});

		iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = LoginInterceptor.getUserInfo(context);
				if (user == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					Intent intent = new Intent(context,
							MessageListActivity.class);
					startActivity(intent);
				}
			}

		});

		tv_center.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginInterceptor.getUserInfo(context) == null) {
					LoginInterceptor.ToLogin(context);
					return;
				}
				intent = new Intent(context, StoreGoodSearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		});

	}

	/**
	 * Handles clicks from the eight category tiles and the five "more" headers, all registered in
	 * onViewCreated. Tiles 1 to 4, tile 8 and every header open a fixed screen, while tiles 5 to 7
	 * depend on the categories loaded by getStoreType.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.home_cate_ll1://拼购
			intent = new Intent(getActivity(),
					GroupBuyHomeActivity.class);
			startActivity(intent);
			break;
		// Tile order maps to list position: ll5 takes stylist entry 0, ll6 entry 1 and ll7 entry
		// 2, matching the icons and labels set in getStoreType.
		case R.id.home_cate_ll5:
			storeTypeOnclick(0);
			break;
		case R.id.home_cate_ll6:
			storeTypeOnclick(1);
			break;
		case R.id.home_cate_ll7:
			storeTypeOnclick(2);
			break;
			
			
		case R.id.home_cate_ll2:// 活动
			intent = new Intent(getActivity(),
					ActivityHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.home_cate_ll3:// 转让
			intent = new Intent(getActivity(),
					TransferHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.home_cate_ll4:// 分享
			intent = new Intent(getActivity(),
					ShareHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.home_cate_ll8:// 社区黄页
			intent = new Intent(getActivity(),
					HelpDetailActivity.class);
			intent.putExtra("title","社区黄页");
			intent.putExtra("url",APIContact.社区黄页);
			startActivity(intent);
			break;
		case R.id.home_ll_new_group_more:// 新拼购更多
			intent = new Intent(getActivity(),
					GroupBuyHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.home_ll_new_activity_more:// 新活动更多
			intent = new Intent(getActivity(),
					ActivityHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.home_ll_seconds_kill_more:// 秒杀更多
			intent = new Intent(getActivity(),
					GoodSecondAreaActivity.class);
			startActivity(intent);
			break;
		case R.id.home_ll_selection_rec_more:// 精选推荐更多
			intent = new Intent(getActivity(),
					StoreRecommendActivity.class);
			startActivity(intent);
			break;
		case R.id.home_ll_community_share_more:// 社区分享更多
			intent = new Intent(getActivity(),
					ShareHomeActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Opens the store list for the category at position, passing its id and name. For example, a
	 * tap on tile ll6 calls this with 1 and sends the typeid and typename of stylist.get(1).
	 */
	private void storeTypeOnclick(int position){
		// Does nothing unless the list holds at least position+1 entries, since the server may
		// return fewer categories than the three store-type tiles.
		if(stylist.size()>position){
			intent = new Intent(context,StoreAllListActivity.class);
			// Android requires a new-task flag here because the launch goes through the
			// application context rather than through an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("shoptypeid", stylist.get(position).getTypeid());
			intent.putExtra("shoptypename", stylist.get(position).getTypename());
			context.startActivity(intent);
		}
	}
	/**
	 * Shared by every click handler; each one assigns it before launching, so no handler depends
	 * on a value left by another.
	 */
	private Intent intent;
	private ObservableScrollView home_scrollview;

	/**
	 * Binds the slideshow, the eight tiles, the icons and labels of tiles 5 to 7, the five section
	 * views and their "more" headers. It then routes all tile and header clicks to onClick and
	 * sets up pull-to-refresh.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mSwipeRefreshWidget = (SwipeRefreshLayout) view
				.findViewById(R.id.home_SwipeRefreshLayout);

		home_scrollview = (ObservableScrollView) view
				.findViewById(R.id.home_scrollview);
		
		mImageSlideShowView = (ImageSlideShowView) view
				.findViewById(R.id.slideshowView);

		rl1 = (LinearLayout) view.findViewById(R.id.home_cate_ll1);
		rl2 = (LinearLayout) view.findViewById(R.id.home_cate_ll2);
		rl3 = (LinearLayout) view.findViewById(R.id.home_cate_ll3);
		rl4 = (LinearLayout) view.findViewById(R.id.home_cate_ll4);
		
		rl5 = (LinearLayout) view.findViewById(R.id.home_cate_ll5);
		rl6 = (LinearLayout) view.findViewById(R.id.home_cate_ll6);
		rl7= (LinearLayout) view.findViewById(R.id.home_cate_ll7);
		rl8= (LinearLayout) view.findViewById(R.id.home_cate_ll8);
		
		iv5= (ImageView) view.findViewById(R.id.home_cate_iv5);
		iv6= (ImageView) view.findViewById(R.id.home_cate_iv6);
		iv7= (ImageView) view.findViewById(R.id.home_cate_iv7);
		tv5= (TextView) view.findViewById(R.id.home_cate_tv5);
		tv6= (TextView) view.findViewById(R.id.home_cate_tv6);
		tv7= (TextView) view.findViewById(R.id.home_cate_tv7);
		
		
		gv_new_group = (NoScrollGridView) view.findViewById(R.id.home_gv_new_group);
		ll_new_group_more = (LinearLayout) view.findViewById(R.id.home_ll_new_group_more);
		
		
		lv_new_activity = (NoScrollListView) view.findViewById(R.id.home_lv_new_activity);
		ll_new_activity_more= (LinearLayout) view.findViewById(R.id.home_ll_new_activity_more);
		
		gv_second= (NoScrollGridView) view.findViewById(R.id.home_gv_second);
		ll_second_more= (LinearLayout) view.findViewById(R.id.home_ll_seconds_kill_more);
		
		gv_recommend= (NoScrollGridView) view.findViewById(R.id.home_gv_recommend);
		ll_recommend_more= (LinearLayout) view.findViewById(R.id.home_ll_selection_rec_more);
		
		gv_share= (NoScrollGridView) view.findViewById(R.id.home_gv_share);
		ll_share_more= (LinearLayout) view.findViewById(R.id.home_ll_community_share_more);

		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);
		rl6.setOnClickListener(this);
		rl7.setOnClickListener(this);
		rl8.setOnClickListener(this);
		
		ll_new_group_more.setOnClickListener(this);
		ll_new_activity_more.setOnClickListener(this);
		ll_second_more.setOnClickListener(this);
		ll_recommend_more.setOnClickListener(this);
		ll_share_more.setOnClickListener(this);

		DensityUtil.setDisplayWeight(context, mImageSlideShowView, 0.3333333333333333);
		mSwipeRefreshWidget.setColorSchemeColors(getResources().getColor(
				R.color.main_color));
		// A pull reloads all seven sections. The spinner is hidden after 2000 ms whether or not
		// the replies have arrived, and unlike onStart this path leaves
		// MyApplication.is_refresh_home untouched.
		mSwipeRefreshWidget.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {

				getData();
				// 设置定时器，假定2秒之后数据刷新完毕（这时设置刷新界面消失）！
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mSwipeRefreshWidget.setRefreshing(false);
					}
				}, 2000);
			}
		});

	}

	

	/**
	 * Section views filled by the loaders; each loader sets a new adapter on its view rather than
	 * updating the old one.
	 */
	NoScrollListView lv_new_activity;
	NoScrollGridView gv_recommend;
	NoScrollGridView gv_second;
	NoScrollGridView gv_share;
	LinearLayout ll_new_group_more;
	LinearLayout ll_new_activity_more;
	LinearLayout ll_second_more;
	LinearLayout ll_recommend_more;
	LinearLayout ll_share_more;
	NoScrollGridView gv_new_group;
	/**
	 * Starts all loaders at once without waiting on any of them. Sections therefore appear in
	 * whatever order the replies arrive, and a section whose request fails keeps the adapter it
	 * had before.
	 */
	private void getData() {
		
		// The seven loaders run on the calling (main) thread, so the async HTTP handlers bind to
		// the main Looper and their callbacks are delivered on the UI thread; each success
		// handler's runOnUiThread then runs its view updates inline.
		getHomeSlideImage();// 首页轮播图
		getStoreType();// 商家类别
		getGroupList();
		getActivityList();
		getRecommendList();
		getSecondList();
		getShareList();
	}
	
	/**
	 * Posts the slideshow request. On a successful reply it collects each item's advertpic into
	 * imageUrls and hands the list to the slideshow view along with the refresh widget; for
	 * example, three items give a three-entry URL list in server order.
	 */
	private void getHomeSlideImage() {

		RequestParams params = new RequestParams();
		params.add("act", APIContact.首页轮播图);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				System.out.println(content);
				Gson gson = new Gson();
				// A new list on every reply, so a refresh replaces the previous URLs rather than
				// appending to them.
				imageUrls = new ArrayList<String>();
				try {
					
					Type type = new TypeToken<MsgList<HomeSlideShow>>() {
					}.getType();
						// Any exception here or in the steps after it is caught below and only
						// logged, with no toast. This includes the null that Gson returns for an
						// empty body.
						MsgList<HomeSlideShow> msg1 = gson.fromJson(content,type);
							if (msg1.isSuccess()) {
								// Kept in the rlsit field; only the picture addresses are passed
								// on.
								rlsit = msg1.getItems();
								System.out.println(rlsit.size());
								for (int i = 0; i < rlsit.size(); i++) {
									imageUrls.add(rlsit.get(i).getAdvertpic());
								}

								// Unlike the other loaders, this one calls the view directly
								// without runOnUiThread and relies on the callback already running
								// on the main thread.
								mImageSlideShowView.initData(imageUrls,
										ImageView.ScaleType.FIT_XY, mSwipeRefreshWidget);

						} else {	
							LogUtil.i(TAG, "失败原因:" + msg1.getMsg());
						}
					} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
			}

			// A request failure shows a short toast. Every loader does this, so one outage can
			// show several toasts in a row.
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});

	}

	/**
	 * Loads the store categories and replaces stylist as a whole. It then fills the icons and
	 * labels of tiles 5 to 7 from the first three entries.
	 */
	private void getStoreType() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.商家类别);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				System.out.println(content);
				LogUtil.i(TAG, content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<MsgList<StoreType>>() {
					}.getType();
					MsgList<StoreType> msg1 = gson.fromJson(content, type);
					if (msg1.isSuccess()) {
						stylist = msg1.getItems();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Tiles 5 to 7 are filled only when more than two categories
								// arrive; with fewer they keep their layout defaults, and
								// storeTypeOnclick ignores a tile with no category behind it.
								if(stylist.size()>2){
									ToolImage.displayImage(stylist.get(0).getPic(), iv5);
									ToolImage.displayImage(stylist.get(1).getPic(), iv6);
									ToolImage.displayImage(stylist.get(2).getPic(), iv7);
								
									tv5.setText(stylist.get(0).getTypename());
									tv6.setText(stylist.get(1).getTypename());
									tv7.setText(stylist.get(2).getTypename());
								}
							}
						});
					} else {
						LogUtil.i(TAG, "失败原因:" + msg1.getMsg());
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});

	}

	/**
	 * Requests the newest group buys for the stored community with topsize 3, and shows them in
	 * gv_new_group through a new HomeGroupbuyAdapter.
	 */
	private void getGroupList() {
		Community commu = LoginInterceptor.getCommunity(context);
		RequestParams params = new RequestParams();
		params.add("act", APIContact.最新拼购);
		// Only these five section loaders send a community code; the slideshow and category
		// requests do not. Changing the stored community and reloading therefore changes these
		// sections while those two stay scoped the same.
		params.add("community", commu.getShequcode());
		params.add("topsize", "3");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<Groupbuy>>() {
					}.getType();
					MsgList<Groupbuy> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						gblist = msg.getItems();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								gbadpter = new HomeGroupbuyAdapter(context, gblist);
								gv_new_group.setAdapter(gbadpter);
							}
						});

					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}
	
	/**
	 * Same pattern as getGroupList with topsize 1. The reply is shown in lv_new_activity through
	 * ActivityAdapter.
	 */
	private void getActivityList() {
		Community commu = LoginInterceptor.getCommunity(context);
		RequestParams params = new RequestParams();
		params.add("act", APIContact.最新活动);
		params.add("community", commu.getShequcode());
		params.add("topsize", "1");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<ActivityItem>>() {
					}.getType();
					MsgList<ActivityItem> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						aclist = msg.getItems();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								acadpter = new ActivityAdapter(context, aclist);
								lv_new_activity.setAdapter(acadpter);
							}
						});

					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}
	
	/**
	 * Same pattern with topsize 3 for HomeGoodSecond items, shown in gv_second through
	 * HomeSecondAdapter.
	 */
	private void getSecondList() {
		Community commu = LoginInterceptor.getCommunity(context);
		RequestParams params = new RequestParams();
		params.add("act", APIContact.首页秒杀专区);
		params.add("community", commu.getShequcode());
		params.add("topsize", "3");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<HomeGoodSecond>>() {
					}.getType();
					MsgList<HomeGoodSecond> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						hslist = msg.getItems();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hsadpter = new HomeSecondAdapter(context, hslist);
								gv_second.setAdapter(hsadpter);
							}
						});

					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}
	

	/**
	 * Same pattern with topsize 3 for StoreGood items, shown in gv_recommend through
	 * HomeRecommendAdapter.
	 */
	private void getRecommendList() {
		Community commu = LoginInterceptor.getCommunity(context);
		RequestParams params = new RequestParams();
		params.add("act", APIContact.首页精选推荐);
		params.add("community", commu.getShequcode());
		params.add("topsize", "3");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<StoreGood>>() {
					}.getType();
					MsgList<StoreGood> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						stlist = msg.getItems();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								readpter= new HomeRecommendAdapter(context, stlist);
								gv_recommend.setAdapter(readpter);
							}
						});

					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}

	

	/**
	 * Unlike the other section loaders, this one asks for a row range instead of a topsize:
	 * startRow 1 and endRow 3, with an empty userid. Results go to gv_share through
	 * HomeShareAdapter.
	 */
	private void getShareList() {
		Community commu = LoginInterceptor.getCommunity(context);
		RequestParams params = new RequestParams();
		params.add("act", APIContact.社区分享列表);
		params.add("community", commu.getShequcode());
		params.put("userid", "");
		params.add("startRow", "1");
		params.add("endRow", "3");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<ShareInfo>>() {
					}.getType();
					MsgList<ShareInfo> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						shlist = msg.getItems();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								shadpter = new HomeShareAdapter(context, shlist);
								gv_share.setAdapter(shadpter);
							}
						});

					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}
	


	/**
	 * Raw slideshow items from the last successful reply.
	 */
	List<HomeSlideShow> rlsit;
	private ImageView iv5;
	private ImageView iv6;
	private ImageView iv7;
	private TextView tv5;
	private TextView tv6;
	private TextView tv7;
	private LinearLayout rl1;
	private LinearLayout rl2;
	private LinearLayout rl3;
	private LinearLayout rl4;
	private LinearLayout rl5;
	private LinearLayout rl6;
	private LinearLayout rl7;
	private LinearLayout rl8;
	/**
	 * Adapters from the most recent replies; a reload replaces each one rather than updating it.
	 */
	HomeGroupbuyAdapter gbadpter;
	ActivityAdapter acadpter;
	HomeSecondAdapter hsadpter;
	HomeRecommendAdapter readpter;
	HomeShareAdapter shadpter;
	private ImageView search;

	


}
