/*
 * First step of password recovery: the user enters a mobile number, receives an SMS code and moves
 * to FindPassword2Activity. Tapping getpass calls getvmobile to check that the number is
 * registered. If it is, the 60-second countdown starts and getvcode requests the SMS code, whose
 * value the server returns and which is kept in recpass. Tapping next compares the typed code with
 * recpass on the device and passes telnum on. The fields time, timer, task, telnum and recpass
 * link these callbacks, so the getpass click must succeed before next can.
 */
package com.selterel.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.VerificationCode;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 1、忘记密码：第一步：用户输入手机号，获取验证码 接口需要：验证手机号是否存在、获取验证码 2，获取验证码倒计时 3，进入下一步:填写新密码
 * 
 */
public class FindPasswordActivity extends MatchActionBarActivity {
	// 获取验证码
	private TextView getpass;
	// 下一步
	private Button next;
	// 手机
	private EditText mobile;
	// 验证码
	private EditText code;
	// 倒计时秒数
	private int time = 60;
	/**
	 * One Timer serves the whole activity; each countdown schedules a fresh TimerTask on it.
	 */
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_find_password1);

		initviewTitle();
		initview();
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) this
				.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("找回密码");
	}

	public void initview() {
		next = (Button) findViewById(R.id.user_findpwd_btn_next);
		mobile = (EditText) findViewById(R.id.user_findpwd_et_tel);
		code = (EditText) findViewById(R.id.user_findpwd_et_identify);
		getpass = (TextView) findViewById(R.id.user_findpwd_tv_getpass);
		
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mobile.getText().toString().trim())&&!TextUtils.isEmpty(code.getText().toString().trim())) {
					// The code is checked locally against recpass, which stays null until getvcode
					// succeeds; until then equals(null) is false, so any typed code gets the error
					// toast.
					if (code.getText().toString().trim().equals(recpass)) {
						System.out.println("telnum==="+telnum);
						intent =new Intent(context,FindPassword2Activity.class);
						// telnum is the number captured when the code was requested, not re-read
						// here. The mobile field is disabled once the code arrives, so the two
						// normally agree.
						intent.putExtra("mobile", telnum);
						startActivity(intent);
						// Finishing means Back from the second step skips this screen.
						finish();
					} else {
						ToolToast.showShort(context, "验证码错误！");
					}
					
				} else {
					ToolToast.showShort(context, "信息不完整，请检查一下！");
				}
			}
		});

		getpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the trimmed length is checked, so any 11 characters pass and a 10-digit
				// entry is rejected.
				if (mobile.getText().toString().trim().length() != 11) {
					ToolToast.showShort(context,
							"你输入的号码为空，或者不正确，请检查！");
				} else {
					// getvmobile only starts an async request, so telnum is assigned before any
					// response arrives. getvmobile reads the field itself rather than telnum.
					getvmobile();
					telnum=mobile.getText().toString().trim();
				}
			}
		});
	}

	// 获取验证码
	private void getvcode() {
		// Requests the SMS code for the typed number. On success it locks the mobile field so the
		// number cannot change between getting the code and pressing next.
		RequestParams params = new RequestParams();
		params.add("act", APIContact.短信验证);
		params.add("mobile", mobile.getText().toString().trim());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String t) {
				// 准备Gson解析所需的数据
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<VerificationCode>>() {
				}.getType();
				try {
					Msg<VerificationCode> msg = gson.fromJson(t, type);
					if (msg.isSuccess()) {
						mobile.setEnabled(false);
						// A null getItems() throws here, and the catch below logs it as a parse
						// failure.
						recpass = msg.getItems().getVeriycode();
					} else {
						ToolToast.showShort(context, "失败原因:"+msg.getMsg());
						LogUtil.i(TAG, "失败原因:"+msg.getMsg());
					}
				} catch (Exception e) {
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

	// 验证手机号
	private void getvmobile() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.验证手机号是否存在);
		params.add("mobile", mobile.getText().toString().trim());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String t) {
				System.out.println(t);
				// 准备Gson解析所需的数据
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(t, type);

					if (msg.isSuccess()) {
						// The countdown starts at the same time as the SMS request, so it runs
						// even if getvcode later fails.
						new Send_YzmMessage().execute();
						getvcode();
					} else {
						ToolToast
								.showShort(context, "您的手机号码还未被注册过，请去注册！");
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast
				.showShort(context, "获取数据失败，请查看网络连接！");
				
			}

		});
	}

	// 提示验证短信已发送，并开始获取验证码的倒计时
	class Send_YzmMessage extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * No real background work is done; the task exists so that onPostExecute runs the
		 * countdown setup on the UI thread.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			ToolToast.showShort(context, "我们已发送一条验证短信到您的手机,请注意查收");
			getpass.setEnabled(false);
			getpass.setBackgroundResource(R.color.gray_btn_select);
			/* 执行定时任务 */
			task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (time <= 0) {
								getpass.setEnabled(true);
								getpass.setBackgroundResource(R.drawable.selector_btn_red_no_radius);
								getpass.setTextColor(Color.WHITE);
								getpass.setText("获取验证码");
								task.cancel();
							} else {
								getpass.setText((time) + "秒后重试");
								getpass.setTextColor(Color.rgb(125, 125, 125));
							}
							time--;

						}
					});
				}
			};
			// Reset before scheduling because the last countdown leaves time at -1.
			time = 60;// 设置倒计时为60秒
			timer.schedule(task, 0, 1000);
		}
	}

	/**
	 * Reassigned for each countdown; the tick reads this field to cancel its own task.
	 */
	TimerTask task;

	private String telnum;// 用户输入的手机号码
	/**
	 * Null until getvcode succeeds; compared by the next button.
	 */
	private String recpass;// 获取的验证码

}
