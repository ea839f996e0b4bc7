/*
 * Shows the user's points records as a paged pull-to-refresh list, with a header row giving the
 * points total and a link to the points rules. refresh and loadMore post delayed runnables that
 * set page (and isLoadMore), then getData. getData runs getNetData on a new thread with its own
 * Looper, which onFinish quits when the request ends. Response handling switches to the UI thread:
 * a refresh replaces molist and builds a new adapter, a load more appends to molist. Failures step
 * page back so the same page is requested next time.
 */
package com.selterel.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.mine.IntegralListAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.IntegralList;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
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

public class IntegralListActivity extends MatchActionBarActivity{
	private ZrcListView listview;
	/**
	 * Holds only the latest page; it is replaced by each response.
	 */
	private List<IntegralList> list = new ArrayList<IntegralList>();
	/**
	 * Rows shown by the adapter; cleared on refresh and appended to on load more.
	 */
	private List<IntegralList> molist= new ArrayList<IntegralList>();
	/**
	 * Created anew on each successful refresh; the load-more path only notifies it.
	 */
	private IntegralListAdapter madpter;
	/**
	 * 1-based page index used to compute the row range sent to the server.
	 */
	private int page =1;
	/**
	 * Tells the response handlers whether to append (load more) or replace (refresh).
	 */
	private Boolean isLoadMore = false;
	/**
	 * Created while the activity is built on the main thread, so the delayed runnables in refresh
	 * and loadMore run there.
	 */
	private Handler handler = new Handler();
	private TextView inte,integral_rule;
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_pull_list_new);
		initView();
		initviewTitle();
		
	}
	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("我的积分");
	}

	private void initView() {
		listview = (ZrcListView) this.findViewById(R.id.comment_list_lv);
		// 列表顶部显示当前积分和积分规则入口
		View mheader = LayoutInflater.from(this).inflate(R.layout.activity_user_integrate_top, null);
		// The inflated layout becomes the first list row, above the records.
		listview.addHeaderView(mheader);
		inte = (TextView) mheader.findViewById(R.id.user_integral);
		integral_rule = (TextView) mheader.findViewById(R.id.user_integral_rule);
		initListView();
		integral_rule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent =new Intent(getApplicationContext(),HelpDetailActivity.class);
				intent.putExtra("title", "积分规则");
				intent.putExtra("url", APIContact.积分规则);
				startActivity(intent);
			}
		});
	}
	private void initListView() {

		// 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
		SimpleHeader header = new SimpleHeader(this);
		// Colours are ARGB ints with full alpha.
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
				// Pull-down and the initial listview.refresh() both come here, which resets page
				// to 1.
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
		
		// 开始第一次刷新（如果设置了下拉刷新，建议初始化数据时主动刷新）
		listview.refresh();
	}
	
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a message loop for the response handler created in
				// getNetData. loop() blocks until onFinish quits it, then the thread ends.
				Looper.prepare();
				getNetData();
				Looper.loop();
			}
		}).start();
	}
	private void getNetData() {
		RequestParams params = new RequestParams();
		params.add("act", "queryintegrals");
		params.add("userid", LoginInterceptor.getUserInfo(getApplicationContext()).getUserid());
		// Rows are 1-based and inclusive. With N rows per page, page p asks for (p-1)N+1 through
		// pN; for example N=10, page 2 gives startRow 11 and endRow 20.
		params.add("startRow", String.valueOf(page * MyApplication.load_num_every_page - MyApplication.load_num_every_page + 1));
		params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String t) {
				Log.i(TAG, "接收的数据:"+t);
				try {
					Type type = new TypeToken<MsgList<IntegralList>>(){}.getType();
					MsgList<IntegralList> msg = gson.fromJson(t, type);
					list = msg.getItems();
					// A missing items array becomes an empty list, so the size checks and addAll
					// below never see null.
					if (list == null) {
						list = new ArrayList<IntegralList>();
					}
					// The callback arrives on the worker thread, so list and adapter changes are
					// posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isLoadMore) {
								// Both branches append; an empty page also calls stopLoadMore, and
								// setLoadMoreSuccess follows in either case.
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
							molist.clear();
							molist.addAll(list);

							listview.setEmptyView(findViewById(R.id.empty));
							((TextView) findViewById(R.id.empty)
									.findViewById(R.id.empty_text))
									.setText("没有符合条件的信息！");
							madpter = new IntegralListAdapter(
									getApplicationContext(), molist);
							listview.setAdapter(madpter);

							// 刷新成功
							listview.setRefreshSuccess("加载成功");

							// Load-more is enabled only after a refresh succeeds.
							listview.startLoadMore();
							User u = LoginInterceptor.getUserInfo(getApplicationContext());
							// The total comes from the locally stored user info, not from this
							// response.
							inte.setText(u.getUserpoint());
							}
							System.out.println("molist.size()=="+molist.size());
						}
					});
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isLoadMore) {
								isLoadMore = false;
								// Undoes the page++ from loadMore so the next attempt asks for the
								// same page.
								page--;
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
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				Toast.makeText(getApplicationContext(),
						"获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT)
						.show();
				if (isLoadMore) {
					isLoadMore = false;
					page--;
					listview.setLoadMoreSuccess();
				} else {
					listview.setRefreshSuccess("加载失败");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// After a failed refresh the empty view becomes a tap target that
							// starts listview.refresh() again.
							listview.setEmptyView(findViewById(R.id.empty));
							((TextView) findViewById(R.id.empty)
									.findViewById(R.id.empty_text))
									.setText("网络加载失败，点击此页面可重新载入！");
							findViewById(R.id.empty).setOnClickListener(
									new View.OnClickListener() {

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

			@Override
			public void onFinish() {
				// Called after success or failure; quitting this thread's loop lets the thread
				// started by getData finish.
				Looper.myLooper().quit();
			}
		});

	}
	private void loadMore() {
		// page++ happens inside the delayed runnable, so the page number changes only when the
		// request is actually made.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoadMore = true;
				page++;
				getData();
			}
		}, MyApplication.load_delay_time);// 延时执行，否则加载太快看不出数据是刷新的
	}

	private void refresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// isLoadMore is not touched here; each load-more response clears it.
				page = 1;
				getData();
			}
		}, MyApplication.refresh_delay_time);// 延时执行，否则刷新太快看不出效果
	}
}
