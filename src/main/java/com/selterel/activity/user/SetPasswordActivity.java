package com.selterel.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarView;

public class SetPasswordActivity extends MatchActionBarActivity {
	
	private Button submit;
	private EditText pwd1, pwd2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_set_password);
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
				if (!TextUtils.isEmpty(pwd1.getText().toString().trim()) && !TextUtils.isEmpty(pwd2.getText().toString().trim())) {
					if (pwd1.getText().toString().equals(pwd2.getText().toString())) {

					} else {
						ToolToast.showShort(context, "密码不一致，请检查一下！");
					}
				} else {
					ToolToast.showShort(context, "信息不完整，请检查一下！");
				}
			}
		});
	}
}
