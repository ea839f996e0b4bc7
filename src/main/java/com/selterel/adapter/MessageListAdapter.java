/*
 * Shows the user's messages with title, time and subject, and sends a tap to an order screen
 * chosen by message type. Tapping the delete icon saves that row's message id and position in
 * fields and opens a confirm dialog. Its button listener dismisses the dialog, posts the delete
 * request from a worker thread and removes the row from the list at once. Because the saved id and
 * position are plain fields, only the last delete icon tapped is tracked.
 */
package com.selterel.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.mine.OrderInfoActivity;
import com.selterel.activity.mine.OrderListActivity;
import com.selterel.app.APIContact;
import com.selterel.entity.MessageList;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.view.CustomDialog;
import com.selterel.utils.ToolToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class MessageListAdapter extends BaseAdapter {
	private List<MessageList> mlist;
	private Context context;
	public MessageListAdapter(Context context,List<MessageList> list){
		this.context = context;
		this.mlist = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so the root layout params in the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user_message_list, null);
			holder = new ViewHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.item_message_iv_del);
			holder.title = (TextView)convertView.findViewById(R.id.item_message_tv_title);
			holder.time = (TextView)convertView.findViewById(R.id.item_message_tv_time);
			holder.content = (TextView)convertView.findViewById(R.id.item_message_tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.title.setText(mlist.get(position).getTitle());
		holder.time.setText(mlist.get(position).getTime());
		holder.content.setText(mlist.get(position).getSubject());
		// Replaced on every bind so that a recycled row deletes the message it now shows, not the
		// one it first showed.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved for later: getNetData sends messageid and setList removes message_position
				// when the dialog button is pressed.
				messageid = mlist.get(position).getMessageid();
				message_position = position;
				// dismissListener is handed to the dialog as its button listener; the title and
				// text ask the user to confirm the deletion.
				dialog = new CustomDialog(context, R.style.dialog_style, R.layout.pub_custom_dialog, "系统提示", "您确定要删除该消息吗？", dismissListener);
				dialog.show();
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message type picks the screen: 1 opens sold orders filtered to awaiting
				// shipment, 2 opens the order detail, 3 opens bought orders filtered to awaiting
				// review.
				if( mlist.get(position).getMsgtype() == 1){//待发货
					Intent intent = new Intent(context,OrderListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("act", APIContact.卖出的订单);
					intent.putExtra("orderstatus", "待发货");
					context.startActivity(intent);
				}else if( mlist.get(position).getMsgtype() == 2){
					Intent intent = new Intent(context,OrderInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("orderno", mlist.get(position).getOrderno());
					context.startActivity(intent);
				}else if( mlist.get(position).getMsgtype() == 3){//待评价
					Intent intent = new Intent(context,OrderListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("act", APIContact.购买的订单);
					intent.putExtra("orderstatus", "待评价");
					context.startActivity(intent);
				}else{
					// For any other type, the order detail opens only when the order number is not
					// empty; an empty one makes the tap do nothing.
					if (mlist.get(position).getOrderno().length() > 0) {
						Intent intent = new Intent(context,OrderInfoActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("orderno", mlist.get(position).getOrderno());
						context.startActivity(intent);
					}
				}
				
			}
		});
		return convertView;
	}
	
	static class ViewHolder{
		ImageView img ;
		TextView title;
		TextView time;
		TextView content;
	}
	private String messageid;
	private CustomDialog dialog;
	private int message_position;
	/**
	 * On confirm, getData starts the request in the background and setList removes the row
	 * straight away, so the row leaves the screen before any response and whatever the server
	 * answers.
	 */
	View.OnClickListener dismissListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			dialog.dismiss();
			getData();
			setList();
		}
	};
	private static String TAG = "MessageListAdapter";
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The async HTTP handler needs a Looper on the calling thread, so the worker
				// thread prepares one and then loops to deliver the callbacks until the handler
				// quits the loop, so the thread ends after the response.
				Looper.prepare();
				getNetData();
				Looper.loop();
			}
		}).start();

	}
	/**
	 * 删除消息
	 */
	private void getNetData() {
		// Sends act=deletemessage with the messageid saved when the delete icon was tapped.
		RequestParams params = new RequestParams();
		params.add("act", "deletemessage");
		params.add("messageid", messageid);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				// The reply is parsed as Msg<Null>, and its success flag picks which toast is
				// shown.
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				// A parse failure is only logged, with no toast, and the code goes on to quit the
				// Looper.
				try {
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						// The callbacks run on the worker thread's Looper, so the toast has to be
						// posted to the UI thread.
						ToolToast.showShortOnUiThread(context, "消息删除成功！");
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.showShortOnUiThread(context, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// Reached on success and after a parse error; together with the failure branch,
				// every response ends the worker's loop.
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				ToolToast.showShortOnUiThread(context, "获取数据失败，请查看网络连接！");
				Looper.myLooper().quit();
			}
		});
	}
	public void setList() {
		// Removes by the position saved when the delete icon was tapped; later rows shift up one
		// index before the redraw.
		mlist.remove(message_position);
		notifyDataSetChanged();
		
	}
	/**
	 * Redraws the rows after the caller has changed the list that was passed in.
	 */
	public void refresh() {
		notifyDataSetChanged();
		
	}
}
