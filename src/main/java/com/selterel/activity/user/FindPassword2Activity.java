/*
 * Second step of password recovery, where the user sets a new password for the mobile number
 * passed in by the first step. The submit click checks that both password fields are non-empty and
 * match, then calls forgetpwd. forgetpwd posts that number and the new password and parses the
 * reply as a Msg<Null>. On success the screen shows a toast and closes; on any failure it stays
 * open so the user can retry.
 */
package com.selterel.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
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

import org.apache.http.Header;

/**
 * 作用：忘记密码第二步，填写新密码和确认密码
 */
public class FindPassword2Activity extends MatchActionBarActivity{
	
	/**
	 * pwd1 holds the new password and pwd2 its confirmation; only pwd1's trimmed text is sent to
	 * the server.
	 */
	private EditText pwd1,pwd2;
	private Button submit;
	/**
	 * The number comes from FindPasswordActivity under the extra "mobile" and is sent unchanged;
	 * this screen never asks for it again.
	 */
	String mobile;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_find_password2);
		mobile=getIntent().getStringExtra("mobile");
		initviewTitle();
		initview();
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("找回密码");
	}

	public void initview() {
		submit = (Button) findViewById(R.id.user_findpwd_btn_save);
		pwd1 = (EditText) findViewById(R.id.user_findpwd_et_pwd1);
		pwd2 = (EditText) findViewById(R.id.user_findpwd_et_pwd2);
		
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptiness is tested on trimmed text, but the equality check below compares
				// untrimmed text, so "abc " and "abc" count as a mismatch even though the trimmed
				// value is what gets sent.
				if (!TextUtils.isEmpty(pwd1.getText().toString().trim())&&!TextUtils.isEmpty(pwd2.getText().toString().trim())) {
					if (pwd1.getText().toString().equals(pwd2.getText().toString())) {
						//密码一致，执行重置密码接口
						forgetpwd();
					} else {
						ToolToast.showShort(context, "密码不一致，请检查一下！");
					}
				} else {
					ToolToast.showShort(context, "信息不完整，请检查一下！");
				}
			}
		});
	}
	
	private void forgetpwd(){
		LogUtil.i(TAG, "mobile=="+mobile);
		
		// HttpUtil封装了异步网络连接请求框架
		RequestParams params = new RequestParams();
		params.add("act", APIContact.找回密码修改密码);
		params.add("mobile", mobile);
		params.add("newpass", pwd1.getText().toString().trim());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String t) {
				System.out.println(t);
				
				// 准备Gson解析所需的数据
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					// A malformed body throws inside fromJson, and a null msg throws at isSuccess;
					// both only log in the catch, with no toast.
					Msg<Null> msg = gson.fromJson(t, type);
					if (msg.isSuccess()) {
						ToolToast.showShort(context, "密码重置成功，您可以用新密码登录哦！");
						finish();
					} else {
						LogUtil.i(TAG, "失败原因:"+msg.getMsg());
					}
					// This runs on both outcomes, so after a successful reset the server's message
					// is toasted right after the success toast.
					ToolToast.showShort(context, msg.getMsg());
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// Network or HTTP failure leaves the screen open with the entered passwords
				// intact, so pressing submit again retries.
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				
			}

		});
	}

}
