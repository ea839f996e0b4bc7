/*
 * Lists the logged-in user's goods categories in a ListView. The list is fetched by posting
 * APIContact.商品类别列表 through HttpUtil and parsing the reply as MsgList<TypeList>. It reloads on
 * create, on every onRestart (for example after GoodTypeEditActivity finishes), and when a
 * broadcast with action BROADCAST carries a refresh extra. The title bar's add button opens
 * GoodTypeEditActivity in add mode. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.selterel.activity.mine;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.mine.GoodTypeAdapter;
import com.selterel.app.APIContact;
import com.selterel.entity.TypeList;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GoodTypeListActivity extends MatchActionBarActivity {
	private static String TAG = "GoodTypeListActivity";
	private ListView listview;
	private GoodTypeAdapter aAdapter;
	private ProgressDialog progress;
	private Gson gson = new Gson();
	/**
	 * Replaced whole by the server's items on each successful load, never merged.
	 */
	private List<TypeList> list = new ArrayList<TypeList>();// 数据
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Action other screens can send to force a reload; the intent must also carry an int extra
	 * "refresh" other than -1.
	 */
	public static final String BROADCAST = "mzj_good_type_br";
	private Intent intent;
	User u;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen, for example after the edit screen finishes, reloads the list
		// so that new or renamed categories appear.
		getData();
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.pub_activity_no_pull_list);
		u = LoginInterceptor.getUserInfo(getApplicationContext());
		// Created before getData(), which shows it right away.
		progress = new MyProgressDialog(this);
		initviewTitle();
		initView();
		getData();
		registerBroadCastReceiver();
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, R.color.title_bar);
		mTitleBarView.setIvRight2(R.drawable.header_add);
		mTitleBarView.setIvRight2OnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						GoodTypeEditActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Only title is passed, so GoodTypeEditActivity sees no content and takes its add
				// branch.
				intent.putExtra("title", "分类添加");
				startActivity(intent);
			}
		});
		// 设置左边按钮监听器
		mTitleBarView.setIvLeftOnclickListener(this);
		// 设置标题
		mTitleBarView.setTitleText("商品分类");

	}

	private void initView() {
		listview = (ListView) findViewById(R.id.pub_list_lv);
	}

	// 注册广播
	private void registerBroadCastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 is the default for an absent extra, so a broadcast without "refresh", or with
				// exactly -1, triggers no reload.
				int refresh = intent.getIntExtra("refresh", -1);
				if (refresh != -1) {
					getData();
				}
			}

		};

		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(BROADCAST);
		// Registered with the activity, so it listens only between onCreate and onDestroy.
		registerReceiver(broadcastReceiver, intentToReceiveFilter);

	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadCastReceiver() in onCreate; without it the receiver would
		// outlive the activity.
		unregisterReceiver(broadcastReceiver);
	}

	private void getData() { // 获取商品分类列表
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", APIContact.商品类别列表);
		params.add("userid", u.getUserid());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				System.out.println(content);
				Type type = new TypeToken<MsgList<TypeList>>() {
				}.getType();
				try {
					MsgList<TypeList> msg = gson
							.fromJson(content, type);
					if (msg.isSuccess()) {
						// msg.getItems() becomes the new list and a fresh adapter is built, so
						// every reload redraws the whole list.
						list = msg.getItems();
						runOnUiThread(new Runnable() {
							public void run() {
								aAdapter = new GoodTypeAdapter(
										GoodTypeListActivity.this, list);
								listview.setAdapter(aAdapter);
							}
						});
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// Reached after success, a failure message or a caught parse error alike, so the
				// dialog shown by getData() is always dismissed.
				progress.dismiss();
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
				;
				progress.dismiss();
			}
		});
	}

}
