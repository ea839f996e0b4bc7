/*
 * Builds the member-centre page: the user's name and avatar, coupon and order count badges, and a
 * set of rows and tabs that open other screens. onCreateView inflates the layout and sets up the
 * title bar, then onViewCreated binds the views and registers this fragment as their single click
 * listener. On each resume, if LoginInterceptor reports a cached user, three asynchronous POSTs
 * fetch the profile, order counts and coupon counts, and their callbacks update the views. With no
 * cached user, the page is reset to its logged-out look instead. onClick sends logged-out users to
 * login and otherwise picks a target screen from the view id.
 */
package com.selterel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.MessageListActivity;
import com.selterel.activity.activity.ActivityManageHomeActivity;
import com.selterel.activity.groupbuy.GroupBuyManageHomeActivity;
import com.selterel.activity.mine.AboutUsActivity;
import com.selterel.activity.mine.ActivityTicketListActivity;
import com.selterel.activity.mine.AddressListActivity;
import com.selterel.activity.mine.ApplyMerchantActivity;
import com.selterel.activity.mine.GoodManageActivity;
import com.selterel.activity.mine.GoodSecondManageActivity;
import com.selterel.activity.mine.GoodTypeListActivity;
import com.selterel.activity.mine.OrderListActivity;
import com.selterel.activity.mine.OrderSellerActivity;
import com.selterel.activity.mine.PickupTicketListActivity;
import com.selterel.activity.mine.ShopInfoActivity;
import com.selterel.activity.mine.SureReceiveGoodsActivity;
import com.selterel.activity.share.ShareMineActivity;
import com.selterel.activity.transfer.TransferManageHomeActivity;
import com.selterel.activity.user.IntegralListActivity;
import com.selterel.activity.user.UserInfoActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.OrderCount;
import com.selterel.entity.newvs.QuanCount;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.SharedUtil;
import com.selterel.utils.ToolImage;
import com.selterel.utils.ToolToast;
import com.selterel.view.CircularImage;
import com.selterel.view.CustomDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * One OnClickListener serves every clickable view. The view fields are null until onViewCreated
 * has run.
 */
@SuppressLint("NewApi")
public class MineFragment extends Fragment implements OnClickListener {

	private static String TAG = "MineFragment";
	private TitleBarView mTitleBarView; // 标题栏
	public NotificationManager mNotificationManager;
	private Button logout;
	private CustomDialog dialog;
	/**
	 * rl1 (open store) and rl2 (store management) are never both visible: initUserInfo and
	 * logoutUserInfo switch them by user group.
	 */
	private RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6,rl7,rl8,rl9,rltop1,rltop2,rlorder;
	private RadioButton rb1,rb2,rb3,rb4;
	private RadioButton rbor1,rbor2,rbor3,rbor4;
	/**
	 * Count badges: tvqu1 and tvqu2 show coupon counts and tvor1 to tvor3 show order counts. Each
	 * is hidden when its count is zero or the user is logged out.
	 */
	private TextView tvqu1,tvqu2;
	private TextView tvor1,tvor2,tvor3;
	
	/**
	 * store_magage_ll is the collapsible list of store rows, and me_right is the arrow icon that
	 * shows whether it is open.
	 */
	private LinearLayout store_magage_ll;
	private ImageView me_right;
	private RelativeLayout store_rl1, store_rl2, store_rl3, store_rl4;//商家版显示
	
	private ImageLoader universalimageloader;
	private Context context;
	private CircularImage headiv;
	private TextView uname;
	/**
	 * Latest user returned by the server. It is set only in getUserInfo's success callback and is
	 * read by initUserInfo.
	 */
	private User userNet;
	/**
	 * One Intent field is reused by every onClick branch and holds whichever intent was built
	 * last.
	 */
	private Intent intent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.i(TAG, "onAttach");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		User user = LoginInterceptor.getUserInfo(context);
		if (user != null) {
			getUserInfo();
			getOrderCount();
			getQuanCount();
		} else {
			logoutUserInfo();
		}
		// The message badge comes from MyApplication.NEW_MSG_NUM. If the title bar is not bound
		// yet, the call is retried once, 100 ms later, on the main-thread handler.
		if (mTitleBarView != null) {
			mTitleBarView.setIvLeftNum(MyApplication.NEW_MSG_NUM);
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mTitleBarView.setIvLeftNum(MyApplication.NEW_MSG_NUM);
				}
			}, 100);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate");
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null root, so it is not attached here; the fragment
		// framework attaches the returned view.
		View layoutView = inflater.inflate(R.layout.fragment_mine, null);
		// The application context outlives the host activity. It is used for intents, toasts,
		// shared storage and the HTTP callbacks.
		context = getActivity().getApplicationContext();
		// The image loader must exist before onResume, because both initUserInfo and
		// logoutUserInfo call displayImage on it.
		universalimageloader = ToolImage.initImageLoader(context);
		initviewTitle(layoutView);
		return layoutView;
	}

	/**
	 * 初始化标题栏
	 */
	private void initviewTitle(View layoutView) {
		mTitleBarView = (TitleBarView) layoutView.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftinit();
		mTitleBarView.setIvLeft(R.drawable.message_n);
		mTitleBarView.setIvLeftOnclick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = LoginInterceptor.getUserInfo(context);
				if (user == null) {// 未登录
					LoginInterceptor.ToLogin(context);
				} else {
					Intent intent = new Intent(context,
							MessageListActivity.class);
					startActivity(intent);
				}
			}
		});
		mTitleBarView.setTitleText("会员中心");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	Gson gson = new Gson();
	/**
	 * Tracks whether the store management list is open. It starts collapsed and flips on each tap
	 * of that row.
	 */
	private Boolean isExpand = false;

	@Override
	public void onClick(View v) {
		User user = LoginInterceptor.getUserInfo(context);
		if (user == null) {// 未登录
			LoginInterceptor.ToLogin(context);
		} else {
			switch (v.getId()) {
			case R.id.mine_rl_user_top2:// 用户信息
				// Fragment.startActivity launches through the host activity, so the context passed
				// here only names the target component.
				intent = new Intent(context, UserInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_tab_rb_a:// 自提券
				intent = new Intent(context, PickupTicketListActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_tab_rb_b:// 活动券
				intent = new Intent(context, ActivityTicketListActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_tab_rb_c:// 积分
				intent = new Intent(context, IntegralListActivity.class);
				startActivity(intent);
				break;
			// The fourth tab opens no screen here. It broadcasts position 2 to the main screen
			// through sendBroadCast.
			case R.id.mine_tab_rb_d:
				sendBroadCast(2);
				break;
			// Users whose group equals the same usergroup string tested in initUserInfo get the
			// seller order screen. Everyone else gets the bought-order list with every status.
			case R.id.mine_rl_order:
				if(LoginInterceptor.getUserInfo(context).getUsergroup().equals("商家会员")){
					intent = new Intent(context, OrderSellerActivity.class);
				}
				else{
					intent = new Intent(context, OrderListActivity.class);
					intent.putExtra("act", APIContact.购买的订单);
					intent.putExtra("orderstatus", "全部");
				}
				startActivity(intent);
				break;
			case R.id.mine_tab_rb_order_a:// 待付款
				intent = new Intent(context, OrderListActivity.class);
				intent.putExtra("act", APIContact.购买的订单);
				intent.putExtra("orderstatus", "待付款");
				startActivity(intent);
				break;
			case R.id.mine_tab_rb_order_b:// 待评价
				intent = new Intent(context, OrderListActivity.class);
				intent.putExtra("act", APIContact.购买的订单);
				intent.putExtra("orderstatus", "待评价");
				startActivity(intent);
				break;
			// Unlike the two tabs above, this tab asks for sold orders (APIContact.卖出的订单) with the
			// awaiting-shipment status.
			case R.id.mine_tab_rb_order_c:// 待发货
				intent = new Intent(context, OrderListActivity.class);
				intent.putExtra("act", APIContact.卖出的订单);
				intent.putExtra("orderstatus", "待发货");
				startActivity(intent);
				break;
			// Confirming receipt uses its own activity, and no extras are passed.
			case R.id.mine_tab_rb_order_d:// 待收货
				intent = new Intent(context, SureReceiveGoodsActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_rl_open_store:// 开启店铺  申请店铺、入驻店铺
				intent = new Intent(context, ApplyMerchantActivity.class);
				startActivity(intent);
				break;
			// Example: on the first tap isExpand is false, so the list is shown with the down
			// arrow and isExpand becomes true. The next tap hides the list and restores the right
			// arrow.
			case R.id.mine_rl_store_manage:// 商家版 --展开收缩
				if(!isExpand){
					store_magage_ll.setVisibility(View.VISIBLE);
					me_right.setImageResource(R.drawable.me_down);
				}
				else{
					store_magage_ll.setVisibility(View.GONE);
					me_right.setImageResource(R.drawable.me_right);
				}
				isExpand=!isExpand;
				break;
			case R.id.mine_rl_store_manage_store_info:// 店铺信息
				intent = new Intent(context, ShopInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_rl_store_manage_good_type:// 商品类型
				intent = new Intent(context, GoodTypeListActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_rl_store_manage_good_manage:// 商品管理
				intent = new Intent(context, GoodManageActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_rl_store_manage_second_manage:// 二手商品管理
				intent = new Intent(context, GoodSecondManageActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_rl_groupbuy_manage:// 团购管理
				intent = new Intent(context,GroupBuyManageHomeActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_rl_activity_manage:// 活动管理
				intent = new Intent(context, ActivityManageHomeActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_rl_transfer_manage:// 转让管理
				intent = new Intent(context,TransferManageHomeActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_rl_address_namage:// 收货地址  
				intent = new Intent(context,AddressListActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_rl_share:// 分享管理
				intent = new Intent(context,ShareMineActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_rl_about:// 关于我们
				intent = new Intent(context, AboutUsActivity.class);
				// Only this branch adds FLAG_ACTIVITY_NEW_TASK to its intent.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onViewCreated(View layoutView, Bundle savedInstanceState) {
		super.onViewCreated(layoutView, savedInstanceState);
		uname = (TextView) layoutView.findViewById(R.id.mine_tv_uname);
		headiv = (CircularImage) layoutView.findViewById(R.id.mine_iv);

		rb1 = (RadioButton) layoutView.findViewById(R.id.mine_tab_rb_a);
		rb2 = (RadioButton) layoutView.findViewById(R.id.mine_tab_rb_b);
		rb3 = (RadioButton) layoutView.findViewById(R.id.mine_tab_rb_c);
		rb4 = (RadioButton) layoutView.findViewById(R.id.mine_tab_rb_d);
		
		tvqu1 = (TextView) layoutView.findViewById(R.id.mine_tab_rb_quan_tv1);
		tvqu2 = (TextView) layoutView.findViewById(R.id.mine_tab_rb_quan_tv2);

		rbor1 = (RadioButton) layoutView.findViewById(R.id.mine_tab_rb_order_a);
		rbor2 = (RadioButton) layoutView.findViewById(R.id.mine_tab_rb_order_b);
		rbor3 = (RadioButton) layoutView.findViewById(R.id.mine_tab_rb_order_c);
		rbor4 = (RadioButton) layoutView.findViewById(R.id.mine_tab_rb_order_d);

		tvor1 = (TextView) layoutView.findViewById(R.id.mine_tab_rb_order_tv1);
		tvor2 = (TextView) layoutView.findViewById(R.id.mine_tab_rb_order_tv2);
		tvor3 = (TextView) layoutView.findViewById(R.id.mine_tab_rb_order_tv3);
		
		rltop2 = (RelativeLayout) layoutView
				.findViewById(R.id.mine_rl_user_top2);// 用户信息
		rlorder = (RelativeLayout) layoutView
				.findViewById(R.id.mine_rl_order);	// 订单
		rl1 = (RelativeLayout) layoutView.findViewById(R.id.mine_rl_open_store);// 开启商家
		rl2 = (RelativeLayout) layoutView
				.findViewById(R.id.mine_rl_store_manage);// 商家版-显示
		rl3 = (RelativeLayout) layoutView
				.findViewById(R.id.mine_rl_groupbuy_manage);// 团购管理
		rl4 = (RelativeLayout) layoutView
				.findViewById(R.id.mine_rl_activity_manage);// 活动管理
		rl5 = (RelativeLayout) layoutView
				.findViewById(R.id.mine_rl_transfer_manage);// 转让管理
		
		rl9 = (RelativeLayout) layoutView
				.findViewById(R.id.mine_rl_address_namage);// 收货地址 
		rl6 = (RelativeLayout) layoutView
				.findViewById(R.id.mine_rl_comment_namage);// 评论管理
		rl7 = (RelativeLayout) layoutView
				.findViewById(R.id.mine_rl_share);// 分享管理
		rl8 = (RelativeLayout) layoutView
				.findViewById(R.id.mine_rl_about);// 关于我们


		me_right = (ImageView) layoutView.findViewById(R.id.mine_iv_store_manage);
		store_magage_ll = (LinearLayout) layoutView.findViewById(R.id.mine_ll_store_manage);
		store_rl1 = (RelativeLayout) layoutView
				.findViewById(R.id.mine_rl_store_manage_store_info);// 店铺信息
		store_rl2 = (RelativeLayout) layoutView	// 商品类型管理
				.findViewById(R.id.mine_rl_store_manage_good_type);
		store_rl3 = (RelativeLayout) layoutView	// 商品管理
				.findViewById(R.id.mine_rl_store_manage_good_manage);
		store_rl4 = (RelativeLayout) layoutView	// 二手商品管理
				.findViewById(R.id.mine_rl_store_manage_second_manage);

		// Every row, tab and store row registered below goes through onClick, which tells them
		// apart by view id.
		rltop2.setOnClickListener(this);
		rlorder.setOnClickListener(this);
		
		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
		rb3.setOnClickListener(this);
		rb4.setOnClickListener(this);
		
		rbor1.setOnClickListener(this);
		rbor2.setOnClickListener(this);
		rbor3.setOnClickListener(this);
		rbor4.setOnClickListener(this);
		

		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);
		rl6.setOnClickListener(this);
		rl7.setOnClickListener(this);
		rl8.setOnClickListener(this);
		rl9.setOnClickListener(this);
		
		store_rl1.setOnClickListener(this);
		store_rl2.setOnClickListener(this);
		store_rl3.setOnClickListener(this);
		store_rl4.setOnClickListener(this);
	}

	/**
	 * 显示用户信息
	 */
	private void initUserInfo() {
		if(!TextUtils.isEmpty(userNet.getNickname())){
			uname.setText(userNet.getNickname());
		}
		else{
			uname.setText(userNet.getUsername());
		}
		
		if (userNet.getUsergroup().equals("商家会员")) {
			rl1.setVisibility(View.GONE);// 开启店铺 申请/入驻
			rl2.setVisibility(View.VISIBLE);
		} else {
			rl1.setVisibility(View.VISIBLE);
			rl2.setVisibility(View.GONE);
		}
		// Loads the avatar URL with the app-wide loading, error and empty placeholder images.
		universalimageloader.displayImage(userNet.getUserphoto(), headiv,
				ToolImage.getFadeOptions(MyApplication.loadingImageResId,
						MyApplication.errorImageResid,
						MyApplication.emptyImageResId));
	}

	/**
	 * Resets the page to its logged-out state: placeholder name, open-store row shown, store
	 * management hidden and all five count badges hidden.
	 */
	private void logoutUserInfo() {
		uname.setText("用户名");
		rl1.setVisibility(View.VISIBLE);// 开启商家
		rl2.setVisibility(View.GONE);
		// ic_head is supplied as the image for the loading, failure and empty cases.
		universalimageloader.displayImage("11", headiv, ToolImage
				.getFadeOptions(R.drawable.ic_head, R.drawable.ic_head,
						R.drawable.ic_head));
		tvqu1.setVisibility(View.GONE);
		tvqu2.setVisibility(View.GONE);
		tvor1.setVisibility(View.GONE);
		tvor2.setVisibility(View.GONE);
		tvor3.setVisibility(View.GONE);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		RequestParams params = new RequestParams();
		User user = LoginInterceptor.getUserInfo(context);
		params.add("act", APIContact.用户信息);
		if (user != null) {
			params.add("userid", user.getUserid());
		} else {
			params.add("userid", "");
		}
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<User>>() {
				}.getType();
				Msg<User> msg = null;
				try {
					// Gson returns null for empty content, and the resulting failure on
					// msg.isSuccess() is caught below. Any parse error only logs, and the views
					// keep their previous values.
					msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						userNet = msg.getItems();
						SharedUtil.putString(context, "user",
								gson.toJson(userNet));
						initUserInfo();
					} else {
						LogUtil.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// A network failure shows a short toast and leaves the current views as they are.
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}

	/**
	 * 获取券统计信息
	 */
	private void getQuanCount() {
		RequestParams params = new RequestParams();
		User user = LoginInterceptor.getUserInfo(context);
		params.add("act", APIContact.券统计);
		if (user != null) {
			params.add("userid", user.getUserid());
		} else {
			params.add("userid", "");
		}
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<QuanCount>>() {
				}.getType();
				Msg<QuanCount> msg = null;
				try {
					msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						QuanCount ocount = msg.getItems();
						// Only positive counts show a badge. Zero or a negative value hides it.
						if (ocount.getThcoupon() > 0) {
							tvqu1.setVisibility(View.VISIBLE);
							tvqu1.setText(String.valueOf(ocount.getThcoupon()));
						} else {
							tvqu1.setVisibility(View.GONE);
						}
						if (ocount.getHdcoupon() > 0) {
							tvqu2.setVisibility(View.VISIBLE);
							tvqu2.setText(String.valueOf(ocount.getHdcoupon()));
						} else {
							tvqu2.setVisibility(View.GONE);
						}
					} else {
						LogUtil.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}

	/**
	 * 获取订单统计信息
	 */
	private void getOrderCount() {
		RequestParams params = new RequestParams();
		User user = LoginInterceptor.getUserInfo(context);
		params.add("act", APIContact.订单统计);
		if (user != null) {
			params.add("userid", user.getUserid());
		} else {
			params.add("userid", "");
		}
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<OrderCount>>() {
				}.getType();
				Msg<OrderCount> msg = null;
				try {
					msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						OrderCount ocount = msg.getItems();
						// Each badge is set independently, so one count of zero does not affect
						// the others. Example: dfkcount 2, dpjcount 0 and dfhcount 1 show "2" and
						// "1" and hide the middle badge.
						if (ocount.getDfkcount() > 0) {
							tvor1.setVisibility(View.VISIBLE);
							tvor1.setText(String.valueOf(ocount.getDfkcount()));
						} else {
							tvor1.setVisibility(View.GONE);
						}
						if (ocount.getDpjcount() > 0) {
							tvor2.setVisibility(View.VISIBLE);
							tvor2.setText(String.valueOf(ocount.getDpjcount()));
						} else {
							tvor2.setVisibility(View.GONE);
						}
						if (ocount.getDfhcount() > 0) {
							tvor3.setVisibility(View.VISIBLE);
							tvor3.setText(String.valueOf(ocount.getDfhcount()));
						} else {
							tvor3.setVisibility(View.GONE);
						}
					} else {
						LogUtil.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}

	/**
	 * 发送主界面广播，携带目标 position
	 * */
	public void sendBroadCast(int position) {
		Intent mIntent = new Intent("mzj_main_AC_br");
		mIntent.putExtra("position", position);
		// The broadcast is sent through the application context, so it does not depend on the host
		// activity still being attached.
		context.sendBroadcast(mIntent);
	}

}
