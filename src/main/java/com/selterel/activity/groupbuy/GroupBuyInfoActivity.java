/*
 * Loads and shows the detail page of one group-buy item whose id arrives as the "id" intent extra.
 * onCreate shows a progress dialog, reads the id and sets up the title bar, binds the views and
 * click handlers, then posts a detail request. The scroll view stays hidden until the response is
 * parsed into minfo and drawn on the UI thread. minfo is the shared state: the share, dial,
 * comment-list, seller-list and join handlers all read it, so they depend on that request having
 * succeeded. Joining checks login first, then hands minfo to the submit screen as JSON.
 */
package com.selterel.activity.groupbuy;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.CommentListActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.groupbuy.GroupBuyJoinAdapter;
import com.selterel.adapter.store.StoreGoodInfoImageAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GroupbuyInfo;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolImage;
import com.selterel.view.CircularImage;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.NoScrollListView;
import com.selterel.view.ObservableScrollView;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class GroupBuyInfoActivity extends MatchActionBarActivity implements OnClickListener{
	/**
	 * Parsed detail from the server; null until getData succeeds, and assigned only there.
	 */
	private GroupbuyInfo minfo;
	private TextView uname,times,intro,remian,compoint,comnum,cominfo,name,status,
	price_now,price_ori,open_num,join_num,date,delive_way,delive_adress;
	private ImageView img;
	private CircularImage userimg;
	private RatingBar rb_com;
	private GridView gridview;
	private NoScrollListView img_lv;
	private Button call,join;
	private Boolean isfavor=false;
	private LinearLayout ll_joinperson,ll_joinperson_empty,ll_com,ll_com_empty,ll_remain_num,ll_user;
	private User user;
	/**
	 * Goods id from the launching intent; sent in the detail request and passed on to the comment
	 * list.
	 */
	private String goodid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_detail);
		
		// Shown before the request starts; both onSuccess and onFailure dismiss it.
		progress = new MyProgressDialog(this);
		progress.show();
		
		// Must run before getData, because it reads goodid from the intent and getData posts that
		// value.
		initviewTitle();
		initview();
		getData();
	}
	/**
	 * 标题
	 */
	private void initviewTitle() {
		// intent is a shared field that later click handlers overwrite with their own intents.
		intent = getIntent();
		goodid=intent.getStringExtra("id");
		mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("拼购详情");
		mTitleBarView.setIvRight2(R.drawable.header_share);
		mTitleBarView.setIvRight2OnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing works only after the detail has loaded; taps before that do nothing.
				if (minfo!=null) {
					String url = "http://wx.app.example/pingg_open.html?id="+minfo.getGoodid()+"&t=1";
					Intent intent=new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// The shared text joins the goods name with a link that carries the goods id
					// and t=1.
					String msg="我参加了拇指街邻居拼购《"+minfo.getGoodname()+"》，大家快来看看！"+url;
					intent.putExtra(Intent.EXTRA_TEXT, msg);
					startActivity(Intent.createChooser(intent, "选择分享"));
				}		
			}
		});
	}

	private void initview() {
		ScrollView=(ObservableScrollView)findViewById(R.id.home_scrollview);
		// Kept hidden until the detail is rendered, so unfilled views are never shown.
		ScrollView.setVisibility(View.GONE);
		ll_user=(LinearLayout)findViewById(R.id.ac_groupbuy_dt_ll_user);
		ll_joinperson=(LinearLayout)findViewById(R.id.ac_groupbuy_dt_ll_joinlist);
		ll_joinperson_empty=(LinearLayout)findViewById(R.id.ac_groupbuy_dt_ll_look_joinperson_empty);
		ll_com=(LinearLayout)findViewById(R.id.ac_groupbuy_dt_ll_com);

		ll_com_empty=(LinearLayout)findViewById(R.id.ac_groupbuy_dt_ll_com_empty);
		ll_remain_num=(LinearLayout)findViewById(R.id.ac_groupbuy_dt_ll_remain_num);
		uname=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_uname);
		times=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_times);
		intro=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_intro);
		img_lv=(com.selterel.view.NoScrollListView)findViewById(R.id.ac_groupbuy_dt_lv_img);


		remian=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_remain_num);
		rb_com=(RatingBar)findViewById(R.id.ac_groupbuy_dt_rb_score);
		compoint=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_com_point);
		comnum=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_com_num);
		cominfo=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_com);

		gridview=(GridView)findViewById(R.id.ac_groupbuy_dt_gv_joinperson);

		userimg=(CircularImage)findViewById(R.id.ac_groupbuy_dt_iv_user);
		img=(ImageView)findViewById(R.id.ac_groupbuy_dt_iv);
		name=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_gname);
		status=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_status);
		price_now=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_price);
		price_ori=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_oprice);
		open_num=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_start_num);
		join_num=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_sell_num);
		date=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_date);
		delive_way=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_delive_way);
		delive_adress=(TextView)findViewById(R.id.ac_groupbuy_dt_tv_delive_address);

		DensityUtil.setDisplayWeight(context, img, 0.75);

		call=(Button)findViewById(R.id.ac_groupbuy_dt_btn_call);
		join=(Button)findViewById(R.id.ac_groupbuy_dt_btn_submit);

		call.setOnClickListener(this);
		join.setOnClickListener(this);

		ll_com.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The comment count arrives as a string and is parsed here: "3" opens the comment
				// list, "0" shows a toast instead.
				if(Integer.valueOf(minfo.getComment().getCommentcount())>0){
					Intent intent = new Intent(getApplicationContext(), CommentListActivity.class);
					// act selects the comment-list API call and goodid selects whose comments are
					// listed.
					intent.putExtra("act", APIContact.拼购商品评论列表);
					intent.putExtra("goodid", goodid);
					intent.putExtra("title", "拼购评论");
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(), "对不起，暂无评论！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ll_user.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passes the seller's name, id and photo so the list screen can show that seller's
				// group buys.
				intent=new Intent(context, GroupBuyListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("uname",minfo.getUsername() );
				intent.putExtra("uid", minfo.getUserid());
				intent.putExtra("photoUrl", minfo.getUserphoto());
				context.startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_groupbuy_dt_btn_call://拨号
			if(minfo!=null){
				// ACTION_DIAL with a tel: URI only opens the dialer with the number filled in; the
				// user still places the call.
				Uri uri = Uri.parse("tel:"+minfo.getTel());
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(dialIntent);
			}		
			break;
		case R.id.ac_groupbuy_dt_btn_submit://立即参加
			// Login is checked on every tap rather than cached, so a login made elsewhere takes
			// effect at once.
			user=LoginInterceptor.getUserInfo(getApplicationContext());
			if (user==null) {
				LoginInterceptor.ToLogin(getApplicationContext());
			}else {				
				intent=new Intent(context, GroupBuySubmitActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The whole detail goes over as one JSON string under "GroupbuyInfo"; the
				// receiving screen must deserialize it into the same class.
				intent.putExtra("GroupbuyInfo", gson.toJson(minfo));
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	private void getData() {
		RequestParams params=new RequestParams();
		// act selects the group-buy detail call and goodid names the item.
		params.add("act", APIContact.拼购商品详情);
		params.add("goodid", goodid);
		Log.i(TAG, "params.toString()="+params.toString());
		Log.i(TAG, "goodid="+goodid);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson=new Gson();
				try {
					// TypeToken keeps the generic argument that erasure would drop, so Gson builds
					// items as a GroupbuyInfo and not as a plain map.
					Type type=new TypeToken<Msg<GroupbuyInfo>>() {}.getType();
					Msg<GroupbuyInfo> result=gson.fromJson(content, type);
					if (result.isSuccess()) {
						// Assigned before the UI runnable is posted, so every later click handler
						// sees the loaded detail.
						minfo=result.getItems();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ScrollView.setVisibility(View.VISIBLE);
								// The user name plus "的第" and the group count in times read
								// together as the user's Nth group buy.
								uname.setText(minfo.getUsername()+"的第");
								times.setText(minfo.getUsergroupcount());
								name.setText(minfo.getGoodname());
								status.setText(minfo.getGoodstatus());
								price_now.setText(minfo.getGoodprice());
								price_ori.setText(minfo.getOriginalprice());
								// setFlags replaces all paint flags with strike-through alone,
								// which is why anti-aliasing is turned back on in the next line.
								price_ori.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG);
								price_ori.getPaint().setAntiAlias(true);//去锯齿
								open_num.setText(minfo.getAmount());
								date.setText(minfo.getEndtime());
								delive_way.setText(minfo.getDeliverytype());
								delive_adress.setText(minfo.getDeliveryaddress());
								join_num.setText(minfo.getSalecount());
								
								// The adapter is set even for an empty list; the visibility check
								// below decides between the grid and the empty placeholder.
								GroupBuyJoinAdapter gbadapter=new GroupBuyJoinAdapter(context, minfo.getGrouporder());
								gridview.setAdapter(gbadapter);
								//无参团记录是隐藏参团界面
								if (minfo.getGrouporder().size()>0) {
									ll_joinperson.setVisibility(View.VISIBLE);
									ll_joinperson_empty.setVisibility(View.GONE);
								}else {
									ll_joinperson.setVisibility(View.GONE);
									ll_joinperson_empty.setVisibility(View.VISIBLE);
								}
								//无评论时隐藏
								if (!minfo.getComment().getCommentcount().equals("0")) {
									LogUtil.i(TAG, minfo.getComment().getCommentavgpoint()+"");
									// The average score arrives as text and is parsed to a float
									// for the rating bar, which is then made read-only.
									rb_com.setRating(Float.parseFloat(minfo.getComment().getCommentavgpoint()));
									rb_com.setIsIndicator(true);
									compoint.setText(minfo.getComment().getCommentavgpoint()+"");
									comnum.setText(minfo.getComment().getCommentcount());
									cominfo.setText(minfo.getComment().getCommentcontent());
									ll_com.setVisibility(View.VISIBLE);
									ll_com_empty.setVisibility(View.GONE);
								}else {
									ll_com.setVisibility(View.GONE);
									ll_com_empty.setVisibility(View.VISIBLE);
									
								}
								//剩余份数小于10时显示
								if (Integer.valueOf(minfo.getStock())<10) {
									remian.setText(minfo.getStock());
									ll_remain_num.setVisibility(View.VISIBLE);
								}else {
									ll_remain_num.setVisibility(View.GONE);
								}
								universalimageloader.displayImage(minfo.getGoodpic(),img, ToolImage.getFadeOptions(MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
								universalimageloader.displayImage(minfo.getUserphoto(),userimg, ToolImage.getFadeOptions(MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
								
								// Only literal <p> and </p> tags are removed; any other markup
								// stays in the text.
								String introText=minfo.getGoodintro().replaceAll("<p>", "").replaceAll("</p>", "");
								intro.setText(introText);
								// For an empty intro, the text view is hidden when a picture list
								// exists, otherwise it shows the placeholder text instead.
								if (TextUtils.isEmpty(introText)) {
									if (minfo.getGoodpiclist().size()>0) {
										intro.setVisibility(View.GONE);
									}else {
										intro.setText("暂无");
									}
								}else {
									intro.setText(introText);
								}
								
								StoreGoodInfoImageAdapter siadapter=new StoreGoodInfoImageAdapter(context, minfo.getGoodpiclist());
								img_lv.setAdapter(siadapter);
								
								// Join is enabled only when the status text is exactly "拼团中"; any
								// other status makes it unclickable with the disabled background,
								// so onClick never fires for it.
								if(!minfo.getGoodstatus().equals("拼团中")){
									join.setClickable(false);
									join.setBackgroundResource(R.drawable.radios_btn_disclickable);
								}else{
									join.setClickable(true);
									join.setBackgroundResource(R.drawable.selector_btn_red);
								}
							}
						});
					}
					else {
						// A server-side failure is only logged; the page stays hidden and the
						// dialog is still dismissed below.
						Log.i(TAG, "失败原因:"+result.getMsg());
					}
				} catch (Exception e) {
					// Parse errors are swallowed here, which leaves the scroll view hidden.
					Log.i(TAG, "数据解析失败!");
				}
				// Reached after every parse outcome, so the dialog never stays open on the success
				// path.
				progress.dismiss();
			}



			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				// A network failure shows a toast and closes the dialog; there is no retry, and
				// the page stays hidden.
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
}
