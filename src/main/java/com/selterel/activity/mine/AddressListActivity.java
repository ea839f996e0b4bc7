/*
 * Shows the user's saved addresses and either returns a chosen one to the caller or opens it for
 * editing. getData posts queryaddresslist with the user id, parses a MsgList<AddressList> into
 * list and rebuilds the AddressAdapter on the UI thread. It runs in onCreate and again on every
 * onRestart, so returning from AddressOperaActivity reloads the list. When the isFromOrderSubmit
 * extra is non-empty, a tap copies the row's name, address and mobile into static MyApplication
 * fields and finishes. Otherwise the tap opens AddressOperaActivity in edit mode. The title-bar
 * add icon opens the same screen in add mode.
 */
package com.selterel.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.mine.AddressAdapter;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.AddressList;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AddressListActivity extends MatchActionBarActivity {
	private AddressAdapter aAdapter;
	/**
	 * Replaced wholesale by each parsed response; item clicks index into it, which matches the
	 * adapter because the adapter is built from this same list.
	 */
	private List<AddressList> list =new ArrayList<AddressList>();
	private ListView listview;
	private ProgressDialog progress;
	String fromOrderSubmit;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloading here makes addresses added or edited in AddressOperaActivity appear on return.
		getData();
		System.out.println("restart");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_address_list);
		initView();
		initviewTitle();
		getData();
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("地址管理");
		mTitleBarView.setIvRight2(R.drawable.header_add);
		mTitleBarView.setIvRight2OnclickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						AddressOperaActivity.class);
				intent.putExtra("method", "add");
				startActivity(intent);
			}
		});

	}

	private void initView() {
		// Must exist before getData calls show, which is why onCreate calls initView before
		// getData.
		progress = new MyProgressDialog(this);
		listview = (ListView) findViewById(R.id.user_address_list);
		listview.setDividerHeight(20);
		// Read once; TextUtils.isEmpty treats null and "" alike, so a missing extra means edit
		// mode.
		fromOrderSubmit = getIntent().getStringExtra("isFromOrderSubmit");
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (!TextUtils.isEmpty(fromOrderSubmit)) {
					
					// The selected address is handed back through static application fields rather
					// than an activity result, then this screen closes.
					MyApplication.mname = list.get(position).getUsername();
					MyApplication.mroom = list.get(position).getAddress();
					MyApplication.mtel = list.get(position).getMobile();
					finish();
					System.out.println("no kong");
				} else {
					Intent intent = new Intent(getApplicationContext(),
							AddressOperaActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("method", "edit");
					intent.putExtra("addressid", list.get(position)
							.getAddressid());
					intent.putExtra("name", list.get(position).getUsername());
					intent.putExtra("tel", list.get(position).getMobile());
					intent.putExtra("address", list.get(position).getAddress());
					// isdefault is sent in its string form so every extra passed to the edit
					// screen is a String.
					intent.putExtra("isdefault",
							String.valueOf(list.get(position).getIsdefault()));
					startActivity(intent);
					System.out.println("kong");
				}
			}
		});
	}

	private void getData() {
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", "queryaddresslist");
		params.add("userid", LoginInterceptor.getUserInfo(getApplicationContext()).getUserid());
		// Emptied before the request, so if parsing throws before the assignment, the adapter
		// rebuilt below shows an empty list.
		list.clear();
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<MsgList< AddressList>>() {
					}.getType();
					MsgList<AddressList> msg = gson.fromJson(content, type);
					list = msg.getItems();
						if (!msg.isSuccess()) {
							Log.i(TAG, "失败原因:" + msg.getMsg());
						}
					
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				
				// Builds a new adapter around the current list on each load instead of notifying
				// the old one.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						aAdapter=new AddressAdapter(AddressListActivity.this,list);
						listview.setAdapter(aAdapter);
					}
				});
				// Dismissed on the success path here and on the failure path below, so the dialog
				// closes in both cases.
				progress.dismiss();
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}

}
