/*
 * Lets the user add, edit or delete one address and sends the change to the server. onCreate binds
 * the form views, reads the launch intent to pick the mode and fill the fields, then builds the
 * title bar, whose delete icon switches the mode to delete. The save button checks the form and,
 * like the delete icon, calls getData, which runs getNetData on a new looper thread. getNetData
 * builds request parameters from the mode and the form, posts them, and shows the outcome in a
 * toast on the UI thread. The fields method, maddressid and ischoose carry state from the intent
 * and the checkbox into the request.
 */
package com.selterel.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.SharedUtil;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class AddressOperaActivity extends MatchActionBarActivity {
	private static String TAG="AddressOperaActivity";
	private EditText name; // 姓名
	private EditText tel;// 联系电话
	private TextView community; // 小区
	private EditText room; // 门牌号
	private CheckBox isDefault; // 是否设置为默认地址
	private Button save; // 提交保存
	/**
	 * Set by intentGetInfo and changed to 2 only by the delete icon; getNetData reads it when it
	 * builds the request.
	 */
	int method = 0; // 操作方式,0为添加地址,1为编辑地址,2为删除地址
	String maddressid,mname,mtel,maddress;
	/**
	 * Holds "0" or "1" once the checkbox listener runs, and is sent as the isdefault value.
	 */
	String ischoose="0";

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_address_opera);
		initView();
		// Must follow initView, because it fills the bound views, and precede initviewTitle, which
		// reads method to decide whether the delete icon is shown.
		intentGetInfo();
		initviewTitle();
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		// 添加地址时隐藏删除按钮
		if (method == 0) {
			mTitleBarView.setCommonTitle(0, 0, 8, 8, R.color.title_bar);
		} else {
			mTitleBarView.setCommonTitle(0, 0, 8, 0, R.color.title_bar);
		}

		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("地址填写");
		
		mTitleBarView.setIvRight2(R.drawable.dell);
		mTitleBarView.setIvRight2OnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Deleting sends only maddressid, which is filled only in edit mode.
				method=2;
				getData();
			}
		});
	}

	private void initView() {
		this.name = (EditText) findViewById(R.id.user_address_opeara_name);
		this.tel = (EditText) findViewById(R.id.user_address_opeara_tel);
		this.community = (TextView) findViewById(R.id.user_address_opeara_community);
		this.room = (EditText) findViewById(R.id.user_address_opeara_room);
		this.isDefault = (CheckBox) findViewById(R.id.user_address_opeara_isdefault);
		this.save = (Button) findViewById(R.id.user_address_opeara_btn_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// All three fields are required and the phone must be exactly 11 characters after
				// trimming; trim removes only outer spaces, so "138 0000 0000" counts 13 and is
				// rejected.
				if (TextUtils.isEmpty(name.getText().toString().trim())
						|| TextUtils.isEmpty(tel.getText().toString().trim())
						|| TextUtils.isEmpty(room.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "信息不完整，请检查一下！",
							Toast.LENGTH_LONG).show();
				} else if (tel.getText().toString().trim().length() != 11) {
					Toast.makeText(getApplicationContext(), "手机号码位数不正确，请检查一下！",
							Toast.LENGTH_LONG).show();
				} else {
					getData();
				}
			}
		});

		this.isDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ischoose="1";
				} else {
					ischoose="0";
				}
			}
		});

	}

	/**
	 * 从Intent中获取参数,确定是添加还是编辑地址
	 */
	private void intentGetInfo() {
		Intent intent = getIntent();
		String methodName = intent.getStringExtra("method");
		// Any value other than "add" or "edit" leaves method at 0, so the form acts as add with
		// empty fields.
		if (methodName.equals("add")) {
			method = 0;
			
		}
		if (methodName.equals("edit")) {
			method = 1;
			maddressid=intent.getStringExtra("addressid");
			mname=intent.getStringExtra("name");
			mtel=intent.getStringExtra("tel");
			maddress=intent.getStringExtra("address");
			// This is read before setChecked below; if the box changes state, the listener
			// overwrites ischoose with "0" or "1".
			ischoose=intent.getStringExtra("isdefault");
			name.setText(mname);
			tel.setText(mtel);
			room.setText(maddress);
			// Any value other than "0" checks the box.
			if (ischoose.equals("0")) {
				isDefault.setChecked(false);
			} else {
				isDefault.setChecked(true);
			}
		}
	}


	

	/**
	 * 开启一个线程，提交或删除数据
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare() gives this worker thread a message queue, so the async HTTP
				// handler built in getNetData can be created off the main thread; without it it
				// throws. Looper.loop() then blocks until a response callback quits the looper,
				// ending the thread.
				Looper.prepare();
				getNetData();
				Looper.loop();
			}
		}).start();
	}

	private void getNetData() {
		
		System.out.println("method==" + method);
		
		Type type = new TypeToken<User>() {}.getType();
		Gson gson = new Gson();
		// The user is parsed from stored JSON; only its userid is used, and only when adding.
		User user = gson.fromJson(SharedUtil.getString(getApplicationContext(), "user"), type);
		
		
		RequestParams params = new RequestParams();
		// Delete sends only act and addressid, while add and edit share the four form fields
		// below.
		if (method == 2) {
			params.add("act", "deleteaddress");
			params.add("addressid", maddressid);
		} else {
			if(method==1)
			{
				params.add("act", "editaddress");
				params.add("addressid", maddressid);
			}
			else if(method==0)
			{
				params.add("act", "addaddress");
				params.add("userid", user.getUserid());
			}
			params.add("username", name.getText().toString().trim());
			params.add("mobile", tel.getText().toString().trim());
			params.add("address", room.getText().toString().trim());
			params.add("isdefault", ischoose);
			System.out.println("params==" + params.toString());
		}
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type=new TypeToken<Msg<Null>>(){}.getType();
				try{
					Msg<Null>msg=gson.fromJson(content, type);
					
					if(msg.isSuccess()){
						// The callback runs on the worker looper thread, so the toast is posted to
						// the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "操作成功！",
										Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						Log.i(TAG, "失败原因:"+msg.getMsg());
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "失败原因:"+msg.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}catch(Exception e){
					Log.i(TAG, "数据解析失败!");
				}
				// Runs whether or not parsing succeeded; quitting the looper next ends
				// Looper.loop() in getData and so the thread.
				finish();
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
								Toast.LENGTH_SHORT).show();
					}
				});
				// On failure the activity is not finished, so the form stays open; the looper is
				// still quit to end the worker thread.
				Looper.myLooper().quit();
			}
		});
	}
}
