/*
 * Shows a paged, pull-to-refresh list of the logged-in user's store goods and returns the tapped
 * item to the calling screen as JSON. onCreate builds the list and calls listview.refresh(), which
 * fires the refresh listener: refresh() then resets page to 1 and calls getData after a delay, and
 * load-more does the same after incrementing page. getData posts a row-range request and parses
 * the reply into list. On the UI thread it then either appends that page to molist or replaces
 * molist and builds a new adapter. The fields page and isLoadMore tell the shared response handler
 * which kind of request it is answering, so they are set before getData runs.
 */
package com.selterel.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.mine.GoodSecondGoodListAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.StoreGood;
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
 * 选择在售商品列表
 *
 */
public class GoodSecondGoodListActivity extends MatchActionBarActivity {

	/**
	 * list holds only the page most recently parsed from the server, while molist gathers every
	 * row shown and backs the adapter, so item clicks index into molist.
	 */
	private List<StoreGood> list = new ArrayList<StoreGood>();
	private List<StoreGood> molist = new ArrayList<StoreGood>();
	private ZrcListView listview;
	private GoodSecondGoodListAdapter madpter;

	/**
	 * The page counter is 1-based: refresh sets it to 1, load-more raises it before the request,
	 * and a failed or unparsable load-more lowers it again.
	 */
	private int page = 1;
	/**
	 * Selects append (true) or replace (false) in the response handler, and is cleared once a
	 * load-more response or failure is handled.
	 */
	private Boolean isLoadMore = false;
	private Handler handler = new Handler();
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pub_activity_pull_list);
		initView();
		initviewTitle();
		// Starts the first load through the refresh listener that initListView registered, so
		// initView must have run before this call.
		listview.refresh();
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("在售商品");
	}

	private void initView() {
		this.progress = new MyProgressDialog(this);
		listview = (ZrcListView) this.findViewById(R.id.pub_pull_list_lv);
		listview.setDividerHeight(2);
		initListView();
		listview.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				Intent resultIntent = new Intent();
				// The clicked position is used as an index into molist, the same list that was
				// handed to the adapter.
				resultIntent.putExtra("StoreGood", gson.toJson(molist.get(position)));
				// The calling screen reads the "StoreGood" extra as JSON.
				setResult(GoodSecondAddActivity.resultcode_choose, resultIntent);
				finish();
			}

		});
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
		params.add("act", APIContact.店铺在售商品);
		params.add("userid", LoginInterceptor.getUserInfo(context).getUserid());
		// Inclusive 1-based row window: if load_num_every_page were 10, page 3 would send startRow
		// 21 and endRow 30.
		params.add("startRow", String.valueOf((page * MyApplication.load_num_every_page) - MyApplication.load_num_every_page + 1));
		params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {
					// json解析
					Type type = new TypeToken<MsgList<StoreGood>>() {
					}.getType();
					// Parsing sits inside the try, so an exception from fromJson or from calling
					// getItems on a null result goes to the catch block below.
					final MsgList<StoreGood> msg = gson.fromJson(content, type);
					list = msg.getItems();
					// A missing items array is treated as an empty page, so the size checks below
					// cannot throw.
					if (list == null) {
						list = new ArrayList<StoreGood>();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isLoadMore) {
								// An empty page during load-more calls stopLoadMore to end
								// automatic loading. Both branches append whatever arrived.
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
								// Refresh discards earlier rows and builds a new adapter over
								// molist, and the empty view shows the no-match text when nothing
								// came back.
								molist.clear();
								molist.addAll(list);
								listview.setEmptyView(findViewById(R.id.empty));
								((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("没有符合条件的信息！");
								madpter = new GoodSecondGoodListAdapter(getApplicationContext(), molist);
								listview.setAdapter(madpter);
								listview.setRefreshSuccess("加载成功");
								// Load-more is switched on only when a full page arrived, because
								// a shorter first page means there are no further rows.
								if (list.size() >= MyApplication.load_num_every_page) {
									listview.startLoadMore();// 启动LoadMore。如果不调用则没有滚动到底自动加载更多的功能。
								}
							}
							System.out.println("molist.size()==" + molist.size());
						}
					});
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
					// A parse failure is handled like a network failure: a load-more rolls back
					// its page increment, and a refresh reports failure.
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
				Toast.makeText(GoodSecondGoodListActivity.this, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				// Load-more failure steps page back, so the next load-more asks again for the page
				// that failed.
				if (isLoadMore) {
					isLoadMore = false;
					page = page - 1;
					listview.setLoadMoreSuccess();// 执行加载更多完成
				} else {
					listview.setRefreshSuccess("加载失败"); // 通知加载失败
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listview.setEmptyView(findViewById(R.id.empty));
							((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("网络加载失败，点击此页面可重新载入！");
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
		// The page increment and the request run only after load_delay_time has passed, on this
		// activity's handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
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
				page = 1;
				getData();
			}
		}, MyApplication.refresh_delay_time);
	}

}
