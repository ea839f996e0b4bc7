/*
 * Lists the user's activity tickets in a pull-to-refresh list and lets the user check in to
 * tickets not yet checked in. initView builds the MVCSwipeRefreshHelper, then setDatas gives it a
 * data source (act and userid params, parsed as MsgList<ActivityTicket>) and an adapter, and calls
 * refresh to load. Each row's look comes from its coupon status: an unchecked ticket gets a red
 * button that opens a confirm dialog, and confirming calls sure, whose success refreshes the list
 * so the row redraws. Tapping a row's layout opens that activity's detail screen by id.
 */
package com.selterel.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.activity.ActivityInfoActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.CommonAdapter;
import com.selterel.adapter.ViewHolder;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.ActivityTicket;
import com.selterel.entity.pub.CommonListVolleyDataSource;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.MsgList;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ActivityTicketListActivity extends MatchActionBarActivity {
	/**
	 * Owns the swipe layout, data source and adapter; setDatas dereferences it, so initView must
	 * run first.
	 */
	private MVCHelper<List<ActivityTicket>> listViewHelper;

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_pull_listview);
		initView();
		initviewTitle();
		setDatas();
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("活动券");
	}

	private void initView() {
		final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
		listViewHelper = new MVCSwipeRefreshHelper<List<ActivityTicket>>(
				swipeRefreshLayout);
	}

	private void setDatas() {
		Map<String, String> params = new HashMap<>();
		params.put("act", APIContact.活动券列表);
		// The user id is read straight from getUserInfo, so this screen expects login info to be
		// present.
		params.put("userid", LoginInterceptor.getUserInfo(getApplicationContext()).getUserid());
		// 设置数据源
		listViewHelper.setDataSource(new CommonListVolleyDataSource<ActivityTicket>(
				new TypeToken<MsgList<ActivityTicket>>() {
				}.getType(), params));

		// 设置适配器
		listViewHelper.setAdapter(new CommonAdapter<ActivityTicket>(context,
				R.layout.item_activityticket_list) {
			@Override
			public void convert(ViewHolder holder,final ActivityTicket bean) {
				holder.setText(R.id.item_activityticket_tv_name,
						bean.getActivitytitle());
				holder.setText(R.id.item_activityticket_tv_number,
						bean.getCoupon());
				holder.setText(R.id.item_activityticket_tv_time1,
						bean.getStartdate() +"至");
				holder.setText(R.id.item_activityticket_tv_time2,
						bean.getEnddate());
				holder.setImageUrl(R.id.item_activityticket_iv_img,
						bean.getActivitypic(), R.drawable.image_empty);
				// Only the exact status "已到" counts as done; any other status value, including
				// null-free variants with different wording, gets the active check-in button.
				if (!bean.getCouponstatus().equals("已到")) {
					holder.setBackgroundRes(R.id.item_activityticket_ll,
							R.drawable.green);
					holder.setBackgroundRes(R.id.item_activityticket_btn,
							R.drawable.selector_btn_red);
					holder.setButtonText(R.id.item_activityticket_btn, "报到");
					holder.setOnClickListener(R.id.item_activityticket_btn, new OnClickListener(){
						@Override
						public void onClick(View v) {
							// The dialog is kept in a field, not a local, so the confirm listener
							// below can reach it to dismiss it.
							dialog=new CustomDialog(ActivityTicketListActivity.this, R.style.dialog_style, R.layout.pub_custom_dialog,
									"系统提示", "您确认要报到吗", new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											// The dialog closes before the request is sent, and
											// the ticket's applyid is what identifies the
											// check-in.
											sure(bean.getApplyid());
										}
									});
							dialog.show();
						}
					});
				} else {
					holder.setBackgroundRes(R.id.item_activityticket_ll,
							R.drawable.gray);
					holder.setBackgroundRes(R.id.item_activityticket_btn,
							R.drawable.radios_btn_disclickable);
					holder.setButtonText(R.id.item_activityticket_btn,
							bean.getActivitystatus());
					holder.setButtonText(R.id.item_activityticket_btn,
							bean.getActivitystatus());
					// Done tickets show the activity status on a button that no longer responds to
					// clicks.
					holder.getView(R.id.item_activityticket_btn)
							.setClickable(false);
				}
				holder.setOnClickListener(R.id.item_activityticket_ll,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										ActivityInfoActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("id", bean.getActivityid());
								context.startActivity(intent);
							}
						});
			}
		});
		// Triggers the first load; without it the list stays empty until the user swipes down.
		listViewHelper.refresh();
	}

	/**
	 * Posts the check-in for one applyid (the parameter is named orderno but carries the applyid)
	 * and parses the reply as Msg<Null>. On success it toasts and refreshes. A server refusal or a
	 * parse error is only logged, and a network failure shows a toast, so in those cases the list
	 * is left unchanged.
	 */
	private void sure(String orderno) {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.活动券报到);
		params.add("applyid", orderno);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						ToolToast.showShort(context.getApplicationContext(),
								"报到成功！");
						// Re-queries the list so the updated coupon status turns this row to the
						// gray, disabled style.
						listViewHelper.refresh();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

}
