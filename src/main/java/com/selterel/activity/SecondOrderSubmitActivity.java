/*
 * Confirms and submits an order for a single item that arrives as JSON in the launching intent.
 * onCreate parses the item, binds the views, then asks the server for the user's address list and
 * fills the delivery fields from its first entry. The radio group switches between home delivery
 * and buyer pickup, showing or hiding the address block. onRestart refills the address from
 * MyApplication's shared mname, mtel and mroom fields when mname is non-empty. Submitting posts
 * the order and, on success, opens PayActivity with the returned order data and closes this
 * screen.
 */
package com.selterel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.activity.mine.AddressListActivity;
import com.selterel.activity.store.StoreActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.AddressList;
import com.selterel.entity.newvs.GroupbuySubmit;
import com.selterel.entity.newvs.HomeGoodSecond;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Registered as the click listener for the submit button and the title bar's left icon, but
 * onClick only acts on the submit button's id.
 */
public class SecondOrderSubmitActivity extends MatchActionBarActivity implements View.OnClickListener {
	private Button submit;
	private TextView tprice;
	private RadioGroup sendtype_rg;
	TextView name, price, num, uname, utel, community, room, shopname;
	EditText remark;
	LinearLayout ll_deli_address2;
	RelativeLayout rl_address_choose,rl_shopname_choose;
	private List<AddressList> alist = new ArrayList<AddressList>();
	private User user;
	private GroupbuySubmit groupbuyres;
	/**
	 * Delivery mode sent with the order. It holds the home-delivery string until the radio group
	 * changes it, and it decides both the address check in onClick and which contact fields submit
	 * sends.
	 */
	String sendtype = "送货上门";
	/**
	 * Parsed from the intent in initviewTitle. initview and initmview both dereference it, so
	 * initviewTitle has to run before them.
	 */
	private HomeGoodSecond hsgood;


	@Override
	protected void onRestart() {
		super.onRestart();
		// mname is cleared just before the address list is opened, so a non-empty value here means
		// an address was chosen since then; otherwise the fields filled by getData stay as they
		// are.
		if(!TextUtils.isEmpty(MyApplication.mname)){
			
			uname.setText(MyApplication.mname);
			utel.setText(MyApplication.mtel);
			community.setText("福建省福州市");
			room.setText(MyApplication.mroom);
			ll_deli_address2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared name so a later order screen's onRestart does not pick up an address
		// chosen on this one.
		MyApplication.mname="";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_order_submit);

		this.user = LoginInterceptor.getUserInfo(context);
		this.progress = new MyProgressDialog(this);

		// The order matters: initviewTitle sets hsgood, which the next two calls read, and getData
		// writes into views that initmview binds.
		initviewTitle();
		initview();
		initmview();
		getData();

	}

	private void initviewTitle() {
		this.intent=getIntent();
		//获取传入的对象
		String str=intent.getStringExtra("HomeGoodSecond");
		//生成对象
		hsgood=gson.fromJson(str, HomeGoodSecond.class);

		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("确认订单");
	}

	private void initmview() {
		this.shopname = (TextView)findViewById(R.id.item_order_submit_tv_shopname);
		this.remark = (EditText)findViewById(R.id.item_order_submit_et_remark);
		this.uname = (TextView)findViewById(R.id.item_order_submit_tv_uname);
		this.utel = (TextView) findViewById(R.id.item_order_submit_tv_utel);
		this.room = (TextView) findViewById(R.id.item_order_submit_tv_room);
		this.community = (TextView) findViewById(R.id.item_order_submit_tv_community);

		this.sendtype_rg = (RadioGroup)findViewById(R.id.item_order_submit_rg);
		this.ll_deli_address2 = (LinearLayout)findViewById(R.id.item_order_submit_ll_deli_address2);
		this.rl_address_choose = (RelativeLayout)findViewById(R.id.item_order_submit_rl_address_choose);
		this.rl_shopname_choose = (RelativeLayout)findViewById(R.id.item_order_submit_rl_shopname);

		this.name = (TextView) findViewById(R.id.item_order_submit_good_tv_name);
		this.price = (TextView) findViewById(R.id.item_order_submit_good_tv_price);
		this.num = (TextView) findViewById(R.id.item_order_submit_good_tv_num);

		name.setText(hsgood.getGoodname());
		price.setText("￥"+hsgood.getSpikeprice());
		// The quantity is fixed at one portion, and submit sends no count parameter.
		num.setText("1份");

		//监听配送方式
		sendtype_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.item_order_submit_rb_type1) {
					sendtype = "送货上门";
					rl_address_choose.setVisibility(View.VISIBLE);
					ll_deli_address2.setVisibility(View.VISIBLE);
				}
				// A checked id other than these two leaves sendtype and the visibility of the
				// address block unchanged.
				if (checkedId == R.id.item_order_submit_rb_type2) {
					sendtype = "买家自提";
					rl_address_choose.setVisibility(View.GONE);
					ll_deli_address2.setVisibility(View.GONE);
				}

			}
		});

		rl_address_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the name first means onRestart only applies an address picked on this
				// trip to the list.
				MyApplication.mname="";
				intent = new Intent(context, AddressListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The flag is passed as the string "true", not as a boolean extra.
				intent.putExtra("isFromOrderSubmit", "true");
				startActivity(intent);

			}
		});
		
		rl_shopname_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StoreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", hsgood.getShopid());
				context.startActivity(intent);
			}
		});

	}

	private void initview() {
		this.tprice = (TextView)findViewById(R.id.ac_order_submit_tv_tprice);

		this.submit = (Button)findViewById(R.id.ac_order_submit_btn_submit);
		submit.setOnClickListener(this);

		// The total is just the single item's spike price, shown without the currency sign used on
		// the item line.
		tprice.setText(hsgood.getSpikeprice());

	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ac_order_submit_btn_submit:
			LogUtil.i(TAG, uname.getText().toString().trim());
			// Only home delivery requires a name; pickup submits even if it is blank. The name is
			// blank, for example, when getData found no saved address and none was picked.
			if(TextUtils.isEmpty(uname.getText().toString().trim())&&sendtype.equals("送货上门")){
				ToolToast.showShort(context, "请选择送货地址！");
			}else{
				submit();
			}
			break;

		default:
			break;
		}

	}

	private void getData() {
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", "queryaddresslist");// 类型代号

		params.add("userid", LoginInterceptor.getUserInfo(getApplicationContext()).getUserid());// userid
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type;
				try {
					type = new TypeToken<MsgList<AddressList>>() {
					}.getType();
					MsgList<AddressList> msg = gson.fromJson(content, type);
					// The server list replaces alist; on success its first entry becomes the
					// default delivery address.
					alist = msg.getItems();
					if (msg.isSuccess()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// With an empty list the fields stay blank, so onClick blocks a
								// home-delivery submit until an address is chosen.
								if (alist.size() > 0) {
									AddressList ad = alist.get(0);
									uname.setText(ad.getUsername());
									utel.setText(ad.getMobile());
									community.setText("福建省福州市");
									room.setText(ad.getAddress());
									ll_deli_address2.setVisibility(View.VISIBLE);
								}
							}
						});
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// Placed after the try/catch so the progress dialog closes whether parsing
				// succeeded, the server reported failure or parsing threw.
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}


	private void submit() {

		RequestParams params = new RequestParams();
		params.add("act", APIContact.提交秒杀订单);
		// The user is read again at submit time rather than reusing the value loaded in onCreate.
		user=LoginInterceptor.getUserInfo(context);
		params.add("userid", user.getUserid());
		params.add("spikeid", hsgood.getSpikeid());
		params.add("remark", remark.getText().toString().trim());
		params.add("sendtype", sendtype);
		if(sendtype.equals("送货上门")){
			params.add("username", uname.getText().toString().trim());
			params.add("mobile", utel.getText().toString().trim());
			// The address is the city prefix and the room text joined with no separator.
			params.add("address", community.getText().toString().trim()+room.getText().toString().trim());
		}else{
			// For pickup, the contact details come from the logged-in user's profile and the
			// address is sent empty.
			params.add("username", user.getNickname());
			params.add("mobile", user.getMobile());
			params.add("address", "");
		}


		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<GroupbuySubmit>>() {
				}.getType();

				try {
					Msg<GroupbuySubmit> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						// Holds the server's order data, whose order number, totals and pay type
						// are passed on to PayActivity.
						groupbuyres=msg.getItems();
						ToolToast.showShort(context, "订单提交成功！");
						Intent intent = new Intent(context,PayActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("orderno", groupbuyres.getOrderno());
						intent.putExtra("totalprice", groupbuyres.getTotalprice());
						intent.putExtra("total", groupbuyres.getTotal());
						intent.putExtra("orderpaytype", groupbuyres.getPaytype());
						context.startActivity(intent);
						// Finishing removes this screen, so backing out of payment does not return
						// to the filled-in order form.
						SecondOrderSubmitActivity.this.finish();
					} else {
						LogUtil.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.showShort(context, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					// A parse failure is only logged, and the user sees no message.
					LogUtil.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}

}
