/*
 * Drives a compact goods list that shows only each StoreGood's picture, name and sales count, plus
 * an edit button and a status-dependent action button. Tapping the action either posts a new
 * on-sale status (getData) or a deletion (del). Success is reported by broadcasting a refresh; the
 * adapter's own list is left unchanged. opearType carries the chosen status from the click handler
 * into getData, so that order of calls must hold.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.mine.GoodManageAddActivity;
import com.selterel.activity.store.StoreGoodInfoActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.ToolImage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class GoodOnsaleManageListAdapter extends BaseAdapter {
	private static String TAG = "GoodOnsaleManageListAdapter";
	private Context context;
	private List<StoreGood> mlist;
	/**
	 * Written by the action button's click handler immediately before getData, which sends it as
	 * goodstatus.
	 */
	private String opearType;

	private ImageView img;
	private TextView name, sales;
	private Button detail, opera;

	private ImageLoader universalimageloader;

	public GoodOnsaleManageListAdapter(Context context, List<StoreGood> list) {
		this.context = context;
		this.mlist = list;
		universalimageloader = ToolImage.initImageLoader(context);
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Inflates a new row each time and never reuses the view passed in, so the listeners below
		// are always bound to fresh views.
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_good_onsale_manage_list, null);
		img = (ImageView) convertView.findViewById(R.id.good_manage_item_iv_img);
		name = (TextView) convertView.findViewById(R.id.good_manage_item_tv_name);
		sales = (TextView) convertView.findViewById(R.id.good_manage_item_tv_sales);
		detail = (Button) convertView.findViewById(R.id.good_manage_item_btn_dt);
		opera = (Button) convertView.findViewById(R.id.good_manage_item_btn_other);
		if (convertView != null) {
			name.setText(mlist.get(position).getGoodname());
			sales.setText(mlist.get(position).getSalecount());
			// Pending review maps to 删除, on sale maps to 下架 with the edit button hidden, and every
			// other status maps to 上架.
			if (mlist.get(position).getGoodstatus().equals("待审核")) {
				opera.setText("删除");
			}else if (mlist.get(position).getGoodstatus().equals("出售中")) {
				opera.setText("下架");
				detail.setVisibility(View.GONE);
			}else{
				opera.setText("上架");
			}
		}

		universalimageloader.displayImage(mlist.get(position).getGoodpic(), img, ToolImage.getFadeOptions(
				MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
		
		opera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button's label decides the request. 上架 and 下架 copy themselves into opearType
				// and then call getData, so a good not on sale with label 上架 posts goodstatus=上架.
				// Any other label, such as 删除, calls del.
				if (((Button) arg0).getText().toString().equals("上架")) {
					opearType = "上架";
					getData(position);
				} else if (((Button) arg0).getText().toString().equals("下架")) {
					opearType = "下架";
					getData(position);
				}else {
					del(position);
				}
			}
		});
		detail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(context, GoodManageAddActivity.class);
				// Needed because context may not be an Activity, and launching from such a Context
				// requires a new task.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("goodid", mlist.get(position).getGoodid());
				it.putExtra("title", "商品编辑");
				context.startActivity(it);
			}
		});
		// Tapping the row outside the buttons opens the good's detail screen with the id under
		// "id".
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(context, StoreGoodInfoActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("id", mlist.get(position).getGoodid());
				context.startActivity(it);
			}
		});
		return convertView;
	}

	// 修改商品上下架状态
	private void getData(final int position) {
		// Posts asynchronously and leaves mlist alone. A reply marked successful is what triggers
		// the toast and the refresh broadcast.
		RequestParams params = new RequestParams();
		params.add("act", "editbusinessgoodstatus");
		params.add("goodid", mlist.get(position).getGoodid());
		params.add("goodstatus", opearType);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				Gson gson = new Gson();
				Msg<Null> msg;
				try {
					Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					// A parse failure or exception is caught and logged only. A reply with
					// isSuccess false logs the server's message without telling the user.
					msg = gson.fromJson(response, type);
					if (msg.isSuccess()) {
						Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
						sendBroadCast(true);
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3) {
				// Called for network errors and failed HTTP statuses. It shows a toast and sends
				// no broadcast.
				Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Sends only the goodid with the delete act. The reply is handled exactly as in getData.
	 */
	private void del(final int position) {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.删除商品);
		params.add("goodid", mlist.get(position).getGoodid());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				Gson gson = new Gson();
				Msg<Null> msg;
				try {
					Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					msg = gson.fromJson(response, type);
					if (msg.isSuccess()) {
						Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
						sendBroadCast(true);
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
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
	 * 【mzj_shop_good_br】
	 * @param isfresh 是否刷新
	 */
	public void sendBroadCast(Boolean isfresh) {
		// The intent goes to every receiver registered for mzj_shop_good_br, with isfresh attached
		// as an extra.
		Intent it = new Intent("mzj_shop_good_br");
		it.putExtra("isfresh", isfresh);
		context.sendBroadcast(it);
	}
}
