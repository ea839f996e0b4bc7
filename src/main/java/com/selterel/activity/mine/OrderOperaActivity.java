/*
 * Collects a short note and posts it to the server as one of four actions, chosen by the "act"
 * intent extra and applied to the id passed as "goodid". onCreate clears the two MyApplication
 * refresh flags. It then sets the title and the input hint from act. The button calls getData only
 * when the trimmed text is non-empty. getData starts a worker thread with its own Looper, and
 * getNetData builds and posts the params for the same act there; the response callbacks quit that
 * Looper so the thread can end. On a success reply the matching toast runs on the UI thread, a
 * refresh flag may be set, and the screen closes.
 */
package com.selterel.activity.mine;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

/** 取消 */
public class OrderOperaActivity extends MatchActionBarActivity {
	
	private EditText reason;
	private Button sure;
	/**
	 * Raw "act" extra; every branch compares it with equals, so a value matching none keeps the
	 * default title, sets no hint and posts params without an act entry.
	 */
	private String act = null;
	/**
	 * Id from the "goodid" extra; sent as goodid for the first two acts and as activityid for the
	 * two activity acts.
	 */
	private String goodid = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_order_cancel);
		// Both flags are reset on entry, so only a success reply from this screen sets one back to
		// true: is_refresh_group for the first act, is_refresh_activity for the last.
		MyApplication.is_refresh_group = false;
		MyApplication.is_refresh_activity = false;
		progress = new MyProgressDialog(this);
		initviewTitle();
		initview();
	}

	private void initviewTitle() {
		intent = super.getIntent();
		act = intent.getStringExtra("act");
		goodid = intent.getStringExtra("goodid");
		TitleBarView mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("取消交易");
		if(act.equals("取消拼购")){
			mTitleBarView.setTitleText("取消拼购");
		}else if(act.equals("通知取货")){
			mTitleBarView.setTitleText("通知取货");
		}else if(act.equals("发送活动消息")){
			mTitleBarView.setTitleText("发送活动消息");
		}else if(act.equals("取消活动")){
			mTitleBarView.setTitleText("取消活动");
		}
	}

	private void initview() {
		reason = (EditText)findViewById(R.id.user_order_cancel_et_reason);
		sure = (Button)findViewById(R.id.user_order_cancel_btn_sure);
		if(act.equals("取消拼购")){
			reason.setHint("请填写取消拼购理由");
		}else if(act.equals("通知取货")){
			reason.setHint("请填写通知取货内容");
		}else if(act.equals("发送活动消息")){
			reason.setHint("请填写活动消息");
		}else if(act.equals("取消活动")){
			reason.setHint("请填写取消活动原因");
		}
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, so no request is sent and a long toast
				// asks for content instead.
				if(!TextUtils.isEmpty(reason.getText().toString().trim())){
					getData();
				}else{
					Toast.makeText(getApplicationContext(), "请填写内容！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void getData(){
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// prepare runs before getNetData so the response handler created there is bound to
				// this thread's looper, the one its callbacks later quit.
				Looper.prepare();
				getNetData();
				// Looper.loop() blocks this thread until the looper quits, which the response
				// callbacks do.
				Looper.loop();
			}
		}).start();
	}

	private void getNetData(){
		RequestParams params = new RequestParams();
		// Branches follow the same order as the title and hint; the trimmed note goes under a key
		// that depends on the act: cancleremark, remark or content.
		if(act.equals("取消拼购")){
			params.add("act", APIContact.取消拼购);
			params.add("cancleremark", reason.getText().toString().trim());
			params.add("goodid", goodid);
		}else if(act.equals("通知取货")){
			params.add("act", APIContact.拼购通知);
			params.add("remark", reason.getText().toString().trim());
			params.add("goodid", goodid);
		}else if(act.equals("发送活动消息")){
			params.add("act", APIContact.活动通知);
			params.add("content", reason.getText().toString().trim());
			params.add("activityid", goodid);
		}else if(act.equals("取消活动")){
			params.add("act", APIContact.取消活动);
			params.add("remark", reason.getText().toString().trim());
			params.add("activityid", goodid);
		}
		HttpUtil.post(params, new AsyncHttpResponseHandler() {		
			@Override
			public void onSuccess(String content) {	
				System.out.println(content);
				Gson gson =new Gson();
				try {
					Type type=new TypeToken<Msg<Null>>(){}.getType();
					Msg<Null> msg=gson.fromJson(content, type);
					// The reply is parsed as Msg<Null>, so only the success flag and message are
					// read; a false flag or a parse exception is only logged, and the screen stays
					// open with no toast.
					if(msg.isSuccess()){
						// Toast and finish go to the UI thread: this worker's Looper is quit below,
						// and a toast shown on it would never appear.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
						//返回成功
						if(act.equals("取消拼购")){
							Toast.makeText(getApplicationContext(), "取消拼购成功！", Toast.LENGTH_SHORT).show();
							MyApplication.is_refresh_group = true;
						}else if(act.equals("通知取货")){
							Toast.makeText(getApplicationContext(), "通知取货成功！", Toast.LENGTH_SHORT).show();
						}else if(act.equals("发送活动消息")){
							Toast.makeText(getApplicationContext(), "发送消息成功！", Toast.LENGTH_SHORT).show();
						}else if(act.equals("取消活动")){
							Toast.makeText(getApplicationContext(), "取消活动成功！", Toast.LENGTH_SHORT).show();
							MyApplication.is_refresh_activity = true;
						}
						// finish runs inside the UI runnable after the toast, so the activity
						// closes only on a success reply.
						OrderOperaActivity.this.finish();
							}
						});
					}else {
						//返回失败
						Log.i(TAG, "失败原因:"+msg.getMsg());
					}				
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// Reached after success, a false flag or a parse error alike, so the dialog is
				// dismissed and the worker's loop ends on every outcome of onSuccess.
				progress.dismiss();
				Looper.myLooper().quit();
			}						
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error,
					String content) {		
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
					}
				});
				progress.dismiss();
				Looper.myLooper().quit();
			}
		});
	}

}
