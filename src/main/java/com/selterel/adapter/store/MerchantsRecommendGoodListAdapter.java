/*
 * Shows a shop's goods as list rows with plus and minus buttons that change each good's cart count
 * and keep the server cart in step. A tap first updates the good's count and the row text, then
 * broadcasts the good's price with a direction. It then posts a request to the main thread that
 * adds, updates or deletes the cart entry, depending on the shared request kind set just before.
 * If the server refuses the change or the network fails, undo restores the count from before the
 * tap and broadcasts the opposite direction.
 */
package com.selterel.adapter.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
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
import com.selterel.activity.store.StoreGoodInfoActivity;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolImage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class MerchantsRecommendGoodListAdapter extends BaseAdapter {
	private static String TAG = "MerchantsRecommendGoodListAdapter";
	private Context context;
	private List<StoreGood> mlist;
	private ImageLoader universalimageloader;
	/**
	 * Sent as the "shopid" request parameter; the two-argument constructor leaves it null.
	 */
	private String shopid;
	/**
	 * Request kind for the next cart call: 1 add, 2 update, anything else delete. It is shared by
	 * every row and read later when the posted request runs, so two quick clicks can both send the kind of
	 * whichever click set it last.
	 */
	private int method;

	public MerchantsRecommendGoodListAdapter(Context context,
			List<StoreGood> mlist, String shopid) {
		super();
		this.context = context;
		this.mlist = mlist;
		this.shopid = shopid;

		universalimageloader = ToolImage.initImageLoader(context);
	}

	public MerchantsRecommendGoodListAdapter(Context context,
			List<StoreGood> mlist) {
		super();
		this.context = context;
		this.mlist = mlist;

		universalimageloader = ToolImage.initImageLoader(context);
	}

	/**
	 * Swaps in a whole new list and redraws; the adapter keeps the list it is given rather than a
	 * copy, and the click handlers write counts back into those goods.
	 */
	public void setList(List<StoreGood> renMerchantList) {
		this.mlist = renMerchantList;
		notifyDataSetChanged();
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
		// Every row reports id 0, so nothing can tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_store_good_list, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.item_store_good_iv_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_store_good_tv_name);
			holder.oprice = (TextView) convertView
					.findViewById(R.id.item_store_good_tv_oprice);
			holder.pprice = (TextView) convertView
					.findViewById(R.id.item_store_good_tv_pprice);
			holder.flag = (TextView) convertView
					.findViewById(R.id.item_store_good_tv_flag);
			holder.plus = (Button) convertView
					.findViewById(R.id.item_store_good_btn_plus);
			holder.minus = (Button) convertView
					.findViewById(R.id.item_store_good_btn_minus);
			holder.num = (TextView) convertView
					.findViewById(R.id.item_store_good_tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Three cases by count: null hides num, minus and plus; "0" shows only plus; any other
		// value shows all three. Each branch sets every button, so a recycled row carries no state
		// over.
		if (mlist.get(position).getNum() != null) {
			if (mlist.get(position).getNum().equals("0")) {
				holder.num.setVisibility(View.GONE);
				holder.minus.setVisibility(View.GONE);
			} else {
				holder.num.setVisibility(View.VISIBLE);
				holder.minus.setVisibility(View.VISIBLE);
			}
			holder.plus.setVisibility(View.VISIBLE);
		} else {
			holder.num.setVisibility(View.GONE);
			holder.minus.setVisibility(View.GONE);
			// A numeric count makes plus visible again, so a recycled row does not keep it hidden.
			holder.plus.setVisibility(View.GONE);
		}

		holder.name.setText(mlist.get(position).getGoodname());
		holder.pprice.setText("￥" + mlist.get(position).getGoodprice());
		holder.oprice.setText("￥" + mlist.get(position).getOriginalprice());
		// setFlags replaces all the paint's flags with strike-through, which drops anti-aliasing,
		// so the next line turns it back on.
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.oprice.getPaint().setAntiAlias(true);
		holder.num.setText(mlist.get(position).getNum());

		// The type label is shown only for recommended goods (isRecommend 1) and hidden otherwise.
		if (mlist.get(position).getIsRecommend() == 1) {
			holder.flag.setText(mlist.get(position).getGoodtype());
			holder.flag.setVisibility(View.VISIBLE);
		} else {
			holder.flag.setVisibility(View.GONE);
		}

		ToolImage.displayImage(mlist.get(position).getGoodpic(), holder.img);

		final ViewHolder currentHolder = holder;
		// Listeners are set again on every bind because recycled rows change position; this one
		// checks login first and sends the user to log in without touching the count.
		holder.plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				User userinfo = LoginInterceptor.getUserInfo(context);
				if (userinfo == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					int num = Integer.valueOf(mlist.get(position).getNum());
					// From 0 the first unit is added as a new cart entry with goodnumber "1";
					// otherwise the entry is updated to the new total, e.g. count 2 sends "3".
					if (num == 0) {
						method = 1;
						getData(mlist.get(position), "1");
					} else {
						method = 2;
						getData(mlist.get(position),
								String.valueOf(num + 1));
					}
					// The count and text update before the server replies; a failed request puts
					// them back (undo).
					num++;
					currentHolder.num.setText(String.valueOf(num));
					mlist.get(position).setNum(String.valueOf(num));
					sendBroadCast(mlist.get(position).getGoodprice(), true);
					refresh();
				}
			}
		});

		holder.minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				User userinfo = LoginInterceptor.getUserInfo(context);
				if (userinfo == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					int num = Integer.valueOf(mlist.get(position).getNum());
					// A count of 0 does nothing, so the count never goes below zero.
					if (num > 0) {
						if (num == 1) {
							// Going from 1 to 0 deletes the cart entry; the empty goodnumber is
							// never sent because the delete branch adds no goodnumber.
							method = 3;
							getData(mlist.get(position), "");
						} else {
							method = 2;
							getData(mlist.get(position),
									String.valueOf(num - 1));
						}
						num--;
						currentHolder.num.setText(String.valueOf(num));
						mlist.get(position).setNum(String.valueOf(num));
						sendBroadCast(mlist.get(position).getGoodprice(), false);
						refresh();
					}
				}
			}
		});

		// Tapping anywhere else on the row opens the good's detail screen, passing its goodid as
		// "id".
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						StoreGoodInfoActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's context is not
				// an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", mlist.get(position).getGoodid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView name;
		public TextView pprice;
		public TextView oprice;
		public TextView num;
		public ImageView img;
		public TextView flag;
		public Button plus;
		public Button minus;
	}

	/**
	 * Runs the login check and request on the main thread's Looper, so the async HTTP handler
	 * gets a looper to post to.
	 */
	private void getData(final StoreGood good, final String goodnumber) {
		// the count before the tap, put back if the cart is not changed
		final String num = good.getNum();
		// Because this runs after the click handler returns, getNetData reads whatever request
		// kind is in the field at that moment.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				User userinfo = LoginInterceptor.getUserInfo(context);
				if (userinfo == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					getNetData(good, num, goodnumber);
				}
			}
		});
	}

	@SuppressWarnings("serial")
	private void getNetData(final StoreGood good, final String num, String goodnumber) {
		User userinfo = LoginInterceptor.getUserInfo(context);
		RequestParams params = new RequestParams();
		params.add("userid", userinfo.getUserid());
		params.add("shopid", shopid);
		// method: 1表示添加 2表示修改 其他表示删除
		params.add("goodid", good.getGoodid());

		// Chooses the server action from the shared field: 1 gives addcart, 2 gives updatecart,
		// and any other value gives deletecart without a goodnumber.
		if (method == 1) {
			params.add("act", "addcart");
			params.add("goodnumber", goodnumber);
		} else if (method == 2) {
			params.add("act", "updatecart");
			params.add("goodnumber", goodnumber);
		} else {
			params.add("act", "deletecart");
		}

		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type msgNullType = new TypeToken<Msg<Null>>() {
					}.getType();
					Msg<Null> msg = gson.fromJson(content, msgNullType);
					// A parsed reply whose success flag is false shows the server's reason and
					// rolls the count back.
					if (!msg.isSuccess()) {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						Toast.makeText(context, "失败原因:" + msg.getMsg(),
								Toast.LENGTH_SHORT).show();
						undo(good, num);
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(context, "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
				undo(good, num);
			}
		});
	}

	/** 购物车没有改成时，把数量和合计退回到点击前 */
	private void undo(StoreGood good, String num) {
		// Reverses the earlier broadcast: before the tap "2" and after plus "3", so 3 < 2 is false
		// and the price is sent as a minus. After minus, "1" < "2" is true and the price is added
		// back. The count is then reset to "2".
		sendBroadCast(good.getGoodprice(), Integer.valueOf(good.getNum()) < Integer.valueOf(num));
		good.setNum(num);
		refresh();
	}

	/**
	 * Sends the price and direction under the action "mzj_shop_good_rec_br" to any receiver
	 * registered for it; the adapter never reads a reply.
	 */
	public void sendBroadCast(String goodprice, Boolean isplus) {
		Intent intent = new Intent("mzj_shop_good_rec_br");
		intent.putExtra("price", goodprice);
		intent.putExtra("isplus", isplus);
		context.sendBroadcast(intent);
	}

}
