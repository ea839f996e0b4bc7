/*
 * Shows a pull-to-refresh grid of stores whose request depends on the launch extras. onCreate
 * reads userid, shoptypeid and shoptypename and sets the title to the type name. It then creates
 * the MVCSwipeRefreshHelper on the SwipeRefreshLayout. setDatas picks the request parameters,
 * attaches a CommonListVolleyDataSource parsing MsgList<Store> and a StoreAllAdapter with a
 * GridViewHandler, and starts loading with refresh.
 */
package com.selterel.activity.store;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.store.StoreAllAdapter;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.Store;
import com.selterel.entity.pub.CommonListVolleyDataSource;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.LogUtil;
import com.selterel.view.TitleBarView;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import in.srain.cube.views.GridViewHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺分类列表
 */
public class StoreAllListActivity extends MatchActionBarActivity {
	private String userid, shoptypeid, shoptypename;// 上个页面传递过来的参数
	private MVCHelper<List<Store>> listViewHelper;// 下拉刷新+ gridview

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_pull_gridview);
		intent = getIntent();
		userid = intent.getStringExtra("userid");
		shoptypeid = intent.getStringExtra("shoptypeid");
		shoptypename = intent.getStringExtra("shoptypename");
		initviewTitle();
		initview();
		setDatas();
	}

	// 初始化头视图
	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText(shoptypename);
		mTitleBarView.setIvRight2(R.drawable.header_shopping);
		// The right icon's click handler is empty, so tapping it does nothing.
		mTitleBarView.setIvRight2OnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	// 初始化视图控件
	private void initview() {
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.main_color));
		// Created before setDatas, which attaches the data source and adapter to this helper.
		listViewHelper = new MVCSwipeRefreshHelper<List<Store>>(
				swipeRefreshLayout);
	

	}

	/**
	 * 设置数据提供者
	 */
	private void setDatas() {
		Map<String, String> params = new HashMap<String, String>();
		// A non-empty userid takes priority: it selects the visited-stores request, sends only act
		// and userid, and ignores the type extras.
		if (TextUtils.isEmpty(userid)) {// 不是我逛过的店
			if (TextUtils.isEmpty(shoptypeid)) {// id为空
				// With no type id the title text chooses the request; a name matching neither
				// string puts no act, so only the community code below is sent.
				if (shoptypename.equals("人气店铺")) {// id也没有店铺分类名称是人气店铺
					params.put("act", APIContact.人气店铺);
				} else if (shoptypename.equals("全部店铺")) {// id也没有店铺分类名称是全部店铺
					params.put("act", APIContact.店铺列表);
					params.put("type", "");
				}
			} else {
				params.put("act", APIContact.店铺列表);
				params.put("type", shoptypeid);
			}
			// Every branch without a userid is limited to the community code taken from commu.
			params.put("community", commu.getShequcode());
		} else {// 有id
			params.put("act", APIContact.我逛过的店);
			params.put("userid", userid);
		}
		LogUtil.i(TAG, params.toString());
		listViewHelper.setDataSource(new CommonListVolleyDataSource<Store>(
				new TypeToken<MsgList<Store>>() {
				}.getType(), params));
		listViewHelper.setAdapter(new StoreAllAdapter(context),
				new GridViewHandler());
		// refresh starts the first load using the source and adapter set above.
		listViewHelper.refresh();
	}
}
