/*
 * Lets a logged-in user change their password. The save button checks that the old password and
 * both new-password fields are filled and that the two new entries match. editpwd then posts the
 * old and new passwords with the user id through HttpUtil. The JSON reply is parsed into a Msg
 * wrapper: success shows a toast and closes the screen, while a server refusal shows the server's
 * message and keeps the screen open.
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
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

//个人修改密码
public class EditPassActivity extends MatchActionBarActivity {

	/**
	 * pass and pass2 hold the new password and its repeat; opwd holds the current password.
	 */
	private EditText pass,pass2,opwd;
	private Button submit;
	private static String TAG="EditPassActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit_password);
		
		initviewTitle();
		initview();
		
	}
	private void initviewTitle() {
		TitleBarView mTitleBarView=(TitleBarView ) findViewById(R.id.title_bar);			
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("修改密码");
		
	}
	public void initview(){
		submit=(Button)findViewById(R.id.user_editpwd_btn_save);
		pass=(EditText)findViewById(R.id.user_editpwd_et_newpwd);
		pass2=(EditText)findViewById(R.id.user_editpwd_et_newpwd2);
		opwd=(EditText)findViewById(R.id.user_editpwd_et_oldpwd);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each field is trimmed only for this emptiness test, so a field holding only
				// spaces counts as empty.
				if(!TextUtils.isEmpty(opwd.getText().toString().trim())&&!TextUtils.isEmpty(pass.getText().toString().trim())&&!TextUtils.isEmpty(pass2.getText().toString().trim())){
					
					// The comparison uses untrimmed text while editpwd sends trimmed text, so "abc
					// " against "abc" is reported as a mismatch although both would be sent as
					// "abc".
					if(pass.getText().toString().equals(pass2.getText().toString())){//判断两个新密码是否相等
						editpwd();
					}else{
					ToolToast.showShort(context, "新密码不一致，请检查一下！");
					}
				}else{
					ToolToast.showShort(context, "信息不完整，请检查一下！");
				}
				}
		});
	}
	private void editpwd() {
		//首先是获取用户信息
		User user=LoginInterceptor.getUserInfo(getApplicationContext()) ;
		//然后参数请求设置然后访问服务器
		RequestParams params=new RequestParams();
		params.add("act", APIContact.用户修改密码);//传类型
		params.add("userid", user.getUserid());
		params.add("oldpass", opwd.getText().toString().trim());
		params.add("newpass", pass.getText().toString().trim());
		HttpUtil.post(params,
				new AsyncHttpResponseHandler(){
            //处理json返回的数据
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic argument so Gson can build a
				// Msg<Null>; Msg.class alone would lose it.
				Type type = new TypeToken<Msg<Null>>() {}.getType();
				try{
				// Any exception here, including a null msg from an empty body, is caught below and
				// only logged, so the user sees no toast.
				Msg<Null> msg= gson.fromJson(content,  type);// 这里的传入json对应的类型
				
				if(msg.isSuccess()){
					ToolToast.showShort(context, "新密码设置成功！");
					
					finish();
					
				}else{
					ToolToast.showShort(context, msg.getMsg());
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
}
