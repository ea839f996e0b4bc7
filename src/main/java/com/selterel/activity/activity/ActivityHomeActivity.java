/*
 * Shows a paged, pull-to-refresh list of community activities loaded from the server, with a
 * message icon and a share action in the title bar and four bottom tabs that open other screens.
 * onCreate builds the title bar, the list header and the list callbacks, then triggers the list's
 * refresh, which calls refresh(); pulling up calls loadMore(). Both post a delayed task on the
 * shared Handler that sets page and calls getData. The response callback reads isLoadMore to
 * decide whether to append the new page to molist or replace it, then reports the outcome back to
 * the list widget.
 */
package com.selterel.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.MainActivity;
import com.selterel.activity.MessageListActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.activity.ActivityAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.ActivityItem;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarView;
import com.selterel.view.viewpagegridview.ViewPageGridViewActivity;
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
 * 社区活动首页
 * 
 */

public class ActivityHomeActivity extends MatchActionBarActivity implements
		OnClickListener {

	/**
	 * Pull-to-refresh list; its header view holds the grid pager inflated in initview.
	 */
	private ZrcListView listview;
	ViewPageGridViewActivity viewPageGridView;

	private ActivityAdapter madpter;

	/**
	 * The most recent page parsed from a response; it is replaced on every successful parse.
	 */
	private List<ActivityItem> list = new ArrayList<ActivityItem>();

	/**
	 * Accumulated rows backing the adapter: cleared on refresh and appended to on load-more.
	 */
	private List<ActivityItem> molist = new ArrayList<ActivityItem>();

	/**
	 * 1-based page index used to compute the requested row range; loadMore increments it before
	 * the request, and the failure paths decrement it again.
	 */
	private int page = 1;

	/**
	 * Set true by the loadMore task and read by the response handler to choose append or replace;
	 * each load-more outcome resets it to false.
	 */
	private Boolean isLoadMore = false;

	/**
	 * Created with the activity and used only to delay the start of refresh and load-more
	 * requests.
	 */
	private Handler handler = new Handler();

	RadioButton tab1, tab2, tab3, tab4;

	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_home);
		initviewTitle();
		initview();
		initListView();
		listview.refresh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// When the title bar is not bound yet, the unread-message badge update is retried once
		// after 100 ms.
		if( mTitleBarView != null ){
			mTitleBarView.setIvLeftNum(MyApplication.NEW_MSG_NUM);
		}else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mTitleBarView.setIvLeftNum(MyApplication.NEW_MSG_NUM);
				}
			}, 100);
		}
	}

	/***
	 * 初始化title
	 */
	private void initviewTitle() {
		intent = getIntent();
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, R.color.title_bar);
		mTitleBarView.setIvLeftinit();
		mTitleBarView.setIvLeft(R.drawable.message_n);
		// Opening the message list requires a logged-in user; otherwise the login screen is shown.
		mTitleBarView.setIvLeftOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = LoginInterceptor.getUserInfo(context); // 判断登录
				if (user == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					Intent intent = new Intent(context,
							MessageListActivity.class);
					startActivity(intent);
				}
			}
		});
		mTitleBarView.setIvRight2(R.drawable.header_share);
		// Shares a fixed plain-text message through the system chooser.
		mTitleBarView.setIvRight2OnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String msg = "拇指街：http://www.share-site.example/share/";
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(Intent.createChooser(intent, "选择分享"));
			}
		});
		mTitleBarView.setTitleText("社区活动");
	}

	/***
	 * 初始化控件
	 */
	private void initview() {
		listview = (ZrcListView) findViewById(R.id.ac_activity_lv);

		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_activity_home_top, null);

		viewPageGridView = (ViewPageGridViewActivity) view
				.findViewById(R.id.ac_activity_vpgv);

		// No real adapter exists until the first successful refresh creates one in getData.
		listview.setAdapter(null);
		listview.addHeaderView(view);

		tab1 = (RadioButton) findViewById(R.id.tab_rb_a);
		tab2 = (RadioButton) findViewById(R.id.tab_rb_b);
		tab3 = (RadioButton) findViewById(R.id.tab_rb_c);
		tab4 = (RadioButton) findViewById(R.id.tab_rb_d);

		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tabs a and d open MainActivity at positions 0 and 3; tabs b and c need a logged-in user
		// before opening the management or publish screen.
		switch (v.getId()) {
		case R.id.tab_rb_a:
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("position", 0);
			startActivity(intent);
			break;
		case R.id.tab_rb_b:
			user = LoginInterceptor.getUserInfo(context); // 判断登录
			if (user == null) {
				LoginInterceptor.ToLogin(context);
			} else {
				intent = new Intent(context, ActivityManageHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.tab_rb_c:
			user = LoginInterceptor.getUserInfo(context); // 判断登录
			if (user == null) {
				LoginInterceptor.ToLogin(context);
			} else {
				intent = new Intent(context, ActivityManageAddActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", "活动发布");
				startActivity(intent);
			}
			break;
		case R.id.tab_rb_d:
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("position", 3);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Configures the refresh header and load-more footer and routes their start events to refresh
	 * and loadMore.
	 */
	private void initListView() {

		SimpleHeader header = new SimpleHeader(context);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listview.setHeadable(header);

		SimpleFooter footer = new SimpleFooter(context);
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

	// 获得数据
	private void getData() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.活动列表);
		params.add("userid", "");
		params.add("community", commu.getShequcode());
		// With load_num_every_page 10 and page 3, startRow is 30 - 10 + 1 = 21 and endRow is 30,
		// so each page asks for rows 21 to 30.
		params.add("startRow",
				((page * MyApplication.load_num_every_page) - MyApplication.load_num_every_page)
						+ 1 + "");
		params.add("endRow", (page * MyApplication.load_num_every_page) + "");

		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {

					// An anonymous TypeToken subclass keeps the generic MsgList<ActivityItem> type
					// for Gson, which a plain class literal would lose.
					Type type = new TypeToken<MsgList<ActivityItem>>() {
					}.getType();

					// Parsing runs on the response callback; a null item list is taken as an empty
					// page, and any parse failure falls into the catch, leaves the list unchanged
					// and ends the refresh or load-more.
					MsgList<ActivityItem> msg = gson.fromJson(content, type);

					list = msg.getItems();
					if (list == null) {
						list = new ArrayList<ActivityItem>();
					}

					// List and adapter changes are posted to the UI thread because they touch
					// views.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (isLoadMore) {// 加载更多
								// An empty load-more page adds nothing and stops load-more on the
								// list, which marks the end of the data.
								if (list.size() == 0) {
									molist.addAll(list); // 新得到的数据加入到缓冲集合
									listview.stopLoadMore();
								} else {
									molist.addAll(list); // 新得到的数据加入到缓冲集合
								}
								isLoadMore = false;
								madpter.notifyDataSetChanged();
								listview.setLoadMoreSuccess();
							} else { // 刷新
								// A refresh replaces all rows, points the empty view at the
								// no-results text and builds a fresh adapter over molist.
								molist.clear();
								molist.addAll(list);

								listview.setEmptyView(findViewById(R.id.empty));
								((TextView) findViewById(R.id.empty)
										.findViewById(R.id.empty_text))
										.setText("没有符合条件的信息！");
								madpter = new ActivityAdapter(context, molist);
								listview.setAdapter(madpter);
								listview.setRefreshSuccess("加载成功");
								// 第一页已满时开始自动加载更多
								if (list.size() >= MyApplication.load_num_every_page) {
									listview.startLoadMore();
								}
							}
							System.out.println("molist.size()==" + molist.size());
						}
					});

				} catch (Exception e) {

					Log.i(TAG, "数据解析失败!");
					// Parse failures follow the same rollback as network failures: a load-more
					// undoes its page step, while a refresh reports failure.
					if (isLoadMore) {
						isLoadMore = false;
						page -= 1;
						listview.setLoadMoreSuccess();
					} else {
						listview.setRefreshSuccess("加载失败");
					}
				}

				// Dismissed after both the success and parse-failure paths.
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {

				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				progress.dismiss();
				// A failed load-more keeps the shown rows and only ends the footer state; the page
				// counter already advanced in loadMore is rolled back.
				if (isLoadMore) {
					isLoadMore = false;
					page -= 1;
					listview.setLoadMoreSuccess();
				} else {
					listview.setRefreshSuccess("加载失败");
					// After a failed refresh, the empty view becomes a tap target that calls
					// listview.refresh again, which re-enters refresh().
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listview.setEmptyView(findViewById(R.id.empty));
							((TextView) findViewById(R.id.empty)
									.findViewById(R.id.empty_text))
									.setText("网络加载失败，点击此页面可重新载入！");

							findViewById(R.id.empty).setOnClickListener(
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											listview.refresh();
										}
									});
						}
					});
				}

			}
		});

	}

	/**
	 * The page step happens inside the delayed task, right before getData, so it pairs with the
	 * decrement made on failure.
	 */
	private void loadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoadMore = true;
				page += 1;
				getData();
			}
		}, MyApplication.load_delay_time);
	}

	/**
	 * Resets to the first page; molist is cleared only once the response arrives, so the old rows
	 * stay visible until then.
	 */
	private void refresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getData();
			}
		}, MyApplication.refresh_delay_time); // 刷新数据

	}

}
