/*
 * Sets a new password for the account whose phone number arrives in the "mobile" intent extra,
 * then signs in with that password. A submit click checks the two entries and setpwd posts the
 * change. Only a success reply to that request starts login, which posts the same number and the
 * new password, stores the returned user and closes the screen. Each request runs from the
 * previous one's callback, so a failed change never reaches the login.
 */
package com.selterel.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.SharedUtil;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class SetPasswordActivity extends MatchActionBarActivity {
	
	private Button submit;
	private EditText pwd1, pwd2;
	private String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_set_password);
		// Null if the starting screen passed no "mobile" extra; it is sent as-is in both requests.
		mobile = getIntent().getStringExtra("mobile");
		initviewTitle();
		initview();
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView=(TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("设置密码");
	}
	
	public void initview(){
		submit = (Button)findViewById(R.id.user_set_password_btn_save);
		pwd1 = (EditText) findViewById(R.id.user_set_password_et_pwd1);
		pwd2 = (EditText) findViewById(R.id.user_set_password_et_pwd2);
		
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike registration there is no length rule here; any non-empty, equal pair of
				// entries passes.
				if (!TextUtils.isEmpty(pwd1.getText().toString().trim()) && !TextUtils.isEmpty(pwd2.getText().toString().trim())) {
					// Compared untrimmed, while both requests send the trimmed text.
					if (pwd1.getText().toString().equals(pwd2.getText().toString())) {
						setpwd();
					} else {
						ToolToast.showShort(context, "密码不一致，请检查一下！");
					}
				} else {
					ToolToast.showShort(context, "信息不完整，请检查一下！");
				}
			}
		});
	}

	/**
	 * 设置密码（找回密码修改密码接口），成功后用新密码登录
	 */
	private void setpwd() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.找回密码修改密码);
		params.add("mobile", mobile);
		params.add("newpass", pwd1.getText().toString().trim());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String t) {
				try {
					// An empty or malformed reply ends in the catch and is only logged, with no
					// message shown to the user.
					Msg<Null> msg = new Gson().fromJson(t, new TypeToken<Msg<Null>>() {
					}.getType());
					if (msg.isSuccess()) {
						login();
					} else {
						ToolToast.showShort(context, msg.getMsg());
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}

	private void login() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.用户登录);
		params.add("mobile", mobile);
		// The same trimmed text that was sent as newpass, so the login uses exactly the password
		// just set.
		params.add("password", pwd1.getText().toString().trim());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<User>>() {
				}.getType();
				try {
					Msg<User> msg1 = gson.fromJson(content, type);
					if (msg1.isSuccess()) {
						// The user record is saved as JSON under "user", the same key the
						// registration screen writes.
						SharedUtil.putString(getApplicationContext(), "user", gson.toJson(msg1.getItems()));
						// no password is kept on the device: one that an earlier version kept is cleared
						SharedUtil.putString(getApplicationContext(), "passworld", null);
						ToolToast.showShort(context, "登录成功！");
						// the login screen below closes as after a registration
						MyApplication.IS_JUST_REGISTER = true;
						finish();
					} else {
						ToolToast.showShort(context, "失败原因:" + msg1.getMsg());
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}
}
