/*
 * Shows the details of one community activity, fetched from the server by the id passed in the
 * intent extra "id". onCreate shows a progress dialog, binds the views and calls getDataInfo,
 * which parses the reply into minfo and fills the page on the UI thread. The share, dial, join and
 * comment handlers all read minfo, so they can only act after a successful load. onRestart fetches
 * again so the page is current when the user returns to it. getData runs getNetData on its own
 * Looper thread; getNetData posts the act field with an activity id and closes the screen when the
 * server reports success.
 */
package com.selterel.activity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.CommentListActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.activity.ActivityJoinAdapter;
import com.selterel.adapter.store.StoreGoodInfoImageAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.ActivityInfo;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolImage;
import com.selterel.view.CustomDialog;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.NoScrollListView;
import com.selterel.view.ObservableScrollView;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class ActivityInfoActivity extends MatchActionBarActivity implements
		OnClickListener {
	/**
	 * Activity id read from the launching intent and sent as "activityid" in every detail request.
	 */
	private String id;
	/**
	 * Action code sent by getNetData; only read there, never assigned in this class.
	 */
	private String act;
	private Intent intent;
	private TitleBarView mTitleBarView;
	private TextView gname,address,stoptime,starttime,endtime,uname,compoint,comnum,cominfo,costprice
	,intro,costype,status,actype,specialtip,sellnum,remian;
	private ImageView img;
	private RatingBar rb_com;
	private User user;
	private Button call,join;
	private MyProgressDialog progress;
	private ListView listview;
	private LinearLayout ll_bom,ll_joinperson,ll_joinperson_empty,ll_com,ll_com_empty,ll_remain_num;
	/**
	 * Latest parsed detail, null until the first successful response; every click handler depends
	 * on it.
	 */
	private ActivityInfo minfo;
	private CustomDialog dialog;
	private NoScrollListView img_lv;
	
	/**
	 * Runs each time the screen comes back to the foreground, for example after the submit screen.
	 * The progress dialog is not shown again here, but the response callbacks still dismiss it.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getDataInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		// Resets the shared refresh flag on entry; getNetData sets it to true after a successful
		// action.
		MyApplication.is_refresh_activity=false;
		// Shown before the request starts; both onSuccess and onFailure in getDataInfo dismiss it.
		progress=new MyProgressDialog(this);
		progress.show();
		// Must run before getDataInfo because it is the step that reads id from the intent.
		initviewTitle();
		initview();
		getDataInfo();
	}

	private void initviewTitle() {
		intent = getIntent();
		id=intent.getStringExtra("id");
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("活动详情");
		mTitleBarView.setIvRight2(R.drawable.header_share);
		mTitleBarView.setIvRight2OnclickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sharing does nothing until the detail has loaded.
				if(minfo!=null){
				 	Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					String des="我参加了拇指街社区活动《"+minfo.getActivitytitle()+"》，大家一起来参加吧！http://www.app.example/mobile/activity/activityshow.aspx?id="+minfo.getActivityid();
					intent.putExtra(Intent.EXTRA_TEXT, des);
					startActivity(Intent.createChooser(intent, "选择分享"));
				}
			}
		});
		
	}

	private void initview() {
		// The scroll content and the bottom button bar stay hidden until the first successful
		// response makes them visible.
		ScrollView=(ObservableScrollView) findViewById(R.id.home_scrollview);
		ScrollView.setVisibility(View.GONE);
		ll_bom=(LinearLayout) findViewById(R.id.ac_activity_dt_ll_bom);
		ll_bom.setVisibility(View.GONE);
		ll_joinperson=(LinearLayout) findViewById(R.id.ac_activity_dt_ll_joinlist);
		ll_joinperson_empty=(LinearLayout) findViewById(R.id.ac_activity_dt_ll_joinperson_empty);
		ll_remain_num=(LinearLayout) findViewById(R.id.ac_activity_dt_ll_remain_num);//剩余名额小于10时显示
		listview =(ListView)findViewById(R.id.ac_activity_dt_lv_joinperson);
		img=(ImageView) findViewById(R.id.ac_activity_dt_iv);
		actype=(TextView) findViewById(R.id.ac_activity_dt_tv_type);
		gname=(TextView) findViewById(R.id.ac_activity_dt_tv_title);
		uname=(TextView) findViewById(R.id.ac_activity_dt_tv_uname);
		status=(TextView) findViewById(R.id.ac_activity_dt_tv_status);
		endtime=(TextView) findViewById(R.id.ac_activity_dt_tv_enddate);
		starttime=(TextView) findViewById(R.id.ac_activity_dt_tv_startdate);
		stoptime=(TextView) findViewById(R.id.ac_activity_dt_tv_stoptime);
		address=(TextView) findViewById(R.id.ac_activity_dt_tv_address);
		costype=(TextView) findViewById(R.id.ac_activity_dt_tv_costtype);
		costprice=(TextView) findViewById(R.id.ac_activity_dt_tv_cost);
		specialtip=(TextView) findViewById(R.id.ac_activity_dt_tv_tip);//特别提醒
		intro=(TextView) findViewById(R.id.ac_activity_dt_tv_intro);//活动说明
		img_lv=(NoScrollListView) findViewById(R.id.ac_activity_dt_lv_img);
		rb_com = (RatingBar) findViewById(R.id.ac_activity_dt_rb_score);//评分
		compoint=(TextView) findViewById(R.id.ac_activity_dt_tv_com_point);//总评分
		comnum=(TextView) findViewById(R.id.ac_activity_dt_tv_com_num);//评论人数
		cominfo=(TextView) findViewById(R.id.ac_activity_dt_tv_com);
		ll_com=(LinearLayout) findViewById(R.id.ac_activity_dt_ll_com);
		ll_com_empty=(LinearLayout) findViewById(R.id.ac_activity_dt_ll_com_empty);//暂无评论
		sellnum=(TextView) findViewById(R.id.ac_activity_dt_tv_sell_num);//已报名人数
		remian=(TextView) findViewById(R.id.ac_activity_dt_tv_remain_num);//剩余名额
		DensityUtil.setDisplayWeight(context, img, 0.75);
		call=(Button) findViewById(R.id.ac_activity_dt_btn_call);
		join=(Button) findViewById(R.id.ac_activity_dt_btn_submit);
		call.setOnClickListener(this);
		join.setOnClickListener(this);
		ll_com.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The comment count arrives as a string and is parsed here. A positive count opens
				// the comment list with the list action, this id and a title; any other count only
				// shows a toast.
				if(Integer.valueOf(minfo.getComment().getCommentcount())>0){
					Intent intent=new Intent(getApplicationContext(),CommentListActivity.class);
					intent.putExtra("act", APIContact.活动评论列表);
					intent.putExtra("activityid", id);
					intent.putExtra("title", "活动评论");
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(), "对不起，暂无评论！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_activity_dt_btn_call:
			// No dialer is opened until the detail, and so the phone number, has loaded.
			if(minfo!=null){
				Uri uri = Uri.parse("tel:"+minfo.getTel());
				Intent ic = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(ic);
			}
			break;
		case R.id.ac_activity_dt_btn_submit:
			// Login is checked at tap time, so a user who logs in later can join without reopening
			// the screen.
			user=LoginInterceptor.getUserInfo(context);
			if(user==null){
				LoginInterceptor.ToLogin(getApplicationContext());
			}else{
					intent=new Intent(context,ActivitySubmitActivity.class);
					// NEW_TASK is added because the intent is started through context rather than
					// directly from this activity.
					intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
					// The whole detail is passed as a JSON string under "ActivityInfo" for the
					// submit screen to parse.
					intent.putExtra("ActivityInfo", gson.toJson(minfo));
					context.startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Posts the detail action with activityid and expects a reply shaped as Msg<ActivityInfo>. A
	 * success reply fills the page; a failure reply is only logged, and a network failure shows a
	 * toast.
	 */
	private void getDataInfo() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.活动详细信息);
		params.add("activityid", id);	
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<ActivityInfo>>() {	}.getType();
				Msg<ActivityInfo> msg = gson.fromJson(content,type);
				if (msg.isSuccess()) {// 请求成功
					// Assigned on the callback thread before the UI runnable is queued, so the
					// runnable reads the new value.
					minfo = msg.getItems();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ScrollView.setVisibility(View.VISIBLE);
							ll_bom.setVisibility(View.VISIBLE);
							gname.setText(minfo.getActivitytitle());
							actype.setText(minfo.getActivitytype());
							uname.setText(minfo.getUsername());
							status.setText(minfo.getActivitystatus());
							endtime.setText(minfo.getEnddate());
							starttime.setText(minfo.getStartdate());
							stoptime.setText(minfo.getSignendtime());
							address.setText(minfo.getPlace());
							costype.setText(minfo.getCosttype());
							costprice.setText(minfo.getCost());
							// An empty prompt leaves the tip view with whatever text it already
							// holds.
							if(!TextUtils.isEmpty(minfo.getPrompt()))
								specialtip.setText(minfo.getPrompt());
							sellnum.setText(minfo.getApplyperson());
							// The remaining-slots row appears only below 10. For example, "7"
							// shows 7, while "12" hides the row.
							if(Integer.valueOf(minfo.getShengyu())<10){
								remian.setText(minfo.getShengyu());
								ll_remain_num.setVisibility(View.VISIBLE);
							}else
								ll_remain_num.setVisibility(View.GONE);
							// The iscar value is compared with a fixed literal. A match builds the
							// join adapter with false; any other value builds it with true.
							if(minfo.getIscar().equals("不用车")){
								ActivityJoinAdapter gbadapter = new ActivityJoinAdapter(context, minfo.getActivityapply(),false);
								listview.setAdapter(gbadapter);
							}else{
								ActivityJoinAdapter gbadapter = new ActivityJoinAdapter(context, minfo.getActivityapply(),true);
								listview.setAdapter(gbadapter);
							}
							// With no applicants, the list is swapped for its empty placeholder.
							if(minfo.getActivityapply().size()>0){
								ll_joinperson.setVisibility(View.VISIBLE);
								ll_joinperson_empty.setVisibility(View.GONE);
							}else{
								ll_joinperson.setVisibility(View.GONE);
								ll_joinperson_empty.setVisibility(View.VISIBLE);
							}
							
							// Only the <p> and </p> tags are removed; any other markup stays. For
							// example, "<p>Hi</p>" becomes "Hi".
							String str1=minfo.getActivitycontent().replaceAll("<p>", "");
							String str2=str1.replaceAll("</p>", "");
							intro.setText(str2);
							// When the content is empty, the intro is hidden if pictures exist to
							// stand in for it; otherwise it shows placeholder text.
							if(TextUtils.isEmpty(str2)){
								if(minfo.getActivitypiclist().size()>0)
									intro.setVisibility(View.GONE);
								else
									intro.setText("暂无");
							}
							else
								intro.setText(str2);
							StoreGoodInfoImageAdapter siadapter = new StoreGoodInfoImageAdapter(context, minfo.getActivitypiclist());
							img_lv.setAdapter(siadapter);
							
							// The count is compared as the string "0". Any other value shows the
							// average point as a read-only rating, parsed with Float.parseFloat.
							if(!minfo.getComment().getCommentcount().equals("0")){
								LogUtil.i(TAG, String.valueOf(minfo.getComment().getCommentavgpoint()));
								rb_com.setRating(Float.parseFloat(minfo.getComment().getCommentavgpoint()));
								rb_com.setIsIndicator(true);
								compoint.setText(String.valueOf(minfo.getComment().getCommentavgpoint()));
								comnum.setText(minfo.getComment(). getCommentcount());
								cominfo.setText(minfo.getComment().getCommentcontent());
								ll_com.setVisibility(View.VISIBLE);
								ll_com_empty.setVisibility(View.GONE);
							}else{
								ll_com.setVisibility(View.GONE);
								ll_com_empty.setVisibility(View.VISIBLE);
							}
							// Join stays clickable only while the status equals this exact
							// literal; otherwise its background is also switched to the disabled
							// drawable.
							if(!minfo.getActivitystatus().equals("报名中")){
								join.setClickable(false);
								join.setBackgroundResource(R.drawable.radios_btn_disclickable);
							}else{
								join.setClickable(true);
								join.setBackgroundResource(R.drawable.selector_btn_red);
							}
							// The cover image is loaded with separate loading, error and empty
							// placeholders taken from the application.
							universalimageloader.displayImage(minfo.getActivitypic(), img, ToolImage.getFadeOptions(MyApplication.loadingImageResId,
									MyApplication.errorImageResid, MyApplication.emptyImageResId));
						}
					});
				} else {// 请求失败
					Log.i(TAG, "失败原因:" + msg.getMsg());
				}
				// This runs on the callback thread for both success and failure replies, possibly
				// before the queued UI update has run.
				progress.dismiss();
			}					
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
	/**
	 * Prepares a Looper on a new thread so the async handler created in getNetData can deliver
	 * callbacks there. Looper.loop then keeps that thread alive.
	 */
	private void getData(final String goodid) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				getNetData(goodid);
				Looper.loop();
			}
		}).start();
	}
	/**
	 * Posts the act field with the given activity id and expects a reply shaped as Msg<Null>. On
	 * success it shows a toast, sets the shared refresh flag and closes this screen.
	 */
	private void getNetData(String goodid) {
		RequestParams params = new RequestParams();
		params.add("act", act);
		params.add("activityid", goodid);	
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {// 请求成功
						Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
						MyApplication.is_refresh_activity=true;
						finish();
					} else {// 请求失败
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// Network failures show a toast but leave the screen open.
				Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
