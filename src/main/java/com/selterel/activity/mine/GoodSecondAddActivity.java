/*
 * Lets a store owner create a flash-sale entry for a product, or view and withdraw an existing
 * one, depending on the "act" extra. In "add" mode the product comes back as JSON from
 * GoodSecondGoodListActivity, and each time-and-quantity row comes back from
 * GoodSecondAddTimeActivity into gslist. Submit checks the entered price against a discount limit
 * fetched from the server, then posts the product id, the price and gslist as JSON. Any other mode
 * loads the entry by spikeid, shows it read-only and offers withdrawal. A successful add or
 * withdrawal sets MyApplication.is_refresh_good_second_manage and closes the screen.
 */
package com.selterel.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.mine.GoodSecondAddTimeListAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GoodSecond;
import com.selterel.entity.newvs.GoodSecondTime;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDialog;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GoodSecondAddActivity extends MatchActionBarActivity implements
		View.OnClickListener {
	/**
	 * Used as the request code when starting GoodSecondAddTimeActivity, which also returns it as
	 * its result code.
	 */
	public static final int resultcode_add = 20;
	/**
	 * Request code for choosing the product; onActivityResult switches on request codes, not
	 * result codes.
	 */
	public static final int resultcode_choose = 10;

	String title;

	private RelativeLayout rl_add;
	private TextView gname, pprice, oprice, add;
	private EditText sprice;
	private ListView listview;
	private Button btn1, btn2;
	private LinearLayout ll_bom;

	String spikeid, act;

	private User user;
	private StoreGood sgood;
	private GoodSecondTime gstime;
	private GoodSecond gsgood;

	/**
	 * -1 means the discount limit has not arrived yet, and submit refuses to go on while it stays
	 * so; 0 means no limit, and other values are tenths of the original price.
	 */
	int discout = -1;
	private GoodSecondAddTimeListAdapter gsadater;
	/**
	 * Time-and-quantity rows shown in the list and sent as the "json" parameter on submit; submit
	 * requires at least one row.
	 */
	private List<GoodSecondTime> gslist = new ArrayList<GoodSecondTime>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_good_second_add);
		// Cleared on open so the flag is only true after this screen adds or withdraws an entry.
		MyApplication.is_refresh_good_second_manage = false;
		user = LoginInterceptor.getUserInfo(context);
		progress = new MyProgressDialog(this);
		// Views must be bound before intentGetInfo changes their visibility and listeners, and the
		// title must be read from the intent before initviewTitle sets it.
		initview();
		intentGetInfo();
		initviewTitle();
	}

	private void initviewTitle() {

		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE,
				com.selterel.mthumbstreet.R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText(title);
	}

	private void intentGetInfo() {
		intent = getIntent();
		title = intent.getStringExtra("title");

		act = intent.getStringExtra("act");
		// The add branch hides the withdraw button and fetches the discount limit; the other
		// branch hides every editing control, makes the price field non-focusable and loads the
		// entry.
		if (act.equals("add")) {
			rl_add.setOnClickListener(this);
			btn1.setVisibility(View.GONE);
			getDiscount();
		} else {
			spikeid = intent.getStringExtra("spikeid");
			add.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			ll_bom.setVisibility(View.GONE);
			sprice.setFocusable(false);
			getGood();

		}
		// Listeners are set in both modes, but the hidden controls cannot be tapped.
		add.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);

	}

	private void initview() {
		rl_add = (RelativeLayout) findViewById(R.id.ac_good_secomd_add_rl_choose);
		gname = (TextView) findViewById(R.id.ac_good_secomd_add_tv_gname);
		pprice = (TextView) findViewById(R.id.ac_good_secomd_add_tv_pprice);
		oprice = (TextView) findViewById(R.id.ac_good_secomd_add_tv_oprice);
		add = (TextView) findViewById(R.id.ac_good_secomd_add_tv_add);
		sprice = (EditText) findViewById(R.id.ac_good_secomd_add_et_sprice);

		listview = (ListView) findViewById(R.id.ac_good_secomd_add_lv);

		btn1 = (Button) findViewById(R.id.ac_good_secomd_add_btn_cancel);
		btn2 = (Button) findViewById(R.id.ac_good_secomd_add_btn_submit);
		ll_bom = (LinearLayout) findViewById(R.id.ac_good_secomd_add_ll_bom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_good_secomd_add_rl_choose:
			intent = new Intent(context, GoodSecondGoodListActivity.class);
			startActivityForResult(intent, resultcode_choose);
			break;
		case R.id.ac_good_secomd_add_tv_add:
			intent = new Intent(context, GoodSecondAddTimeActivity.class);
			startActivityForResult(intent, resultcode_add);
			break;
		case R.id.ac_good_secomd_add_btn_cancel:
			dialog = new CustomDialog(GoodSecondAddActivity.this,
					R.style.dialog_style, R.layout.pub_custom_dialog, "系统提示",
					"你确定要撤销该秒杀商品吗？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							delGood();
						}
					});
			dialog.show();
			break;
		case R.id.ac_good_secomd_add_btn_submit:

			// pprice is filled only once a product is chosen, so an empty value means no product
			// yet.
			if (TextUtils.isEmpty(pprice.getText().toString().trim())) {
				ToolToast.toastShort("请选择要作为秒杀的产品！");
				return;
			}
			if (TextUtils.isEmpty(sprice.getText().toString().trim())) {
				ToolToast.toastShort("请填写秒杀价！");
				return;
			}
			if (gslist.size() == 0) {
				ToolToast.toastShort("请添加生效时间及份数！");
				return;

			}
			// The limit fetch is retried here, and the user must tap submit again once it arrives.
			if (discout == -1) {
				ToolToast.toastShort("未获取到折扣参数,请稍后重试！");
				getDiscount();
				return;
			}
			// Ratio of the entered flash price to the original price, for example 45 / 50 = 0.9.
			// Both strings are parsed here, so a value that is not a number is rejected with a
			// prompt, and no product chosen leaves sgood null.
			double mdiscout;
			try {
				mdiscout = Double.parseDouble(sprice.getText().toString()
						.trim())
						/ Double.parseDouble(sgood.getOriginalprice());
			} catch (NumberFormatException e) {
				ToolToast.toastShort("请填写秒杀价！");
				return;
			}

			// discout is given in tenths of the original price; 0 means no limit
			if (discout == 0) {
				dialog = new CustomDialog(this, R.style.dialog_style,
						R.layout.pub_custom_dialog, "系统提示",
						"请确认秒杀内容，提交发布后将不能修改或撤销！",
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								addGood();
							}
						});
				dialog.show();
				return;
			} else if (mdiscout <= discout / 10.0) {
				dialog = new CustomDialog(this, R.style.dialog_style,
						R.layout.pub_custom_dialog, "系统提示",
						"请确认秒杀内容，提交发布后将不能修改或撤销！",
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								addGood();
							}
						});
				dialog.show();
				return;

			} else {
				ToolToast.toastShort("秒杀价应低于原价的" + discout + "折！");
				return;
			}

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the child screen closes without returning a result, for example on
		// Back.
		if (data == null)
			return;
		switch (requestCode) {
		case GoodSecondAddActivity.resultcode_choose:
			String type = data.getStringExtra("StoreGood");
			sgood = gson.fromJson(type, StoreGood.class);
			System.out.println("StoreGood====" + type);
			// A product without an id is ignored, which leaves the labels unchanged.
			if (sgood.getGoodid() != null) {
				gname.setText(sgood.getGoodname());
				pprice.setText("￥" + sgood.getGoodprice());
				oprice.setText("￥" + sgood.getOriginalprice());
			}

			break;
		case GoodSecondAddActivity.resultcode_add:
			String type1 = data.getStringExtra("GoodSecondTime");
			gstime = gson.fromJson(type1, GoodSecondTime.class);
			System.out.println("GoodSecondTime====" + type1);
			// The list adapter is built on the first row; later rows are added to gslist and only
			// need a refresh.
			if (gstime.getTotal() != null) {
				gslist.add(gstime);
				if (gsadater == null) {
					gsadater = new GoodSecondAddTimeListAdapter(context, gslist,
							true);
					listview.setAdapter(gsadater);
				} else {

					gsadater.refresh();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Fetches the entry named by spikeid and fills the labels, the price field and one list row
	 * built from its quantity and time. A parse error is only logged, and the progress dialog
	 * closes either way.
	 */
	private void getGood() {
		System.out.println("getGood");
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", APIContact.获取秒杀商品);
		params.add("spikeid", spikeid);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				System.out.println(content);
				Type type = new TypeToken<Msg<GoodSecond>>() {
				}.getType();
				try {
					Msg<GoodSecond> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {

						gsgood = msg.getItems();
						gname.setText(gsgood.getGoodname());
						pprice.setText("￥" + gsgood.getGoodprice());
						oprice.setText("￥" + gsgood.getOriginalprice());
						sprice.setText(gsgood.getSpikeprice());

						// The arguments follow the constructor order quantity, then time, the same
						// order GoodSecondAddTimeActivity uses.
						GoodSecondTime gstime = new GoodSecondTime(
								gsgood.getSpiketotal(), gsgood.getSpiketime());
						gslist.add(gstime);
						gsadater = new GoodSecondAddTimeListAdapter(context,
								gslist, false);
						listview.setAdapter(gsadater);
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.toastShort(msg.getMsg());

					}

				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}

				progress.dismiss();
			}

			public void onFailure(int statusCode,
					Header[] headers, Throwable error,
					String content) {
				ToolToast.toastShort("获取数据失败，请查看网络连接！");
				progress.dismiss();
			}

		});
	}

	/**
	 * Gson target for the items of the discount response.
	 */
	public class Discount {
		private int disc;

		public int getDisc() {
			return disc;
		}

		public void setDisc(int disc) {
			this.disc = disc;
		}
	}

	/**
	 * Loads the discount limit into discout and shows it as the price-field hint. On a server
	 * failure or a parse error discout keeps its value, so it stays -1 if it was never loaded.
	 */
	private void getDiscount() {
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", APIContact.获取秒杀折扣);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				LogUtil.i(TAG, content);
				Type type = new TypeToken<Msg<Discount>>() {
				}.getType();
				try {
					Msg<Discount> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						Discount dis = msg.getItems();
						discout = dis.getDisc();
						sprice.setHint("应低于原价的" + discout + "折");
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.toastShort(msg.getMsg());

					}

				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}

				progress.dismiss();
			}

			public void onFailure(int statusCode,
					Header[] headers, Throwable error,
					String content) {
				ToolToast.toastShort("获取数据失败，请查看网络连接！");
				progress.dismiss();
			}

		});
	}

	/**
	 * Withdraws the entry named by spikeid; on success it marks the management list for refresh
	 * and closes, and the server message is shown as a toast whether it succeeded or not.
	 */
	private void delGood() {
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", APIContact.撤销秒杀商品);
		params.add("spikeid", spikeid);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				System.out.println(content);
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						MyApplication.is_refresh_good_second_manage = true;
						finish();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
					ToolToast.toastShort(msg.getMsg());

				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}

				progress.dismiss();
			}

			public void onFailure(int statusCode,
					Header[] headers, Throwable error,
					String content) {
				ToolToast.toastShort("获取数据失败，请查看网络连接！");
				progress.dismiss();
			}

		});
	}

	/**
	 * Posts the chosen product id, the trimmed price and gslist serialized with Gson; success
	 * marks the management list for refresh and closes the screen.
	 */
	private void addGood() {
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", APIContact.添加秒杀商品);
		params.add("goodid", sgood.getGoodid());
		params.add("spikeprice", sprice.getText().toString().trim());
		params.add("json", gson.toJson(gslist));
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				System.out.println(content);
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						MyApplication.is_refresh_good_second_manage = true;
						finish();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
					ToolToast.toastShort(msg.getMsg());

				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}

				progress.dismiss();
			}

			public void onFailure(int statusCode,
					Header[] headers, Throwable error,
					String content) {
				ToolToast.toastShort("获取数据失败，请查看网络连接！");
				progress.dismiss();
			}

		});
	}
}
