/*
 * Shows paged search results for a query passed in by the search screen, listing either goods or
 * shops depending on the searchType extra. Pull-to-refresh and pull-up load-more post delayed
 * tasks that set the page number and call getGoodList or getShopList. Those methods post the key,
 * community and row range to the server. Their callbacks parse the reply with Gson and either
 * replace the shown list (refresh) or append to it (load more), reading isLoadMore and page, which
 * the starters set. On a failed load-more the page number is rolled back, so the next attempt asks
 * for the same rows again.
 */
package com.selterel.activity.store;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.store.MerchantsRecommendGoodListAdapter;
import com.selterel.adapter.store.StoreAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Store;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.ToolToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class StoreGoodSearchResultActivity extends MatchActionBarActivity{

	private ImageView iv_left;
	private TextView tv_right,sptype;
	private EditText et_center;

	private int page = 1;// 页号（1为第一页）
	/**
	 * True while a load-more request is in flight; the callbacks read it to choose append over
	 * replace and clear it when they finish.
	 */
	private Boolean isLoadMore = false;
	/**
	 * Created with the activity on the main thread, so the delayed refresh and load-more tasks run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	
	// 数据区
		private List<StoreGood> hlist = new ArrayList<StoreGood>();
		/**
		 * molist1 and molist2 are the lists the goods and shop adapters hold; hlist and hlist1
		 * only keep the latest page from the server until it is copied in.
		 */
		private List<StoreGood> molist1 = new ArrayList<StoreGood>();
		private List<Store> hlist1 = new ArrayList<Store>();
		private List<Store> molist2 = new ArrayList<Store>();
		
		
		private List<String> strlist = new ArrayList<String>();
		private MerchantsRecommendGoodListAdapter hadpter;
		private StoreAdapter hadpter1;

		private ZrcListView listview;
		private ArrayAdapter<String> sadapter;

		private String content;
		private int searchType=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_good_search_result);
		intent=getIntent();
		content=intent.getStringExtra("content");
		// Defaults to -1 when the extra is missing, and any value other than 1 falls through to
		// the shop search in refresh and loadMore.
		searchType=intent.getIntExtra("searchType", -1);
		
		initviewTitle();
		initview();
		initListView();
		// Called after initListView, so the refresh and load-more listeners are already registered
		// when the first load starts.
		listview.refresh();
		
	}
	/**
	 * 初始化title
	 */
	private void initviewTitle() {
		iv_left=(ImageView)findViewById(R.id.title_iv_left);
		tv_right=(TextView)findViewById(R.id.title_tv_right);
		et_center=(EditText)findViewById(R.id.title_et_center);
		
		et_center.setText(content);
		
		// Tapping the query field finishes this activity instead of editing the text in place.
		et_center.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(et_center.getText().toString().trim().length()>0){
				// A new search uses the field's current text, because the request builders read
				// et_center and not the content extra.
				listview.refresh();
				}else{
					ToolToast.showShort(context, "搜索内容不能为空！");
				}
			}
		});	
		
	}
	
	private void initview() {
		listview = (ZrcListView) findViewById(R.id.pub_pull_list_lv);
		listview.setDividerHeight(2);

	}
	
	

	/**
	 * 根据商品名称搜索
	 */
	private void getGoodList() {

		RequestParams params = new RequestParams();
		params.add("act", APIContact.商品搜索);
		params.add("key", et_center.getText().toString().trim());
		params.add("community", commu.getShequcode());
		// Rows are 1-based and inclusive: with 10 per page, page 1 asks for rows 1 to 10 and page
		// 3 for rows 21 to 30.
		params.add("startRow", String.valueOf(page
				* MyApplication.load_num_every_page
				- MyApplication.load_num_every_page + 1));
		params.add("endRow",
				String.valueOf(page * MyApplication.load_num_every_page));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				LogUtil.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<StoreGood>>() {
					}.getType();
					MsgList<StoreGood> msg = gson.fromJson(content, type);
					hlist = msg.getItems();
					System.out.println("hlist==" + gson.toJson(hlist));
					// Parsing happens in the HTTP callback, while every list and adapter change is
					// posted to the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Load more appends the new page to the list the adapter already holds
							// and notifies it; an empty page also stops further load-more.
							if (isLoadMore) {
								if (hlist.size() == 0) {
									// 提示没有更多了
									molist1.addAll(hlist);
									listview.stopLoadMore();
								} else {
									molist1.addAll(hlist);
								}
								isLoadMore = false;
								hadpter.notifyDataSetChanged();
								listview.setLoadMoreSuccess();
							} else {
								// Refresh clears the old rows and builds a fresh adapter, so pages
								// left from an earlier query are dropped.
								molist1.clear();

								if (hlist != null) {
									molist1.addAll(hlist);
									hadpter = new MerchantsRecommendGoodListAdapter(
											context, molist1);
									listview.setAdapter(hadpter);
									listview.setRefreshSuccess("加载成功"); // 通知加载成功
									// Load-more is enabled only when the page came back full,
									// since a short page means no later rows: at 10 per page, 10
									// items enable it and 9 do not.
									if (hlist.size() >= MyApplication.load_num_every_page) {
										listview.startLoadMore(); // 开启LoadingMore功能
									}
								} else {
									hadpter = new MerchantsRecommendGoodListAdapter(
											context, molist1);
									listview.setAdapter(hadpter);
									listview.setRefreshSuccess("加载成功"); // 通知加载成功
								}
								// The empty view is attached after every refresh, so its message
								// shows when the query matched nothing.
								listview.setEmptyView(findViewById(R.id.empty));
								((TextView) findViewById(R.id.empty)
										.findViewById(R.id.empty_text))
										.setText("没有符合条件的信息！");
							}
							System.out.println("molist1.size()==" + molist1.size());

						}
					});

				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
					ToolToast.showShort(context, "数据解析失败！");
					// A parse failure during load-more undoes the page increment made in loadMore,
					// so the next try requests the same rows.
					if (isLoadMore) {
						isLoadMore = false;
						page = page - 1;
						listview.setLoadMoreSuccess();
					} else {
						listview.setRefreshSuccess("加载失败"); // 通知加载失败
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				// A failed page request resets the load-more flag and steps page back to the last
				// page that loaded.
				if (isLoadMore) {
					isLoadMore = false;
					page = page - 1;
					listview.setLoadMoreSuccess();
				} else {
					listview.setRefreshSuccess("加载失败"); // 通知加载失败
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listview.setEmptyView(findViewById(R.id.empty));
							((TextView) findViewById(R.id.empty).findViewById(
									R.id.empty_text))
									.setText("网络加载失败，点击此页面可重新载入！");
							// Only after a failed refresh does the empty view become tap-to-retry,
							// rerunning the goods query with page still at 1.
							findViewById(R.id.empty).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											getGoodList();
										}
									});
						}
					});
				}

			}
		});

	}
	
	/**
	 * 根据商店名称搜索
	 */
	private void getShopList() {

		RequestParams params = new RequestParams();
		params.add("act", APIContact.店铺搜索);
		params.add("key", et_center.getText().toString().trim());
		params.add("community", commu.getShequcode());
		// Same 1-based inclusive row range as the goods query.
		params.add("startRow", String.valueOf(page
				* MyApplication.load_num_every_page
				- MyApplication.load_num_every_page + 1));
		params.add("endRow",
				String.valueOf(page * MyApplication.load_num_every_page));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				LogUtil.i(TAG, "接收的数据:" + content);
				try {
					Type type = new TypeToken<MsgList<Store>>() {
					}.getType();
					MsgList<Store> msg = gson.fromJson(content, type);
					hlist1 = msg.getItems();
					System.out.println("hlist1==" + gson.toJson(hlist1));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isLoadMore) {
								if (hlist1.size() == 0) {
									// 提示没有更多了
									molist2.addAll(hlist1);
									listview.stopLoadMore();
								} else {
									molist2.addAll(hlist1);
								}
								isLoadMore = false;
								hadpter1.notifyDataSetChanged();
								listview.setLoadMoreSuccess();
							} else {
								molist2.clear();

								if (hlist1 != null) {
									molist2.addAll(hlist1);
									hadpter1 = new StoreAdapter(
											context, molist2);
									listview.setAdapter(hadpter1);
									listview.setRefreshSuccess("加载成功"); // 通知加载成功
									// Same full-page rule as the goods list decides whether shop
									// results enable load-more.
									if (hlist1.size() >= MyApplication.load_num_every_page) {
										listview.startLoadMore(); // 开启LoadingMore功能
									}
								} else {
									hadpter1 = new StoreAdapter(
											context, molist2);
									listview.setAdapter(hadpter1);
									listview.setRefreshSuccess("加载成功"); // 通知加载成功
								}
								listview.setEmptyView(findViewById(R.id.empty));
								((TextView) findViewById(R.id.empty)
										.findViewById(R.id.empty_text))
										.setText("没有符合条件的信息！");
							}
							System.out.println("molist2.size()==" + molist2.size());

						}
					});

				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
					ToolToast.showShort(context, "数据解析失败！");
					if (isLoadMore) {
						isLoadMore = false;
						page = page - 1;
						listview.setLoadMoreSuccess();
					} else {
						listview.setRefreshSuccess("加载失败"); // 通知加载失败
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				if (isLoadMore) {
					isLoadMore = false;
					page = page - 1;
					listview.setLoadMoreSuccess();
				} else {
					listview.setRefreshSuccess("加载失败"); // 通知加载失败
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listview.setEmptyView(findViewById(R.id.empty));
							((TextView) findViewById(R.id.empty).findViewById(
									R.id.empty_text))
									.setText("网络加载失败，点击此页面可重新载入！");
							// Retrying from the empty view repeats the shop query, mirroring the
							// goods path.
							findViewById(R.id.empty).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											getShopList();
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
		// Colours are ARGB ints, both fully opaque here.
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listview.setHeadable(header);
		SimpleFooter footer = new SimpleFooter(context);
		footer.setCircleColor(0xff33bbee);
		listview.setFootable(footer);
		listview.setItemAnimForTopIn(zrc.widget.R.anim.topitem_in);
		listview.setItemAnimForBottomIn(zrc.widget.R.anim.bottomitem_in);
		// 设置列表项出场动画（顶部、底部）

		// 下拉刷新事件回调（可选）
		listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});
		// 上拉加载更多事件回调（可选）
		listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});
	}

	private void loadMore() {
		// Bumps the page inside the delayed task, before the request, so the callbacks see the new
		// number; a failure decrements it again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoadMore = true;
				page = page + 1;
				if(searchType==1){
					getGoodList();
				}else{
					getShopList();
				}
			}
		}, MyApplication.load_delay_time);
	}

	private void refresh() {
		// Resets to page 1 and scrolls to the top before requesting, so the replace branch of the
		// callback shows results from the first row.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				listview.setSelection(0);
				if(searchType==1){
					getGoodList();
				}else{
					getShopList();
				}
			}
		}, MyApplication.refresh_delay_time);
	}
	
	
}
