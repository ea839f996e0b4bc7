/*
 * Handles sign-up for a new account: the user picks a community in another screen, asks for an SMS
 * code for a phone number, then submits the form. Getting a code is a chain. The number is first
 * checked against the server, and only if it is not yet registered does a one-minute countdown on
 * the code button start and the code request go out; the code the server returns is kept in
 * recpass. Submitting checks every required field, the password length and match, and that the
 * entered code equals recpass. It then posts the registration, stores the returned user and
 * closes.
 */
package com.selterel.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.CommunityActivity;
import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.User;
import com.selterel.entity.newvs.VerificationCode;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.SharedUtil;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarViewText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class RegistActivity extends MatchActionBarActivity {

	private LinearLayout ll_agreement;
	private Button regist;
	private EditText nickname, mobile, pass1, pass2, code, roomnum, community;
	private TextView getpass;

	private Boolean mobileIsExist = false;
	/**
	 * Seconds left on the resend countdown; it is reset to 60 each time a countdown starts and is
	 * only read or changed on the UI thread.
	 */
	private int time = 60;
	/**
	 * One Timer for the whole activity; every countdown schedules a new task on it rather than
	 * creating another timer thread.
	 */
	private Timer timer = new Timer();

	String communityname;
	String communityid;

	/**
	 * True only while CommunityActivity is open from here, so onRestart copies a picked community
	 * only on the return from that screen and not after, for example, the agreement page.
	 */
	private boolean pickingCommunity;

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!pickingCommunity) {
			return;
		}
		pickingCommunity = false;

		// The chosen community is read from static fields of MyApplication, not from an activity
		// result.
		communityid = MyApplication.communityID;
		communityname = MyApplication.communityName;
		community.setText(communityname);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_regist);
		initviewTitle();
		initview();
	}

	private void initviewTitle() {
		TitleBarViewText mTitleBarView = (TitleBarViewText) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("注册");
		mTitleBarView.setTvRight("登录");
		mTitleBarView.setTvRightOnclick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right-hand title text closes this screen, returning to whichever screen
				// opened it.
				finish();
			}
		});
	}

	public void initview() {

		ll_agreement = (LinearLayout) findViewById(R.id.user_regist_ll_agreement);
		regist = (Button) findViewById(R.id.user_regist_btn_regist);
		nickname = (EditText) findViewById(R.id.user_regist_et_nickname);
		mobile = (EditText) findViewById(R.id.user_regist_et_tel);
		pass1 = (EditText) findViewById(R.id.user_regist_et_pwd);
		pass2 = (EditText) findViewById(R.id.user_regist_et_pwd2);
		code = (EditText) findViewById(R.id.user_regist_et_identify);
		roomnum = (EditText) findViewById(R.id.user_regist_et_room);
		community = (EditText) findViewById(R.id.user_regist_et_community);
		getpass = (TextView) findViewById(R.id.user_regist_tv_getpass);

		// 阅读用户协议
		ll_agreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the agreement in the help page, passing its title and address as extras.
				intent = new Intent(getApplicationContext(),
						HelpDetailActivity.class);
				intent.putExtra("title", "用户协议");
				intent.putExtra("url", APIContact.用户协议);
				startActivity(intent);
			}
		});

		community.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						CommunityActivity.class);
				// Set before starting the picker so the next onRestart takes over its result.
				pickingCommunity = true;
				startActivity(intent);

			}
		});

		// 提交注册
		regist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The room number is the one field not required here.
				if (!TextUtils.isEmpty(mobile.getText().toString().trim())
						&& !TextUtils.isEmpty(nickname.getText().toString()
								.trim())
						&& !TextUtils.isEmpty(community.getText().toString()
								.trim())
						&& !TextUtils.isEmpty(code.getText().toString().trim())
						&& !TextUtils.isEmpty(pass1.getText().toString()
								.trim())
						&& !TextUtils.isEmpty(pass2.getText().toString()
								.trim())) {
					// 验证口令

					if (pass1.getText().toString().length() > 5
							&& pass1.getText().toString().length() < 17) {

						if (pass1.getText().toString()
								.equals(pass2.getText().toString())) {
							// recpass stays null until a code request succeeds, and a string never
							// equals null, so submitting before then always shows the wrong-code
							// message.
							if (code.getText().toString().trim()
									.equals(recpass)) {
								regist();

							} else {
								ToolToast.showShort(context, "验证码错误！");
							}

						} else {
							ToolToast.showShort(context, "密码不一致，请检查一下！");
						}

					} else {
						ToolToast.showShort(context, "密码字符长度错误，请输入6-16位字符！");
					}

				} else {
					ToolToast.showShort(context, "信息不完整，请检查一下！");
				}
			}
		});

		getpass.setOnClickListener((new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks only the length of the raw text, so any 11 characters, digits or not, go
				// on to the server check.
				if (mobile.getText().toString().length() != 11) {
					ToolToast.showShort(context, "你输入的号码为空，或者不正确，请检查！");
				} else {
					getvmobile();
				}
			}
		}));

	}

	/**
	 * 提交注册
	 */
	private void regist() {

		RequestParams params = new RequestParams();
		// shequcode comes from the picker, while shequname is whatever text the community field
		// shows; the room number may be empty.
		params.add("act", APIContact.用户注册);
		params.add("username", nickname.getText().toString().trim());
		params.add("password", pass1.getText().toString().trim());
		params.add("mobile", mobile.getText().toString().trim());
		params.add("shequcode", communityid);
		params.add("shequname", community.getText().toString().trim());
		params.add("fanghao", roomnum.getText().toString().trim());

		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<User>>() {
				}.getType();
				try {
					// Empty or malformed content either leaves msg null or throws, and both cases
					// end in the catch, which only logs.
					Msg<User> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						User u = msg.getItems();

						SharedUtil.putString(getApplicationContext(), "user",
								gson.toJson(u));
						// no password is kept on the device: one that an earlier version kept is cleared
						SharedUtil
								.putString(getApplicationContext(), "passworld",
										null);

						ToolToast.showShort(context, "恭喜您，注册成功！");

						// Static flag for other screens to read after this one finishes.
						MyApplication.IS_JUST_REGISTER = true;

						finish();

					} else {
						ToolToast.showShort(context, msg.getMsg());
						LogUtil.i(TAG, "失败原因:" + msg.getMsg());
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
	 * The code returned by the SMS request; the submit handler compares the entered code with it.
	 */
	private String recpass;

	/**
	 * The current countdown task; it is replaced on each new countdown and read inside the task so
	 * it can cancel itself.
	 */
	TimerTask task;

	/**
	 * 短信验证
	 */
	private void getvcode() {

		RequestParams params = new RequestParams();
		params.add("act", APIContact.短信验证);
		params.add("mobile", mobile.getText().toString().trim());

		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<VerificationCode>>() {
				}.getType();
				try {
					Msg<VerificationCode> msg = gson
							.fromJson(content, type);
					if (msg.isSuccess()) {

						// Locks the phone field once a code is issued, so the number submitted is
						// the one the code was sent to.
						mobile.setEnabled(false);
						
						recpass=msg.getItems().getVeriycode();
						
					} else {
						ToolToast.showShort(context, "失败原因:" + msg.getMsg());
						LogUtil.i(TAG, "失败原因:" + msg.getMsg());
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
	 * 手机判断
	 */
	private void getvmobile() {

		RequestParams params = new RequestParams();
		params.add("act", APIContact.验证手机号是否存在);
		params.add("mobile", mobile.getText().toString().trim());

		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(content, type);
					// For this request a success reply means the number is already registered, so
					// only the failure branch goes on to send a code.
					if (msg.isSuccess()) {

						ToolToast.showShort(context, "您的手机号码已被注册过了，请换一个号码！");

					} else {

						// Starts the countdown and requests the code together; the countdown and
						// its toast do not wait for the code request's reply.
						new Send_YzmMessage().execute();
						getvcode();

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
	 * Does no background work; it exists so that onPostExecute starts the countdown on the UI
	 * thread.
	 */
	class Send_YzmMessage extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... arg0) {

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			ToolToast.showShort(context, "我们已发送一条验证短信到您的手机,请注意查收");

			getpass.setEnabled(false);
			getpass.setBackgroundResource(R.color.gray_btn_select);

			// The timer fires on its own thread; runOnUiThread moves each tick to the UI thread,
			// where views and time may be touched.
			task = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							// Trace: the first tick, with no delay, shows 60 and leaves 59; the
							// tick a minute later sees 0, restores the button and cancels the
							// task, and then time goes to -1.
							if (0 >= time) {
								getpass.setEnabled(true);
								getpass.setBackgroundResource(R.drawable.selector_btn_red_no_radius);
								getpass.setTextColor(Color.WHITE);
								getpass.setText("获取验证码");
								task.cancel();

							} else {
								getpass.setText(time+""+"秒后重试");
								getpass.setTextColor(Color.rgb(125, 125, 125));
							}
							time--;
						}
					});

				}

			};

			// Reset here so a later countdown starts from 60 even though the previous one ended at
			// -1.
			time = 60;

			// Delay 0 and period 1000 ms give one tick per second, the first at once.
			timer.schedule(task, 0, 1000);

		}

	}

}
