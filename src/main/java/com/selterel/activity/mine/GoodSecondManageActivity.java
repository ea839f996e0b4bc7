/*
 * Shows a paged, pull-to-refresh list of the user's GoodSecond entries, with a title-bar button
 * that opens GoodSecondAddActivity in add mode. onCreate reads the user, draws the first page with
 * a direct getData call and registers a receiver. That receiver, pull-to-refresh and onRestart
 * (when MyApplication.is_refresh_good_second_manage is true) each reload from page 1. Load-more
 * raises page and appends. getData shares page and isLoadMore with these callers and, once parsed,
 * either appends the reply to molist or replaces molist on the UI thread. The receiver registered
 * in onCreate is unregistered in onDestroy.
 */
package com.selterel.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.mine.GoodSecondManageAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GoodSecond;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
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
 * 
 */
public class GoodSecondManageActivity extends MatchActionBarActivity {

	private User user;
	/**
	 * Action that senders must broadcast, with an int "refresh" extra other than -1, to make this
	 * screen reload its first page.
	 */
	public static final String BROADCAST = "mzj_good_second_manage_br";
	/**
	 * list is only the latest parsed page, while molist accumulates the rows shown and is the list
	 * given to the adapter.
	 */
	private List<GoodSecond> list = new ArrayList<GoodSecond>();
	private List<GoodSecond> molist = new ArrayList<GoodSecond>();
	private ZrcListView listview;
	private GoodSecondManageAdapter madpter;

	private int page = 1;
	private Boolean isLoadMore = false;
	private Handler handler = new Handler();

	private BroadcastReceiver broadcastReceiver;

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the flag is false, this restart skips the reload and the flag is set back to true
		// 100 ms later, so the next restart reloads unless the flag is cleared again.
		if (MyApplication.is_refresh_good_second_manage) {
			// 刷新页面
			page = 1;
			getData();
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					MyApplication.is_refresh_good_second_manage = true;
				}
			}, 100);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pub_activity_pull_list);
		// The user must be loaded before getData, because getData reads user.getUserid() for the
		// request.
		user = LoginInterceptor.getUserInfo(getApplicationContext());
		progress = new MyProgressDialog(this);
		initviewTitle();
		initView();
		// The first load calls getData directly, so it skips the refresh delay. isLoadMore is
		// still false, so it takes the replace branch.
		getData();
		registerBroadCastReceiver();
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, R.color.title_bar);
		mTitleBarView.setIvRight2(R.drawable.header_add);
		mTitleBarView.setIvRight2OnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), GoodSecondAddActivity.class);
				// The activity is started from the application context rather than this activity,
				// and that path needs the new-task flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The "act" and "title" extras go to GoodSecondAddActivity to mark this launch as
				// an add.
				intent.putExtra("act", "add");
				intent.putExtra("title", "新增秒杀");
				startActivity(intent);
			}
		});
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("秒杀管理");
	}

	private void initView() {

		listview = (ZrcListView) this.findViewById(R.id.pub_pull_list_lv);
		listview.setDividerHeight(10);
		initListView();

	}

	// 注册广播监听器
	private void registerBroadCastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Any "refresh" extra other than -1 triggers a reload from the first page; the
				// value itself is not used as a position.
				int position = intent.getIntExtra("refresh", -1);
				if (position != -1) {
					page = 1;
					getData();
				}
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(BROADCAST);
		this.registerReceiver(broadcastReceiver, intentToReceiveFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. Without it, the receiver would stay registered
		// against a destroyed activity.
		this.unregisterReceiver(broadcastReceiver);
	}

	private void initListView() {

		// 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listview.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(this);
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

	private void getData() {

		RequestParams params = new RequestParams();
		params.add("act", APIContact.秒杀商品列表);
		params.add("userid", user.getUserid());
		// Same inclusive 1-based window as other pages: with 20 rows per page, page 2 sends rows
		// 21 to 40.
		params.add("startRow", String.valueOf((page * MyApplication.load_num_every_page) - MyApplication.load_num_every_page + 1));
		params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {
					// json解析
					Type type = new TypeToken<MsgList<GoodSecond>>() {
					}.getType();
					final MsgList<GoodSecond> msg = gson.fromJson(content, type);
					// A null items list is replaced by an empty one, so an empty reply is treated
					// as a page with no rows.
					list = msg.getItems();
					if (list == null) {
						list = new ArrayList<GoodSecond>();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isLoadMore) {
								// During load-more, an empty page stops further automatic loading,
								// while a non-empty page is appended and the adapter notified.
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
								// Refresh, broadcast and restart reloads all come here, clearing
								// earlier rows and rebinding a new adapter over molist.
								molist.clear();
								molist.addAll(list);
								listview.setEmptyView(findViewById(R.id.empty));
								((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("没有符合条件的信息！");
								madpter = new GoodSecondManageAdapter(getApplicationContext(), molist);
								listview.setAdapter(madpter);
								listview.setRefreshSuccess("加载成功");
								// Auto load-more is enabled only after a full first page, since a
								// shorter one means the list is complete.
								if (list.size() >= MyApplication.load_num_every_page) {
									listview.startLoadMore();// 启动LoadMore。如果不调用则没有滚动到底自动加载更多的功能。
								}
							}
							System.out.println("molist.size()==" + molist.size());
						}
					});
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
					// Undoes the page increment made by loadMore, so the next load-more asks for
					// the same page again.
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
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				// The toast uses the context field inherited from MatchActionBarActivity, not the
				// activity reference used by the other list screen.
				Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				// On failure the page counter is rolled back after a failed load-more.
				if (isLoadMore) {
					page = page - 1;
					isLoadMore = false;
					listview.setLoadMoreSuccess();// 执行加载更多完成
				} else {
					listview.setRefreshSuccess("加载失败"); // 通知加载失败
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listview.setEmptyView(findViewById(R.id.empty));
							((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("网络加载失败，点击此页面可重新载入！");
							// Tapping the empty view calls listview.refresh(), which goes through
							// the refresh listener back to refresh() and page 1.
							findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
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

	private void loadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Both fields are set before getData, because its response handler reads
				// isLoadMore to choose the append path.
				isLoadMore = true;
				page = page + 1;
				getData();
			}
		}, MyApplication.load_delay_time);
	}

	private void refresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only resets the page. isLoadMore is left as it is, because every completed
				// load-more clears it.
				page = 1;
				getData();
			}
		}, MyApplication.refresh_delay_time);
	}

}
