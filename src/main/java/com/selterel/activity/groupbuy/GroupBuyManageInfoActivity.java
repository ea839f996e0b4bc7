/*
 * Shows the owner's view of one group-buy listing and lets them act on it. onCreate reads the
 * listing id from the launching intent, builds the views and calls getData. getData posts a
 * details request, fills the page from the parsed GroupbuyManageInfo and picks the labels of the
 * three bottom buttons from its status and counts. onRestart repeats that fetch when the user
 * comes back. onClick reads those labels to choose another activity or a server action; actions go
 * through getData(String), which runs getNetData on a worker thread with its own Looper and sends
 * the act field set just before. A successful action sets MyApplication.is_refresh_group and
 * closes the page.
 */
package com.selterel.activity.groupbuy;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.activity.mine.OrderOperaActivity;
import com.selterel.adapter.groupbuy.GroupBuyManageJoinAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GroupbuyManageInfo;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.ToolImage;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDialog;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.ObservableScrollView;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 拼购管理详情
 */
public class GroupBuyManageInfoActivity extends MatchActionBarActivity
		implements
			View.OnClickListener {
	/**
	 * Reused for the incoming intent and for each outgoing one built in onClick.
	 */
	private Intent intent;
	private MyProgressDialog progress;
	private TitleBarView mTitleBarView;
	private Button btn1, btn2, btn3;
	private LinearLayout ll_bom;
	private LinearLayout ll_joinperson;
	private LinearLayout ll_joinperson_empty;
	private ListView listview;
	private ImageView img;
	private TextView name, status, price_now, open_num, join_num, date,
			delive_way, delive_adress, totalprice, price_ori;
	/**
	 * id is the listing's "id" extra, sent as goodid when loading details; act holds the server
	 * operation that getNetData sends and must be set before getData(String) is called.
	 */
	private String id, act;
	/**
	 * Latest details from the server; null until the first successful load, which is why the
	 * bottom bar stays hidden until then.
	 */
	private GroupbuyManageInfo minfo;
	private CustomDialog dialog;

	/**
	 * Refetching here refreshes the page after returning from the edit or order screens this
	 * activity starts.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_manage_detail);
		// Cleared here and set to true by getNetData after a successful action.
		MyApplication.is_refresh_group = false;
		progress = new MyProgressDialog(this);
		// Dismissed by getData's callback on success, parse failure and network failure alike.
		progress.show();
		initviewTitle();
		initview();
		getData();
	}

	/**
	 * Must run before getData, which reads id.
	 */
	private void initviewTitle() {
		intent = getIntent();
		id = intent.getStringExtra("id");
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);

		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("我的拼购");
	}

	private void initview() {
		ScrollView = (ObservableScrollView) findViewById(R.id.home_scrollview);
		// The content and the button bar below stay hidden until a load succeeds, so no button can
		// be tapped while minfo is still null.
		ScrollView.setVisibility(View.GONE);
		ll_bom = (LinearLayout) findViewById(R.id.ac_groupbuy_manage_dt_ll_bom);
		ll_bom.setVisibility(View.GONE);
		ll_joinperson = (LinearLayout) findViewById(R.id.ac_groupbuy_manage_dt_ll_joinperson);
		ll_joinperson_empty = (LinearLayout) findViewById(R.id.ac_groupbuy_manage_dt_ll_joinperson_empty);
		listview = (ListView) findViewById(R.id.ac_groupbuy_manage_dt_lv_joinperson);
		img = (ImageView) findViewById(R.id.ac_groupbuy_manage_dt_iv);
		name = (TextView) findViewById(R.id.ac_groupbuy_manage_dt_tv_gname);
		status = (TextView) findViewById(R.id.ac_groupbuy_manage_dt_tv_status);
		price_now = (TextView) findViewById(R.id.ac_groupbuy_manage_dt_tv_price);
		price_ori = (TextView) findViewById(R.id.ac_groupbuy_manage_dt_tv_oprice);
		open_num = (TextView) findViewById(R.id.ac_groupbuy_manage_dt_tv_start_num);
		join_num = (TextView) findViewById(R.id.ac_groupbuy_manage_dt_tv_sell_num);
		totalprice = (TextView) findViewById(R.id.ac_groupbuy_manage_dt_tv_totalprice);
		date = (TextView) findViewById(R.id.ac_groupbuy_manage_dt_tv_date);
		delive_way = (TextView) findViewById(R.id.ac_groupbuy_manage_dt_tv_delive_way);
		delive_adress = (TextView) findViewById(R.id.ac_groupbuy_manage_dt_tv_delive_address);
		DensityUtil.setDisplayWeight(context, img, 0.75);
		btn1 = (Button) findViewById(R.id.ac_groupbuy_manage_dt_btn1);
		btn2 = (Button) findViewById(R.id.ac_groupbuy_manage_dt_btn2);
		btn3 = (Button) findViewById(R.id.ac_groupbuy_manage_dt_btn3);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
	}

	/**
	 * The three buttons carry no fixed action: each branch compares the button's trimmed text with
	 * the labels getData assigns, so a label changed in one place must be changed in the other or
	 * the click falls through.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Whenever getData leaves btn1 visible it labels it "取消拼购", so this branch needs no
			// text check.
			case R.id.ac_groupbuy_manage_dt_btn1 :
				intent = new Intent(context, OrderOperaActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("act", "取消拼购");
				intent.putExtra("goodid", minfo.getGoodid());
				context.startActivity(intent);
				break;
			case R.id.ac_groupbuy_manage_dt_btn2 :
				if (btn2.getText().toString().trim().equals("编辑")) {
					intent = new Intent(context,
							GroupBuyManageAddActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("title", "拼购编辑");
					intent.putExtra("goodid", minfo.getGoodid());
					context.startActivity(intent);
				} else if (btn2.getText().toString().trim().equals("取消拼购")) {
					intent = new Intent(context, OrderOperaActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("act", "取消拼购");
					intent.putExtra("goodid", minfo.getGoodid());
					context.startActivity(intent);
				} else if (btn2.getText().toString().trim().equals("通知取货")) {
					intent = new Intent(context, OrderOperaActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("act", "通知取货");
					intent.putExtra("goodid", minfo.getGoodid());
					context.startActivity(intent);
				}
				break;
			case R.id.ac_groupbuy_manage_dt_btn3 :
				if (btn3.getText().toString().trim().equals("删除")) {
					// "删除" asks for confirmation first; only the dialog's confirm button sets act
					// and sends the request.
					dialog = new CustomDialog(this, R.style.dialog_style,
							R.layout.pub_custom_dialog, "删除信息确认", "您确定要删除该信息吗？",
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									act = APIContact.删除拼购;
									getData(minfo.getGoodid());
								}
							});
					dialog.show();
				} else if (btn3.getText().toString().trim().equals("截团")) {
					act = APIContact.拼购截团;
					getData(minfo.getGoodid());
				} else if (btn3.getText().toString().trim().equals("撤回修改")) {
					act = APIContact.拼购撤回修改;
					getData(minfo.getGoodid());
				} else if (btn3.getText().toString().trim().equals("重新开团")) {
					intent = new Intent(context,
							GroupBuyManageAddActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("title", "拼购发布");
					intent.putExtra("goodid", minfo.getGoodid());
					context.startActivity(intent);
				} else {
					// Any label not matched above is only shown back to the user in a toast.
					ToolToast.showShort(context, btn3.getText().toString());
				}
				break;

			default :
				break;
		}
	}

	/**
	 * Loads the listing details for id and redraws the page; called from onCreate and onRestart.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.我发布的拼购详情);
		params.add("goodid", id);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					java.lang.reflect.Type type = new TypeToken<Msg<GroupbuyManageInfo>>() {
					}.getType();
					Msg<GroupbuyManageInfo> msg = gson.fromJson(content, type);
					// On a failed reply or a parse error only a log line is written and the page
					// stays as it was, which on the first load means still hidden.
					if (msg.isSuccess()) {
						minfo = msg.getItems();
						runOnUiThread(new Runnable() {
							public void run() {
								ScrollView.setVisibility(View.VISIBLE);
								ll_bom.setVisibility(View.VISIBLE);
								name.setText(minfo.getGoodname());
								status.setText(minfo.getGoodstatus());
								price_now.setText(minfo.getGoodprice());
								price_ori.setText(minfo.getOriginalprice());
								price_ori.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG);
								price_ori.getPaint().setAntiAlias(true);
								open_num.setText(minfo.getAmount());
								date.setText(minfo.getEndtime());
								delive_way.setText(minfo.getDeliverytype());
								delive_adress.setText(minfo
										.getDeliveryaddress());
								join_num.setText(minfo.getSalecount());
								// Total is unit price times units sold, computed as a double:
								// price "12.5" and salecount "4" give 50.0, shown as "50.0". Both
								// strings must parse as numbers.
								Double mprice = Double.valueOf(minfo
										.getGoodprice())
										* Integer.valueOf(
												minfo.getSalecount()).intValue();
								totalprice.setText(String.valueOf(mprice));
								GroupBuyManageJoinAdapter gbadapter = new GroupBuyManageJoinAdapter(
										context, minfo.getGrouporder());
								listview.setAdapter(gbadapter);
								// The participant list and its empty placeholder are toggled so
								// exactly one of them is visible.
								if (minfo.getGrouporder().size() > 0) {
									ll_joinperson.setVisibility(View.VISIBLE);
									ll_joinperson_empty
											.setVisibility(View.GONE);
								} else {
									ll_joinperson.setVisibility(View.GONE);
									ll_joinperson_empty
											.setVisibility(View.VISIBLE);
								}

								universalimageloader.displayImage(
										minfo.getGoodpic(), img, ToolImage
												.getFadeOptions(
														MyApplication.loadingImageResId,
														MyApplication.errorImageResid,
														MyApplication.emptyImageResId));
								// Button labels follow the status: "未审核" gives "编辑" and "删除";
								// "拼团中" depends on whether amount still exceeds salecount and
								// whether any orders exist; "已截团" gives "通知取货" and "重新开团"; any
								// other status leaves only "重新开团".
								if (minfo.getGoodstatus().equals("未审核")) {
									btn1.setVisibility(View.GONE);
									btn2.setText("编辑");
									btn3.setText("删除");
								} else if (minfo.getGoodstatus().equals("拼团中")) {

									// While the sold count is below the target amount, e.g. amount
									// 10 and salecount 3, a listing with no orders offers cancel
									// or withdraw, otherwise cancel, notify or close. Once
									// salecount reaches amount, e.g. 10 of 10, cancelling is no
									// longer offered.
									if (Integer.valueOf(minfo.getAmount())
											.intValue() > Integer.valueOf(
											minfo.getSalecount()).intValue()) {
										if (minfo.getGrouporder().size() == 0) {
											btn1.setVisibility(View.GONE);
											btn2.setText("取消拼购");
											btn3.setText("撤回修改");
										} else {
											btn1.setText("取消拼购");
											btn2.setText("通知取货");
											btn3.setText("截团");
										}
									} else {
										btn1.setVisibility(View.GONE);
										btn2.setText("通知取货");
										btn3.setText("截团");
									}
								} else if (minfo.getGoodstatus().equals("已截团")) {
									btn1.setVisibility(View.GONE);
									btn2.setText("通知取货");
									btn3.setText("重新开团");

								} else {
									btn1.setVisibility(View.GONE);
									btn2.setVisibility(View.GONE);
									btn3.setText("重新开团");
								}
							}
						});
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// Runs after the try/catch, so the spinner closes on success, on an error reply
				// and on parse errors.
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
	 * The worker thread gets its own Looper so the response handler created in getNetData on this
	 * thread can deliver its callbacks through this thread's message queue; Looper.loop blocks the
	 * thread until a callback quits it.
	 */
	private void getData(final String goodid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				getNetData(goodid);
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Sends the operation stored in act for goodid and expects a reply with no payload, parsed as
	 * Msg<Null>.
	 */
	private void getNetData(String goodid) {
		RequestParams params = new RequestParams();
		params.add("act", act);
		params.add("goodid", goodid);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					java.lang.reflect.Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					Msg<Null> msg = gson.fromJson(content, type);
					// The toast is posted to the UI thread, since the worker thread's Looper is
					// quit once the reply has been handled.
					if (msg.isSuccess()) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT)
										.show();
							}
						});
						// Set before finish so code that reads this flag elsewhere can tell that a
						// listing changed.
						MyApplication.is_refresh_group = true;
						finish();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// Reached on success, on an error reply and on parse failure, ending Looper.loop
				// and letting the worker thread exit.
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "获取数据失败，请查看网络连接！",
								Toast.LENGTH_SHORT).show();
					}
				});
				// The failure path quits the Looper too, so the thread never outlives a single
				// request.
				Looper.myLooper().quit();
			}
		});
	}
}
