/*
 * Shows a pull-to-refresh list of share posts, either for a user named in the launching intent or
 * for the logged-in user. It uses the same refresh helper, camera button and restart reload as the
 * community share screen. initviewTitle reads the optional userid and username extras. Those
 * values set the title and, in setDatas, pick the APIContact action and user id to request, so
 * initviewTitle must run before setDatas.
 */
package com.selterel.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.share.ShareAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.ShareInfo;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.CommonListVolleyDataSource;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.TitleBarView;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * @Description: 我的分享
 */
public class ShareMineActivity extends   MatchActionBarActivity {
	
	/**
	 * Each is null when the intent lacks that extra; userid picks the request branch and username
	 * picks the title.
	 */
	private String userid ,username; 
	 
	User user;
	CheckBox  rb1;
	CheckBox	rb2;
 
	 
	/**
	 * Created in initSwipeRefresh before setDatas or onRestart use it.
	 */
	private MVCHelper<List<ShareInfo>> listViewHelper; 
	@Override
	protected void onRestart() { 
		super.onRestart();
		// The reload is skipped on this restart when the flag is off; the flag turns on after 100
		// ms, so the next return reloads.
		if (MyApplication.is_refresh_share) {
			listViewHelper.refresh();
		}else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					MyApplication.is_refresh_share = true;
				}
			} , 100);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_pull_listview );
		
	initviewTitle(); 
	initSwipeRefresh(); 
		setDatas();
	}
	
	private void initviewTitle() {
		intent = getIntent();
		userid = intent.getStringExtra("userid");
		username = intent.getStringExtra("username");
		
		mTitleBarView=(TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle( 0, 0, 8,0,R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);

		mTitleBarView.setIvRight2(R.drawable.camera);
		mTitleBarView.setIvRight2OnclickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						
						// The login is checked on each tap, so signing in later is seen without
						// reopening the screen.
						user = LoginInterceptor.getUserInfo(context);
						if (user==null) {
							LoginInterceptor.ToLogin(context);
						}else{
							
							Intent intent = new Intent(context, ShareAddActivity.class);
							startActivity(intent);
						}
					}
				});	
		// For example, username "u1" gives "u1" followed by the fixed suffix; without the extra,
		// the fixed title is used.
		if (username!=null) {
			mTitleBarView.setTitleText(username+"的分享");
		}else{
			mTitleBarView.setTitleText("我的分享");
		}	 
	}
	 
	 
	  /**
	   * 初始化刷新框架
	   */
	  private void initSwipeRefresh() {
	    SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
	    mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
	    listViewHelper =  new MVCSwipeRefreshHelper<List<ShareInfo>>(mSwipeRefreshLayout);
	  }
	   
	 private  void setDatas(){ 
			Map<String, String> params = new HashMap<String, String>();
			 
			// With a userid extra such as "u1", the community list action is sent with userid u1
			// and commu's community code. Without it, the 我的分享 action is used with the logged-in
			// user's id.
			if (userid!=null) { 
				params.put("act", APIContact.社区分享列表);
				params.put("userid", userid);
				params.put("community", commu.getShequcode()); 
			}else{
				params.put("act", APIContact.我的分享);
				user = LoginInterceptor.getUserInfo(context);
				// A logged-out user still starts a load, with an empty userid.
				if (user==null ) {
					
					params.put("userid", "");
				}else{
					params.put("userid", user.getUserid());
					
				}
			}
			 	listViewHelper.setDataSource(new CommonListVolleyDataSource( //
				new TypeToken<MsgList<ShareInfo>>() {}.getType(), //
				params));

		listViewHelper.setAdapter(new ShareAdapter(context) );
		listViewHelper.refresh();//显示加载框并加载数据
	}




}
