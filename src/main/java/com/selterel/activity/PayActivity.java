/*
 * Pays an order in up to two steps: an optional points request, then the rest by cash on delivery
 * or by an online channel through PayChannel, followed by payNow, which reports the pay type to
 * the backend. initPrice recomputes integral and payprice each time the checkbox or the points
 * text changes, and onClick reads those fields to pick the first step. After a successful points
 * payment, integral is set to 0 and both inputs are disabled, so another tap goes straight to
 * payRest. Success on either path ends in paySuccess, which sets the order-list reload flag and
 * closes the screen.
 */
package com.selterel.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.DecimalFormat;

import org.apache.http.Header;

import billing.PayChannel;

/**
 * 订单支付：商家订单可先用积分抵扣（积分支付），余额用支付宝、微信或银联在线支付，
 * 只收货到付款的订单（orderpaytype 为 "货到付款"）直接确认，两者都收的订单也可选货到付款。
 */
public class PayActivity extends MatchActionBarActivity implements View.OnClickListener {
	private TextView tv_orderno, gnum, tprice, tv_inte, tv_inte_price, total_price;
	private LinearLayout ll_inte_price;
	private CheckBox cb;
	private EditText et_inte;
	private RadioGroup rg_payway;
	private Button pay;

	/**
	 * All come from intent extras as strings. totalprice has to parse as a double, because
	 * initPrice runs it through Double.parseDouble.
	 */
	private String orderno, totalprice, total, ordertype, orderpaytype;
	private User user;
	private int integral = 0; // 本次使用的积分
	private double payprice; // 积分抵扣后还需支付的金额
	/**
	 * Gives two decimal places, both for the labels and for the amount passed to PayChannel.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		// Read once in onCreate. The available points shown below come from this stored user
		// object.
		user = LoginInterceptor.getUserInfo(context);
		initviewTitle();
		initview();
	}

	private void initviewTitle() {
		intent = getIntent();
		orderno = intent.getStringExtra("orderno");
		totalprice = intent.getStringExtra("totalprice");
		total = intent.getStringExtra("total");
		ordertype = intent.getStringExtra("ordertype");
		orderpaytype = intent.getStringExtra("orderpaytype");
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("订单支付");
	}

	private void initview() {
		tv_orderno = (TextView) findViewById(R.id.ac_order_pay_orderno);
		gnum = (TextView) findViewById(R.id.ac_order_pay_gnum);
		tprice = (TextView) findViewById(R.id.ac_order_pay_tprice);
		ll_inte_price = (LinearLayout) findViewById(R.id.ac_order_pay_ll_inte_price);
		cb = (CheckBox) findViewById(R.id.ac_order_pay_cb);
		et_inte = (EditText) findViewById(R.id.ac_order_pay_et_inte);
		tv_inte = (TextView) findViewById(R.id.ac_order_pay_tv_inte);
		tv_inte_price = (TextView) findViewById(R.id.ac_order_pay_tv_inte_price);
		total_price = (TextView) findViewById(R.id.ac_order_pay_total_price);
		rg_payway = (RadioGroup) findViewById(R.id.ac_order_pay_rg_payway);
		pay = (Button) findViewById(R.id.ac_order_pay_btn_pay);

		tv_orderno.setText("订单编号：" + orderno);
		gnum.setText("共" + total + "件商品");
		tprice.setText("￥" + totalprice);
		tv_inte.setText("可用积分：" + user.getUserpoint());
		// 只收货到付款的订单不需要在线支付
		if ("货到付款".equals(orderpaytype)) {
			rg_payway.setVisibility(View.GONE);
			pay.setText("确认货到付款");
		} else if (orderpaytype != null && orderpaytype.contains("货到付款")) {
			findViewById(R.id.ac_order_pay_rb_payway4).setVisibility(View.VISIBLE);
		}
		// 积分只能抵扣商家订单（拼购、秒杀订单不传 ordertype）
		if (!"商家订单".equals(ordertype)) {
			ll_inte_price.setVisibility(View.GONE);
		}
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				initPrice();
			}
		});
		et_inte.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				initPrice();
			}
		});
		pay.setOnClickListener(this);
		// Run once here so that both labels show amounts before the user changes anything.
		initPrice();
	}

	/**
	 * 按勾选和填写的积分算出抵扣金额和还需支付的金额
	 */
	private void initPrice() {
		String inte = et_inte.getText().toString().trim();
		// Points count only when the box is ticked and the text is not empty. Example: totalprice
		// "50.00" and 20 points give a deduction of 20.00 and payprice 30.00; 80 points give
		// payprice -30.00.
		integral = (cb.isChecked() && !TextUtils.isEmpty(inte)) ? Integer.parseInt(inte) : 0;
		double inteprice = integral; // 1积分抵1元
		payprice = Double.parseDouble(totalprice) - inteprice;
		tv_inte_price.setText("抵扣：￥" + df.format(inteprice));
		total_price.setText("还需支付：￥" + df.format(payprice));
	}

	@Override
	public void onClick(View v) {
		// integral is above 0 only after initPrice saw a ticked box and a positive number, and
		// only until a points payment succeeds.
		if (integral > 0) {
			integralPay();
		} else {
			payRest();
		}
	}

	/**
	 * 积分支付：扣除积分，抵扣订单金额
	 */
	private void integralPay() {
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", APIContact.积分支付);
		params.add("userid", user.getUserid());
		params.add("orderno", orderno);
		params.add("integral", String.valueOf(integral));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i(TAG, content);
				progress.dismiss();
				try {
					Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						// 积分已抵扣，不能再改
						cb.setEnabled(false);
						et_inte.setEnabled(false);
						// Set to 0 so that another tap on pay skips integralPay and goes to
						// payRest.
						integral = 0;
						// payprice was computed before the request. Zero or less means the points
						// covered the whole order, so no second payment is made.
						if (payprice <= 0) {
							paySuccess(msg.getMsg());
						} else {
							payRest();
						}
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.showShort(context, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				progress.dismiss();
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}

	/**
	 * 支付积分抵扣后的余额：货到付款（只收或选中）直接确认，否则交给选中的在线支付方式
	 */
	private void payRest() {
		// An order that takes only cash on delivery, or one where the fourth button is checked,
		// reports "货到付款" to payNow without any online payment.
		if ("货到付款".equals(orderpaytype) || rg_payway.getCheckedRadioButtonId() == R.id.ac_order_pay_rb_payway4) {
			payNow("货到付款");
			return;
		}
		String payway;
		// With nothing checked, getCheckedRadioButtonId returns -1, which falls to the default, as
		// does the first button.
		switch (rg_payway.getCheckedRadioButtonId()) {
		case R.id.ac_order_pay_rb_payway2:
			payway = "微信支付";
			break;
		case R.id.ac_order_pay_rb_payway3:
			payway = "银联支付";
			break;
		default:
			payway = "支付宝";
			break;
		}
		// The backend hears about the payment only when PayChannel.pay returns true; otherwise a
		// dialog says the order is still unpaid.
		if (PayChannel.pay(payway, orderno, df.format(payprice))) {
			payNow(payway);
		} else {
			// Kept in the base class's dialog field so that the button listener can dismiss it.
			dialog = new CustomDialog(this, R.style.dialog_style, R.layout.pub_custom_dialog, "支付结果",
					"支付未完成，订单尚未支付！", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	/**
	 * 立即支付：把支付方式告诉后台，订单进入下一状态
	 */
	private void payNow(String paytype) {
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", APIContact.立即支付);
		params.add("userid", user.getUserid());
		params.add("orderno", orderno);
		params.add("paytype", paytype);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i(TAG, content);
				progress.dismiss();
				try {
					Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						paySuccess(msg.getMsg());
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.showShort(context, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				progress.dismiss();
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}

	/**
	 * 支付完成，显示后台的提示后关闭
	 */
	private void paySuccess(String tip) {
		ToolToast.showShort(context, tip);
		// 订单列表返回时重新加载
		MyApplication.is_refresh_order = true;
		finish();
	}
}
