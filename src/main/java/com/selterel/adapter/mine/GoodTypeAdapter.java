/*
 * Shows goods categories (TypeList) as rows, each with a delete button and an edit button. Edit
 * opens GoodTypeEditActivity with the category's name, sortid and typeid. Delete first asks for
 * confirmation in a CustomDialog, then posts a delete request through HttpUtil. On a success reply
 * it shows a toast and broadcasts "mzj_good_type_br" with refresh set to 1. The adapter never
 * removes the item from mlist itself, so the rows change only when the list is reloaded elsewhere.
 */
package com.selterel.adapter.mine;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.mine.GoodTypeEditActivity;
import com.selterel.app.APIContact;
import com.selterel.entity.TypeList;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class GoodTypeAdapter extends BaseAdapter{
	Activity context;
	List<TypeList> mlist;
	TextView name;
	ImageView del;
	ImageView edit;
	/**
	 * Log tag for parse errors and for failure reasons returned by the delete request.
	 */
	private static String TAG = GoodTypeAdapter.class.getSimpleName();
	/**
	 * Holds the most recently opened confirmation dialog so that its confirm listener can dismiss
	 * it.
	 */
	CustomDialog dialog;
	
	public GoodTypeAdapter(Activity context, List<TypeList> mlist) {
		super();
		this.context = context;
		this.mlist = mlist;
	}


	@Override
	public int getCount() {
		return (mlist == null ? 0 : mlist.size() );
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
		// A new row is inflated on every call and convertView is not reused. The name, del and
		// edit fields are overwritten each time; per-row state survives only in the listeners
		// below, through the captured position.
		View view = LayoutInflater.from(context).inflate(R.layout.item_good_type , null);
		name = (TextView) view.findViewById(R.id.item_good_type_tv_name);
		del = (ImageView) view.findViewById(R.id.item_good_type_iv_del);
		edit = (ImageView) view.findViewById(R.id.item_good_type_iv_edit);
		if (view != null) {
			name.setText(mlist.get(position).getTypename());
		}
		
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm listener dismisses the dialog and then sends the request. The typeid
				// is read from mlist only at that moment, so the list must still hold the same
				// item at this position.
				dialog = new CustomDialog(context, R.style.dialog_style, R.layout.pub_custom_dialog, "删除信息确认", "您确定要删除该信息吗？", new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						getNetData(position);
					}
				});
				dialog.show();
			}
		});
		
		
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodTypeEditActivity.class);
				// NEW_TASK lets the edit screen start as a separate task entry from this Activity
				// context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", "分类编辑");
				intent.putExtra("content", mlist.get(position).getTypename());
				intent.putExtra("sortid", mlist.get(position).getSortid());
				intent.putExtra("typeid", mlist.get(position).getTypeid());
				context.startActivity(intent);
			}
		});
		
		return view;
	}

	
	/**
	 * 删除一个元素后，刷新当前列表页面
	 * @param positon
	 */
	public void refresh(int positon){
		// Redraws the rows from the current mlist; the argument is not used.
		notifyDataSetChanged();
	}
	
	//发送刷新物品分类的广播
	public void sendBroadCast(){
		// The intent carries refresh=1 to any receiver registered for this action string.
		Intent intent = new Intent("mzj_good_type_br");
		intent.putExtra("refresh", 1);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 获取删除数据的网络数据访问
	 * @param position
	 */
	private void getNetData(final int position){
		RequestParams params = new RequestParams();
		params.add("act", APIContact.删除商品类别);
		params.add("typeid", mlist.get(position).getTypeid());
		HttpUtil.post(params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					// The TypeToken keeps the generic parameter, so Gson builds a Msg<Null> rather
					// than a raw Msg.
					Type type=new TypeToken<Msg<Null>>(){}.getType();  
					Msg<Null> msg = gson.fromJson(content, type);				
					if (msg.isSuccess()) {
						ToolToast.toastShort("删除成功！");
						sendBroadCast();
					}else{
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					// Malformed JSON, or an empty reply that Gson turns into null so that
					// isSuccess throws, is only logged; the user sees no message.
					Log.i(TAG , "数据解析失败!");
				}
			}
			// Network or HTTP errors show a toast through the Activity instead.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
}
