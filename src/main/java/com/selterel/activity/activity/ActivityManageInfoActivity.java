/*
 * Shows one posted activity, fetched by the "id" extra, and offers management actions that depend
 * on its status. onCreate hides the content and calls getDataInfo, whose success callback fills
 * the text views, the join list and the three buttons; onRestart runs the same fetch again. Clicks
 * choose an action from the current button labels: some open another screen with the activity id,
 * while ending signup or deleting first asks for confirmation, stores the request code in act and
 * calls getData. getData runs getNetData on a looper thread, and a successful reply sets
 * MyApplication.is_refresh_activity and closes this screen.
 */
package com.selterel.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.activity.mine.OrderOperaActivity;
import com.selterel.adapter.activity.ActivityManageJoinAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.ActivityManageInfo;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.ToolImage;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDialog;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.ObservableScrollView;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class ActivityManageInfoActivity extends MatchActionBarActivity implements
		View.OnClickListener {

	/**
	 * Shown once in onCreate and dismissed at the end of either getDataInfo callback.
	 */
	private MyProgressDialog progress;
	private TitleBarView mTitleBarView;
	/**
	 * Holds the launching intent first, then is overwritten by each intent that onClick starts.
	 */
	private Intent intent;
	private String id;
	private TextView name, status, endtime, starttime, stoptime;
	private TextView address, costype, costprice, specialtip;
	private TextView sellnum, countnum;
	private Button btn1,btn2,btn3;
	private ImageView img;
	private ListView listview;
	private LinearLayout ll_joinperson,ll_joinperson_empty;
	private LinearLayout ll_bom;
	/**
	 * Null until the first successful fetch, and every button action reads the activity id from
	 * it.
	 */
	private ActivityManageInfo minfo;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches again when returning from a screen started here, so edits or cancellations show
		// up; the progress dialog is not shown again on this path.
		getDataInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_manage_detail);
		// Reset on entry; only getNetData sets it true, after a successful end or delete request.
		MyApplication.is_refresh_activity=false;
		progress = new MyProgressDialog(this);
		progress.show();
		initviewTitle();
		initview();
		getDataInfo();
	}

	private void initviewTitle() {
		intent = getIntent();
		id = intent.getStringExtra("id");
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("我的活动");
	}

	private void initview() {
		// The scroll content and the bottom bar stay hidden until getDataInfo receives a
		// successful reply.
		ScrollView = (ObservableScrollView) findViewById(R.id.home_scrollview);
		ScrollView.setVisibility(View.GONE);
		
		ll_bom = (LinearLayout) findViewById(R.id.ac_activity_manage_dt_ll_bom);		
		ll_bom.setVisibility(View.GONE);
		ll_joinperson = (LinearLayout) findViewById(R.id.ac_activity_manage_dt_ll_joinperson);
		ll_joinperson_empty=(LinearLayout) findViewById(R.id.ac_activity_manage_dt_ll_joinperson_empty);
		listview = (ListView) findViewById(R.id.ac_activity_manage_dt_lv_joinperson);
		img = (ImageView) findViewById(R.id.ac_activity_manage_dt_iv);
		name = (TextView) findViewById(R.id.ac_activity_manage_dt_tv_gname);
		status = (TextView) findViewById(R.id.ac_activity_manage_dt_tv_status);
		endtime = (TextView) findViewById(R.id.ac_activity_manage_dt_tv_enddate);
		starttime = (TextView) findViewById(R.id.ac_activity_manage_dt_tv_startdate);
		stoptime = (TextView) findViewById(R.id.ac_activity_manage_dt_tv_stoptime);
		address = (TextView) findViewById(R.id.ac_activity_manage_dt_tv_address);
		costype = (TextView) findViewById(R.id.ac_activity_manage_dt_tv_costtype);
		costprice = (TextView) findViewById(R.id.ac_activity_manage_dt_tv_cost);
		specialtip = (TextView) findViewById(R.id.ac_activity_manage_dt_tv_tip);
		sellnum = (TextView) findViewById(R.id.ac_activity_manage_dt_tv_sell_num);
		countnum = (TextView) findViewById(R.id.ac_activity_manage_dt_tv_count_num);
		DensityUtil.setDisplayWeight(context, img, 0.75);
		btn1 = (Button) findViewById(R.id.ac_activity_manage_dt_btn1);
		btn2 = (Button) findViewById(R.id.ac_activity_manage_dt_btn2);
		btn3 = (Button) findViewById(R.id.ac_activity_manage_dt_btn3);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The actions for btn2 and btn3 are chosen by their current text, which getDataInfo sets
		// from the status. A label changed there must be changed here too. For example, status
		// "报名中" sets btn3 to "通知", so a click opens OrderOperaActivity with act "发送活动消息".
		switch (v.getId()) {
		case R.id.ac_activity_manage_dt_btn1:	
			intent = new Intent(context, OrderOperaActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("act", "取消活动");
			intent.putExtra("goodid", minfo.getActivityid());
			context.startActivity(intent);
			break;
			
		case R.id.ac_activity_manage_dt_btn2:	
			if (btn2.getText().toString().trim().equals("编辑")) {
				intent = new Intent(context, ActivityManageAddActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", "活动编辑");
				intent.putExtra("goodid", minfo.getActivityid());
				context.startActivity(intent);
			}else if(btn2.getText().toString().trim().equals("结束报名")){
				// act is assigned only when the user confirms, and before getData runs, so
				// getNetData posts the chosen request code.
				dialog = new CustomDialog(ActivityManageInfoActivity.this,
						R.style.dialog_style, R.layout.pub_custom_dialog, "结束报名确认",
						"您确定要结束报名吗？", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								act = APIContact.结束活动;
								getData(minfo.getActivityid());
							}
						});
				dialog.show();
			}
			
			break;
		case R.id.ac_activity_manage_dt_btn3:			
			if (btn3.getText().toString().trim().equals("删除")) {
				// Same confirm-then-request flow as ending signup, with the delete request code.
				dialog = new CustomDialog(ActivityManageInfoActivity.this,
						R.style.dialog_style, R.layout.pub_custom_dialog, "删除信息确认",
						"您确定要删除该信息吗？", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								act = APIContact.删除活动;
								getData(minfo.getActivityid());
							}
						});
				dialog.show();
			}else if (btn3.getText().toString().trim().equals("通知")) {
				intent = new Intent(context, OrderOperaActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("act", "发送活动消息");
				intent.putExtra("goodid", minfo.getActivityid());
				context.startActivity(intent);
			}else{
				ToolToast.showShort(context, btn3.getText().toString());
			}	
			break;
		}
	}

	/**
	 * The request code for getNetData. Dialog confirmations write it on the main thread, and the
	 * worker thread reads it.
	 */
	private String act;
	private CustomDialog dialog;

	private void getDataInfo() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.发布的活动详情);
		params.add("activityid", id);
		// On success the reply is parsed into Msg<ActivityManageInfo>. An unsuccessful reply or a
		// parse error is only logged, and the content stays hidden. The progress dialog is
		// dismissed after the try block in every case.
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Msg<ActivityManageInfo> msg;
				try {
					Type type = new TypeToken<Msg<ActivityManageInfo>>() {
					}.getType();
					msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						minfo = msg.getItems();						
						// The HTTP callback may run off the main thread, so every view update is
						// posted here.
						runOnUiThread(new Runnable() {				
							@Override
							public void run() {
								ScrollView.setVisibility(View.VISIBLE);
								ll_bom.setVisibility(View.VISIBLE);
								name.setText(minfo.getActivitytitle());
								status.setText(minfo.getActivitystatus());
								endtime.setText(minfo.getEnddate());							
								starttime.setText(minfo.getStartdate());
								stoptime.setText(minfo.getSignendtime());
								address.setText(minfo.getPlace());
								costype.setText(minfo.getCosttype());
								costprice.setText(minfo.getCost());
								// The tip is replaced only when non-empty, so otherwise the
								// layout's own text stays.
								if(!TextUtils.isEmpty( minfo.getPrompt())){
									specialtip.setText( minfo.getPrompt());
								}
								sellnum.setText(minfo.getApplyperson());
								// With adult 2 and children 1 this shows "（大人2人，儿童1人）".
								countnum.setText("（大人"+minfo.getAdult()+"人，儿童"+minfo.getChildren()+"人）");
								ActivityManageJoinAdapter gbadapter = new ActivityManageJoinAdapter(
										context, minfo.getActivityapply());
								listview.setAdapter(gbadapter);
								// Shows either the join list or the empty placeholder, never both.
								if (minfo.getActivityapply().size()>0) {
									ll_joinperson.setVisibility(View.VISIBLE);
									ll_joinperson_empty.setVisibility(View.GONE);
								}else{
									ll_joinperson.setVisibility(View.GONE);
									ll_joinperson_empty.setVisibility(View.VISIBLE);
								}
								universalimageloader.displayImage(minfo.getActivitypic(), img,
										ToolImage.getFadeOptions(MyApplication.loadingImageResId,
												MyApplication.errorImageResid, MyApplication.emptyImageResId));
								// Maps status to buttons. Unreviewed hides btn1 and offers edit
								// and delete. Signing up offers cancel, end signup and notify.
								// Signup ended keeps only notify. Any other status hides the whole
								// bottom bar.
								if (minfo.getActivitystatus().equals("未审核")) {
									btn1.setVisibility(View.GONE);
									btn2.setText("编辑");
									btn3.setText("删除");									
								}else if(minfo.getActivitystatus().equals("报名中")){
									btn1.setText("取消活动");
									btn2.setText("结束报名");
									btn3.setText("通知");			
								}else if(minfo.getActivitystatus().equals("报名结束")){
									btn1.setVisibility(View.GONE);
									btn2.setVisibility(View.GONE);
									btn3.setText("通知");									
								}else{
									ll_bom.setVisibility(View.GONE);
								}
							}
						});
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
			}

			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
				progress.dismiss();
			};
		});
	}

	/**
	 * The HTTP handler must be created on a thread with a looper, so the request starts from a new
	 * thread rather than the main thread.
	 */
	private void getData(final String goodid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare() gives this worker thread a message queue so the async HTTP
				// handler created in getNetData can deliver its callbacks here; without it the
				// handler has no looper on this thread. Looper.loop() then blocks until a response
				// callback quits the looper, ending the thread.
				Looper.prepare();
				getNetData(goodid);
				Looper.loop();
			}
		}).start();
	}

	private void getNetData(String goodid) {
		RequestParams params = new RequestParams();
		params.add("act", act);
		params.add("activityid", goodid);
		// Created on the worker thread, so its callbacks arrive on that thread's looper.
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Msg<Null> msg;
				try {
					Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					msg = gson.fromJson(content, type);
					// On success it toasts on the main thread, raises the refresh flag and
					// finishes the screen. An unsuccessful reply is only logged, and the screen
					// stays open.
					if (msg.isSuccess()) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT)
										.show();
							}
						});
						MyApplication.is_refresh_activity=true;
						ActivityManageInfoActivity.this.finish();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// Quitting ends the Looper.loop() in getData, so the worker thread exits. This
				// runs after success, an unsuccessful reply or a parse error alike.
				Looper.myLooper().quit();
			}

			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT)
								.show();
					}
				});
				// Network failure quits the looper too; otherwise the worker thread would keep
				// waiting in loop().
				Looper.myLooper().quit();
			};
		});
	}

}
