/*
 * Implements login by SMS verification code. Tapping the get-code view checks the number's length,
 * starts a 60-second countdown that disables that view, and posts the mobile number to the server.
 * A successful reply stores the returned code and the number it was requested for in recpass and
 * recmobile. Login compares both fields against those stored values. On a match, a dialog offers
 * to set a password, passing the mobile number on to SetPasswordActivity and closing this screen.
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
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 手机短信验证登录
 * 
 */
public class LoginByMessageActivity extends MatchActionBarActivity {

	private TextView getpass, pwd_login, miss_pass;
	private EditText mobile, code;
	private Button login;

	/**
	 * Seconds left in the get-code countdown; it is reset to 60 each time a countdown starts.
	 */
	private int time = 60;
	/**
	 * One Timer is shared by every countdown, and each countdown schedules a fresh task on it.
	 */
	private Timer timer = new Timer();
	TimerTask task;
	/**
	 * Holds the code from the last successful response. It stays null until then, so equals fails
	 * and every login attempt shows the code error.
	 */
	private String recpass;
	private String recmobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login_bymessage);
		initviewTitle();// 端头标题栏
		initview();
	}

	/**
	 * 标题栏初始化
	 */
	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("短信验证登录");
	}

	/**
	 * 控件初始化
	 */
	public void initview() {
		login = (Button) findViewById(R.id.user_login_bymessage_btn_login);
		mobile = (EditText) findViewById(R.id.user_login_bymessage_et_tel);
		code = (EditText) findViewById(R.id.user_login_bymessage_et_identify);
		getpass = (TextView) findViewById(R.id.user_login_bymessage_tv_getpass);
		pwd_login = (TextView) findViewById(R.id.user_login_bymessage_pwd_login);
		miss_pass = (TextView) findViewById(R.id.user_login_bymessage_miss_pass);
		pwd_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		miss_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent(getApplicationContext(),
						FindPasswordActivity.class);
				startActivity(intent);
			}
		});

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if ((!TextUtils.isEmpty(mobile.getText().toString().trim()))
						&& (!TextUtils.isEmpty(code.getText().toString().trim()))) {
					// Both the code and the number must match the stored pair, so editing the
					// mobile after requesting a code is rejected even when the code is right.
					if (!code.getText().toString().trim().equals(recpass)
							|| !mobile.getText().toString().trim().equals(recmobile)) {
						ToolToast.showShort(context, "验证码错误！");
						return;
					}
					dialog = new CustomDialog(LoginByMessageActivity.this,
							R.style.dialog_style,
							R.layout.pub_custom_dialog,
							"系统提示",
							"您正使用短信验证登录，但还未设置账号密码，是否进行设置？",
							"去设置", new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									intent = new Intent(
											getApplicationContext(),
											SetPasswordActivity.class);// 跳转
									// The trimmed number is sent on so the password screen knows
									// which account to use.
									intent.putExtra("mobile", mobile.getText().toString().trim());
									startActivity(intent);
									finish();
								}
							}
							);
					dialog.show();
				} else {
					ToolToast.showShort(context, "信息不完整，请检查一下！");
				}

			}

		});
		// 点击获取验证码
		getpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only exactly 11 characters pass, and the check uses the untrimmed text, while
				// getvcode sends the trimmed value.
				if (mobile.getText().toString().length() != 11) {
					ToolToast.showShort(context, "你输入的号码为空，或者不正确，请检查！");
				} else {
					// The countdown starts at once, before and regardless of the server's answer.
					new Send_YzmMessage().execute();
					getvcode();
				}
			}
		});
	}
	

	private void getvcode() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.短信验证);
		// The number is captured when the request is made, so recmobile records the number the
		// code was sent to even if the field changes before the reply.
		final String reqMobile = mobile.getText().toString().trim();
		params.add("mobile", reqMobile);

		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<VerificationCode>>() {
				}.getType();
				try {
					// Malformed JSON or a missing items object throws, which is caught and only
					// logged. The previous recpass is kept.
					Msg<VerificationCode> msg1 = gson.fromJson(content, type);
					if (msg1.isSuccess()) {
						recpass = msg1.getItems().getVeriycode();
						recmobile = reqMobile;
					} else {
						ToolToast.showShort(context, "失败原因:" + msg1.getMsg());
						LogUtil.i(TAG, "失败原因:" + msg1.getMsg());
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
	
	/**
	 * doInBackground does no work and returns 1, so this task only serves to run onPostExecute on
	 * the UI thread.
	 */
	class Send_YzmMessage extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			ToolToast.showShort(context, "我们已发送一条验证短信到您的手机,请注意查收");
			// 禁用按钮并开始倒计时
			getpass.setEnabled(false);
			getpass.setBackgroundResource(R.color.gray_btn_select);
			task = new TimerTask() {
				@Override
				public void run() {
					// The timer fires on a background thread, so view changes are posted to the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Trace: starting at 60, the first tick shows 60, and each later tick
							// shows one less. The 61st tick sees 0, restores the view and cancels
							// the task. time then drops to -1 until the next countdown resets it.
							if (time <= 0) {
								getpass.setEnabled(true);
								getpass.setBackgroundResource(R.drawable.selector_btn_red_no_radius);
								getpass.setTextColor(Color.WHITE);
								getpass.setText("获取验证码");
								task.cancel();
							} else {
								getpass.setText(time + "秒后重试");
								getpass.setTextColor(Color.rgb(125, 125, 125));
							}
							time--;
						}
					});
				}
			};
			time = 60;
			// Zero delay makes the first tick run immediately, then once every 1000 ms.
			timer.schedule(task, 0, 1000);
		}
	}




}
