/*
 * Shows a pull-to-refresh, paged list of activity items for the user whose id and name come in the
 * launching Intent. onCreate sets up the title and list, then starts a refresh. The list's refresh
 * and load-more callbacks post delayed tasks that set page and isLoadMore before calling
 * getGroupbuyList. getGroupbuyList requests a row range, parses the JSON reply and either replaces
 * or extends molist1, the list shared with the adapter. On failure, a load-more rolls the page
 * back, while a refresh shows an empty view that can be tapped to retry.
 */
package com.selterel.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.activity.ActivityAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.ActivityItem;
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

/**
 * 用户的活动列表
 *
 */
public class ActivityListActivity extends MatchActionBarActivity{
	private static String TAG ="GroupBuyListActivity";
	Gson gson = new Gson();
	
	private Intent intent;
	private Context context;
	private MyProgressDialog progress;
	private String uid,uname;
	
	private ZrcListView listview;
	/**
	 * One-based page number that getGroupbuyList turns into a row range; loadMore raises it,
	 * refresh resets it to 1, and a failed load-more lowers it again.
	 */
	private int page = 1;
	/**
	 * Chooses whether a response is appended (true) or replaces the list (false); each handled
	 * response sets it back to false.
	 */
	private Boolean isLoadMore = false;
	private Handler handler = new Handler();
	/**
	 * Created anew on every successful refresh and reused by load-more, which only notifies it of
	 * changes.
	 */
	private ActivityAdapter hadpter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_pull_list);
		context = getApplicationContext();
		progress = new MyProgressDialog(this);
		
		intent = getIntent();
		uid = intent.getStringExtra("uid");
		uname = intent.getStringExtra("uname");

		initviewTitle();
	    initview();
        initListView();
        // Starts the first load through the list's own refresh, after the header, footer and
        // listeners have been set up.
        listview.refresh();
	}
	private void initviewTitle(){
		intent = getIntent();
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText(uname+"的活动");
	}
	private void initview(){
		listview = (ZrcListView) findViewById(R.id.pub_pull_list_lv);
	}

	//查询活动
	private List<ActivityItem> hlist =new ArrayList<ActivityItem>();
	/**
	 * Backing list given to the adapter: a refresh clears and refills it, and a load-more appends
	 * to it.
	 */
	private List<ActivityItem> molist1 =new ArrayList<ActivityItem>();
	private void getGroupbuyList(){
		RequestParams params = new RequestParams();
		params.add("act", APIContact.活动列表);
		params.add("userid", uid);
		params.add("community",commu.getShequcode());
		// The rows run from (page-1)*n+1 to page*n, where n is load_num_every_page; with n = 10
		// and page 2 the request asks for rows 11 to 20.
		params.add("startRow", String.valueOf((page*MyApplication.load_num_every_page)-MyApplication.load_num_every_page+1));
		params.add("endRow", String.valueOf(page*MyApplication.load_num_every_page));
		HttpUtil.post(params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				LogUtil.i(TAG,"接收的数据:"+ content);
				try {
					// TypeToken keeps the generic type MsgList<ActivityItem> so Gson can build the
					// items as ActivityItem objects.
					Type type = new TypeToken<MsgList<ActivityItem>>(){}.getType();
					MsgList<ActivityItem> msg= gson.fromJson(content, type);
					hlist = msg.getItems();
					// A reply without items is treated as an empty page, so the size checks below
					// cannot hit null.
					if (hlist == null) {
						hlist = new ArrayList<ActivityItem>();
					}
					System.out.println("hlist=="+gson.toJson(hlist));
					// List and adapter changes are made through runOnUiThread so they happen on
					// the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							if (isLoadMore) {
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
								// A refresh drops earlier pages and binds a new adapter to the
								// fresh list.
								molist1.clear();
								if (hlist != null) {
									molist1.addAll(hlist);
									hadpter = new ActivityAdapter(context, molist1);
									listview.setAdapter(hadpter);
									listview.setRefreshSuccess("加载成功");
									// Only a full page turns load-more on, because a shorter page
									// means the server has no further rows.
									if (hlist.size() >= MyApplication.load_num_every_page) {
										listview.startLoadMore();
									}
								}
								listview.setEmptyView(findViewById(R.id.empty));//设置空数据时显示...
								((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("没有符合条件的信息！");
							}
							System.out.println("molist1.size()=="
									+ molist1.size());
						}
					});
				} catch (Exception e) {
					LogUtil.i(TAG,"数据解析失败!");
					// A parse failure is handled like a network failure, so a failed load-more can
					// be retried for the same page.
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
			public void onFailure(int statusCode, Header[] headers,Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				if (isLoadMore) {
					isLoadMore = false;
					page--;
					listview.setLoadMoreSuccess();
				} else {
					listview.setRefreshSuccess("加载失败");
					//设置空数据时显示...
					runOnUiThread(new Runnable() {
						public void run() {
							listview.setEmptyView(findViewById(R.id.empty));
							((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("网络加载失败，点击此页面可重新载入！");
							// Tapping the empty view calls getGroupbuyList again with the current
							// page and no delay.
							findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getGroupbuyList();
								}
							});
						}
					});
				}
			}
		});
	}
	
	private void initListView() {
        // 设置下拉刷新样式
        SimpleHeader header = new SimpleHeader(context);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listview.setHeadable(header);
        // 设置加载更多样式
        SimpleFooter footer = new SimpleFooter(context);
        footer.setCircleColor(0xff33bbee);
        listview.setFootable(footer);
        // 设置列表项出现动画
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
        // After load_delay_time, page is raised and the request runs in append mode.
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
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// Resets to the first page and scrolls to the top before the request replaces the
            	// list.
            	page=1;
                // 设置从头开始显示
                listview.setSelection(0);
        		getGroupbuyList();
            }
        }, MyApplication.refresh_delay_time);
    }
}
