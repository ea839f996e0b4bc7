/*
 * Fills a list row for each order and gives each row buttons that fit both the viewer's role and
 * the order's status string. Clicks either start another screen or show a confirmation dialog.
 * Each dialog's confirm callback stores an action name in opearType and then calls getData, which
 * posts that action with the order number to the server. On a successful reply getData sends a
 * broadcast so that a listening list screen can reload. The fields opearType and dialog are shared
 * by every row, so each confirm callback must set opearType before it calls getData.
 */
package com.selterel.adapter.mine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.CommentAddActivity;
import com.selterel.activity.PayActivity;
import com.selterel.activity.groupbuy.GroupBuyListActivity;
import com.selterel.activity.mine.OrderInfoActivity;
import com.selterel.activity.store.StoreActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.OrderGood;
import com.selterel.entity.newvs.OrderInfo;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.ToolImage;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class OrderListAdapter extends BaseAdapter{
	/**
	 * Tag for the Log.i messages written when a reply reports failure or cannot be parsed.
	 */
	private static String TAG="OrderListAdapter";
	private Context context;
	private List<OrderInfo> mlist;
	/**
	 * Unboxed in getView and click handlers, so it must not be null; true shows the buyer layout
	 * and actions, false the seller ones.
	 */
	private Boolean isBuyer;
	/**
	 * Sent as the "act" parameter by getData; set to "finsorder", "sendorder" or "cancleorder"
	 * right before each call.
	 */
	private String opearType;
	/**
	 * Holds only the most recently shown confirmation dialog, so its confirm callback can dismiss
	 * it; each new button click replaces it.
	 */
	private CustomDialog dialog;
	private ImageLoader universalimageloader;
	
	/**
	 * Keeps the caller's list reference itself, so changes the caller makes to that list appear on
	 * the next getView.
	 */
	public OrderListAdapter(Context context, List<OrderInfo> mlist, Boolean isBuyer){
		this.context = context;
		this.mlist = mlist;
		this.isBuyer = isBuyer;
		this.universalimageloader = ToolImage.initImageLoader(context);
	}
	
	public int getCount() {
		// A null list gives an empty list view instead of throwing.
		return mlist== null? 0 : mlist.size();
	}

	
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Inflates and looks up views only when there is no recycled row; a recycled row brings
		// its cached holder in the tag. Because rows are reused, every branch below sets both
		// buttons' visibility so a previous order's buttons don't stay visible.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_order_list, arg2, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_mine_order_iv_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_mine_order_tv_name);
			holder.tprice = (TextView) convertView.findViewById(R.id.item_mine_order_tv_price);
			holder.status = (TextView) convertView.findViewById(R.id.item_mine_order_tv_orderstatus);
			holder.shopname = (TextView) convertView.findViewById(R.id.item_mine_order_tv_shopname);
			holder.buyname = (TextView) convertView.findViewById(R.id.item_mine_order_tv_buyname);
			holder.ll_buy = (RelativeLayout) convertView.findViewById(R.id.item_mine_order_rl_buyer);
			holder.ll_sell = (RelativeLayout) convertView.findViewById(R.id.item_mine_order_rl_seller);
			holder.btn1 = (Button) convertView.findViewById(R.id.item_mine_order_btn1);
			holder.btn2 = (Button) convertView.findViewById(R.id.item_mine_order_btn2);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//如果是买家
		if(isBuyer){
			holder.ll_sell.setVisibility(View.GONE);
			holder.ll_buy.setVisibility(View.VISIBLE);
			// Order type "1" is labelled as a shop; any other value, including "2", gets the
			// group-buy label.
			if(mlist.get(position).getOrdertype().equals("1")){
				holder.shopname.setText("商家："+mlist.get(position).getShopname());
			}
			else{
				holder.shopname.setText("拼购："+mlist.get(position).getShopname());
			}
			// Buyer buttons by status: awaiting payment shows pay and cancel, awaiting receipt
			// shows confirm receipt, a completed trade shows review only while commentstatus is
			// "0", and any other status shows none.
			if(mlist.get(position).getOrderstatus().equals("待付款")){
				holder.btn1.setText("付款");
				holder.btn2.setText("取消订单");
				holder.btn1.setVisibility(View.VISIBLE);
				holder.btn2.setVisibility(View.VISIBLE);
			}
			else if(mlist.get(position).getOrderstatus().equals("待收货")){
				holder.btn1.setText("确认收货");
				holder.btn1.setVisibility(View.VISIBLE);
				holder.btn2.setVisibility(View.GONE);
			}
			else if(mlist.get(position).getOrderstatus().equals("交易成功")){
				if(mlist.get(position).getCommentstatus().equals("0")){
					holder.btn1.setText("评价");
					holder.btn1.setVisibility(View.VISIBLE);
				}
				else{//已评价
					holder.btn1.setVisibility(View.GONE);
				}
				holder.btn2.setVisibility(View.GONE);
			}
			else{
				holder.btn1.setVisibility(View.GONE);
				holder.btn2.setVisibility(View.GONE);
			}
			
		}
		//如果是卖家
		else{
			// The seller view shows only a ship button, and only for orders awaiting shipment.
			holder.ll_sell.setVisibility(View.VISIBLE);
			holder.ll_buy.setVisibility(View.GONE);
			holder.buyname.setText("买家："+mlist.get(position).getUsername());
			if(mlist.get(position).getOrderstatus().equals("待发货")){
				holder.btn1.setText("发货");
				holder.btn1.setVisibility(View.VISIBLE);
				holder.btn2.setVisibility(View.GONE);
			}
			else{
				holder.btn1.setVisibility(View.GONE);
				holder.btn2.setVisibility(View.GONE);
			}
		}
		
		holder.status.setText(mlist.get(position).getOrderstatus());
		holder.tprice.setText(mlist.get(position).getTotalprice()+"元");
		// Shows the first item's name with the item count, e.g. three items gives "<first name>
		// 等3件", and loads the first item's picture with the app's loading, error and empty
		// placeholders.
		if(mlist.get(position).getGooditems().size()>0){
			holder.name.setText(mlist.get(position).getGooditems().get(0).getGoodname()+" 等"+mlist.get(position).getGooditems().size()+"件");
			universalimageloader.displayImage(mlist.get(position).getGooditems().get(0).getGoodpic(),holder.img, ToolImage.getFadeOptions(MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
		}
		
		// Listeners are set again on each bind so that they capture this row's position. A shop
		// order opens the store by shop id, and any other type opens the group-buy list. NEW_TASK
		// is added because starting an activity from a non-Activity context requires it.
		holder.ll_buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mlist.get(position).getOrdertype().equals("1")){
					Intent intent = new Intent(context, StoreActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", mlist.get(position).getShopid());
					context.startActivity(intent);
				}
				else{
					Intent intent = new Intent(context, GroupBuyListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("uname", mlist.get(position).getShopname());
					intent.putExtra("uid", mlist.get(position).getShopid());
					context.startActivity(intent);
				}
			}
		});
		
		// Reads the status from the list again when clicked, instead of from the button text, to
		// pick the action.
		holder.btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isBuyer){//如果是买家
					if(mlist.get(position).getOrderstatus().equals("待付款")){
						Intent intent;
						intent = new Intent(context, PayActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    				intent.putExtra("orderno", mlist.get(position).getOrderno());
	    				intent.putExtra("totalprice", mlist.get(position).getTotalprice());
						// "total" is the number of goods lines, sent as a string.
						intent.putExtra("total", String.valueOf(mlist.get(position).getGooditems().size()));
						// Type "2" sends only the payment type, type "1" also labels the order as
						// a shop order, and other types send neither.
						if(mlist.get(position).getOrdertype().equals("2")){
							intent.putExtra("orderpaytype", mlist.get(position).getOrderpaytype());
						}
						else if(mlist.get(position).getOrdertype().equals("1")){
							intent.putExtra("ordertype", "商家订单");
							intent.putExtra("orderpaytype", mlist.get(position).getOrderpaytype());
						}
	    				context.startActivity(intent);
	    			}
					else if(mlist.get(position).getOrderstatus().equals("待收货")){
						// Confirming receipt dismisses the dialog, sets the action to "finsorder"
						// and then posts; cancelling the dialog sends nothing.
						dialog = new CustomDialog(context, R.style.dialog_style, R.layout.pub_custom_dialog, "系统提示", "您的确认要确认收货吗", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								opearType = "finsorder";
								getData(position);
							}
						});
						dialog.show();
					}
					else if(mlist.get(position).getOrderstatus().equals("交易成功")){
	    				if(mlist.get(position).getCommentstatus().equals("0")){
		    				Intent intent = new Intent(context, CommentAddActivity.class);
		    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    				intent.putExtra("orderno", mlist.get(position).getOrderno());
		    				intent.putExtra("shopname", mlist.get(position).getShopname());
		    				intent.putExtra("goodname", mlist.get(position).getGooditems().get(0).getGoodname()+" 等"+mlist.get(position).getGooditems().size()+"件");
		    				intent.putExtra("ordertype", "order");
		    				intent.putExtra("isPoint", true);
		    				context.startActivity(intent);
	    				}
					}
				}
				else{//如果是卖家
					if(mlist.get(position).getOrderstatus().equals("待发货")){
						// Shipping goes through the same confirm flow with the action "sendorder".
						dialog = new CustomDialog(context, R.style.dialog_style, R.layout.pub_custom_dialog, "系统提示", "您的确认要发货吗", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								opearType = "sendorder";
								getData(position);
							}
						});
						dialog.show();
					}
				}
				
			}
		});
		
		holder.btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button is shown only for buyer orders awaiting payment, so a click here
				// always leads to the cancel confirmation without rechecking the status.
				dialog = new CustomDialog(context, R.style.dialog_style, R.layout.pub_custom_dialog, "系统提示", "您的确认要取消订单吗", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						opearType = "cancleorder";
						getData(position);
					}
				});
				dialog.show();
				
			}
		});
		
		// Tapping anywhere else on the row opens the order details for its order number.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("orderno", mlist.get(position).getOrderno());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	
	
	/**
	 * Posts the current opearType and this row's order number. A success reply shows a toast and
	 * broadcasts a refresh. A failure the server reports is only logged, as is any exception from
	 * parsing. A network failure shows a toast about the connection.
	 */
	private void getData(final int position) {
		//封装参数
		RequestParams params = new RequestParams();
		params.add("act", opearType);
		params.add("orderno", mlist.get(position).getOrderno());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
 
				Gson gson = new Gson();
				try {
					// A TypeToken is needed to keep the generic type Msg<Null> for Gson at
					// runtime.
					Type type = new TypeToken<Msg<Null>>(){}.getType();
					Msg<Null> result = gson.fromJson(content, type);
					if(result.isSuccess()){//成功，通知列表刷新
						ToolToast.showShort(context.getApplicationContext(), "操作成功！");
						sendBroadCast(true);
					}
					else{
						Log.i(TAG, "失败原因:"+result.getMsg());
					}
					
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3) {
				Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	
	/**
	 * Receivers registered for this action string get the isfresh flag; the adapter itself does
	 * not reload its list.
	 */
	public void sendBroadCast(Boolean isfresh){
		Intent intent = new Intent("mzj_OrderListFragment_br");
		intent.putExtra("isfresh", isfresh);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Caches the looked-up child views of one row so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		public ImageView img;
		public TextView name;
		public TextView tprice;
		public TextView status;
		public TextView shopname;
		public TextView buyname;
		public RelativeLayout ll_sell;
		public RelativeLayout ll_buy;
		public Button btn1;
		public Button btn2;

	}
	
}
