/*
 * Shows a grid of second-hand transfer listings for the current community, together with a bar of
 * four radio tabs that open other screens. onCreate builds the title bar, then the tabs, then the
 * swipe-refresh helper, then the data source and adapter. setDatas uses the listViewHelper that
 * initSwipeRefresh creates, so that order must hold. The title bar's left icon opens messages for
 * a logged-in user, and a right icon offers a share chooser. onResume refreshes the unread-message
 * count shown on the title bar.
 */
package com.selterel.activity.transfer;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.MainActivity;
import com.selterel.activity.MessageListActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.CommonAdapter;
import com.selterel.adapter.ViewHolder;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.TransferManage;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.CommonListVolleyDataSource;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.TitleBarView;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import in.srain.cube.views.GridViewHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferHomeActivity extends MatchActionBarActivity implements
		View.OnClickListener {
	RadioButton tab1, tab2, tab3, tab4;
	/**
	 * Overwritten by every login check in onClick, so it reflects the most recent tap only.
	 */
	User user;
	/**
	 * Created in initSwipeRefresh; drives loading and pull-to-refresh for the grid.
	 */
	private MVCHelper<List<TransferManage>> listViewHelper;

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		if (mTitleBarView != null) {
			mTitleBarView.setIvLeftNum(MyApplication.NEW_MSG_NUM);
		} else {
			// If the title bar is not yet assigned, the count is applied 100 ms later through a
			// Handler bound to the calling thread's looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mTitleBarView.setIvLeftNum(MyApplication.NEW_MSG_NUM);
				}
			}, 100);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_home);
		initviewTitle();
		initview();
		initSwipeRefresh();
		setDatas();
	}

	private void initviewTitle() {
		// Stored in the inherited intent field, which onClick later reuses for its own launches.
		intent = getIntent();
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, R.color.title_bar);

		mTitleBarView.setIvLeftinit();
		mTitleBarView.setIvLeft(R.drawable.message_n);
		mTitleBarView.setIvLeftOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked at click time, so a login done after this screen opened still
				// applies.
				User user = LoginInterceptor.getUserInfo(context);
				if (user == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					Intent intent = new Intent(context, MessageListActivity.class);
					startActivity(intent);
				}

			}
		});
		mTitleBarView.setIvRight2(R.drawable.header_share);
		mTitleBarView.setIvRight2OnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String msg = "拇指街：http://www.share-site.example/share/";
				shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
				TransferHomeActivity.this.startActivity(Intent
						.createChooser(shareIntent, "选择分享"));
			}
		});
		mTitleBarView.setTitleText("二手转让");
		// The message icon is chosen from IS_NEW_MSG and replaces the message_n icon set a few
		// lines above.
		if (MyApplication.IS_NEW_MSG) {
			mTitleBarView.setIvLeft(R.drawable.message_h);
		} else {
			mTitleBarView.setIvLeft(R.drawable.message_n);
		}
	}

	private void initview() {
		tab1 = (RadioButton) findViewById(R.id.tab_rb_a);
		tab2 = (RadioButton) findViewById(R.id.tab_rb_b);
		tab3 = (RadioButton) findViewById(R.id.tab_rb_c);
		tab4 = (RadioButton) findViewById(R.id.tab_rb_d);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_rb_a:
			intent = new Intent(context, MainActivity.class);
			// Tabs a and d both go to MainActivity, passing position 0 or 3 as an extra.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("position", 0);
			startActivity(intent);
			break;
		case R.id.tab_rb_b:
			// Tabs b and c need a logged-in user; without one, the user is sent to login instead.
			user = LoginInterceptor.getUserInfo(context);
			if (user == null) {
				LoginInterceptor.ToLogin(context);
			} else {
				intent = new Intent(context, TransferManageHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
			break;
		case R.id.tab_rb_c:
			user = LoginInterceptor.getUserInfo(context);
			if (user == null) {
				LoginInterceptor.ToLogin(context);
			} else {
				intent = new Intent(context, TransferManageAddActivity.class);
				// The publish screen receives its title through the "title" extra.
				intent.putExtra("title", "转让发布");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.tab_rb_d:
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("position", 3);
			startActivity(intent);
			break;
		}
	}

	private void initSwipeRefresh() {
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(
				getResources().getColor(R.color.main_color));
		// The helper is bound to the refresh layout, so a pull gesture reloads the data through
		// it.
		listViewHelper = new MVCSwipeRefreshHelper<List<TransferManage>>(
				swipeRefreshLayout);
	}

	private void setDatas() {
		// 参数
		Map<String, String> params = new HashMap<String, String>();
		// The data source sends these two parameters: the list action and the community code taken
		// from commu.
		params.put("act", APIContact.转让列表);
		params.put("community", commu.getShequcode());
		listViewHelper
				.setDataSource(new CommonListVolleyDataSource<TransferManage>(
						new TypeToken<MsgList<TransferManage>>() {
						}.getType(), params));

		// 适配器
		listViewHelper.setAdapter(new CommonAdapter<TransferManage>(context,
				R.layout.item_transfer_home_gridview) {
			@Override
			public void convert(ViewHolder holder, final TransferManage bean) {
				holder.setText(R.id.item_transfer_gv_tv_name, bean.getGoodname());
				holder.setText(R.id.item_transfer_gv_tv_recency,
						bean.getRecency());
				// Both prices are shown with a leading yuan sign.
				holder.setText(R.id.item_transfer_gv_tv_pprice, "￥"
						+ bean.getGoodprice());
				holder.setText(R.id.item_transfer_gv_tv_oprice, "￥"
						+ bean.getOriginalprice());
				holder.setImageUrl(R.id.item_transfer_gv_iv,
						bean.getGoodpic(), R.drawable.image_empty);

				TextView tv = (TextView) holder
						.getView(R.id.item_transfer_gv_tv_oprice);
				// setFlags replaces every paint flag with strike-through alone, which is why
				// anti-aliasing is switched back on right after.
				tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tv.getPaint().setAntiAlias(true);

				// The sold badge shows only when the status equals the sold text exactly; any
				// other value hides it, because grid cells are reused.
				if (bean.getGoodstatus().equals("已售出")) {
					holder.setVisible(R.id.item_transfer_gv_iv_flag, true);
				} else {
					holder.setVisible(R.id.item_transfer_gv_iv_flag, false);
				}

				// bean is final, so each cell's click opens the detail for its own goodid.
				holder.setOnClickListener(R.id.item_transfer_gv_ll,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, TransferInfoActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("id", bean.getGoodid());
								// The detail screen is started through context, with
								// FLAG_ACTIVITY_NEW_TASK as the tab launches also use.
								context.startActivity(intent);
							}
						});
			}

		}, new GridViewHandler());
		// Starts the first load; later loads come from pull-to-refresh.
		listViewHelper.refresh();
	}


}
