/*
 * Shows the logged-in user's pickup tickets in a pull-to-refresh list driven by an MVCHelper.
 * onCreate builds the helper on the SwipeRefreshLayout and sets the title. setDatas then gives the
 * helper a data source that sends the list act and user id and parses a MsgList<PickupTicket>,
 * plus an adapter that fills each row, and starts the first load. Rows not yet received offer a
 * confirm button that, after a dialog, calls sure with the order number; a success reply refreshes
 * the whole list so that row comes back in its received state. Tapping a row opens
 * OrderInfoActivity for its order.
 */
package com.selterel.activity.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.CommonAdapter;
import com.selterel.adapter.ViewHolder;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.PickupTicket;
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

/** 提货券列表*/
public class PickupTicketListActivity extends MatchActionBarActivity {

	/**
	 * Owns loading of the list; refresh reloads from the data source and rebinds rows through the
	 * adapter set in setDatas.
	 */
	private MVCHelper<List<PickupTicket>> listViewHelper;
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_pull_listview);
		// initView must come before setDatas, which uses the listViewHelper that initView creates.
		initView();
		this.initviewTitle();
		setDatas();
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("提货券");
	}

	private void initView(){
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.main_color));
		listViewHelper = new MVCSwipeRefreshHelper<List<PickupTicket>>(swipeRefreshLayout);
	}
	
	private void setDatas(){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", APIContact.提货券列表);
		// getUserid is called directly on the stored user, so this screen expects a logged-in user
		// when it opens.
		params.put("userid", LoginInterceptor.getUserInfo(getApplicationContext()).getUserid());
		
		// The anonymous TypeToken keeps the generic type MsgList<PickupTicket> so the data source
		// can parse replies with it; the map supplies the act and userid for each load.
		listViewHelper.setDataSource(new CommonListVolleyDataSource<PickupTicket>(new TypeToken<MsgList<PickupTicket>>() {}.getType(),params,"http://www.shop.example:8001/api/appapi_v1.0.0.1.aspx"));
		
		listViewHelper.setAdapter(new CommonAdapter<PickupTicket>(context, R.layout.item_pickupticket_list) {
			@Override
			public void convert(final ViewHolder holder, final PickupTicket bean) {
				holder.setText(R.id.item_pickupticket_tv_name, bean.getGoodname());
				holder.setText(R.id.item_pickupticket_tv_number, bean.getShouhuoma());
				holder.setText(R.id.item_pickupticket_tv_delive_type, bean.getSendtype());
				holder.setText(R.id.item_pickupticket_tv_pprice, bean.getGoodnumber()+"份");
				holder.setText(R.id.item_pickupticket_tv_oprice, "￥"+bean.getOriginalprice());
				holder.setImageUrl(R.id.item_pickupticket_iv_img, bean.getGoodpic(), R.drawable.image_empty);
				
				TextView t=(TextView) holder.getView(R.id.item_pickupticket_tv_oprice); 
				// setFlags replaces all paint flags with strike-through alone, which is why
				// antialiasing is switched back on next; the original price shows crossed out.
				t.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				t.getPaint().setAntiAlias(true);
				
				// Any status other than the received label, unknown ones included, gets the active
				// look and a confirm button. Rows are recycled, so both branches set background
				// and button text again; in the else branch, setting a click listener makes the
				// button clickable again.
				if(bean.getOrderstatus().equals("已收货")){
					holder.setBackgroundRes(R.id.item_pickupticket_ll, R.drawable.gray);
					holder.setBackgroundRes(R.id.item_pickupticket_btn, R.drawable.radios_btn_disclickable);
					holder.setButtonText(R.id.item_pickupticket_btn, "已收货");
					holder.getView(R.id.item_pickupticket_btn).setClickable(false);
				}else{
					holder.setBackgroundRes(R.id.item_pickupticket_ll, R.drawable.bule);
					holder.setBackgroundRes(R.id.item_pickupticket_btn, R.drawable.selector_btn_red);
					holder.setButtonText(R.id.item_pickupticket_btn, "确认收货");
					holder.setOnClickListener(R.id.item_pickupticket_btn, new View.OnClickListener() {							
						@Override
						public void onClick(View v) {
							// dialog is a shared field, so the positive listener dismisses the
							// dialog most recently created; bean is captured per row, so the
							// confirmed order number is that row's.
							dialog = new CustomDialog(PickupTicketListActivity.this, R.style.dialog_style,
									R.layout.pub_custom_dialog,"系统提示","您要确认收货吗",new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											sure(bean.getOrderno());
										}
									});
							dialog.show();
						}
					});
				}
				
				holder.setOnClickListener(R.id.item_pickupticket_ll, new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, OrderInfoActivity.class);
						// NEW_TASK lets startActivity work when context is not an Activity, where
						// starting an activity outside a new task is refused.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("orderno", bean.getOrderno());
						context.startActivity(intent);
					}
				});
			}
			
		});
		
		listViewHelper.refresh();
	}
	
	/** 确认收货*/
	private void sure(String orderno){		
		RequestParams params = new RequestParams();
		params.add("act", APIContact.提货券确认收货);
		params.add("orderno", orderno);
		// Only Msg's success flag is used: success shows a short toast and calls refresh so the
		// confirmed row redraws as received, while a false flag or a parse error is only logged.
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson =new Gson();
				try {
					Type type=new TypeToken<Msg<Null>>(){}.getType();
					Msg<Null> msg=gson.fromJson(content, type);
					if(msg.isSuccess()){
						// 返回成功						
						ToolToast.showShort(context.getApplicationContext(), "确认收货成功！");
						listViewHelper.refresh();
					}else {
						// 返回失败
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// A network or HTTP failure shows a toast and leaves the list as it is.
				Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	

}
