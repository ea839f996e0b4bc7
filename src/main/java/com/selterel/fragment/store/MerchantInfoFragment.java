/*
 * Shows one shop's details, looked up by a shop id passed in the fragment arguments. onCreateView
 * reads the id, wires the buttons and the phone row, and calls getData. getData starts a worker
 * thread with its own Looper, which posts the shop-detail request. The response is parsed into a
 * Msg<Store> and kept in minfo, and its fields are pushed into the views on the UI thread. The
 * dial actions read minfo, while the order, cart and merchant-apply actions first require a
 * logged-in user.
 */
package com.selterel.fragment.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.ShopCartActivity;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.activity.mine.ApplyMerchantActivity;
import com.selterel.activity.mine.OrderListActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Store;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolImage;
import com.selterel.utils.ToolToast;
import com.selterel.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class MerchantInfoFragment extends BaseFragmentV4 {
	private TextView name, intro, price, time, tel, address;
	private RelativeLayout rl_tel;
	Button btn1, btn2, btn3, btn4;
	private ImageView img;
	private Bitmap bmp;
	private String id;
	private ImageLoader universalimageloader;
	/**
	 * Stays null until a successful response is parsed, so both dial handlers return early until
	 * then.
	 */
	private Store minfo;
	User u;
	Boolean isfavor = false;
	/**
	 * The id is stored under "shopid", the same key onCreateView reads back.
	 */
	public static MerchantInfoFragment newInstance(String shopid) {
		MerchantInfoFragment newFragment = new MerchantInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("shopid", shopid);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		mContextView = inflater.inflate(R.layout.fragment_store_detail, null);
 		context = getActivity().getApplicationContext();
 		progress = new MyProgressDialog(getActivity());
 		universalimageloader = ToolImage.initImageLoader(context);
 		// Without arguments the id falls back to an empty string, and the request is still sent
 		// with it.
 		Bundle data = getArguments();
 		if (data != null) {
 			id = data.getString("shopid");
 		} else {
 			id = "";
 		}
		initview();
		getData();
		return mContextView;
	}
	
	
 	private void initview(){
 		img = (ImageView) mContextView.findViewById(R.id.merchant_dt_iv);
 		name = (TextView) mContextView.findViewById(R.id.merchant_dt_tv_name);
 		intro =  (TextView) mContextView.findViewById(R.id.merchant_dt_tv_intro);
 		price = (TextView) mContextView.findViewById(R.id.merchant_dt_tv_price);
 		time =  (TextView) mContextView.findViewById(R.id.merchant_dt_tv_time);
 		tel =  (TextView) mContextView.findViewById(R.id.merchant_dt_tv_tel);
 		address =  (TextView) mContextView.findViewById(R.id.merchant_dt_tv_address);
 		rl_tel = (RelativeLayout) mContextView.findViewById(R.id.merchant_dt_rl_tel);
 		btn1 = (Button) mContextView.findViewById(R.id.merchant_dt_btn1);
 		btn2 = (Button) mContextView.findViewById(R.id.merchant_dt_btn2);
 		btn3 = (Button) mContextView.findViewById(R.id.merchant_dt_btn3);
 		btn4 = (Button) mContextView.findViewById(R.id.merchant_dt_btn_to_open);
 		btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A tap before the data has loaded is ignored.
				if (minfo == null) {
					return;
				}
				// ACTION_DIAL only opens the dialer with the number filled in, so the user must
				// still confirm the call.
				Uri uri = Uri.parse("tel:" + minfo.getShoptel());  
				Intent ic =new Intent(Intent.ACTION_DIAL,uri);
				startActivity(ic);
			}
		});
 		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// A null user means nobody is logged in, so the login screen is shown instead.
				User user = LoginInterceptor.getUserInfo(context);
				if (user == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					intent = new Intent(context,OrderListActivity.class);
					// The act value selects the purchased-orders list, and orderstatus preselects
					// one status tab by its label.
					intent.putExtra("act", APIContact.购买的订单);
					intent.putExtra("orderstatus", "待付款");
					startActivity(intent);
				}
			}
		});
 		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				User user = LoginInterceptor.getUserInfo(context);
				if (user == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					intent = new Intent(context,ShopCartActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
 		btn4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				User user = LoginInterceptor.getUserInfo(context);
				if (user == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					// Users already in the merchant group get a toast instead of the application
					// screen.
					if(user.getUsergroup().equals("商家会员")){
						ToolToast.showShort(context, "您已经是商家会员啦！请去会员中心管理你的店铺吧！");
					}else{
						Intent intent = new Intent(context, ApplyMerchantActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			}
		});
 		
 		// The phone row repeats btn1's dial behaviour, so either target starts the same dial.
 		rl_tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (minfo == null) {
					return;
				}
				Uri uri = Uri.parse("tel:" + minfo.getShoptel());  
				Intent ic =new Intent(Intent.ACTION_DIAL,uri);
				startActivity(ic);
			}
		});
	}
 	
 	private void getData() {
		// The dialog is shown before the thread starts and is dismissed in both response
		// callbacks.
		progress.show();
		// The request runs on a worker thread that has its own Looper
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The Looper is prepared before the request so the async handler is bound to this
				// thread. Looper.loop then blocks until a callback quits it.
				Looper.prepare();
				getStoreInfo();
				Looper.loop();
			}
		}).start();
	}
 	
 	private void getStoreInfo() {
 		System.out.println("id=="+id);
		RequestParams params = new RequestParams();
		// The act parameter names the API action; shopid picks which shop is returned.
		params.add("act", APIContact.店铺详细信息);
		params.add("shopid",id);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Msg<Store> msg;
				try {
					Type type = new TypeToken<Msg<Store>>() {
					}.getType();
					msg = gson.fromJson(content, type);
					// minfo is assigned on the worker thread. The views are updated through
					// runOnUiThread because widgets may only be touched on the main thread.
					if (msg.isSuccess()) {
						
						minfo = msg.getItems();
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {

								name.setText(minfo.getShopname());
								intro.setText(minfo.getShopintro());
								price.setText("起送价："+minfo.getLimitprice());
								time.setText("营业时间："+minfo.getShoptime());
								tel.setText(minfo.getShoptel());
								address.setText(minfo.getShopaddress());
								// The fade options supply placeholder images for the loading,
								// error and empty cases.
								universalimageloader.displayImage(minfo.getShoppic(), img, ToolImage.getFadeOptions(MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
								
							}
						});
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
				// Quitting the Looper ends Looper.loop in getData's thread, letting that thread
				// finish after each response.
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				// Shown from the main thread: this thread's Looper is quit just below.
				ToolToast.showShortOnUiThread(context, "获取数据失败，请查看网络连接！");
				progress.dismiss();
				// Same teardown as on success, so a failed request also ends the worker thread.
				Looper.myLooper().quit();
			}

		});
	}
}
