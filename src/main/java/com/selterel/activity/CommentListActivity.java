/*
 * Shows a pull-to-refresh, paged list of comments for one goods item or one activity, fetched by
 * posting the intent's act code and id to the server. Pull-down and load-more gestures both
 * schedule delayed runnables that set the page and call getData. Its response handler either
 * replaces the shown rows (refresh) or appends to them (load more), depending on the shared
 * isLoadMore flag. onCreate must read the intent and build the list view before
 * listview.refresh(), which starts the first fetch.
 */
package com.selterel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.CommentListAdapter;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Comment;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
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

public class CommentListActivity extends MatchActionBarActivity{
	/**
	 * Filled from intent extras in initView; act is sent as the request's act code, and goodid
	 * decides between a goods query and an activity query.
	 */
	private  String  act,title,goodid,activityid;//查询地址 标题名称
	private ZrcListView listview;
	private CommentListAdapter madpter;
	/**
	 * Rows from the most recent response only; replaced on every successful parse.
	 */
	private List<Comment> list = new ArrayList<Comment>();
	/**
	 * Accumulated rows the adapter displays; cleared on refresh and grown on load more, so the
	 * adapter keeps working on this same list object.
	 */
	private List<Comment> molist = new ArrayList<Comment>();
	/**
	 * One-based page index: refresh resets it to 1, loadMore increments it before the request, and
	 * a failed load-more decrements it again.
	 */
	private int page = 1;
	/**
	 * Tells the shared response handler whether to append (true) or replace (false); set only in
	 * loadMore and cleared once that response is handled.
	 */
	private Boolean isLoadMore = false;
	/**
	 * Runs the delayed refresh and load-more runnables on the thread the activity was created on.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_pull_list);
		MyApplication.is_refresh_group=false;
		MyApplication.is_refresh_activity=false;
		initView();
		initviewTitle();
		// Starts the header refresh, whose listener calls refresh() and so the first fetch;
		// initView must already have set listview and the query fields.
		listview.refresh();
	}

	/** @Method: initviewTitle
	* @Description: 功能描述：标题、传值和值的设定
	*/
	private void initviewTitle() {
		   TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		   mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		   mTitleBarView.setIvLeftOnclickListener(this);
		   mTitleBarView.setTitleText(title);
	}

	/** @Method: initview
	* @Description: 功能描述：初始化界面
	*/
	private void initView() {
		Intent intent=getIntent();
		act=intent.getStringExtra("act");
		title=intent.getStringExtra("title");
		goodid=intent.getStringExtra("goodid");
		activityid=intent.getStringExtra("activityid");
		progress=new MyProgressDialog(this);
		listview=(ZrcListView) findViewById(R.id.pub_pull_list_lv);
		listview.setDividerHeight(10);
		initListView();
	}
	
	private void initListView() {

        // 设置绘制样式
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        
        listview.setHeadable(header);

        // 设置加载更多的样式
        SimpleFooter footer = new SimpleFooter(this);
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
	// 网络请求数据 加载数据
	private void getData() {
		RequestParams params = new RequestParams();
		params.add("act", act);
		// A non-null goodid takes priority; otherwise the activity id is sent instead.
		if (goodid!=null) { //获取商品评论
			params.add("goodid", goodid);
		}else {//获取活动商品评论
			params.add("activityid", activityid);
		}
		// Inclusive one-based row range for the page: with 10 rows per page, page 1 asks for rows
		// 1–10 and page 3 for 3*10-10+1 = 21 to 30.
		params.add("startRow", String.valueOf(page * MyApplication.load_num_every_page - MyApplication.load_num_every_page + 1));
		params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<Comment>>() {
					}.getType();
					// A parse failure, or a null msg on the next line, throws into the catch
					// below, which ends the spinner without touching the shown rows.
					MsgList<Comment> msg = gson.fromJson(content, type);
							list=msg.getItems();
							// A missing items array counts as an empty page, so the size checks
							// below still work.
							if (list == null) {
								list = new ArrayList<Comment>();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Load more appends to molist and notifies the existing
									// adapter; when the page is empty, stopLoadMore is also called
									// on the list view.
									if (isLoadMore) {
										if (list.size()==0 ) {
											molist.addAll(list);
											listview.stopLoadMore();
										}else{
												molist.addAll(list);
										}
										isLoadMore = false;
										madpter.notifyDataSetChanged();
										listview.setLoadMoreSuccess();
									}else {
										// Refresh replaces the shown rows, sets the empty view
										// text and builds a new adapter over molist.
										molist.clear();
										molist.addAll(list);
										listview.setEmptyView(findViewById(R.id.empty));
										((TextView)findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("没有符合条件的信息！");
										madpter = new CommentListAdapter(getApplicationContext(),molist);
						    			listview.setAdapter(madpter);
										listview.setRefreshSuccess("加载成功");
										// Load-more is enabled only after a full page: with 10
										// rows per page, a first reply of 7 rows leaves it off.
										if (list.size()>=MyApplication.load_num_every_page) {
											listview.startLoadMore();
										}
									}
									System.out.println("molist.size()=="+molist.size());
								}
							});
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
					// On a parse failure during load more, page-- undoes the increment from
					// loadMore, so the next attempt requests the same rows.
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
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText( CommentListActivity.this , "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				// The failure path mirrors the success path. Load-more steps the page back, ends its
				// footer state and keeps the rows. A failed refresh turns the empty view into a tap
				// target that restarts the refresh.
				if(isLoadMore){
					isLoadMore = false;
					page--;
					listview.setLoadMoreSuccess();
				}else {
					listview.setRefreshSuccess("加载失败");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listview.setEmptyView(findViewById(R.id.empty));
							((TextView)findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("网络加载失败，点击此页面可重新载入！");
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
		// The delay comes from application settings; isLoadMore and page change inside the
		// runnable, right before the request they describe.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoadMore = true;
				page++;
				getData();
			}

		}, MyApplication.load_delay_time);
	}

	private void refresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Refresh always restarts at page 1, so the request covers the first rows again
				// and the handler replaces molist.
				page = 1;
				getData();
			}
		}, MyApplication.refresh_delay_time);
	}
}
