/*
 * Binds a list of TransferManage goods to rows that show an image, a name, a price and a
 * struck-through original price, and turns each row's goodstatus into up to two action buttons. A
 * button click either opens the edit screen or shows a confirmation dialog. Confirming writes the
 * matching API action into the shared act field and calls getData, which runs getNetData on a new
 * thread with its own Looper. getNetData posts act, goodid and an optional goodstatus, reports the
 * result by toast, and on success broadcasts a refresh request. Tapping a row opens its detail
 * screen.
 */
package com.selterel.adapter.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.transfer.TransferInfoActivity;
import com.selterel.activity.transfer.TransferManageAddActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.TransferManage;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.ToolImage;
import com.selterel.view.CustomDialog;
import com.selterel.utils.ToolToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class TransferManageAdapter extends BaseAdapter {
	private final static String TAG = "TransferManageAdapter";
	
	private Activity activity;
	private Context context;
	/**
	 * Holds the most recently created confirmation dialog; each confirm handler dismisses through
	 * this field, so it closes whichever dialog was assigned last.
	 */
	private CustomDialog dialog;
	private List<TransferManage> mlist;
	/**
	 * Overwritten by every confirm handler just before getData; getNetData reads it when building
	 * the request, so the request carries whatever action was set last.
	 */
	private String act;
	private ImageLoader universalimageloader;//获取图片的类
	
	public TransferManageAdapter(Activity activity, List<TransferManage> mlist, String act){
		super();
		this.activity = activity;
		// Inflation, toasts, activity starts and broadcasts all go through the application
		// context, which is why the started intents need FLAG_ACTIVITY_NEW_TASK.
		this.context = this.activity.getApplicationContext();
		this.mlist = mlist;
		this.act = act;
		universalimageloader = ToolImage.initImageLoader(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a row.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_transfer_manage_list, arg2,false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_transfer_manage_iv_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_transfer_manage_tv_name);
			holder.pprice = (TextView) convertView.findViewById(R.id.item_transfer_manage_tv_pprice);
			holder.oprice = (TextView) convertView.findViewById(R.id.item_transfer_manage_tv_oprice);
			holder.btn1 = (Button) convertView.findViewById(R.id.item_transfer_manage_btn1);
			holder.btn2 = (Button) convertView.findViewById(R.id.item_transfer_manage_btn2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(mlist.get(position).getGoodname());
		holder.pprice.setText(String.valueOf("￥" + mlist.get(position).getGoodprice()));
		holder.oprice.setText(String.valueOf(mlist.get(position).getOriginalprice()));
		// setFlags replaces all paint flags with the strike-through flag alone, so anti-aliasing
		// has to be switched back on afterwards.
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//给textview中的的文字增加一条删除线
		holder.oprice.getPaint().setAntiAlias(true);//设置抗锯齿，否则画出来的线会有锯齿
		//控制按钮的显示内容
		if(mlist.get(position).getGoodstatus().equals("未审核")){
			holder.btn1.setText("编辑");
			holder.btn2.setText("删除");
			// Visibility is set in every branch because a recycled row may still have its buttons
			// hidden by the final else.
			holder.btn1.setVisibility(View.VISIBLE);
			holder.btn2.setVisibility(View.VISIBLE);
		}else if(mlist.get(position).getGoodstatus().equals("已下架")){
			holder.btn1.setText("编辑");
			holder.btn2.setText("上架");
			holder.btn1.setVisibility(View.VISIBLE);
			holder.btn2.setVisibility(View.VISIBLE);
		}else if(mlist.get(position).getGoodstatus().equals("出售中")){
			holder.btn1.setText("售出");
			holder.btn2.setText("下架");
			holder.btn1.setVisibility(View.VISIBLE);
			holder.btn2.setVisibility(View.VISIBLE);
		}else {
			// Any status other than the three above leaves the row with no buttons, so it can only
			// be tapped to open details.
			holder.btn1.setVisibility(View.GONE);
			holder.btn2.setVisibility(View.GONE);
		}
		universalimageloader.displayImage(mlist.get(position).getGoodpic(), holder.img, ToolImage.getFadeOptions(MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
		// Listeners are re-attached on every bind so a recycled row acts on its current position,
		// and the status is re-read at click time.
		holder.btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 已下架 and 未审核 both open the edit screen; 出售中 asks for confirmation before marking
				// the good as sold.
				if(mlist.get(position).getGoodstatus().equals("已下架") || mlist.get(position).getGoodstatus().equals("未审核")){
					//启动编辑
					Intent intent = new Intent(context, TransferManageAddActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("title", "转让编辑");
                    intent.putExtra("goodid", mlist.get(position).getGoodid());
                    context.startActivity(intent);
				}else if (mlist.get(position).getGoodstatus().equals("出售中")) {
					//售出
					dialog = new CustomDialog(activity, R.style.dialog_style,  R.layout.pub_custom_dialog, "系统提示", "您确定该转让商品已售出吗？" ,new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							// act must be set before getData, since getNetData reads this field
							// when it builds the request on the worker thread.
							act = APIContact.转让售出;
							getData(mlist.get(position).getGoodid(), "");
						}
					});
					dialog.show();
				}
			}
		});
		holder.btn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Deletion passes an empty goodstatus, which getNetData leaves out, so only act
				// and goodid are sent.
				if (mlist.get(position).getGoodstatus().equals("未审核")) {
					dialog = new CustomDialog(activity, R.style.dialog_style,  R.layout.pub_custom_dialog, "系统提示", "您确定要删除该信息吗？" ,new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							act = APIContact.删除转让;
							getData(mlist.get(position).getGoodid(), "");
						}
					});
					dialog.show();
				}else if (mlist.get(position).getGoodstatus().equals("已下架")) {
					dialog = new CustomDialog(activity, R.style.dialog_style,  R.layout.pub_custom_dialog, "系统提示", "您确定要上架该转让商品吗？" ,new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							// Listing and delisting share one API action and differ only in the
							// goodstatus value: 上架 here and 下架 below.
							act = APIContact.转让商品出售下架;
							getData(mlist.get(position).getGoodid(), "上架");
						}
					});
					dialog.show();
				}else if (mlist.get(position).getGoodstatus().equals("出售中")) {
					//下架
					dialog = new CustomDialog(activity, R.style.dialog_style,  R.layout.pub_custom_dialog, "系统提示", "您确定要下架该转让商品吗？" ,new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							act = APIContact.转让商品出售下架;
							getData(mlist.get(position).getGoodid(), "下架");
						}
					});
					dialog.show();
				}
			}
		});
		
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//启动详情页面
				Intent intent = new Intent(context, TransferInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The detail screen reads the key id, while the edit screen above reads goodid.
				intent.putExtra("id", mlist.get(position).getGoodid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	static class ViewHolder {
		ImageView img;
		TextView name;
		TextView pprice;
		TextView oprice;
		Button btn1,btn2;
	}
	//开启线程获取数据
	private void getData(final String goodid, final String goodstatus) {
		// Each confirmed action gets its own thread, which lives until onFinish quits that
		// thread's Looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare throws if a thread already has a Looper, so a fresh thread per
				// request keeps this call valid.
				Looper.prepare();// 需要在线程中 初始化Looper
				getNetData(goodid, goodstatus);
				// Looper.loop() blocks until the response handler's onFinish calls quit(), so the
				// thread ends once its request finishes.
				Looper.loop();// 开启Looper
			}
		}).start();
	}
	
	//向服务器发送请求
	private void getNetData(String goodid, String goodstatus){
		RequestParams params = new RequestParams();
		params.add("act", act);
		params.add("goodid", goodid);
		// goodstatus must not be null; every caller passes either a status word or an empty
		// string.
		if (!goodstatus.equals("")) {
			params.add("goodstatus", goodstatus);
		}
		HttpUtil.post(params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					// The TypeToken keeps the generic Msg<Null> type, which a plain class literal
					// would lose to erasure.
					Type type = new TypeToken<Msg<Null>>(){}.getType();
					Msg<Null> msg = gson.fromJson(content, type);
					// A body that cannot be parsed only reaches the log line in the catch below,
					// and the user sees no toast.
					if (msg.isSuccess()) {
						ToolToast.showShortOnUiThread(context, "操作成功！");
						// The list is not changed here; row statuses update only after the screen
						// that receives the broadcast reloads.
						sendBroadCast(true);
					}else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.showShortOnUiThread(context, "失败原因:" + msg.getMsg());
					}
				}catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}
		
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3) {
				ToolToast.showShortOnUiThread(context, "获取数据失败，请查看网络连接！");
			}

			@Override
			public void onFinish() {
				Looper myLooper = Looper.myLooper();
				// Only a worker-thread Looper is quit; if the handler runs on the main Looper,
				// that Looper must keep running.
				if (myLooper != null && myLooper != Looper.getMainLooper()) {
					myLooper.quit();
				}
			}
		});
	}

	//刷新列表
	public void sendBroadCast(Boolean isfresh) {
		// A receiver registered for this exact action string gets the refresh request; this class
		// only calls the method with true.
		Intent intent = new Intent("mzj_TransferManageListFragment_br");
		intent.putExtra("isfresh", isfresh);
		context.sendBroadcast(intent);
    }
}
