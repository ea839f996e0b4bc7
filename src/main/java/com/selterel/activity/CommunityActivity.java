/*
 * Lets the user pick a community from a grid of all communities fetched from the server, plus a
 * second grid of earlier picks restored from shared preferences. A pick in either grid writes the
 * chosen code and name into application-wide fields, moves the choice to the front of the stored
 * history and closes the screen. When opened with the isformHome extra set, a pick is also stored
 * as the current community and MainActivity is opened with a home refresh flagged. initView must
 * run before initData, which fills and wires the history grid initView looked up.
 */
package com.selterel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.CommunityAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Community;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.SharedUtil;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.NoScrollGridView;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommunityActivity extends MatchActionBarActivity  {
	private NoScrollGridView gv1;
	private NoScrollGridView gv2;
	private ProgressDialog progress;
	private CommunityAdapter aAdapter1;	
	private CommunityAdapter aAdapter2;	
	/**
	 * Pick history, newest first; persisted as JSON under the communitylist key.
	 */
	private List<Community> list1 =new ArrayList<Community>(); //历史
	/**
	 * Full list from the server; the gv2 click handler indexes into it by grid position.
	 */
	private List<Community> list2 =new ArrayList<Community>(); //全部列表
	private RelativeLayout rl_com;
	/**
	 * Read from the isformHome intent extra; decides whether a pick also reopens the home screen.
	 */
	Boolean isformHome=false; //是否从首页进入
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_select);
		isformHome=getIntent().getBooleanExtra("isformHome", false);
		initView();
		initData();
		initviewTitle();
		getData();
	}
	private void initviewTitle() {
		   TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		   mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,
				   R.color.title_bar);
		   mTitleBarView.setIvLeftOnclickListener(this);
		   mTitleBarView.setTitleText("社区选择");
	}
	private void initView() {
		progress=new MyProgressDialog(this);
		gv1 = (NoScrollGridView) findViewById(R.id.ac_community_gv1);
		gv2 = (NoScrollGridView) findViewById(R.id.ac_community_gv2);
		rl_com = (RelativeLayout) findViewById(R.id.ac_community_rl);
		
		gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				  // The choice is handed on through static fields of the application class, not
				  // returned as an activity result.
				  MyApplication.communityID=list2.get(position).getShequcode();
				  MyApplication.communityName=list2.get(position).getShequname();
				  finish();
				  saveHistore(list2.get(position)); 
			}
		});
	}
	
	/**
	 * Entries whose community code equals comnu's are removed, then comnu is inserted at index 0
	 * and the whole list is written back as JSON.
	 */
	private void saveHistore(Community comnu){ //保存一次点击浏览
		if (list1.size()>0) {
			for (int i = 0; i <  list1.size(); i++) {
				if(comnu.getShequcode().equals( list1.get(i).getShequcode())){
					list1.remove(i); //历史中已经存在，先去除旧值，
				}
			}
		}
		list1.add(0, comnu); //加入到头部显示
		SharedUtil.putString(getApplicationContext(), "communitylist",gson.toJson(list1));
		// Only when entered from home: the pick is also saved under current_community and
		// MainActivity is started with is_refresh_home set.
		if (isformHome) {
			SharedUtil.putString(getApplicationContext(), "current_community",gson.toJson(comnu));
			//跳转到首页
			Intent intent=new Intent(this, MainActivity.class);
			startActivity(intent);
			MyApplication.is_refresh_home=true;
		}
	}

	private void initData() {
		java.lang.reflect.Type type = new TypeToken<List<Community>>() {}.getType();
		// With no stored history the history area is hidden, list1 stays empty and gv1 gets no
		// adapter.
		if (!TextUtils.isEmpty(SharedUtil.getString(context, "communitylist"))) {
			list1=gson.fromJson(SharedUtil.getString(context, "communitylist"), type);
			aAdapter1 = new CommunityAdapter(this   , list1);
			gv1.setAdapter(aAdapter1);
		}else {
			rl_com.setVisibility(View.GONE);
		}
		gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				MyApplication.communityID=list1.get(position).getShequcode();
				MyApplication.communityName=list1.get(position).getShequname();
				saveHistore(list1.get(position)); 
				finish();
			}
		});
	}
	// 网络请求数据
	private void getData() {
		// The dialog is dismissed on both the success and the failure path.
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", APIContact.查询社区);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final String content) {
				System.out.println(content);
				Gson gson=new Gson();
				try {
					java.lang.reflect.Type type = new TypeToken<MsgList<Community>>() {}.getType();
					MsgList<Community> msg1 = gson.fromJson(content, type);
							// A parse error leaves list2 unchanged, yet the grid below is still
							// rebuilt from it; an unsuccessful reply is only logged.
							list2=msg1.getItems();
							if (!msg1.isSuccess()) {
								Log.i(TAG, "失败原因:" + msg1.getMsg());
							}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// The grid adapter is rebuilt on the UI thread each time a reply arrives.
				runOnUiThread(new Runnable() {
					public void run() {
						aAdapter2 = new CommunityAdapter(CommunityActivity.this   , list2);
						gv2.setAdapter(aAdapter2);
					}
				});
				progress.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText( getApplicationContext() , "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
}
