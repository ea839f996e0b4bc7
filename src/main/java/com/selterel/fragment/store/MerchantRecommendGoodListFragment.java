/*
 * Shows a shop's recommended goods in a list, with a bottom bar holding the cart's total price and
 * item count, which live in the static fields MyApplication.goodsprice1 and goodsnum1.
 * onCreateView binds the views and calls getData, which fetches the goods on a worker thread that
 * has its own Looper. On success each good's count is reset to "0", the adapter is bound on the UI
 * thread, and getData2 then fetches cart info. That response recomputes the totals over every
 * shop's cart entries and copies this shop's quantities onto matching goods before rebinding.
 * onStart registers a receiver that adjusts the totals per plus or minus broadcast, onStop
 * unregisters it, and onStart and visibility changes re-run intiData.
 */
package com.selterel.fragment.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.ShopCartActivity;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.adapter.store.MerchantsRecommendGoodListAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.CartInfo;
import com.selterel.entity.newvs.CartShopGood;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * All list of goods
 */
public class MerchantRecommendGoodListFragment extends BaseFragmentV4 {
	private static String TAG = "MerchantRecommendGoodListFragment";
	/**
	 * Action the receiver registered in onStart listens for; senders put a "price" string extra
	 * and an "isplus" boolean extra.
	 */
	public static final String BROADCAST = "mzj_shop_good_rec_br"; // 广播标示

	private MerchantsRecommendGoodListAdapter mAdapter;
	private ListView orderListView;
	private Gson gson = new Gson();
	private String shopid;
	private User user;
	private TextView price, num;
	private Button settlement; // 去结算
	private View layoutView;
	/**
	 * Replaced wholesale by each goods response; each item's num string is then overwritten with
	 * this shop's cart quantity, or "0".
	 */
	private List<StoreGood> gilist = new ArrayList<StoreGood>();
	/**
	 * Cart entries of every shop from the latest cart response, not only this shop's.
	 */
	private List<CartInfo> calist = new ArrayList<CartInfo>();
	/**
	 * This shop's cart goods only; it is cleared under this fragment's monitor both in intiData
	 * and in the cart callback.
	 */
	private List<CartShopGood> cslist = new ArrayList<CartShopGood>();
	private MyProgressDialog progress;
	private BroadcastReceiver broadcastReceiver;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only the switch to visible reloads; hidden calls just forward to super.
		if (isVisibleToUser) {
			Log.i(TAG, "setUserVisibleHint");
			intiData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
		registerBroadCastReceiver();
		intiData();
	}

	private void intiData() {
		// progress is created in onCreateView, so this check skips the refresh when visibility or
		// onStart arrives before the views exist.
		if (progress != null) {
			Log.i(TAG, "intiData");
			synchronized (this) {
				if (cslist.size() > 0) {
					cslist.clear();
				}
			}
			// The labels below show the current static totals at once, and the cart response
			// overwrites them once it has recomputed them.
			getData2();
			// One fraction digit with at least one integer digit, so 0 shows as "0.0" and 12.34 as
			// "12.3".
			DecimalFormat df = new DecimalFormat("######0.0");
			price.setText("￥" + df.format(MyApplication.goodsprice1));
			num.setText(String.valueOf(MyApplication.goodsnum1));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		// Pairs with the registration made in each onStart.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * shopid travels in the arguments Bundle, and onCreateView reads it back from there.
	 */
	public static MerchantRecommendGoodListFragment newInstance(String shopid) {
		MerchantRecommendGoodListFragment newFragment = new MerchantRecommendGoodListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("shopid", shopid);
		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		layoutView = inflater.inflate(
				R.layout.fragment_store_goods_recommend_list, null);
		// Creating the dialog here is what lets intiData run from now on.
		progress = new MyProgressDialog(getActivity());
		context = getActivity().getApplicationContext();
		// Without arguments, shopid becomes the empty string.
		Bundle args = getArguments();

		/* 商家shopid */
		shopid = args != null ? args.getString("shopid") : "";

		intiview();

		getData();

		return layoutView;
	}

	private void intiview() {
		orderListView = (ListView) layoutView.findViewById(R.id.dish_lv);
		price = (TextView) layoutView.findViewById(R.id.res_bottom_tv_price);
		num = (TextView) layoutView.findViewById(R.id.res_bottom_tv_num);

		settlement = (Button) layoutView.findViewById(R.id.res_bottom_btn_count);
		settlement.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// goodsnum1 counts cart items of all shops, so the cart opens whenever any shop
				// has items.
				if (MyApplication.goodsnum1 != 0) {
					Intent intent = new Intent(context,ShopCartActivity.class);
					// NEW_TASK is set because context is the application context, not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Toast.makeText(context, "亲，您的购物车为空，请选择商品吧！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void registerBroadCastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String iprice = intent.getStringExtra("price");
				Boolean isplus = intent.getBooleanExtra("isplus", false);
				LogUtil.e(TAG, "iprice==" + iprice + "  isplus==" + isplus);

				// An empty or missing price is ignored, while a missing isplus defaults to false
				// and subtracts. For example, totals 20.0 and 2 with price "5.5" and isplus true
				// become 25.5 and 3; with isplus false they become 14.5 and 1.
				if (!TextUtils.isEmpty(iprice)) {
					Double d_price = Double.parseDouble(iprice);
					if (isplus) {
						MyApplication.goodsprice1 = MyApplication.goodsprice1
								+ d_price;
						MyApplication.goodsnum1 = MyApplication.goodsnum1 + 1;
					} else {
						MyApplication.goodsprice1 = MyApplication.goodsprice1
								- d_price;
						MyApplication.goodsnum1 = MyApplication.goodsnum1 - 1;
					}
					DecimalFormat df = new DecimalFormat("######0.0");

					price.setText("￥" + df.format(MyApplication.goodsprice1));
					num.setText(String.valueOf(MyApplication.goodsnum1));
				}
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(BROADCAST);
		getActivity().registerReceiver(broadcastReceiver, intentToReceiveFilter);
	}

	/**
	 * 获取推荐商品列表
	 * 
	 */
	private void getData() {
		// Each of the two response callbacks dismisses this dialog.
		progress.show();
		// The request is started from a worker thread that has its own Looper, so the async HTTP
		// handler can bind to it. Looper.loop() returns once the response handler quits it.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				getNetData();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 获得网络数据
	 */
	private void getNetData() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.店铺推荐商品列表);
		params.add("shopid", shopid);

		// Rows 1 through 100 are asked for in one request, with no further paging.
		params.add("startRow", "1");
		params.add("endRow", "100");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Log.i(TAG, " 获得商品列表=" + content);
				Type type = new TypeToken<MsgList<StoreGood>>() {
				}.getType();
				try {
					MsgList<StoreGood> msg = gson.fromJson(content, type);
					// If items is null, the loop throws, the catch below logs it, and the dialog
					// is still dismissed.
					gilist = msg.getItems();

					for (int j = 0; j < gilist.size(); j++) {
						gilist.get(j).setNum("0");
					}
					// The adapter is bound only when the success flag is set, but the cart request
					// below runs either way.
					if (msg.isSuccess()) {

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The adapter is built once, by whichever response arrives first,
								// and later responses only swap its list.
								if (mAdapter == null) {
									mAdapter = new MerchantsRecommendGoodListAdapter(
											getActivity()
													.getApplicationContext(),
											gilist, shopid);
									orderListView.setAdapter(mAdapter);
									orderListView
											.setEmptyView(layoutView
													.findViewById(R.id.empty));
									Log.i(TAG, "mAdapter == null");
								} else {
									mAdapter.setList(gilist);
									Log.i(TAG, "mAdapter != null");
								}

								System.out.println("适配完成！！");
								DecimalFormat df = new DecimalFormat(
										"######0.0");
								price.setText("￥"
										+ df.format(MyApplication.goodsprice1));
								num.setText(String
										.valueOf(MyApplication.goodsnum1));
							}
						});

					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
					// Runs after gilist is parsed, so cart quantities can be matched onto these
					// goods.
					getData2();
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}

				progress.dismiss();
				// Ends Looper.loop() in the worker thread started by getData, letting that thread
				// finish.
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				progress.dismiss();
				Looper.myLooper().quit();
			}
		});
	}

	/**
	 * 获取购物车信息
	 * 
	 */
	private void getData2() {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				getNetData2();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 获得网络数据
	 */
	private void getNetData2() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.购物车信息);
		// With no logged-in user, an empty userid is sent.
		user = LoginInterceptor.getUserInfo(getActivity());
		if (null != user) {
			params.add("userid", user.getUserid());
		} else {
			params.add("userid", "");
		}
		params.add("shopid", shopid);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Log.i(TAG, "  获得购物车列表=" + content);
				// Quitting only stops the loop after this callback; the rest of the method still
				// runs.
				Looper.myLooper().quit();
				// Same monitor as intiData, so clearing and rebuilding cslist do not interleave.
				synchronized (MerchantRecommendGoodListFragment.this) {
				// Totals are zeroed and then summed from scratch over every shop in the response.
				MyApplication.goodsprice1 = 0.0;
				MyApplication.goodsnum1 = 0;
				cslist.clear();
				try {
					Type type = new TypeToken<MsgList<CartInfo>>() {
					}.getType();

					MsgList<CartInfo> msg = gson.fromJson(content, type);
					calist = msg.getItems();
					// The success flag is only logged; the items are processed regardless.
					if (msg.isSuccess()) {
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
					// 初始化物品数量
					for (int j = 0; j < gilist.size(); j++) {
						gilist.get(j).setNum("0");
					}

					// Every shop adds to the totals, but only entries whose shopid matches go into
					// cslist. For example, shop A with quantities "2" and "1" and total "30.0",
					// plus shop B with "4" and "12.5", gives count 7 and price 42.5, and cslist
					// holds A's two goods when shopid is A.
					for (int i = 0; i < calist.size(); i++) {
						if (calist.get(i).getShopid().equals(shopid)) {
							cslist.addAll(calist.get(i).getShopgooditem());
						}
						// 计算价格和数量
						List<CartShopGood> dlist = calist.get(i)
								.getShopgooditem();
						for (int j = 0; j < dlist.size(); j++) {
							MyApplication.goodsnum1 = MyApplication.goodsnum1
									+ Integer.valueOf(dlist.get(j)
											.getGoodnumber());
						}
						Double d_price = Double.parseDouble(calist.get(i)
								.getShoptotalprice());
						MyApplication.goodsprice1 = MyApplication.goodsprice1
								+ d_price;
					}
					System.out.println("该家购物数量==" + cslist.size());

					// Matching is by goodid; if the same goodid occurs twice in cslist, the later
					// quantity is the one kept.
					for (int i = 0; i < gilist.size(); i++) {
						for (int k = 0; k < cslist.size(); k++) {
							if (gilist.get(i).getGoodid()
									.equals(cslist.get(k).getGoodid())) {
								gilist.get(i).setNum(
										cslist.get(k).getGoodnumber());
								System.out.println("数量=="
										+ cslist.get(k).getGoodnumber()
										+ "    id=="
										+ cslist.get(k).getGoodid());
							}
						}
					}
					System.out.println("遍历完成！！");
					// View and adapter changes are posted to the main thread from this worker
					// thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (mAdapter == null) {
								mAdapter = new MerchantsRecommendGoodListAdapter(
										getActivity(), gilist, shopid);
								orderListView.setAdapter(mAdapter);
								orderListView.setEmptyView(layoutView
										.findViewById(R.id.empty));
								Log.i(TAG, "mAdapter == null");
							} else {
								mAdapter.setList(gilist);
								Log.i(TAG, "mAdapter != null");
							}
							System.out.println("适配完成！！");
							DecimalFormat df = new DecimalFormat("######0.0");
							price.setText("￥"
									+ df.format(MyApplication.goodsprice1));
							num.setText(String.valueOf(MyApplication.goodsnum1));
						}
					});
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				}

				// Runs even when parsing failed, so the dialog never stays up after a reply.
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Looper.myLooper().quit();
				// getActivity() is null once the fragment is detached, and then the toast is
				// skipped.
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
				progress.dismiss();
			}
		});
	}
}
