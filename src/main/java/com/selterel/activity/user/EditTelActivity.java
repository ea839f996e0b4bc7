/*
 * First step of changing the phone number. The number field is prefilled from the intent's
 * "content" extra, and the user proves they can receive a code sent to that number. getpass starts
 * the Send_YzmMessage countdown and calls getvcode, which keeps the returned code in recpass and
 * locks the number field. The next button compares the typed code with recpass; on a match it
 * finishes this screen and opens EditTel2Activity for the new number.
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
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

//个人中心修改手机号第1步
public class EditTelActivity extends MatchActionBarActivity {

	private EditText mobile;
	private EditText code;
	private Button validation;
	private TextView getpass;
	private String recpass;
	/**
	 * The number received through the "content" extra; it is null if the extra is absent.
	 */
	String content;
	TimerTask task;
	private int time=60;
	private Timer timer =new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit_tel1);
		 
		// initviewTitle must run before initview, because content is read there and initview
		// copies it into the number field.
		initviewTitle();
		initview();
		
	}
	private void initviewTitle() {
		intent=getIntent();
		content=intent.getStringExtra("content");
		TitleBarView mTitleBarView=(TitleBarView ) findViewById(R.id.title_bar);			
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("修改手机");

	}
	public void initview() {
		validation=(Button)findViewById(R.id.user_edittel1_btn_next);
		mobile=(EditText)findViewById(R.id.user_edittel1_et_tel);
		code=(EditText)findViewById(R.id.user_edittel1_et_identify);
		getpass=(TextView)findViewById(R.id.user_edittel1_tv_getpass);
		mobile.setText(content);
		validation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(mobile.getText().toString().trim())&&!TextUtils.isEmpty(code.getText().toString().trim())){
					// recpass stays null until getvcode succeeds, so any entry before then is
					// rejected as a wrong code. finish runs before startActivity so this step is
					// not left on the back stack.
					if(code.getText().toString().trim().equals(recpass)){
						finish();
						intent=new Intent(context, EditTel2Activity.class);
						startActivity(intent);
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
				// Only the untrimmed length is checked: exactly 11 characters pass, and an empty
				// field gives 0 and shows the same error.
				if (mobile.getText().toString().length() != 11) {
					ToolToast.showShort(context  , "你输入的号码为空，或者不正确，请检查！");
				} else {
					// Unlike the second step, no existence check is made here, and the countdown
					// starts alongside the request, not after its reply.
					new Send_YzmMessage().execute();//发送短信验证码
					getvcode();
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
    //发送短信验证码后的倒计时
	
	class Send_YzmMessage extends AsyncTask<Integer, Integer, Integer> {// 三个类型的参数，传递参数，时刻更新进度，最后返回的结果的类型
		
		@Override
		protected Integer doInBackground(Integer... params1) {
			// No background work is done; the task only gets onPostExecute onto the UI thread.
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
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Starting from 60 with one tick per second, the text counts 60 down
							// to 1. The 61st tick sees 0, restores the button and cancels the
							// task, leaving time at -1 until onPostExecute resets it.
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
			time =60;
			// The single timer is reused, and each countdown schedules a new task whose first run
			// has no delay.
			timer.schedule(task, 0, 1000);//一秒执行一次
					
		}

	}
	
}
