/*
 * Shows the details of one order, chosen by the orderno intent extra. Ordered goods fill a
 * ListView through OrderDishAdapter, and the consignee, status, price, payment and delivery fields
 * sit in a footer added to that list. The queryorderinfo request is posted from a new thread that
 * prepares its own Looper, so loopj delivers the response callbacks on that thread. Each callback
 * dismisses the progress dialog and quits that looper, and view updates are posted to the UI
 * thread. onCreate also clears MyApplication's is_refresh_group and is_refresh_order flags.
 */
package com.selterel.activity.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.mine.OrderDishAdapter;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.OrderGood;
import com.selterel.entity.newvs.OrderInfo;
import com.selterel.entity.pub.Msg;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.MyCommonUtil;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class OrderInfoActivity extends MatchActionBarActivity {
	private ProgressDialog progress;;
	private ListView listview;
	private TextView consignee,mobile,address,orderstatus,orderstime,tprice,paytype,orderno,ordertype,sendtype,sendaddress,remark;
	private List<OrderGood> list;
	private OrderInfo od;
	int method = 0; 
	Boolean IsBuyer = false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mine_order_detail);
		MyApplication.is_refresh_group = false;
		MyApplication.is_refresh_order = false;
		// initView() must run before getData(), because the response fills the footer TextViews
		// and getData() shows the progress dialog it creates.
		initView();
		initviewTitle();
		getData();
	}

	private void initviewTitle() {
		IsBuyer = getIntent().getBooleanExtra("IsBuyer", false);
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		// 设置左边按钮监听器
		mTitleBarView.setIvLeftOnclickListener(this);
		// 设置标题
		mTitleBarView.setTitleText("订单详情");
	}

	private void initView() {
		progress = new MyProgressDialog(this);
		listview = (ListView) findViewById(R.id.user_order_detail_good_list);
		
		// Inflated without a parent and added as a footer, so the order fields scroll under the
		// goods rows; it is added before any adapter is set, as older ListView versions require.
		View footer = LayoutInflater.from(this).inflate(R.layout.activity_mine_order_detail_bottom, null);
		listview.addFooterView(footer);
		 consignee = (TextView)footer.findViewById(R.id.user_order_detail_order_uname);
		 mobile = (TextView)footer.findViewById(R.id.user_order_detail_order_utel);
		address = (TextView)footer.findViewById(R.id.user_order_detail_order_uaddress);
		remark = (TextView)footer.findViewById(R.id.user_order_detail_order_remark);
		 orderno = (TextView)footer.findViewById(R.id.user_order_detail_orderno);
		orderstatus  = (TextView)footer.findViewById(R.id.user_order_detail_order_status);
		 ordertype = (TextView)footer.findViewById(R.id.user_order_detail_ordertype);
		orderstime = (TextView)footer.findViewById(R.id.user_order_detail_order_time);
		 tprice= (TextView)footer.findViewById(R.id.user_order_detail_order_price);
		paytype = (TextView)footer.findViewById(R.id.user_order_detail_order_paytype);
		 sendtype = (TextView)footer.findViewById(R.id.user_order_detail_order_sendtype);
		sendaddress = (TextView)footer.findViewById(R.id.user_order_detail_order_sendaddress);

	}

	private void getData() {
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Needed before getNetData() creates the response handler, which binds to the
				// current thread's looper and delivers callbacks through it.
				Looper.prepare();
				getNetData();
				// loop() returns once a response callback quits this looper, ending the thread.
				Looper.loop();
			}
		}).start();
	}

	private void getNetData() {
		// Read inside the worker thread; the same extra identifies the order for the whole
		// request.
		String morderno = getIntent().getStringExtra("orderno");
		RequestParams params = new RequestParams();
		params.add("act", "queryorderinfo");
		params.add("orderno", morderno);
		System.out.println("orderno==="+morderno);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<OrderInfo>>() {
				}.getType();
				try {
					Msg<OrderInfo> msg = gson
							.fromJson(content, type);
					od = msg.getItems();
					list = od.getGooditems();
					if (msg.isSuccess()) {
						// This callback runs on the worker thread's looper, but widgets may only
						// be changed on the UI thread, so all view updates are posted there.
						runOnUiThread(new Runnable() {
							public void run() {
								// The order type is passed along with the goods so the adapter can
								// render rows for that type.
								OrderDishAdapter aAdapter = new OrderDishAdapter(getApplicationContext(),list,od.getOrdertype());
								listview.setAdapter(aAdapter);
								
								
									consignee.setText( od.getUsername() );
									mobile.setText( od.getUsertel());
									address.setText(od.getUseraddress());
									orderstatus.setText(od.getOrderstatus());
									orderstime.setText(od.getOrdertime());
									//订单号
									orderno.setText(od.getOrderno());
									//订单类型
									ordertype.setText(od.getOrdertype());
									//合计
									tprice.setText(od.getTotalprice());
									//配送方式
									sendtype.setText(od.getSendtype());
									//配送地址
									sendaddress.setText(od.getShopaddress());
									
									//开启电话服务
									MyCommonUtil.toCall(getApplicationContext(), mobile, od.getUsertel());
									// An empty remark shows "暂无" and an empty paytype shows
									// "暂未选择", so neither field is left blank.
									if (!od.getRemark().equals("")) {
										remark.setText( od.getRemark() );
									}else{
										remark.setText( "暂无" );
									}
									if (!od.getPaytype().equals("")) {
										paytype.setText( od.getPaytype() );
									}else {
										paytype.setText( "暂未选择" );	
									}
										
							}
						});
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// Runs after success, a failure message or a caught parse error, so the dialog
				// shown in getData() is always closed.
				progress.dismiss();
				// The UI runnable posted above is queued on the main looper, so quitting this
				// worker looper does not cancel it.
				Looper.myLooper().quit();
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// Toasts are posted to the UI thread because this callback runs on the worker
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
								Toast.LENGTH_SHORT).show();
					}
				});
				;
				progress.dismiss();
				// The failure path quits too, so the worker thread ends whether or not the request
				// succeeds.
				Looper.myLooper().quit();
			}
		});
	}

	

}
