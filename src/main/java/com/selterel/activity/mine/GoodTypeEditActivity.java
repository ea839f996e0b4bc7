/*
 * Edits an existing goods category or adds a new one for the logged-in user. It reads title,
 * content, sortid and typeid from the launching intent, fills the name and sort fields, and on
 * confirm posts the form through HttpUtil. Whether content arrived non-empty decides the request:
 * an update that also sends typeid, or an add. The response is parsed as Msg<Null>, and only
 * isSuccess() true shows a toast and closes the screen.
 */
package com.selterel.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class GoodTypeEditActivity extends Activity{
	private static String TAG = "GoodTypeEditActivity";

		private EditText et,sort;
	private Button sure;
	private Intent intent;
	private User u;
	String title,content,sortid,typeid;
	/**
	 * Set in the click handler just before getData() runs, so getData() always reads the value
	 * chosen for the current click; only 1 sends typeid.
	 */
	int action;//发起操作码 1 修改 2 添加
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_good_type_edit);
		// Read once here; getData() calls u.getUserid() directly, so this screen expects a stored
		// user.
		u = LoginInterceptor.getUserInfo(getApplicationContext());
		// initviewTitle() must run before initview(), because it fills content and sortid, which
		// initview() uses to fill in the fields.
		initviewTitle();
		initview();
	}
	
	
	private void initviewTitle() {
		intent = getIntent();
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		sortid = intent.getStringExtra("sortid");
		typeid = intent.getStringExtra("typeid");
		
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		// 设置左边按钮监听器
		mTitleBarView.setIvLeftOnclickListener(this);
		// 设置标题
		mTitleBarView.setTitleText(title);
	}
	
	private void initview() {
		et = (EditText)findViewById(R.id.user_info_edit_et);
		sort  = (EditText)findViewById(R.id.user_info_edit_type_num);
		sure  = (Button)findViewById(R.id.user_info_edit_btn_sure);
		// A null or empty extra leaves the field blank, as when GoodTypeListActivity opens this
		// screen with only a title.
		if(!TextUtils.isEmpty(content) )
		et.setText(content);
		if(!TextUtils.isEmpty(sortid) )
			sort.setText(sortid);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the trimmed name is required; an empty sort field still submits, with
				// sortid sent as an empty string.
				if(et.getText().toString().trim().length()>0){
					// Edit versus add is keyed on content, not typeid: content "Fruit" gives
					// action 1, while a missing content extra gives action 2.
					if(!TextUtils.isEmpty(content) )
					action = 1;
					else
						action = 2;
					getData();
				}else{
					Toast.makeText(getApplicationContext(), "信息不完整，请检查！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
				
	}
	
	private void getData() {
		RequestParams params = new RequestParams();
		params.add("userid", u.getUserid());
		params.add("typename", et.getText().toString().trim());
		if(action == 1){
			params.add("act", APIContact.修改商品类别);
			params.add("typeid", typeid);
			params.add("sortid", sort.getText().toString().trim());
		}else{
			params.add("act", APIContact.添加商品类别);
			params.add("sortid", sort.getText().toString().trim());
		}
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson
							.fromJson(content, type);
					// Only success closes the activity; a failure message or an unparsable body is
					// just logged, so the user stays on the form with no toast.
					if (msg.isSuccess()) {
						Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();;
			}
		});
	}
}
