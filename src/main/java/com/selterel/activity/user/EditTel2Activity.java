/*
 * Second step of changing the account's phone number: the user enters a new number, asks for an
 * SMS code, then confirms it. getpass first calls getvmobile to ask the server whether the number
 * is already bound. Only when the server says it is not does it start the Send_YzmMessage
 * countdown and call getvcode, which stores the returned code in recpass and locks the number
 * field. The save button compares the typed code with recpass before editMobile posts the change.
 * On success the saved user is cleared and the user is sent to log in again with the new number.
 */
package com.selterel.activity.user;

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
import com.selterel.activity.MainActivity;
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
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.SharedUtil;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class EditTel2Activity extends MatchActionBarActivity {

	private EditText mobile;
	private EditText code;
	private Button validation;
	private TextView getpass;
	/**
	 * Holds the code returned by getvcode and stays null until a request succeeds. equals with a
	 * null argument is false, so confirming before then always reports a wrong code.
	 */
	private String recpass;
	/**
	 * task, time and timer drive the resend countdown in Send_YzmMessage; one timer instance is
	 * reused for every countdown.
	 */
	TimerTask task;
	private int time=60;
	private Timer timer =new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit_tel2);
		 
		initviewTitle();
		initview();
		
	}
	private void initviewTitle() {
		TitleBarView mTitleBarView=(TitleBarView ) findViewById(R.id.title_bar);			
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("修改手机");
		
	}
	public void initview() {
		validation=(Button)findViewById(R.id.user_edittel2_btn_save);
		mobile=(EditText)findViewById(R.id.user_edittel2_et_tel);
		code=(EditText)findViewById(R.id.user_edittel2_et_identify);
		getpass=(TextView)findViewById(R.id.user_edittel2_tv_getpass);
		validation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(mobile.getText().toString().trim())&&!TextUtils.isEmpty(code.getText().toString().trim())){
					if(code.getText().toString().trim().equals(recpass)){
						editMobile();
					}else{
						ToolToast.showShort(context, "验证码错误！");
					}
					
				}else{
					ToolToast.showShort(context, "信息不完整，请检查一下！");
				}
			}
		});
		getpass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The length test uses the untrimmed text, so only exactly 11 characters pass; an
				// empty field gives length 0 and gets the same error toast.
				if (mobile.getText().toString().length() != 11) {
					ToolToast.showShort(context  , "你输入的号码为空，或者不正确，请检查！");
				} else {
					//先验证手机是否存在
					getvmobile();
					
				}
			}
		});
		
	}
	//获取短信验证码
	private void getvcode(){
		RequestParams params = new RequestParams();
		params.add("act", APIContact.短信验证);// 传类型
		params.add("mobile", mobile.getText().toString().trim());
		HttpUtil.post(params,new AsyncHttpResponseHandler() {
            //处理json返回的数据
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<VerificationCode>>() {}.getType();
				try{
					Msg<VerificationCode> msg = gson.fromJson(content, type);
					
					if(msg.isSuccess()){
						// Once a code is issued the number can no longer be edited, so editMobile
						// sends the same number the code was requested for.
						mobile.setEnabled(false);
						recpass = msg.getItems().getVeriycode();
					}else{
						ToolToast.showShort(context, "失败原因:"+msg.getMsg());
						LogUtil.i(TAG, "失败原因:"+msg.getMsg());
					}
				
					}catch(Exception e){
						LogUtil.i(TAG, "数据解析失败!");
					}
				
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}

			
		
		});
	}
	private void getvmobile() {
		RequestParams params=new RequestParams();
		params.add("act", APIContact.验证手机号是否存在);
		params.add("mobile",mobile.getText().toString().trim());
		
		HttpUtil.post(params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<Null>>() {}.getType();
				try{
					Msg<Null> msg = gson.fromJson(content, type);
					
					// Here a successful reply means the number already exists, so success is the
					// case that blocks the code request.
					if(msg.isSuccess()){
						ToolToast.showShort(context, "您的手机号码已被绑定过了，请换一个号码！");
					}else{
						//再获取验证码
						new Send_YzmMessage().execute();//发送短信验证码
						// The countdown starts alongside this request rather than after its reply,
						// so the sent-message toast and the disabled button appear whether or not
						// the request succeeds.
						getvcode();
					}
					}catch(Exception e){
						LogUtil.i(TAG, "数据解析失败!");
					}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String errorResponse) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
			
			
		});
	}

	private void editMobile() {
		 User user=LoginInterceptor.getUserInfo(context) ;
		 //设置成功后跳转到登录界面
			RequestParams params=new RequestParams();
			params.add("act","memberchangemobile");
			params.add("userid", user.getUserid());
			params.add("mobile", mobile.getText().toString().trim());
			HttpUtil.post(params,
					new AsyncHttpResponseHandler(){
	            //处理json返回的数据
				@Override
				public void onSuccess(String content) {
					System.out.println(content);
					Gson gson = new Gson();
					Type type = new TypeToken<Msg<Null>>() {}.getType();
					try{
					Msg<Null> msg = gson.fromJson(content, type);
					
					// On success, MyApplication.edittel takes the new number and this screen
					// finishes. The stored "user" entry is overwritten with null and the
					// notification with MainActivity.notifyId is cleared. LoginInterceptor.ToLogin
					// then opens login for the new number.
					if(msg.isSuccess()){
						//1,给edittel更新为填写的手机号
						MyApplication.edittel=mobile.getText().toString().trim(); 
						//2,不管从哪边过来的，都直接退出
						finish();
						//3,清除保存的用户信息
						SharedUtil.putString(getApplicationContext(), "user", null);
						//4,清除消息通知
						clearNotify(MainActivity.notifyId);
						ToolToast.showShort(context, "手机换绑成功，请用新的手机账户登录！");
						//5,跳转到登录页面后，让用户用新的手机登录
						LoginInterceptor.ToLogin(context);
					}else{
						ToolToast.showShort(context, "失败原因:"+msg.getMsg());
						LogUtil.i(TAG, "失败原因:"+msg.getMsg());
					}
					
					}catch(Exception e){
						LogUtil.i(TAG, "数据解析失败!");
					}
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String content) {
					ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				}
				
			});
	}
    //发送短信验证码后的倒计时
	
	class Send_YzmMessage extends AsyncTask<Integer, Integer, Integer> {// 三个类型的参数，传递参数，时刻更新进度，最后返回的结果的类型
		
		@Override
		protected Integer doInBackground(Integer... params1) {
			// No background work is done; the task exists only so onPostExecute runs the countdown
			// setup on the UI thread.
			return 1;
		}
		
		// 在执行回到UI主线程了
		@Override
		protected void onPostExecute(Integer result) {
			ToolToast.showShort(context, "我们已发送一条验证短信到您的手机,请注意查收");
			getpass.setEnabled(false);
			getpass.setBackgroundResource(R.color.gray_btn_select);
			
			 task=new TimerTask() {
				
				@Override
				public void run() {
					// A TimerTask runs on the Timer's own thread, so each tick posts its view
					// changes back to the UI thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// With time reset to 60 and a tick every second from zero delay, the
							// button shows 60 down to 1. The 61st tick, about 60 seconds in, finds
							// time at 0, restores the button and cancels this task. time then
							// stays at -1 until the next reset.
							if (time <=0) {
								getpass.setEnabled(true);
								getpass.setBackgroundResource(R.drawable.selector_btn_red_no_radius);//变回原来背景;
								getpass.setTextColor(Color.WHITE);
								getpass.setText("获取验证码");
								task.cancel();//终止任务
							} else {
								getpass.setText(time +"秒后重试");
								getpass.setTextColor(Color.rgb(125, 125, 125));
								
							}
							time--;

						}
					});
					
				}
			};
			// Resetting before scheduling makes a repeated request count from 60 again.
			time =60;
			timer.schedule(task, 0, 1000);//一秒执行一次
					
		}

	}
	
}
