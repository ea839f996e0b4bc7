/*
 * Shows the order confirmation screen for a group-buy item and submits the order. onCreate parses
 * the item from the "GroupbuyInfo" intent extra, binds the views, and fills in the name, price,
 * quantity 1 and delivery details. For home delivery it loads the user's saved addresses, and
 * onRestart refreshes the recipient fields from values held on MyApplication. The plus and minus
 * buttons recompute the total from the unit price. Submit checks that an address is present and
 * that the user is logged in, posts the order, and on success opens PayActivity with the returned
 * order data.
 */
package com.selterel.activity.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.PayActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.activity.mine.AddressListActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.AddressList;
import com.selterel.entity.newvs.GroupbuyInfo;
import com.selterel.entity.newvs.GroupbuySubmit;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GroupBuySubmitActivity extends MatchActionBarActivity implements View.OnClickListener {
	private TextView name, num, price, delive_way, delive_adress, tprice;
	private TextView uname, utel, community, room;
	private EditText remark;
	private Button minus, plus, submit;
	private RelativeLayout rl_address_choose;
	private LinearLayout ll_address1,ll_address2;// 设置的地址和添加的地址
	/**
	 * Group-buy item decoded from the intent JSON in initviewTitle; initData, onClick and getData
	 * all read it.
	 */
	private GroupbuyInfo minfo;
	/**
	 * Order result from a successful submit, whose fields are forwarded to PayActivity.
	 */
	private GroupbuySubmit groupbuyres;
	private User user;
	/**
	 * Addresses returned by getAddress; only the first entry is shown.
	 */
	private List<AddressList> alist = new ArrayList<AddressList>();

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!TextUtils.isEmpty(MyApplication.mname)) {
			uname.setText(MyApplication.mname);
			utel.setText(MyApplication.mtel);
			community.setText("福建省福州市");
			room.setText(MyApplication.mroom);
			ll_address2.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared name stops a later instance of this screen from filling its
		// recipient fields in onRestart with this order's address.
		MyApplication.mname = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initviewTitle sets minfo, initview binds the views, and initData
		// needs both.
		setContentView(R.layout.activity_groupbuy_submit);
		initviewTitle();
		initview();
		initData();
	}

	private void initviewTitle() {
		intent = getIntent();
		String str = intent.getStringExtra("GroupbuyInfo");
		minfo = gson.fromJson(str, GroupbuyInfo.class);

		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("确认订单");
	}

	private void initview() {
		rl_address_choose = (RelativeLayout) findViewById(R.id.ac_groupbuy_submit_rl_address_choose);
		ll_address1 = (LinearLayout) findViewById(R.id.ac_groupbuy_submit_ll_deli_address1);
		ll_address2 = (LinearLayout) findViewById(R.id.ac_groupbuy_submit_ll_deli_address2);
		name = (TextView) findViewById(R.id.ac_groupbuy_submit_tv_name);
		num = (TextView) findViewById(R.id.ac_groupbuy_submit_tv_num);
		price = (TextView) findViewById(R.id.ac_groupbuy_submit_tv_price);
		delive_way = (TextView) findViewById(R.id.ac_groupbuy_submit_delive_way);
		delive_adress = (TextView) findViewById(R.id.ac_groupbuy_submit_delive_address);
		remark = (EditText) findViewById(R.id.ac_groupbuy_submit_et_remark);
		tprice = (TextView) findViewById(R.id.ac_groupbuy_submit_tv_tprice);
		uname = (TextView) findViewById(R.id.ac_groupbuy_submit_tv_uname);
		utel = (TextView) findViewById(R.id.ac_groupbuy_submit_tv_utel);
		community = (TextView) findViewById(R.id.ac_groupbuy_submit_tv_community);
		room = (TextView) findViewById(R.id.ac_groupbuy_submit_tv_room);

		minus = (Button) findViewById(R.id.ac_groupbuy_submit_btn_minus);
		plus = (Button) findViewById(R.id.ac_groupbuy_submit_btn_plus);
		submit = (Button) findViewById(R.id.ac_groupbuy_submit_btn_submit);

		minus.setOnClickListener(this);
		plus.setOnClickListener(this);
		submit.setOnClickListener(this);
		rl_address_choose.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ac_groupbuy_submit_btn_plus:
			// The quantity is kept only as the text of num and is parsed back on each click; the
			// total is unit price times count, e.g. price "12.5" with count 2 gives 25.0.
			int count = Integer.valueOf(num.getText().toString());
			count++;
			num.setText(String.valueOf(count));
			Double mprice = Double.valueOf(minfo.getGoodprice()) * count;
			tprice.setText(String.valueOf(mprice));
			break;
		case R.id.ac_groupbuy_submit_btn_minus:
			int count1 = Integer.valueOf(num.getText().toString());
			// The quantity never drops below 1, so a click at 1 changes nothing.
			if (count1 > 1) {
				count1--;
				num.setText(String.valueOf(count1));
				Double mprice1 = Double.valueOf(minfo.getGoodprice()) * count1;
				tprice.setText(String.valueOf(mprice1));
			}
			break;
		case R.id.ac_groupbuy_submit_rl_address_choose:// 选择配送地址
			intent = new Intent(context, AddressListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("isFromOrderSubmit", "true");
			startActivity(intent);
			break;
		case R.id.ac_groupbuy_submit_btn_submit:
			// Submitting is blocked only when both the pickup address and the recipient name are
			// empty, so either delivery mode can pass.
			if(TextUtils.isEmpty(delive_adress.getText().toString().trim()) && TextUtils.isEmpty(uname.getText().toString().trim())){
				  ToolToast.showShort(context, "请选择送货地址！");
                  return;
			}
			// The login state is read again at submit time, and getData uses this user for its id
			// and, for pickup, its contact details.
			user = LoginInterceptor.getUserInfo(context);
			if (user == null) {
				LoginInterceptor.ToLogin(context);
			} else {
				getData();
			}
			break;
		default:
			break;
		}

	}

	private void initData() {
		name.setText(minfo.getGoodname());
		price.setText("￥" + minfo.getGoodprice());
		// The quantity starts at 1, so the total starts as the unit price string without the
		// currency sign.
		num.setText("1");
		delive_way.setText(minfo.getDeliverytype());
		tprice.setText(minfo.getGoodprice());
		// The exact delivery-type string picks the mode: this value shows the address chooser and
		// fetches saved addresses, and any other value shows the fixed delivery address from the
		// item.
		if (minfo.getDeliverytype().equals("送货上门")) {
			rl_address_choose.setVisibility(View.VISIBLE);
			ll_address1.setVisibility(View.GONE);
			ll_address2.setVisibility(View.GONE);
			getAddress();
		} else {
			delive_adress.setText(minfo.getDeliveryaddress());
			ll_address1.setVisibility(View.VISIBLE);
			ll_address2.setVisibility(View.GONE);
			rl_address_choose.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取用户的地址
	 */
	private void getAddress() {
		// The progress dialog is dismissed in both onSuccess and onFailure.
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", "queryaddresslist");
		params.add("userid", LoginInterceptor.getUserInfo(getApplicationContext()).getUserid());

		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<MsgList<AddressList>>() {
					}.getType();
					MsgList<AddressList> msgList = gson.fromJson(content, type);
					// The list is assigned before the success flag is checked, so the UI block
					// below only reads it after a successful response.
					alist = msgList.getItems();
					if (msgList.isSuccess()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// An empty list leaves the recipient block hidden, so the user has
								// to pick an address through the chooser.
								if (alist.size() > 0) {
									AddressList addressList = alist.get(0);
									uname.setText(addressList.getUsername());
									utel.setText(addressList.getMobile());
									community.setText("福建省福州市");
									room.setText(addressList.getAddress());
									ll_address2.setVisibility(View.VISIBLE);
								}
							}
						});

					} else {
						Log.i(TAG, "失败原因:" + msgList.getMsg());
					}
				} catch (Exception e) {
					// A parse error is only logged, and control falls through to dismiss the
					// progress dialog.
					Log.i(TAG, "数据解析失败!");
				}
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

	/**
	 * 提交拼购订单
	 */
	private void getData() {

		RequestParams params = new RequestParams();

		params.add("act", APIContact.立即拼购);
		params.add("goodid", minfo.getGoodid());
		params.add("userid", user.getUserid());
		params.add("buynumber", num.getText().toString().trim());
		// This must match the branch in initData: home delivery sends the shown region and room
		// joined by a space, plus the recipient's name and phone from the views.
		if (minfo.getDeliverytype().equals("送货上门")) {
			params.add("address", community.getText().toString().trim() + " "
					+ room.getText().toString().trim());
			params.add("username", uname.getText().toString().trim());
			params.add("mobile", utel.getText().toString().trim());
		} else {
			params.add("address", delive_adress.getText().toString().trim());
			// For the other delivery mode, the contact details come from the logged-in account,
			// not from the views.
			params.add("username", user.getNickname());
			params.add("mobile", user.getMobile());
		}
		params.add("remark", remark.getText().toString().trim());
		Log.i(TAG, "params.toString()=" + params.toString());
		// The button stays disabled until onFinish runs, which prevents a second order while the
		// request is in flight.
		submit.setEnabled(false);

		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				submit.setEnabled(true);
			}

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<Msg<GroupbuySubmit>>() {
					}.getType();
					Msg<GroupbuySubmit> msg = gson.fromJson(content, type);
					// On success, the order number, totals and pay type returned by the server are
					// passed to PayActivity, and this screen finishes.
					if (msg.isSuccess()) {
						groupbuyres = msg.getItems();
						ToolToast.showShort(context, "订单提交成功！");
						Intent intent = new Intent(context, PayActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("orderno", groupbuyres.getOrderno());
						intent.putExtra("totalprice",
								groupbuyres.getTotalprice());
						intent.putExtra("total", groupbuyres.getTotal());
						intent.putExtra("orderpaytype", groupbuyres.getPaytype());
						context.startActivity(intent);
						finish();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

							}
						});

					} else {
						// A server-reported failure is only logged, so the user sees no message
						// and the button is enabled again in onFinish.
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// Network failures show a toast, and the user can submit again once onFinish has
				// re-enabled the button.
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}

		});
	}

}
