/*
 * Shows the detail of one transfer listing, whose id comes from the "id" extra of the launching
 * intent. onCreate clears MyApplication.is_refresh_fleamarket and shows the progress dialog. It
 * then reads the id while building the title bar, binds the views, and posts a detail request
 * through HttpUtil. The scroll view stays hidden until a successful reply fills it. The parsed
 * TransferInfo is kept in minfo, which the share icon and the call button read, and both do
 * nothing while it is still null.
 */
package com.selterel.activity.transfer;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.store.StoreGoodInfoImageAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.TransferInfo;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.ToolImage;
import com.selterel.view.NoScrollListView;
import com.selterel.view.ObservableScrollView;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class TransferInfoActivity extends MatchActionBarActivity implements View.OnClickListener
{
	private TextView uname,times,name,status,price_now,price_ori,recency,intro;
	private ImageView img;
	private NoScrollListView img_lv;
	private Button call;
	
	/**
	 * Null until a successful reply is parsed; the share and call actions check it before use.
	 */
	private TransferInfo minfo;
	private User user;
	private String goodid;
	
	private Boolean isfavor=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_detail);
		MyApplication.is_refresh_fleamarket=false;
		// Dismissed in every outcome of the request: after success, after a parse error or
		// rejected reply, and on network failure.
		progress.show();
		
		
		initviewTitle();
		initview();
		getData();
	}
	
	private void initviewTitle() {
		// 标题栏设置
		intent = getIntent();
		// goodid must be read here, before getData sends it.
		goodid=intent.getStringExtra("id");
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, com.selterel.mthumbstreet.R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("转让详情");
		mTitleBarView.setIvRight2(R.drawable.header_share);
		mTitleBarView.setIvRight2OnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(minfo!=null){
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					String msg="我看到了一款不错的转让商品《"+minfo.getGoodname()+"》！http://www.share-site.example/mobile/fleamarket/fleamarketshow.aspx?id="+minfo.getGoodid();
					shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
					TransferInfoActivity.this.startActivity(Intent.createChooser(shareIntent, "选择分享"));
				}
				
			}
		});
	}

	private void initview() {
		ScrollView = (ObservableScrollView) findViewById(R.id.home_scrollview);
		// Kept hidden so no half-empty layout shows before the reply arrives.
		ScrollView.setVisibility(View.GONE);
		
		uname=(TextView) findViewById(R.id.ac_transfer_dt_tv_uname);
		times=(TextView) findViewById(R.id.ac_transfer_dt_tv_times);
		intro=(TextView) findViewById(R.id.ac_transfer_dt_tv_intro);
		img_lv=(NoScrollListView) findViewById(R.id.ac_transfer_dt_lv_img);
		img=(ImageView) findViewById(R.id.ac_transfer_dt_iv);
		name=(TextView) findViewById(R.id.ac_transfer_dt_tv_gname);
		status=(TextView) findViewById(R.id.ac_transfer_dt_tv_status);
		price_now=(TextView) findViewById(R.id.ac_transfer_dt_tv_price);
		price_ori=(TextView) findViewById(R.id.ac_transfer_dt_tv_oprice);
		recency=(TextView) findViewById(R.id.ac_transfer_dt_tv_recency);

		DensityUtil.setDisplayWeight(context, img, 0.75);
		
		call=(Button) findViewById(R.id.ac_transfer_dt_btn_call);
		call.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_transfer_dt_btn_call:
			if(minfo!=null){
				// ACTION_DIAL only opens the dialer with the number filled in and places no call.
				Uri uri=Uri.parse("tel:"+minfo.getTel());
				Intent ic=new Intent(Intent.ACTION_DIAL,uri);
				startActivity(ic);
			}
			break;
		default:
			break;
		}
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.转让详情);
		params.add("goodid", goodid);
		
		Log.i(TAG, "params.toString()="+params.toString());
		Log.i(TAG, "goodid="+goodid);
		
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<Msg<TransferInfo>>() {
					}.getType();
					// A body that does not parse as a Msg wrapper throws here and ends in the
					// catch below, which only logs.
					Msg<TransferInfo> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						minfo = msg.getItems();
						// runOnUiThread runs the block at once when already on the UI thread and
						// posts it otherwise.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ScrollView.setVisibility(View.VISIBLE);
								uname.setText(minfo.getContact());
								times.setText(minfo.getPublishtime());
								
								name.setText(minfo.getGoodname());
								status.setText(minfo.getGoodstatus());
								price_now.setText(minfo.getGoodprice());
								price_ori.setText(minfo.getOriginalprice());
								// setFlags leaves strike-through as the only paint flag, so
								// anti-aliasing is turned back on in the next line.
								price_ori.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								price_ori.getPaint().setAntiAlias(true);
								recency.setText(minfo.getRecency());
								
								universalimageloader.displayImage(minfo.getGoodpic(), img,ToolImage.getFadeOptions(MyApplication.loadingImageResId,MyApplication.errorImageResid,MyApplication.emptyImageResId));
								
								// Strips only <p> and </p> tags, so "<p>good</p>" becomes "good"
								// and any other markup stays.
								String introText= minfo.getGoodintro().replaceAll("<p>", "").replaceAll("</p>", "");
								intro.setText(introText);
								// An empty intro is hidden when the listing has gallery images;
								// otherwise a placeholder text is shown.
								if(TextUtils.isEmpty(introText)){
									if(minfo.getGoodpiclist().size()>0){
										intro.setVisibility(View.GONE);
									}else{
										intro.setText("暂无");
									}
								}else{
									intro.setText(introText);
								}
								
								StoreGoodInfoImageAdapter siadapter = new StoreGoodInfoImageAdapter(TransferInfoActivity.this.context,minfo.getGoodpiclist());
								img_lv.setAdapter(siadapter);
								
								// A sold listing gets a call button that cannot be clicked and a
								// disabled background; any other status restores the clickable red
								// style.
								if(minfo.getGoodstatus().equals("已售出")){
									call.setClickable(false);
									call.setBackgroundResource(R.drawable.radios_btn_disclickable);
								}else{
									call.setClickable(true);
									call.setBackgroundResource(R.drawable.selector_btn_red);
								}

							}
						});

					} else {
						// A rejected reply is only logged, so the details stay hidden.
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3) {
				// A network failure shows a toast and leaves the details hidden.
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}

}
