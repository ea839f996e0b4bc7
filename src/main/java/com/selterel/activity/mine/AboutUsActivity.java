/*
 * Shows an about screen where three tappable rows either dial the service number or open a
 * help-detail page with a title and an agreement URL, while two text views show the app version
 * and a service phone number. onCreate inflates the layout first, because initView and
 * initviewTitle both look up views that exist only after setContentView.
 */
package com.selterel.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.MyCommonUtil;
import com.selterel.utils.VersionUtils;
import com.selterel.view.TitleBarView;

public class AboutUsActivity extends MatchActionBarActivity {
	private static String TAG = "AboutUsActivity";
	private RelativeLayout rl_tel,rl_shop,rl_user;
	private TextView verison,tel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_about_us);
		initView();
		initviewTitle();
		
		
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		// Passes the activity itself as the handler for the left title-bar icon.
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("关于我们");
		
	}
	
	private void initView() {
		rl_tel = (RelativeLayout) findViewById(R.id.user_about_us_rl_tel);
		rl_shop = (RelativeLayout) findViewById(R.id.user_about_us_rl_shop);
		rl_user = (RelativeLayout) findViewById(R.id.user_about_us_rl_user);
		rl_tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials MyApplication.serviceTel, a different field from the serviceTel1 shown in
				// the text view below, so the dialed and displayed numbers come from separate
				// values.
				MyCommonUtil.toCall(getApplicationContext(), MyApplication.serviceTel);
			}
		});
		rl_shop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both agreement rows open the same HelpDetailActivity and differ only in the
				// "title" and "url" extras they pass.
				intent=new Intent(getApplicationContext(), HelpDetailActivity.class);
				intent.putExtra("title", "商家入住协议");
				intent.putExtra("url", APIContact.商家入住协议);
				startActivity(intent);
			}
		});
		rl_user.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(getApplicationContext(), HelpDetailActivity.class);
				intent.putExtra("title", "用户协议");
				intent.putExtra("url", APIContact.用户协议);
				startActivity(intent);
			}
		});
		
		verison = (TextView) findViewById(R.id.user_about_us_version);
	    tel = (TextView) findViewById(R.id.user_about_us_service_tel);
		String versionName = VersionUtils.getCurrentVersion(getApplicationContext());
		// The label is the fixed prefix plus whatever name VersionUtils reports, so a version name
		// of "2.1" is shown as "拇指街 v2.1".
		verison.setText("拇指街 v"+versionName);
		tel.setText(MyApplication.serviceTel1);
	}


}
