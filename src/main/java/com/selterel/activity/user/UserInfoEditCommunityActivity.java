/*
 * Lets the user edit their community and room number and sends them to the server. onCreate first
 * binds the views, then fills them from the "community", "communityID" and "room" extras and keeps
 * "resultcode" to return as the result code. Tapping the community field opens CommunityActivity.
 * When this screen restarts after that, it reads the choice from MyApplication's static fields.
 * Save needs both fields filled, posts them through editpwd, and on success returns the values it
 * sent and finishes.
 */
package com.selterel.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.CommunityActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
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

/**
 * @Description 用户社区信息修改
 */
public class UserInfoEditCommunityActivity extends MatchActionBarActivity {

	private EditText community;
	private EditText room;
	private Button submit;

	String title, content, mcommunity, mroom,communityid,communityname;

	int code;

	/**
	 * This is set only when the picker is launched, so a restart for any other reason keeps the
	 * current community.
	 */
	private boolean pickingCommunity;

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!pickingCommunity) {
			return;
		}
		// It is cleared before reading so that the static values are applied once per picker
		// launch.
		pickingCommunity = false;
		communityid=MyApplication.communityID;
		communityname=MyApplication.communityName;
		community.setText(communityname);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_edit_community);
		// initview must run first, because initviewTitle writes into the EditText fields that
		// initview looks up.
		initview();
		initviewTitle();
	}

	private void initviewTitle() {
		this.intent = this.getIntent();

		mcommunity = this.intent.getStringExtra("community");
		// This is kept apart from the shown name. It is what the request sends as shequcode, and
		// only a picker choice in onRestart replaces it.
		communityid = this.intent.getStringExtra("communityID");
		mroom = this.intent.getStringExtra("room");
		code = this.intent.getIntExtra("resultcode", 0);
		community.setText(mcommunity);
		room.setText(mroom);
		TitleBarView mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(0, 0, 8, 8, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("修改社区");
	}

	public void initview() {
		submit = (Button) this.findViewById(R.id.user_edit_community_btn_save);
		community = (EditText) this.findViewById(R.id.user_edit_community_et_community);
		room = (EditText) this.findViewById(R.id.user_edit_community_et_room);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both texts are trimmed before the check, so input made only of spaces counts as
				// missing.
				if (!TextUtils.isEmpty(community.getText().toString().trim())
						&& !TextUtils.isEmpty(room.getText().toString().trim())) {
					editpwd();
				} else {
					ToolToast.showShort(context, "信息不完整，请检查一下！");
				}
			}
		});
		community.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), CommunityActivity.class);
				pickingCommunity = true;
				startActivity(intent);
			}
		});
	}

	private void editpwd() {
		// The logged-in user is looked up when the save runs, to supply userid.
		User user = LoginInterceptor.getUserInfo(this.getApplicationContext());
		RequestParams params = new RequestParams();
		params.add("act", APIContact.用户修改社区);
		params.add("userid", user.getUserid());
		params.add("shequcode", communityid);
		// The name comes from the visible field text, while the code comes from communityid.
		params.add("shequname", community.getText().toString().trim());
		params.add("fanghao", room.getText().toString().trim());
		LogUtil.i(TAG, "params.toString()=" + params.toString());
		// The loopj handler is created on the UI thread, so its callbacks run there and can show
		// toasts and call finish directly.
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
						ToolToast.showShort(context, "修改成功！");
						Intent resultIntent = new Intent();
						resultIntent.putExtra("info", community.getText().toString().trim());
						// The result carries the values that were sent, under "info",
						// "communityid" and "room".
						resultIntent.putExtra("communityid", communityid);
						resultIntent.putExtra("room", room.getText().toString().trim());
						UserInfoEditCommunityActivity.this.setResult(code, resultIntent);
						UserInfoEditCommunityActivity.this.finish();
					} else {
						ToolToast.showShort(context, msg.getMsg());
						LogUtil.i(TAG, "失败原因:" + msg.getMsg());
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
