/*
 * Hosts four bottom tabs and swaps a newly built fragment into tab_content each time a different
 * tab becomes checked. The tab can be chosen in three ways: the "position" extra at start, a new
 * intent to the running instance, or a broadcast carrying "position". All three only check a
 * button in the RadioGroup and leave the swap to onCheckedChanged. A fifth button opens the store
 * home screen and checks the previous tab again. On first launch it also saves a default community
 * as JSON if none is stored yet.
 */
package com.selterel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.google.gson.Gson;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Community;
import com.selterel.activity.store.StoreHomeActivity;
import com.selterel.fragment.ConnectionFragment;
import com.selterel.fragment.HomeFragment;
import com.selterel.fragment.MineFragment;
import com.selterel.fragment.ShopCartFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.SharedUtil;

/**
 * 主界面：底部导航切换首页、购物车、收藏、会员中心。
 * 启动时的 "position" 选中对应的页：0首页，1购物车，2收藏，3会员中心。
 */
public class MainActivity extends FragmentActivity implements OnCheckedChangeListener {
	/** 新消息通知的id，注销或换绑手机时按它清除通知 */
	public static int notifyId = 100;
	/** 会员中心等页面发来的切换广播，携带目标 position */
	private static final String BROADCAST = "mzj_main_AC_br";

	private RadioGroup tabs;
	// 底部导航按钮，下标即 position
	private int[] tabIds = { R.id.tab_rb_a, R.id.tab_rb_b, R.id.tab_rb_c, R.id.tab_rb_d };
	private BroadcastReceiver broadcastReceiver;
	// 当前显示的页
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 还没选过社区时，以默认社区（MyApplication.communityID、communityName）作为当前社区
		if (LoginInterceptor.getCommunity(this) == null) {
			// Saved under MyApplication.current_community, so later LoginInterceptor.getCommunity
			// calls find a community.
			SharedUtil.putString(getApplicationContext(), MyApplication.current_community,
					new Gson().toJson(new Community(MyApplication.communityID, MyApplication.communityName)));
		}
		tabs = (RadioGroup) findViewById(R.id.tabs_rg);
		// The listener is attached before the first check below, so that check runs
		// onCheckedChanged and shows the starting tab.
		tabs.setOnCheckedChangeListener(this);
		registerBroadCastReceiver();
		// position is used as an index into tabIds, so it has to be 0 to 3. A missing extra gives
		// 0, the home tab.
		tabs.check(tabIds[getIntent().getIntExtra("position", 0)]);
	}

	/**
	 * 已在运行时再次被启动（如其他页面的底部导航），按新的 position 切换
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls return the new extras.
		setIntent(intent);
		tabs.check(tabIds[intent.getIntExtra("position", 0)]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 商家：打开商家首页，底部仍选中当前页
		if (checkedId == R.id.tab_rb_e) {
			startActivity(new Intent(this, StoreHomeActivity.class));
			// Checking the current tab again calls onCheckedChanged once more, but the loop finds
			// i == current and changes nothing.
			tabs.check(tabIds[current]);
			return;
		}
		for (int i = 0; i < tabIds.length; i++) {
			// A tab that is already shown is not replaced, so its fragment keeps its state.
			if (tabIds[i] == checkedId && i != current) {
				current = i;
				// 每次切回都换上新建的页：它自己的加载（购物车在创建视图时，会员中心在 onResume 时）
				// 只运行一次，显示最新数据
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.tab_content, newTab(i));
				ft.commit();
			}
		}
	}

	/** position 对应的页，每次新建 */
	private Fragment newTab(int position) {
		switch (position) {
		case 0:
			return new HomeFragment();
		case 1:
			return ShopCartFragment.newInstance(true);
		case 2:
			return new ConnectionFragment();
		default:
			return new MineFragment();
		}
	}

	private void registerBroadCastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				tabs.check(tabIds[intent.getIntExtra("position", 0)]);
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(BROADCAST);
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the activity.
		registerReceiver(broadcastReceiver, intentToReceiveFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
