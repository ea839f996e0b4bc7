/*
 * Shows store goods in an expandable list, with one group per category name in groupList and one
 * row per StoreGood in the matching itemList entry. Each row's plus and minus buttons first check
 * for a logged-in user. They then change the good's count at once, broadcast the unit price with a
 * plus or minus flag, and start a background cart request through getData and getNetData. The
 * shared method field picks the request action, and each listener sets it just before calling
 * getData. If the server reports failure or the request fails, undo restores the earlier count on
 * the main thread and broadcasts the opposite price change.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.selterel.utils.ToolToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ExpandDishAdapter extends BaseExpandableListAdapter {

	private static String TAG = "ExpandDishAdapter";
	/** 数据列表 **/
	private List<String> groupList = new ArrayList<String>();
	/**
	 * Parallel to groupList: itemList.get(g) holds the goods shown under groupList.get(g), so both
	 * lists must keep the same group order.
	 */
	private List<List<StoreGood>> itemList = new ArrayList<List<StoreGood>>();
	private Context context;
	private ImageLoader universalimageloader;
	/**
	 * Action code read by getNetData when it builds the request: 1 sends addcart, 2 sends
	 * updatecart, and any other value sends deletecart.
	 */
	private int method;
	/**
	 * Sent with every cart request and passed on to the detail screen.
	 */
	private String shopid;

	/** 构造方法 **/
	public ExpandDishAdapter(Context context, List<String> groupList,
			List<List<StoreGood>> itemlist,String shopid) {
		this.context = context;
		this.groupList = groupList;
		this.itemList = itemlist;
		this.shopid = shopid;
		universalimageloader = ToolImage.initImageLoader(context);
	}

	/** 设置数据 **/
	public void setList(List<List<StoreGood>> itemlist) {
		// Only the goods lists are replaced and groupList stays as it is, so the new list needs an
		// entry for every existing group.
		this.itemList = itemlist;
		this.notifyDataSetChanged();
	}

	/** 刷新 **/
	public void refresh() {
		this.notifyDataSetChanged();
	}

	/** 自定义子节点 **/
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Final so the click listeners created below can update this row's count label.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_store_good_list2, parent, false);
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

			// The holder is kept in the view's tag so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 数据填充的显示
		if (itemList.get(groupPosition).get(childPosition).getIsRecommend() == 1) {
			holder.flag.setText(itemList.get(groupPosition).get(childPosition)
					.getGoodtype());
			holder.flag.setVisibility(View.VISIBLE);
		} else if (itemList.get(groupPosition).get(childPosition)
				.getIsRecommend() == 0) {
			holder.flag.setVisibility(View.GONE);
		}

		// The count is a string; at "0" the count and the minus button are hidden, so only plus
		// shows.
		if (itemList.get(groupPosition).get(childPosition).getNum()
				.equals("0")) {
			holder.num.setVisibility(View.GONE);
			holder.minus.setVisibility(View.GONE);
		} else {
			holder.num.setVisibility(View.VISIBLE);
			holder.minus.setVisibility(View.VISIBLE);
		}

		holder.name.setText(itemList.get(groupPosition).get(childPosition)
				.getGoodname());
		holder.pprice.setText("￥"
				+ itemList.get(groupPosition).get(childPosition).getGoodprice());
		holder.oprice.setText("￥"
				+ itemList.get(groupPosition).get(childPosition)
						.getOriginalprice());
		// setFlags replaces all of the paint's flags with strike-through, which is why
		// anti-aliasing is set again afterwards.
		holder.oprice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG); // 中间划线
		holder.oprice.getPaint().setAntiAlias(true); // 去除划线的锯齿感
		holder.num.setText(itemList.get(groupPosition).get(childPosition)
				.getNum());

		ToolImage.displayImage(itemList.get(groupPosition).get(childPosition)
				.getGoodpic(), holder.img);

		// Listeners are set on every bind so each captures the group and child positions of the
		// row it now shows.
		holder.plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = LoginInterceptor.getUserInfo(context);
				if (user == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					// The count string must parse as an integer, or Integer.valueOf throws.
					int i = Integer.valueOf(itemList.get(groupPosition).get(
							childPosition).getNum());
					// Example: count 0 gives method 1, addcart with goodnumber "1"; count 3 gives
					// method 2, updatecart with goodnumber "4".
					if (i == 0) {
						method = 1;
						getData(
								itemList.get(groupPosition).get(childPosition), 1 + "");
					} else {
						method = 2;
						getData(
								itemList.get(groupPosition).get(childPosition), (i + 1) + "");
					}
					// The local count, the label and the model are bumped at once, before the
					// server replies; a failed request puts them back (undo).
					i = i + 1;
					holder.num.setText(i + "");
					itemList.get(groupPosition).get(childPosition)
							.setNum(i + "");
					// isplus true tells the receiver that one unit's price was added.
					sendBroadCast(itemList.get(groupPosition)
							.get(childPosition).getGoodprice(), true);
					refresh();
				}
			}
		});

		holder.minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = LoginInterceptor.getUserInfo(context);
				if (user == null) {
					LoginInterceptor.ToLogin(context);
				} else {
					int i = Integer.valueOf(itemList.get(groupPosition).get(
							childPosition).getNum());
					// Taps at count 0 do nothing. Count 1 gives method 3, deletecart, where
					// getNetData sends no goodnumber; count 5 gives updatecart with goodnumber
					// "4".
					if (i > 0) {
						if (i == 1) {
							method = 3;
							getData(
									itemList.get(groupPosition).get(
											childPosition), "");
						} else {
							method = 2;
							getData(
									itemList.get(groupPosition).get(
											childPosition), (i - 1)
											+ "");
						}
						i = i - 1;
						holder.num.setText(i + "");
						itemList.get(groupPosition).get(childPosition)
								.setNum(i + "");
						sendBroadCast(itemList.get(groupPosition).get(
								childPosition).getGoodprice(), false);
						refresh();
					}
				}
			}
		});

		// Tapping the row opens the good's detail screen with its id, the shop id and the parsed
		// count; FLAG_ACTIVITY_NEW_TASK allows starting it from a context that is not an Activity.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StoreGoodInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", itemList.get(groupPosition)
						.get(childPosition).getGoodid());
				intent.putExtra("shopid", shopid);
				intent.putExtra("count", Integer.valueOf(itemList.get(groupPosition)
						.get(childPosition).getNum()));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Sends the unit price string and the direction under the "mzj_shop_good_br" action.
	 * GridViewTypeAdapter sends the same action with a currentPosition extra instead, so receivers
	 * must tell the two apart by their extras.
	 */
	public void sendBroadCast(String price, Boolean isplus) {
		Intent intent = new Intent("mzj_shop_good_br");
		intent.putExtra("price", price);
		intent.putExtra("isplus", isplus);
		context.sendBroadcast(intent);
	}

	/** 自定组节点 **/
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_good_list_group, null);
			groupHolder = new GroupHolder();
			groupHolder.nameView = (TextView) convertView
					.findViewById(R.id.group_name);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.nameView.setText(getGroup(groupPosition).toString());
		convertView.setClickable(true);

		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return itemList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With an empty itemList every group reports no children; otherwise groupPosition must be
		// a valid index into itemList.
		return itemList.size() <= 0 ? 0 : itemList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size() <= 0 ? 0 : groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	class GroupHolder {
		TextView nameView;
	}

	public static class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView oprice;
		public TextView pprice;
		public TextView flag;
		public Button plus;
		public Button minus;
		public TextView num;
	}
	
	/**
	 * The listeners call this before they change the count, so the num read below still holds the
	 * value from before the tap.
	 */
	private void getData(final StoreGood good, final String goodnumber) {
		// the count before the tap, put back if the cart is not changed
		final String num = good.getNum();
		// Each tap starts its own thread, which ends once the response handler quits its looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loopj handler needs a Looper on the calling thread to deliver its callbacks,
				// so this thread prepares one and then blocks in loop() until the handler quits it.
				Looper.prepare();
				getNetData(good, num, goodnumber);
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * 向服务器提交购物车操作（添加、修改数量或删除）
	 */
	private void getNetData(final StoreGood good, final String num, final String goodnumber) {
		// Reaches here only after a listener found a logged-in user, so user is expected to be
		// non-null.
		User user = LoginInterceptor.getUserInfo(context);
		RequestParams params = new RequestParams();
		params.add("userid", user.getUserid());
		params.add("shopid", shopid);
		params.add("goodid", good.getGoodid());
		// method is read here on the background thread, after the listener set it.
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
					Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					Msg<Null> msg = gson.fromJson(content, type);
					// Only an explicit failure in the reply triggers undo; if the reply cannot be
					// parsed, the catch below only logs it and the local change stays.
					if (!msg.isSuccess()) {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						// The toast is posted to the UI thread.
						ToolToast.showShortOnUiThread(context, "失败原因:" + msg.getMsg());
						undo(good, num);
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// Quitting ends Looper.loop() in getData so the thread can finish; onFailure does
				// the same.
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShortOnUiThread(context, "获取数据失败，请查看网络连接！");
				undo(good, num);
				Looper.myLooper().quit();
			}
		});
	}

	/** 购物车没有改成时，把数量和合计退回到点击前 */
	private void undo(final StoreGood good, final String num) {
		// Posted to the main looper because it changes the model the list reads and calls
		// notifyDataSetChanged.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Example: the count was "2" and a plus tap made it 3. Since 3 < 2 is false, the
				// broadcast has isplus false, which takes back the added price, and the count
				// returns to "2".
				sendBroadCast(good.getGoodprice(), Integer.valueOf(good.getNum()) < Integer.valueOf(num));
				good.setNum(num);
				refresh();
			}
		});
	}

}
