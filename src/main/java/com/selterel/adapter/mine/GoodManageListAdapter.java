/*
 * Backs a merchant's goods management list, showing each StoreGood with picture, name, price,
 * struck-through original price, sales and stock. Each row gets one action button whose label
 * comes from the good's status. Tapping it posts either a status change (getData) or a deletion
 * (del) through HttpUtil. On a successful reply, sendBroadCast announces a refresh instead of
 * changing mlist here. The edit button and the row itself open other activities keyed by the
 * good's id. opearType is shared state, written by the click handler just before getData reads it.
 */
package com.selterel.adapter.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

/**
 * 商品管理列表适配器
 *
 */
public class GoodManageListAdapter extends BaseAdapter {
	private static String TAG = "OrderListAdapter";
	private Context context;
	private List<StoreGood> mlist;
	/**
	 * Holds the status chosen by the last action-button tap. getData sends it as goodstatus, so it
	 * must be set before getData is called.
	 */
	private String opearType;

	private ImageView img;
	private TextView name, price, oprice,sales,stock;
	private Button detail, opera;

	private ImageLoader universalimageloader;

	public GoodManageListAdapter(Context context, List<StoreGood> list) {
		this.context = context;
		this.mlist = list;
		// A single loader is prepared once per adapter and reused for every row's picture.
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
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new row is inflated on every call, so all listeners below are attached to fresh views
		// rather than recycled ones.
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_good_manage_list, null);
		img = (ImageView) convertView.findViewById(R.id.good_manage_item_iv_img);
		name = (TextView) convertView.findViewById(R.id.good_manage_item_tv_name);
		price = (TextView) convertView.findViewById(R.id.good_manage_item_tv_price);
		oprice = (TextView) convertView.findViewById(R.id.good_manage_item_tv_oprice);
		sales = (TextView) convertView.findViewById(R.id.good_manage_item_tv_sales);
		stock = (TextView) convertView.findViewById(R.id.good_manage_item_tv_stock);
		detail = (Button) convertView.findViewById(R.id.good_manage_item_btn_dt);
		opera = (Button) convertView.findViewById(R.id.good_manage_item_btn_other);
		if (convertView != null) {
			name.setText(mlist.get(position).getGoodname());
			price.setText(mlist.get(position).getGoodprice());
			oprice.setText(String.valueOf(mlist.get(position).getOriginalprice()));
			// setFlags replaces all paint flags with strike-through alone, which clears
			// anti-aliasing; that is why setAntiAlias has to come after it.
			oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
			oprice.getPaint().setAntiAlias(true);// 抗锯齿
			sales.setText(mlist.get(position).getSalecount());
			stock.setText(mlist.get(position).getStock());
			// Status picks the action: pending review gives 删除 (delete), on sale gives 下架 (take
			// off sale) and hides the edit button, and any other status gives 上架 (put on sale).
			if (mlist.get(position).getGoodstatus().equals("待审核")) {
				opera.setText("删除");
			}else if (mlist.get(position).getGoodstatus().equals("出售中")) {
				opera.setText("下架");
				detail.setVisibility(View.GONE);
			}else {
				opera.setText("上架");
			}
		}

		universalimageloader.displayImage(mlist.get(position).getGoodpic(), img, ToolImage.getFadeOptions(
				MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
		
		// Dispatches on the button's current label, not on the good's status. For example, an
		// on-sale good shows 下架, so a tap sets opearType to 下架 and getData posts goodstatus=下架.
		// Any label other than 上架 or 下架 leads to del.
		opera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
				// Starting an activity from a Context that is not an Activity requires a new task,
				// so the flag is set before the launch.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("goodid", mlist.get(position).getGoodid());
				it.putExtra("title", "商品编辑");
				context.startActivity(it);
			}
		});
		// A tap elsewhere on the row opens the good's detail page, passing the id under the extra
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
		// The post is asynchronous, and the list is not touched here. Only a reply with isSuccess
		// true shows a toast and broadcasts a refresh.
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
					// Any exception while parsing or reading the reply is caught and only logged.
					// A refusal from the server logs its message and shows the user nothing.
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
				// Runs on a transport error or a non-success HTTP status. The user sees a network
				// toast, but no broadcast is sent, so the list stays as it was.
				Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Deletes the good by its goodid, with the same reply handling as getData. It sends no
	 * goodstatus and does not read opearType.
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
		// Any receiver registered for the action mzj_shop_good_br gets isfresh as an extra. Both
		// request handlers pass true after a successful change.
		Intent it = new Intent("mzj_shop_good_br");
		it.putExtra("isfresh", isfresh);
		context.sendBroadcast(it);
	}
}
