/*
 * Hosts an OrderListFragment, built from the act and orderstatus intent extras, under a title bar.
 * When orderstatus is "全部", a second left button opens MessageListActivity, or the login flow if
 * no user is stored. onResume then refreshes that button's badge from MyApplication.NEW_MSG_NUM.
 * For any other status the button is hidden and its badge set to zero.
 */
package com.selterel.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.selterel.activity.MessageListActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.User;
import com.selterel.fragment.mine.OrderListFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.TitleBarView;

public class OrderListActivity extends MatchActionBarActivity {
	
	private String act,orderstatus;
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	@Override
	public void onResume(){
		super.onResume();
		Log.i(TAG, "onResume");

		// orderstatus is set in initView() during onCreate, so it is available here; re-reading
		// NEW_MSG_NUM on each resume updates the badge after the user returns from the message
		// list.
		if(orderstatus.equals("全部")){
			mTitleBarView.setIvLeft2Num(MyApplication.NEW_MSG_NUM);
		}else{
			mTitleBarView.setLeft2Visibility(View.GONE);
			mTitleBarView.setIvLeft2Num(0);
		}
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.pub_activity_fragment);
		// initView() must precede initviewTitle(), which reads the orderstatus that initView()
		// takes from the intent.
		initView();
		initviewTitle();
	}

	private void initviewTitle() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		// 设置左边按钮监听器
		mTitleBarView.setIvLeftOnclickListener(this);
		// 设置标题
		mTitleBarView.setTitleText("我的订单");
		
		if(orderstatus.equals("全部")){
			mTitleBarView.setLeft2Visibility(View.VISIBLE);
			mTitleBarView.setIvLeft2(R.drawable.message_n);
			mTitleBarView.setLeft2OnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user is looked up at click time, so a login completed after this screen
					// opened is picked up.
					User user = LoginInterceptor.getUserInfo(context);
					if(user == null){
						LoginInterceptor.ToLogin(context);
					}else{
						Intent intent = new Intent(context,MessageListActivity.class);
						startActivity(intent);
					}
					
				}
			});
		}
		
	}

	private void initView() {
		Intent intent = getIntent();
		act = intent.getStringExtra("act");
		orderstatus =  intent.getStringExtra("orderstatus");
		// Both extras go unchanged to the fragment, which does the actual order loading and
		// filtering.
		Fragment mFragment = OrderListFragment.newInstance(act, orderstatus);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction(); 
		ft.replace(R.id.pub_ac_fragment, mFragment);
		ft.commit();
	}

	

}
