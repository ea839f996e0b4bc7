/*
 * Builds the order confirmation screen from the JSON cart list and the price passed in the
 * launching Intent. It turns each shop's cart entries into one OrderSubmit row, with home delivery
 * ("送货上门") as the default send type. On start, a background thread fetches the user's saved
 * addresses and hands the first one to the adapter. When the screen comes back to the front, it
 * re-applies an address or remark that other screens stored in MyApplication fields. On submit,
 * rows are checked for an address and pickup rows are filled from the logged-in user, then the
 * list is posted. A successful reply opens PayActivity and closes this screen.
 */
package com.selterel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.OrderSubmitAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.AddressList;
import com.selterel.entity.newvs.CartInfo;
import com.selterel.entity.newvs.CartShopGood;
import com.selterel.entity.newvs.GroupbuySubmit;
import com.selterel.entity.newvs.OrderSubmit;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.NoScrollListView;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OrderSubmitActivity extends MatchActionBarActivity implements
		View.OnClickListener {

	/**
	 * Shops with their cart goods, parsed from the "cilist" extra in initviewTitle; initview
	 * builds one olist row per entry.
	 */
	List<CartInfo> cilist = new ArrayList<CartInfo>();
	List<OrderSubmit> olist = new ArrayList<OrderSubmit>();
	/**
	 * Rows read back from the adapter on submit, edited in place by onClick and serialized as the
	 * "cartlist" request parameter.
	 */
	List<OrderSubmit> oslist = new ArrayList<OrderSubmit>();
	private String price;
	private TextView tprice;
	private Button submit;
	private NoScrollListView listview;
	OrderSubmitAdapter oadapter;
	private GroupbuySubmit groupbuyres;
	private User user;
	/**
	 * Saved addresses from the last queryaddresslist reply; only the first one is passed to the
	 * adapter.
	 */
	private List<AddressList> alist = new ArrayList<AddressList>();

	@Override
	protected void onRestart() {
		super.onRestart();
		// A non-empty MyApplication.mname means an address was picked elsewhere while this screen
		// was stopped; onDestroy clears it so the next order starts without one.
		if (!TextUtils.isEmpty(MyApplication.mname)) {
			oadapter.setAddress();
			LogUtil.i(TAG, "设置地址");
		}
		// OrderSubmitRemarkActivity writes MyApplication.orderremark; any value other than the
		// fixed string compared here is pushed into the adapter.
		if (!"hrerhsdfhsdfhsfcv".equals(MyApplication.orderremark)) {
			oadapter.setRemark();
			LogUtil.i(TAG, "设置备注");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.mname = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit);
		user = LoginInterceptor.getUserInfo(context);
		progress = new MyProgressDialog(this);
		// initviewTitle must run before initview, because initview reads the price and cilist that
		// it fills.
		initviewTitle();
		initview();
		getList();
	}

	private void initviewTitle() {
		intent = getIntent();
		price = intent.getStringExtra("price");
		String str = intent.getStringExtra("cilist");
		Type type = new TypeToken<List<CartInfo>>() {
		}.getType();
		cilist = gson.fromJson(str, type);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(0, 0, // 左
				8, 8, // 中左,中右
				R.color.title_bar); // 右
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("确认订单");
	}

	private void initview() {
		listview = (NoScrollListView) findViewById(R.id.ac_order_submit_lv);
		tprice = (TextView) findViewById(R.id.ac_order_submit_tv_tprice);
		submit = (Button) findViewById(R.id.ac_order_submit_btn_submit);
		submit.setOnClickListener(this);
		tprice.setText(price);

		// Example: a shop whose goods have cart ids 11 and 12 builds "11,12," and stores "11,12"
		// once the trailing comma is cut.
		for (int i = 0; i < cilist.size(); i++) {
			List<CartShopGood> gslist = cilist.get(i).getShopgooditem();
			String clist = "";
			for (int j = 0; j < gslist.size(); j++) {
				clist += gslist.get(j).getCartid() + ",";
			}
			olist.add(new OrderSubmit(cilist.get(i).getShopid(), clist
					.substring(0, clist.length() - 1), "送货上门"));
		}
		// The adapter receives this same olist instance, and getOlist on submit returns the rows
		// as the user edited them.
		oadapter = new OrderSubmitAdapter(context, cilist, olist);
		listview.setAdapter(oadapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_order_submit_btn_submit:
			oslist = oadapter.getOlist();
			Boolean isfillall = true;
			LogUtil.i(TAG, "列表 " + gson.toJson(oslist));
			for (int i = 0; i < oslist.size(); i++) {
				// A row blocks submission only when it is home delivery with no address. A
				// buyer-pickup row ("买家自提") instead gets an empty address and the user's nickname
				// and mobile as contact.
				if (TextUtils.isEmpty(oslist.get(i).getAddress())
						&& oslist.get(i).getSendtype().equals("送货上门")) {
					isfillall = false;
					LogUtil.i(TAG, "空地址 " + oslist.get(i).getAddress());
				} else if (oslist.get(i).getSendtype().equals("买家自提")) {
					oslist.get(i).setAddress("");
					oslist.get(i).setUsername(user.getNickname());
					oslist.get(i).setMobile(user.getMobile());
					LogUtil.i(TAG, "买家自提 " + oslist.get(i).getAddress());
				}
			}
			if (isfillall) {
				LogUtil.i(TAG, gson.toJson(oslist));
				submit();
			} else {
				ToolToast.showShort(context, "请选择送货地址！");
			}
			break;
		default:
			break;
		}
	}

	private void getList() {
		// The dialog shown here is dismissed in whichever getAddress callback runs.
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The background thread needs its own Looper for the async HTTP handler to deliver
				// callbacks; loop() returns once a response callback quits this looper, ending the
				// thread.
				Looper.prepare();
				getAddress();
				Looper.loop();
			}
		}).start();
	}

	private void getAddress() {
		RequestParams params = new RequestParams();
		params.add("act", "queryaddresslist");
		params.add("userid",
				LoginInterceptor.getUserInfo(getApplicationContext())
						.getUserid());

		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<MsgList<AddressList>>() {
					}.getType();
					MsgList<AddressList> msg = gson.fromJson(content, type);
					// alist takes the items even when the reply reports failure, but the UI thread
					// reads it only on success.
					alist = msg.getItems();
					if (msg.isSuccess()) {
						OrderSubmitActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The adapter is touched only from the UI thread, which is why
								// this runs through runOnUiThread.
								if (alist.size() > 0) {
									AddressList address = alist.get(0);
									oadapter.initAddress(address);
								}
							}
						});
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// Dismissing the dialog and quitting the looper also run after a parse exception,
				// so the background thread still ends.
				progress.dismiss();
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
								Toast.LENGTH_SHORT).show();
					}
				});
				progress.dismiss();
				Looper.myLooper().quit();
			}
		});
	}

	private void submit() {

		RequestParams params = new RequestParams();
		params.add("act", APIContact.提交订单);
		// The user is read again here rather than reusing the value loaded in onCreate.
		user = LoginInterceptor.getUserInfo(context);
		params.add("userid", user.getUserid());
		params.add("cartlist", gson.toJson(oslist));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<GroupbuySubmit>>() {
				}.getType();
				try {
					// 转成Json实体
					Msg<GroupbuySubmit> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						groupbuyres = msg.getItems();
						ToolToast.showShort(context, "订单提交成功！");
						Intent intent = new Intent(context, PayActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// PayActivity receives the order number, totals and pay type from the
						// reply, with "商家订单" as the order type. This screen then finishes, so
						// going back does not return to the submitted order.
						intent.putExtra("orderno", groupbuyres.getOrderno());
						intent.putExtra("totalprice",
								groupbuyres.getTotalprice());
						intent.putExtra("total", groupbuyres.getTotal());
						intent.putExtra("ordertype", "商家订单");
						intent.putExtra("orderpaytype", groupbuyres.getPaytype());
						context.startActivity(intent);
						finish();
					} else {
						LogUtil.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.showShort(context, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {

					// A reply that cannot be parsed is only logged, and no toast is shown.
					LogUtil.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {

				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}
}
