/*
 * Shows the user's messages in a pull-to-refresh list, one page at a time. The refresh and
 * load-more listeners post delayed runnables that set page and isLoadMore and then call getData. A
 * refresh reply rebuilds the adapter over molist; a load-more reply appends to molist. page,
 * isLoadMore, list and molist are shared by these calls. When a load-more request fails, page is
 * stepped back so that the next load more asks for the same page again. onCreate starts the first
 * refresh itself.
 */
package com.selterel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.MessageListAdapter;
import com.selterel.app.MyApplication;
import com.selterel.entity.MessageList;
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

/**
 * 我的消息（需登录后进入）
 */
public class MessageListActivity extends MatchActionBarActivity {
	private ZrcListView listview;
	private MessageListAdapter madpter;
	/**
	 * Holds only the latest page from the server and is replaced by every reply.
	 */
	private List<MessageList> list = new ArrayList<MessageList>();
	/**
	 * Holds every row on screen. The adapter is built over this object, so it is cleared and
	 * refilled, never replaced.
	 */
	private List<MessageList> molist = new ArrayList<MessageList>();
	private int page = 1;
	/**
	 * True from the moment loadMore's runnable runs until that request's reply or failure is
	 * handled.
	 */
	private Boolean isLoadMore = false;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_pull_list_new);
		initviewTitle();
		initView();
		// 进入即刷新第一页
		listview.refresh();
	}

	private void initviewTitle() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("我的消息");
	}

	private void initView() {
		listview = (ZrcListView) findViewById(R.id.comment_list_lv);
		initListView();
	}

	private void initListView() {
		// 设置下拉刷新的样式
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
		params.add("act", "querymessage");
		params.add("userid", LoginInterceptor.getUserInfo(context).getUserid());
		// startRow、endRow 为本页的起止行（从1开始，含两端）
		params.add("startRow", String.valueOf(page * MyApplication.load_num_every_page - MyApplication.load_num_every_page + 1));
		params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Log.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<MessageList>>() {
					}.getType();
					MsgList<MessageList> msg = gson.fromJson(content, type);
					list = msg.getItems();
					// A reply with no items is treated as an empty page, so the size checks below
					// cannot hit null.
					if (list == null) {
						list = new ArrayList<MessageList>();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isLoadMore) {
								// An empty page stops load more; molist stays as it was.
								if (list.size() == 0) {
									listview.stopLoadMore();
								} else {
									molist.addAll(list);
								}
								isLoadMore = false;
								madpter.notifyDataSetChanged();
								listview.setLoadMoreSuccess();
							} else {
								// A refresh drops earlier pages before adding page 1.
								molist.clear();
								molist.addAll(list);
								listview.setEmptyView(findViewById(R.id.empty));
								((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("暂无消息！");
								// 删除消息的对话框要用界面的 context
								madpter = new MessageListAdapter(MessageListActivity.this, molist);
								listview.setAdapter(madpter);
								listview.setRefreshSuccess("加载成功");
								// 满一页才继续加载更多
								if (list.size() >= MyApplication.load_num_every_page) {
									listview.startLoadMore();
								}
							}
						}
					});
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
					// A parse error during load more steps page back, so the next load more asks
					// for the same rows.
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
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				if (isLoadMore) {
					page--;
					isLoadMore = false;
					listview.setLoadMoreSuccess();
				} else {
					listview.setRefreshSuccess("加载失败");
					listview.setEmptyView(findViewById(R.id.empty));
					((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("网络加载失败，点击此页面可重新载入！");
					// Tapping the empty view starts a new refresh, which sets page back to 1.
					findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listview.refresh();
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
				// isLoadMore and page change only when the delayed runnable runs, just before the
				// request is built from them.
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
				// Only page is reset here, and getData then treats the reply as a refresh unless
				// isLoadMore is still true.
				page = 1;
				getData();
			}
		}, MyApplication.refresh_delay_time);
	}
}
