/*
 * Shows a pull-to-refresh list of community share posts, loaded through a Volley data source and
 * drawn by ShareAdapter. onCreate sets up the title bar, then builds the refresh helper, then
 * binds the request and adapter and starts the first load. setDatas uses the helper that
 * initSwipeRefresh creates, so that order must hold. When the user returns, the shared
 * MyApplication.is_refresh_share flag decides whether the list reloads.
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
 * @Description: 分享
 */
public class ShareHomeActivity extends   MatchActionBarActivity {

	/**
	 * Set again on each camera tap and in setDatas to the current login, or null when nobody is
	 * logged in.
	 */
	User user;
	CheckBox  rb1;
	CheckBox	rb2;
 
	 
	/**
	 * Created in initSwipeRefresh; setDatas and onRestart both call it, so they rely on onCreate
	 * having run first.
	 */
	private MVCHelper<List<ShareInfo>> listViewHelper; 
	@Override
	protected void onRestart() { 
		super.onRestart();
		// If the flag is set, the list reloads; if not, it is switched on after 100 ms, so this
		// restart skips the reload and the next one performs it. This class never sets the flag
		// back to false.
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
		mTitleBarView=(TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle( 0, 0, 8,0,R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		
		mTitleBarView.setIvRight2(R.drawable.camera);
		mTitleBarView.setIvRight2OnclickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						
					// The login is read at tap time, so a login made after the screen opened is
					// picked up.
					user = LoginInterceptor.getUserInfo(context);
					if (user==null) {
						LoginInterceptor.ToLogin(context);
					}else{
						
						Intent intent = new Intent(context, ShareAddActivity.class);
						startActivity(intent);
					}
					}
				});
		
		mTitleBarView.setTitleText("分享");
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
				params.put("act", APIContact.社区分享列表);
				user = LoginInterceptor.getUserInfo(context);
				// The request always sends an empty userid; the community code from commu is the
				// other parameter.
				params.put("userid", "");
				params.put("community", commu.getShequcode());
			 
			 	listViewHelper.setDataSource(new CommonListVolleyDataSource( //
				new TypeToken<MsgList<ShareInfo>>() {}.getType(), //
				params));

		listViewHelper.setAdapter(new ShareAdapter(context) );
		listViewHelper.refresh();//显示加载框并加载数据
	}




}
