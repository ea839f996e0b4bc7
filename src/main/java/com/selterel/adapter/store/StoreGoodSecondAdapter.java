/*
 * Binds a list of HomeGoodSecond items to rows that show a name, a sale price, a struck-through
 * original price, a countdown clock, a type, a picture and a buy button. getView fills each row
 * and sets up two click paths. A row tap opens either a store page or a goods page. A button tap
 * checks login and then calls getCheckSecond, which posts a check to the server and opens
 * SecondOrderSubmitActivity with the item as JSON if the server reports success. The button
 * handler sets the user field and getCheckSecond reads it, so the handler must assign it first.
 */
package com.selterel.adapter.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.SecondOrderSubmitActivity;
import com.selterel.activity.store.StoreActivity;
import com.selterel.activity.store.StoreGoodInfoActivity;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.HomeGoodSecond;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolImage;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDigitalClock;
import com.selterel.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class StoreGoodSecondAdapter extends  BaseAdapter{
	protected final String TAG="StoreGoodSecondAdapter";
	private Context context;
	private List<HomeGoodSecond> mlist;
	/**
	 * Sets the mode for every row. When true, the buy button is hidden and row taps go to the
	 * shop. When false, the button follows the countdown and row taps go to the goods detail page.
	 */
	private Boolean isSecondArea;
	public Gson gson=new Gson();
	/**
	 * Set from LoginInterceptor on each button press and read by getCheckSecond for the userid
	 * parameter.
	 */
	public User user;
	MyProgressDialog progress;

	public StoreGoodSecondAdapter(Context context, List<HomeGoodSecond> mlist,Boolean isSecondArea) {
		super();
		this.context = context;
		this.mlist = mlist;
		this.isSecondArea=isSecondArea;
		this.progress=new MyProgressDialog(context);
		// All countdowns are measured from this single moment, taken when the adapter is built, so
		// rows bound later still count from this base and not from their own bind time.
		this.curTime=System.currentTimeMillis();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still assume the list is non-null.
		return mlist == null ? 0 : mlist.size();
	}
	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	long curTime;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_store_good_second_list, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_store_good_second_iv_img);
			holder.btn1 = (Button) convertView.findViewById(R.id.item_store_good_second_btn1);
			holder.name = (TextView) convertView.findViewById(R.id.item_store_good_second_tv_name);
			holder.pprice = (TextView) convertView.findViewById(R.id.item_store_good_second_tv_pprice);
			holder.oprice = (TextView) convertView.findViewById(R.id.item_store_good_second_tv_oprice);
			holder.goodtype = (TextView) convertView.findViewById(R.id.item_store_good_second_tv_goodtype);
			holder.time = (CustomDigitalClock) convertView.findViewById(R.id.item_store_good_second_tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getGoodname());
		holder.pprice.setText(String.valueOf("￥"+mlist.get(position).getSpikeprice()));
		holder.oprice.setText(String.valueOf(mlist.get(position).getGoodprice()));
		// setFlags replaces all of the paint's flags with the strike-through flag alone, which is
		// why anti-aliasing is switched back on right after.
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.oprice.getPaint().setAntiAlias(true);
		// starttime is read as a count of seconds that may have a fraction, and the cast drops the
		// fraction: "90.7" gives 90, so the clock ends at curTime + 90000 ms. A null or
		// non-numeric value throws here.
		double mytime=Double.parseDouble(mlist.get(position).getStarttime());
		long newTime=(long) mytime;
		System.out.println("mlist.get(position).getStarttime()==="+mlist.get(position).getStarttime());
		System.out.println("mytime==="+newTime);
		holder.time.setEndTime(curTime+1000*(newTime));
		if(isSecondArea){
			holder.btn1.setVisibility(View.GONE);
		}else{
			// Positive seconds mean the countdown is still running, so the button is hidden. At 0
			// or below it is shown and styled by goodstatus.
			if(newTime>0){
				holder.btn1.setVisibility(View.GONE);
			}else{
				holder.btn1.setVisibility(View.VISIBLE);
				// Status "1" gets the disabled style, and any other value gets the active one.
				// getGoodstatus() must be non-null here.
				if(mlist.get(position).getGoodstatus().equals("1")){
					holder.btn1.setClickable(false);
					holder.btn1.setText("抢光啦");
					holder.btn1.setBackgroundResource(R.drawable.radios_btn_disclickable);
				}else{
					holder.btn1.setClickable(true);
					holder.btn1.setText("马上抢");
					holder.btn1.setBackgroundResource(R.drawable.selector_btn_red);
				}

			}
		}
		// Listeners are replaced on every bind, so a recycled row acts on its current position and
		// not the one it was first built for.
		holder.btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user=LoginInterceptor.getUserInfo(context);
				if(user==null){
					LoginInterceptor.ToLogin(context);
				}else {
					// Only status "0" triggers the server check, so pressing a button with any
					// other status does nothing beyond the login check.
					if(mlist.get(position).getGoodstatus().equals("0")){
						getCheckSecond(position);//验证用户是否参加过该秒杀

					}
				}

			}
		});
		holder.time.setClockListener(new CustomDigitalClock.ClockListener() {
			@Override
			public void timeEnd() {

			}

			@Override
			public void remainFiveMinutes() {

			}
		});
		holder.goodtype.setText(mlist.get(position).getGoodtype());
		ToolImage.displayImage(mlist.get(position).getGoodpic(), holder.img);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isSecondArea){
					Intent intent=new Intent(context, StoreActivity.class);
					// This flag is needed because context may not be an Activity, and a
					// non-Activity context cannot start an activity outside a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", mlist.get(position).getShopid());
					intent.putExtra("position","3");
					context.startActivity(intent);
				}else{
					Intent intent=new Intent(context, StoreGoodInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", mlist.get(position).getGoodid());
					intent.putExtra("isFromSecond",true);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Posts act, userid and spikeid and handles the reply in the callback. The user field must
	 * already be set by the button handler.
	 */
	private void getCheckSecond(final int position) {
		RequestParams mrp=new RequestParams();
		mrp.add("act", APIContact.验证用户是否已参加过该秒杀);
		mrp.add("userid",user.getUserid());
		mrp.add("spikeid",mlist.get(position).getSpikeid());
		HttpUtil.post(mrp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String responseBody) {
				LogUtil.i(TAG, responseBody);
				Type type=new TypeToken<Msg<Null>>(){}.getType();
				try {
					// If the reply fails to parse or yields a null msg, the catch block only logs
					// it and the user sees nothing.
					Msg<Null> msg=gson.fromJson(responseBody, type);
					if(msg.isSuccess()){
						Intent intent=new Intent(context, SecondOrderSubmitActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The item is read from mlist again when the reply arrives, so it reflects
						// the list at that moment, and it is passed in JSON form under the
						// HomeGoodSecond key.
						intent.putExtra("HomeGoodSecond",gson.toJson(mlist.get(position)));
						context.startActivity(intent);
					}else{
						Log.i(TAG, "失败原因:"+msg.getMsg());
						ToolToast.toastShort(msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode,Header[] headers, Throwable error, String content) {
				// Network or HTTP errors only show a toast, and no retry is made.
				ToolToast.toastShort("获取数据失败，请查看网络连接！");
			}
		});
	}

	/**
	 * Holds a row's child views, so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	static class ViewHolder {
		ImageView img;
		TextView name, pprice,oprice,goodtype;
		CustomDigitalClock time;
		Button btn1;
	}
}
