/*
 * Shows a paged, pull-to-refresh list of group-buy items for the user whose id and name arrive in
 * the launching intent. onCreate builds the title bar and list widget, then starts a refresh. The
 * list's refresh and load-more callbacks go through refresh() and loadMore(), which set page and
 * isLoadMore after a delay and then call getGroupbuyList(). That method posts the row range for
 * the current page and parses the JSON reply. On the UI thread it then either replaces molist1 and
 * installs a new adapter (refresh) or appends to molist1 and notifies the existing adapter (load
 * more).
 */
package com.selterel.activity.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.groupbuy.GroupBuyAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Groupbuy;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.ToolToast;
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

public class TransferListActivity extends MatchActionBarActivity {
	private Context context;
	private Intent intent;
	private ZrcListView listview;
	private String uid;
	Gson gson = new Gson();
	private static String TAG = "GroupBuyListActivity";
	/**
	 * One-based page number: refresh resets it to 1, loadMore increments it before requesting, and
	 * a failed load-more decrements it back so the same page is asked for again.
	 */
	private int page = 1;
	/**
	 * Set true only in loadMore; it decides whether a reply is appended or replaces the list, and
	 * is cleared once a load-more reply or failure is handled.
	 */
	private Boolean isLoadMore = false;
	private Handler handler = new Handler();
	private MyProgressDialog progress;
	/**
	 * Holds only the most recently received page; it is reassigned on every successful reply.
	 */
	private List<Groupbuy> hlist = new ArrayList<Groupbuy>();
	/**
	 * Accumulates every row shown and is the list the adapter reads, so it is cleared and filled
	 * in place rather than reassigned.
	 */
	private List<Groupbuy> molist1 = new ArrayList<Groupbuy>();
	/**
	 * Created on each successful refresh; the load-more branch calls notifyDataSetChanged on it,
	 * and load more is started only after it has been set.
	 */
	private GroupBuyAdapter hadpter;
	private String uname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_pull_list);
		context = getApplicationContext();
		progress = new MyProgressDialog(this);
		intent = getIntent();
		uid = intent.getStringExtra("uid");
		uname=intent.getStringExtra("uname");
		initviewTitle();
		initview();
		initListView();
		// Starts the header's refresh; the start listener set in initListView then runs refresh(),
		// which issues the first request for page 1.
		listview.refresh(); // 主动下拉刷新
	}

	private void initviewTitle() {
		intent = getIntent();
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText(this.uname + "的拼购");
	}

	private void initview() {
		listview = (ZrcListView) findViewById(R.id.pub_pull_list_lv);
	}

	private void getGroupbuyList() {

		RequestParams params = new RequestParams();
		params.add("act", APIContact.拼购商品列表);
		params.add("userid", uid);
		params.add("community", commu.getShequcode());
		// Rows are one-based and inclusive: with 10 rows per page, page 1 asks for rows 1 to 10
		// and page 3 for rows 21 to 30.
		params.add("startRow", String.valueOf(page
				* MyApplication.load_num_every_page
				- MyApplication.load_num_every_page + 1));
		params.add("endRow", String.valueOf(page
				* MyApplication.load_num_every_page));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtil.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<Groupbuy>>() {
					}.getType();
					final MsgList<Groupbuy> msg = gson.fromJson(content, type);
					hlist = msg.getItems();
					// A reply with no items becomes an empty list, so the size checks below work
					// on it.
					if (hlist == null) {
						hlist = new ArrayList<Groupbuy>();
					}
					System.out.println("hlist=="+gson.toJson(hlist));
					// Changes to molist1, the adapter and the list widget are posted to the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isLoadMore) {
								// An empty page ends load more through stopLoadMore; a non-empty
								// page is appended.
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
								// A refresh drops all previous rows and builds a new adapter over
								// molist1.
								molist1.clear();
								if (hlist != null) {
									molist1.addAll(hlist);
									hadpter = new GroupBuyAdapter(context,
											molist1);
									listview.setAdapter(hadpter);
									listview.setRefreshSuccess("加载成功");
									// Only a full page suggests more rows exist: with 10 per page,
									// a reply of 10 turns load more on, while 7 leaves it off.
									if (hlist.size() >= MyApplication.load_num_every_page)
										listview.startLoadMore();
								}
								// Registered on every refresh, so an empty result shows the
								// no-match message.
								listview.setEmptyView(findViewById(R.id.empty));
								((TextView) findViewById(R.id.empty)
										.findViewById(R.id.empty_text))
										.setText("没有符合条件的信息！");
							}
							System.out.println("molist1.size()=="
									+ molist1.size());
						}
					});
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
					// A reply that cannot be parsed gets the same rollback as a network failure
					// below.
					if (isLoadMore) {
						isLoadMore = false;
						page--;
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
				// A failed load-more keeps the rows already shown and only releases the footer;
				// page is decremented, so the next load-more asks again for the page that
				// failed.
				if (isLoadMore) {
					isLoadMore = false;
					page--;
					listview.setLoadMoreSuccess();
				} else {
					listview.setRefreshSuccess("加载失败");
					// On a failed refresh the empty view becomes a retry target, and tapping it
					// requests again with the current page, which is 1 after a refresh.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listview.setEmptyView(findViewById(R.id.empty));
							((TextView) findViewById(R.id.empty)
									.findViewById(R.id.empty_text))
									.setText("网络加载失败，点击此页面可重新载入！");
							findViewById(R.id.empty).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											getGroupbuyList(); // 重新请求数据
										}
									});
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

		// 下拉刷新事件回调
		listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});

		// 加载更多事件回调
		listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});
	}

	private void loadMore() {
		// The flag and page are set inside the delayed task, just before the request, so the reply
		// is appended.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoadMore = true;
				page++;
				getGroupbuyList();
			}
		}, MyApplication.load_delay_time);
	}

	private void refresh() {
		// Returns to page 1 and scrolls to the top before requesting, so the reply replaces
		// molist1.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listview.setSelection(0); // 返回到顶部
				getGroupbuyList();
			}
		}, MyApplication.refresh_delay_time);
	}
}
