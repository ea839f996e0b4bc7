/*
 * Signs a user in with a mobile number and password, and closes once the server accepts them.
 * onCreate wires up the input fields, the title bar and links to SMS login, password recovery and
 * registration. The login button checks that both fields hold non-blank text before login() posts
 * them. A successful reply is parsed as Msg<User>, and the user is saved as JSON in shared
 * preferences before the screen finishes. onRestart reads the shared
 * MyApplication.IS_JUST_REGISTER flag and closes this screen if the flag is set.
 */
package com.selterel.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.SharedUtil;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarViewText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 用户 登录
 * 
 */
public class LoginActivity extends MatchActionBarActivity {
	private TextView message_login;
	private TextView miss_pass ;
	private Button login;
	private EditText name,pwd;
	private static String TAG = "LoginActivity";

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is reset only after a 100 ms delay, not at once, so it is still true for any
		// code that reads it in that window after this screen finishes.
		if (MyApplication.IS_JUST_REGISTER) {
			finish();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MyApplication.IS_JUST_REGISTER = false;
				}
			}, 100);
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		initView();
		initviewTitle();
	}
	/**
	 * 标题栏初始化
	 */
	private void initviewTitle() {
		TitleBarViewText mTitleBarView = (TitleBarViewText) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("登录");
		mTitleBarView.setTvRight("注册");
		// Registration opens on top of this screen, so this screen stays on the stack beneath it
		// and onRestart runs when the user comes back.
		mTitleBarView.setTvRightOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),RegistActivity.class);
				startActivity(intent);
			}

		});
	}
	private void initView() {
		name = (EditText)findViewById(R.id.user_login_et_name);
		pwd = (EditText)findViewById(R.id.user_login_et_pwd);
		message_login = (TextView) findViewById(R.id.user_login_message_login);
		miss_pass = (TextView) findViewById(R.id.user_login_miss_pass);
		login = (Button) findViewById(R.id.user_login_btn_login);
		message_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				intent = new Intent(getApplicationContext(),LoginByMessageActivity.class);
				startActivity(intent);
			}
		});
		miss_pass.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				intent = new Intent(getApplicationContext(),FindPasswordActivity.class);
				startActivity(intent);
			}
		});
		//登录
		login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The blank check uses trimmed text, so "   " is rejected. login() then sends the
				// fields untrimmed, so " 138 " goes to the server with its spaces.
				if(!TextUtils.isEmpty(name.getText().toString().trim())&&!TextUtils.isEmpty(pwd.getText().toString().trim())){
					login();
				}else{
					ToolToast.showShort(context, "信息不完整，请检查一下！");
				}
			}
		
		});
		
		
	}
	
	private void login() {
		RequestParams params =new RequestParams();
		params.add("act", APIContact.用户登录);
		params.add("mobile", name.getText().toString());
		params.add("password", pwd.getText().toString());

		HttpUtil.post(params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<User>>() {
				}.getType();
				try {
					// If the reply cannot be parsed, the catch below only logs it, so the user
					// sees no message and stays on this screen.
					Msg<User> msg1 = gson.fromJson(content, type);
					if (msg1.isSuccess()) {
						User u = msg1.getItems();
						// The parsed user is turned back into JSON so it can be stored as a plain
						// string under the key "user".
						SharedUtil.putString(getApplicationContext(), "user", gson.toJson(u));
						// no password is kept on the device: one that an earlier version kept is cleared
						SharedUtil.putString(getApplicationContext(), "passworld", null);
						ToolToast.showShort(context, "登录成功！");
				 		finish();
					} else {
						// When the server rejects the login, its own reason is both logged and
						// shown to the user, and the screen stays open for another try.
						LogUtil.i(TAG,"失败原因:"+msg1.getMsg());
						ToolToast.showShort(context, "失败原因:"+msg1.getMsg());
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable error, String content) {
				// Network errors and error status codes both land here, and the response body in
				// content is ignored.
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");				
			}
		});
	}
	
	
	

}
