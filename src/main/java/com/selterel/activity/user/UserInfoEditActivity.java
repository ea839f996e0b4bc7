/*
 * Lets the user edit one profile field, starting from the text in the "content" extra, and saves
 * it to the server. The "resultcode" extra picks the check that runs on save: 30 runs isEmail and
 * 20 needs 11 characters. The same number is handed back as the activity result code. Save calls
 * getData, which runs getNetData on a worker thread with its own Looper. The response handler then
 * shows a toast, and on success sets the trimmed text as the result under "info" and finishes.
 */
package com.selterel.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarViewText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * @Description 用户信息修改页
 */
public class UserInfoEditActivity extends MatchActionBarActivity {

	private static String TAG = "UserInfoEditActivity";
	
	private EditText et;

	private User user;

	private Intent intent;

	String title,content;
	
	/**
	 * Read from the "resultcode" extra, or 0 when it is absent. Values other than 20 and 30 skip
	 * validation, and only 10 adds the nickname fields to the request.
	 */
	int code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_info_edit);
		this.user = LoginInterceptor.getUserInfo(this.getApplicationContext());
		initviewTitle();
		initview();
	}

	private void initviewTitle() {
		this.intent = this.getIntent();
		title = this.intent.getStringExtra("title");
		content = this.intent.getStringExtra("content");
		code = this.intent.getIntExtra("resultcode", 0);
		TitleBarViewText mTitleBarView = (TitleBarViewText) this.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(0, 0, 8, 0, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("修改昵称");
		mTitleBarView.setTvRight("保存");
		mTitleBarView.setTvRightOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "code=="+code);
				if(code==30){
					//邮箱正则验证
					if(!isEmail(et.getText().toString().trim())){
						ToolToast.showShort(context, "邮箱格式不正确！");
						return ;
					}
				}else if(code==20){
					// Only the trimmed length is tested, so any 11-character text passes, while a
					// 10-digit entry such as 0123456789 shows the toast and stops the save.
					if(et.getText().toString().trim().length()!=11){
						ToolToast.showShort(context, "手机号码位数错误！");
						return ;
					}
				}
				// The request starts on its own thread; the result is set and the screen finished
				// only once the server accepts the change.
				getData();
			}
		});
	}

	private void initview() {
		et = (EditText) this.findViewById(R.id.user_info_edit_et);
		// A null or empty extra leaves the field with its layout default.
		if(!TextUtils.isEmpty(content))
			et.setText(content);
	}

	public static boolean isEmail(String strEmail) {
		// The local part allows letters, digits, underscore, hyphen and dot. After it comes either
		// a run of dot-ended domain labels or a bracketed three-number prefix. The end is 2 to 4
		// letters or 1 to 3 digits, plus an optional closing bracket, so a five-letter final label
		// fails. The pattern is compiled on every call.
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * The worker thread needs its own Looper because the async HTTP handler is created on it;
	 * Looper.loop() blocks until a response callback quits the looper, ending the thread.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				getNetData();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 获取网络数据
	 */
	private void getNetData() {
		RequestParams params = new RequestParams();
		// The user id is always sent, but act and nickname are added only when code is 10, so any
		// other code posts the id alone.
		params.add("userid", user.getUserid());
		if(code==10){
			params.add("act", "editnickname");
			params.add("nickname", et.getText().toString().trim());
		}
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						// The callbacks run on the worker thread's Looper, so the toast has to be
						// posted to the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								ToolToast.showShort(context, "修改成功");
							}
						});
						Intent resultIntent = new Intent();
						resultIntent.putExtra("info", et.getText().toString().trim());
						// The number from the "resultcode" extra is returned unchanged: 20 in
						// gives result code 20.
						UserInfoEditActivity.this.setResult(code, resultIntent);
						UserInfoEditActivity.this.finish();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.showShortOnUiThread(context, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// This line is reached after acceptance, rejection and parse failure alike, so
				// Looper.loop in getData returns and the worker thread ends.
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
					}
				});
				// The failure path must quit as well, or the worker thread would stay blocked in
				// Looper.loop.
				Looper.myLooper().quit();
			}
		});
	}
}
