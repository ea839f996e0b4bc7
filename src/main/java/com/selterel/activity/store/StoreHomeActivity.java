/*
 * Builds a store home screen from four server lists fetched one after another. Store categories
 * feed a paging category grid, then popular stores, visited stores and bought goods fill three
 * grids. onCreate binds views, shows the progress indicator and starts the chain. Each fetch runs
 * on its own worker thread that prepares a Looper, so the asynchronous HTTP handler delivers its
 * callbacks there, and each success callback starts the next fetch before quitting that looper.
 * Results go into the list fields and reach adapters through runOnUiThread, while a network
 * failure shows a toast, dismisses the progress indicator and ends the chain.
 */
package com.selterel.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.GoodSecondAreaActivity;
import com.selterel.activity.MainActivity;
import com.selterel.activity.MessageListActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.activity.mine.OrderListActivity;
import com.selterel.activity.mine.OrderSellerActivity;
import com.selterel.adapter.store.StoreGoodAdapter;
import com.selterel.adapter.store.StoreGridAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Store;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.newvs.StoreType;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.BadgeView;
import com.selterel.view.NoScrollGridView;
import com.selterel.view.viewpagegridview.ViewPageGridViewStore;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class StoreHomeActivity extends MatchActionBarActivity implements
		OnClickListener {
	ViewPageGridViewStore viewPageGridView;
	NoScrollGridView store_lv;
	private StoreGridAdapter rdpter;
	/**
	 * Popular stores; replaced by the item list of a successful response, then wrapped in a fresh
	 * StoreGridAdapter on the UI thread.
	 */
	private List<Store> rlist = new ArrayList<Store>();

	NoScrollGridView his_store_lv;
	private StoreGridAdapter hdpter;
	/**
	 * Visited stores, filled the same way by gethisStore.
	 */
	private List<Store> hlist = new ArrayList<Store>();

	NoScrollGridView his_good_gv;
	private StoreGoodAdapter sgdpter;
	/**
	 * Bought goods, filled by gethisGood for the third grid.
	 */
	private List<StoreGood> glist = new ArrayList<StoreGood>();

	LinearLayout ll_rec_store_more, ll_his_store_more, ll_his_good_more;
	RelativeLayout rl_his_store, rl_his_good;
	private ImageView iv_left, iv_right;
	private TextView tv_center;
	// 底部导航按钮
	RadioButton tab1;
	RadioButton tab2;
	RadioButton tab3;
	RadioButton tab4;
	RadioButton tab5;
	private BadgeView badge1;// s角标
	/**
	 * Categories from the server, with an "all stores" entry inserted at index 0 before the pager
	 * receives them.
	 */
	private List<StoreType> stlist = new ArrayList<StoreType>();
	/**
	 * Reassigned from LoginInterceptor on each order-tab or visited-store "more" click; null means
	 * no logged-in user.
	 */
	User user;

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// The badge is created in initviewTitle during onCreate; if the title view is not bound
		// yet, the update is retried once 100 ms later through a Handler on this main thread.
		if (iv_left != null)
			setIvLeftNum(MyApplication.NEW_MSG_NUM);
		else
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setIvLeftNum(MyApplication.NEW_MSG_NUM);
				}
			}, 100);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before the title badge and before getDataType, because the fetch
		// callbacks write into these views; progress is shown here and dismissed only at the end
		// of the chain or on a failure.
		setContentView(R.layout.activity_store_home);
		initview();
		initviewTitle();
		progress.show();
		getDataType();
	}

	private void initviewTitle() {
		iv_left = (ImageView) findViewById(R.id.title_iv_left_home);
		iv_right = (ImageView) findViewById(R.id.title_iv_right);
		tv_center = (TextView) findViewById(R.id.title_tv_center);
		// Badge attached to the message icon; setIvLeftNum shows or hides it.
		badge1 = new BadgeView(this, iv_left);

		iv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the message list only for a logged-in user, otherwise routes to login.
				User user = LoginInterceptor.getUserInfo(context);
				if (user == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					Intent intent = new Intent(context, MessageListActivity.class);
					startActivity(intent);
				}
			}
		});
		iv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the inherited intent field; MainActivity receives position 1 as an extra,
				// as the bottom tabs pass 0 and 3.
				intent = new Intent(context, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("position", 1);
				startActivity(intent);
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
	 * Any positive count is shown as its decimal text, e.g. 5 shows "5"; zero or a negative count
	 * hides the badge.
	 */
	public void setIvLeftNum(int num) {
		if (num > 0) {
			badge1.setText(String.valueOf(num));
			badge1.show();
			LogUtil.i("s角标", "显示");
		} else {
			badge1.hide();
			LogUtil.i("s角标", "不显示");
		}
	}

	private void initview() {
		viewPageGridView = (ViewPageGridViewStore) findViewById(R.id.ac_store_vpgv);
		store_lv = (NoScrollGridView) findViewById(R.id.store_home_lv_rec_store);
		his_store_lv = (NoScrollGridView) findViewById(R.id.store_home_lv_his_store);
		his_good_gv = (NoScrollGridView) findViewById(R.id.store_home_gv_his_good);

		rl_his_store = (RelativeLayout) findViewById(R.id.store_home_rl_his_store);
		rl_his_good = (RelativeLayout) findViewById(R.id.store_home_rl_his_good);

		ll_rec_store_more = (LinearLayout) findViewById(R.id.store_home_ll_rec_store_more);
		ll_his_store_more = (LinearLayout) findViewById(R.id.store_home_ll_his_store_more);
		ll_his_good_more = (LinearLayout) findViewById(R.id.store_home_ll_his_good_more);

		// 底部导航
		tab1 = (RadioButton) findViewById(R.id.tab_rb_a);
		tab2 = (RadioButton) findViewById(R.id.tab_rb_b);
		tab3 = (RadioButton) findViewById(R.id.tab_rb_c);
		tab4 = (RadioButton) findViewById(R.id.tab_rb_d);
		tab5 = (RadioButton) findViewById(R.id.tab_rb_e);
		// The activity itself listens to the five tabs and three "more" links; onClick dispatches
		// on the view id.
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
		tab5.setOnClickListener(this);

		ll_rec_store_more.setOnClickListener(this);
		ll_his_store_more.setOnClickListener(this);
		ll_his_good_more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 底部导航
		case R.id.tab_rb_a:
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("position", 0);
			startActivity(intent);
			break;
		case R.id.tab_rb_b:
			intent = new Intent(context, StoreRecommendActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.tab_rb_c:
			intent = new Intent(context, GoodSecondAreaActivity.class);
			startActivity(intent);
			break;
		case R.id.tab_rb_d:
			// The order tab requires login; a user in the seller group goes to the seller order
			// screen, anyone else to the order list for purchased orders with status "all".
			user = LoginInterceptor.getUserInfo(context);
			if (user == null) {
				LoginInterceptor.ToLogin(context);
				break;
			}
			if (user.getUsergroup().equals("商家会员")) {
				intent = new Intent(context, OrderSellerActivity.class);
			} else {
				intent = new Intent(context, OrderListActivity.class);
				intent.putExtra("act", APIContact.购买的订单);
				intent.putExtra("orderstatus", "全部");
			}
			startActivity(intent);
			break;
		case R.id.tab_rb_e:
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("position", 3);
			startActivity(intent);
			break;

		case R.id.store_home_ll_rec_store_more:
			intent = new Intent(context, StoreAllListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("shoptypename", "人气店铺");
			context.startActivity(intent);
			break;
		case R.id.store_home_ll_his_store_more:
			intent = new Intent(context, StoreAllListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			user = LoginInterceptor.getUserInfo(context);
			// Without a logged-in user no userid extra is added, and the list screen opens with
			// only the visited-stores type name.
			if (user != null)
				intent.putExtra("userid", user.getUserid());

			intent.putExtra("shoptypename", "逛过的店铺");
			context.startActivity(intent);
			break;
		case R.id.store_home_ll_his_good_more:
			intent = new Intent(context, GoodBoughtActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getDataType() {
		// A Looper is prepared on the new thread so the HTTP handler created inside getgroupdaren
		// is bound to it; Looper.loop() blocks until a callback calls quit, after which run
		// returns and the thread ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				getgroupdaren();
				Looper.loop();
			}
		}).start();
	}

	// 商家类别
	private void getgroupdaren() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.商家类别);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<MsgList<StoreType>>() {
					}.getType();
					// An empty body makes Gson return null and a malformed one throws; both end in
					// the catch below, which only logs, and the chain still continues.
					final MsgList<StoreType> msg1 = gson.fromJson(content, type);
					if (msg1.isSuccess()) {
						stlist = msg1.getItems();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// The extra entry, with an empty typeid, is added only when the
								// server returned at least one category; an empty list leaves the
								// pager uninitialised.
								if (stlist.size() > 0) {
									StoreType stype = new StoreType();
									String imageUri = "drawable://2130837511";// 这里是本地的
									stype.setPic(imageUri);
									stype.setTypeid("");
									stype.setTypename("全部店铺");
									stlist.add(0, stype);
									viewPageGridView.initData(stlist);
								}
							}
						});
					} else {
						LogUtil.i(TAG, "失败原因:" + msg1.getMsg());
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
				// Called after the try even when the response reported failure or could not be
				// parsed, so a bad category response still loads the store grids.
				getData();
				// The callback runs on the worker thread, so myLooper is the one prepared in
				// getDataType; quitting it lets that thread finish.
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// Failure stops the chain: no later fetch is started, so the remaining grids stay
				// unfilled.
				ToolToast.showShortOnUiThread(context, "获取数据失败，请查看网络连接！");
				progress.dismiss();
				Looper.myLooper().quit();
			}
		});
	}

	// 买过的商品
	private void getData3() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				gethisGood();
				Looper.loop();
			}
		}).start();
	}

	// 逛过的店铺
	private void getData2() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				gethisStore();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Same thread-with-Looper pattern as getDataType, here for the popular stores.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				getrecStore();
				Looper.loop();
			}
		}).start();
	}

	private void getrecStore() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.人气店铺);
		// The inherited commu supplies the community code that scopes the popular stores, and the
		// row window 1 to 6 bounds the request.
		params.add("community", commu.getShequcode());
		params.add("startRow", "1");
		params.add("endRow", "6");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<MsgList<Store>>() {
					}.getType();
					final MsgList<Store> msg1 = gson.fromJson(content, type);
					if (msg1.isSuccess()) {
						// The list is replaced before posting, and the adapter is rebuilt from it
						// on the UI thread rather than notified of a change.
						rlist = msg1.getItems();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rdpter = new StoreGridAdapter(context, rlist);
								store_lv.setAdapter(rdpter);
							}
						});
					} else {
						LogUtil.i(TAG, "失败原因:" + msg1.getMsg());
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");

				}
				// Next link: visited stores, started whether or not this response succeeded.
				getData2();
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShortOnUiThread(context, "获取数据失败，请查看网络连接！");
				progress.dismiss();
				Looper.myLooper().quit();
			}
		});
	}

	private void gethisGood() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.我买过的商品);
		// Without a login the request still goes out, with an empty userid.
		User user = LoginInterceptor.getUserInfo(context);
		if (user != null) {
			params.add("userid", user.getUserid());
		} else {
			params.add("userid", "");
		}
		params.add("startRow", "1");
		// Row window 1 to 3, smaller than the popular stores' 1 to 6.
		params.add("endRow", "3");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<MsgList<StoreGood>>() {
					}.getType();
					final MsgList<StoreGood> msg1 = gson.fromJson(content, type);
					if (msg1.isSuccess()) {
						glist = msg1.getItems();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sgdpter = new StoreGoodAdapter(context, glist);
								his_good_gv.setAdapter(sgdpter);
								rl_his_good.setVisibility(View.VISIBLE);
							}
						});
					} else {
						// A reported server failure hides the whole bought-goods section; a parse
						// exception leaves its visibility unchanged.
						LogUtil.i(TAG, "失败原因:" + msg1.getMsg());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rl_his_good.setVisibility(View.GONE);
							}
						});
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
				// Last link of the chain, so the progress indicator is dismissed here on success,
				// as well as in every failure callback.
				progress.dismiss();
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShortOnUiThread(context, "获取数据失败，请查看网络连接！");
				progress.dismiss();
				Looper.myLooper().quit();
			}
		});
	}

	private void gethisStore() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.我逛过的店);
		User user = LoginInterceptor.getUserInfo(context);
		if (user != null) {
			params.add("userid", user.getUserid());
		} else {
			params.add("userid", "");
		}
		params.add("startRow", "1");
		params.add("endRow", "3");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<MsgList<Store>>() {
					}.getType();
					final MsgList<Store> msg1 = gson.fromJson(content, type);
					if (msg1.isSuccess()) {
						// Same pattern as gethisGood: the section is shown with the new adapter on
						// success and hidden on a reported failure.
						hlist = msg1.getItems();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hdpter = new StoreGridAdapter(context, hlist);
								his_store_lv.setAdapter(hdpter);
								rl_his_store.setVisibility(View.VISIBLE);
							}
						});
					} else {
						LogUtil.i(TAG, "失败原因:" + msg1.getMsg());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rl_his_store.setVisibility(View.GONE);
							}
						});
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
				// Starts the bought-goods fetch, the final link, regardless of this response's
				// outcome.
				getData3();
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShortOnUiThread(context, "获取数据失败，请查看网络连接！");
				progress.dismiss();
				Looper.myLooper().quit();
			}
		});
	}

}
