/*
 * Binds a list of shared posts to rows that show the author, time, text, comment count, up and
 * down vote check boxes and a picture grid, and it sends vote requests. Data arrives through
 * notifyDataChanged, which replaces or extends mlist. getView reads mlist by position and also
 * writes each post's vote state back into it. A vote click updates the count and check boxes on
 * screen, records the request kind in act, then getData(String) checks login and runs getNetData's
 * HTTP post on a background thread with its own Looper. Taps on the grid, the author area or the
 * row open the preview, author or detail screens.
 */
package com.selterel.adapter.share;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.share.PhotoPreviewActivity;
import com.selterel.activity.share.ShareDetailActivity;
import com.selterel.activity.share.ShareMineActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.ShareInfo;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolImage;
import com.selterel.view.CircularImage;
import com.selterel.view.NoScrollGridView;
import com.selterel.utils.ToolToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shizhefei.mvc.IDataAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**分享列表adapter*/
public class ShareAdapter extends BaseAdapter implements IDataAdapter<List<ShareInfo>>{
	
	private static String TAG = "ShareAdapter";
	private Context context;
	private ImageLoader universalimageloader;
	private LayoutInflater inflater;
	public ShareAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// One image loader is obtained per adapter and reused for every row's avatar.
		universalimageloader=ToolImage.initImageLoader(context);
	}
	/**
	 * Backing list for every row; getView reads it by position and the vote listeners change its
	 * entries in place.
	 */
	private List<ShareInfo> mlist = new ArrayList<ShareInfo>();
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder{
		CircularImage img;
		TextView uname;
		RelativeLayout rl_uname;
		TextView time;
		TextView content;
		TextView comnum;
		CheckBox rb1,rb2;
		NoScrollGridView gv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// 获取当前项的视图
		final ViewHolder holder;
		// A layout is inflated only when the list has no recycled row to hand over.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_share_list, parent,false);
			holder = new ViewHolder();
			holder.rl_uname = (RelativeLayout) convertView.findViewById(R.id.item_share_rl_uname);
			holder.gv = (NoScrollGridView) convertView.findViewById(R.id.item_share_gv);
			holder.img = (CircularImage) convertView.findViewById(R.id.item_share_iv_user);
			holder.uname = (TextView) convertView.findViewById(R.id.item_share_tv_uname);
			holder.time = (TextView) convertView.findViewById(R.id.item_share_tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.item_share_tv_content);
			holder.comnum = (TextView) convertView.findViewById(R.id.item_share_tv_comnum);
			holder.rb1 = (CheckBox) convertView.findViewById(R.id.item_share_tv_znum);
			holder.rb2 = (CheckBox) convertView.findViewById(R.id.item_share_tv_bnum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound even on a recycled row, so nothing from the position it showed
		// before stays visible.
		holder.uname.setText(mlist.get(position).getNickname());
		holder.time.setText(mlist.get(position).getSharetime());
		holder.content.setText(mlist.get(position).getSharecontent());
		holder.comnum.setText(mlist.get(position).getSharecommentcount() + "条评论");
		holder.rb1.setText((mlist.get(position).getGood()));
		holder.rb2.setText((mlist.get(position).getBad()));
		// isshare holds this user's vote: 1 is up, 2 is down, anything else is none. isgood and
		// isbad are rebuilt from it on each bind, and the opposite box is disabled so only one
		// vote can be active; for example, isshare 2 checks rb2 and disables rb1.
		if (mlist.get(position).getIsshare() == 1) 
		{
			mlist.get(position).setIsgood(true);
			mlist.get(position).setIsbad(false);
			holder.rb1.setChecked(true);
			holder.rb2.setChecked(false);
			holder.rb1.setClickable(true);
			holder.rb2.setClickable(false);
			holder.rb1.setEnabled(true);
			holder.rb2.setEnabled(false);
		} else if (mlist.get(position).getIsshare() == 2) {
			mlist.get(position).setIsgood(false);
			mlist.get(position).setIsbad(true);
			holder.rb1.setChecked(false);
			holder.rb2.setChecked(true);
			holder.rb1.setClickable(false);
			holder.rb2.setClickable(true);
			holder.rb1.setEnabled(false);
			holder.rb2.setEnabled(true);
		}else{
			mlist.get(position).setIsgood(false);
			mlist.get(position).setIsbad(false);
			holder.rb1.setChecked(false);
			holder.rb2.setChecked(false);
			holder.rb1.setClickable(true);
			holder.rb2.setClickable(true);
			holder.rb1.setEnabled(true);
			holder.rb2.setEnabled(true);
		}
		// Listeners are set again on each bind because a recycled row now shows another position;
		// each one uses the final position captured by this bind.
		holder.rb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts are kept as strings and parsed here. Flipping isgood decides whether the
				// click adds or removes a vote: a count of "5" with no vote becomes "6" with
				// isshare 1, and a second click brings it back to "5" with isshare 0.
				int num = Integer.valueOf(mlist.get(position).getGood());
				mlist.get(position).setIsgood(!mlist.get(position).getIsgood());
				if (mlist.get(position).getIsgood()) 
				{
					holder.rb1.setText(String.valueOf(num+1));
					mlist.get(position).setGood(String.valueOf(num+1));
					mlist.get(position).setIsshare(1);
					holder.rb1.setClickable(true);
					holder.rb2.setClickable(false);
					holder.rb1.setEnabled(true);
					holder.rb2.setEnabled(false);
				} else 
				{
					holder.rb1.setText(String.valueOf(num-1));
					mlist.get(position).setGood(String.valueOf(num-1));
					mlist.get(position).setIsshare(0);
					holder.rb1.setClickable(true);
					holder.rb2.setClickable(true);
					holder.rb1.setEnabled(true);
					holder.rb2.setEnabled(true);
				}
				// act must be set before getData, because getNetData reads this shared field when
				// it builds the request.
				act=APIContact.点赞分享;
				getData(mlist.get(position).getShareid());
			}
		});

		holder.rb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the up vote, but on the down count, with isshare 2 marking a down
				// vote.
				int num = Integer.valueOf(mlist.get(position).getBad());
				mlist.get(position).setIsbad(!mlist.get(position).getIsbad());
				if (mlist.get(position).getIsbad()) {
					
					holder.rb2.setText(String.valueOf(num+1));
					mlist.get(position).setBad(String.valueOf(num+1));
					mlist.get(position).setIsshare(2);
					holder.rb1.setClickable(false);
					holder.rb2.setClickable(true);
					holder.rb1.setEnabled(false);
					holder.rb2.setEnabled(true);
				} else {
					holder.rb2.setText(String.valueOf(num-1));
					mlist.get(position).setBad(String.valueOf(num-1));
					mlist.get(position).setIsshare(0);
					holder.rb1.setClickable(true);
					holder.rb2.setClickable(true);
					holder.rb1.setEnabled(true);
					holder.rb2.setEnabled(true);
				}
				act=APIContact.差评分享;
				getData(mlist.get(position).getShareid());
			}
		});
		
		universalimageloader.displayImage(mlist.get(position).getUserphoto(), holder.img,
				ToolImage.getFadeOptions(MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
		ShareImageAdapter siadapter;
		// The column count follows the picture count. One picture gets one column, two to four get
		// two (four form a 2x2 block), and zero or five or more get three. ShareImageAdapter gets
		// the same number so its tiles fill the width.
		if(mlist.get(position).getSharepic().size()==1){
			siadapter = new ShareImageAdapter(context, mlist.get(position).getSharepic(), 1);
			holder.gv.setNumColumns(1);
		}else if(mlist.get(position).getSharepic().size()>1&&mlist.get(position).getSharepic().size()<5){
			siadapter = new ShareImageAdapter(context, mlist.get(position).getSharepic(), 2);
			holder.gv.setNumColumns(2);
		}else{
			siadapter = new ShareImageAdapter(context, mlist.get(position).getSharepic(), 3);
			holder.gv.setNumColumns(3);
		}
		holder.gv.setAdapter(siadapter);
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int mposition, long id) {
				// The preview screen receives the tapped picture index as ID and this post's whole
				// picture list as JSON.
				Intent intent = new Intent(context,PhotoPreviewActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ID",mposition);
				Gson gson = new Gson();
				intent.putExtra("List<GoodPic>", gson.toJson(mlist.get(position).getSharepic()));
				context.startActivity(intent);
			}
		});
		holder.rl_uname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the author's screen with their user id and nickname.
				Intent intent=new Intent(context,ShareMineActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("userid", mlist.get(position).getUserid());
				intent.putExtra("username", mlist.get(position).getNickname());
				context.startActivity(intent);
			}
		});
		// A tap anywhere else on the row opens this post's detail screen by shareid.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShareDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("shareid", mlist.get(position).getShareid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	@Override
	public void notifyDataChanged(List<ShareInfo> data, boolean isRefresh){
		// When isRefresh is true, the old rows are replaced; when it is false, data is appended
		// after them. Either way, notifyDataSetChanged redraws the list.
		if(isRefresh){
			mlist.clear();
		}
		mlist.addAll(data);
		notifyDataSetChanged();
	}
	@Override
	public List<ShareInfo> getData() {
		return mlist;
	}
	/**
	 * Request kind for the next vote post. The click listeners write it on the main thread, and
	 * getNetData reads it on the worker thread.
	 */
	private String act;
	/**
	 * Posts a vote only for a logged-in user. Otherwise it starts the login flow through
	 * LoginInterceptor and sends no request.
	 */
	private void getData(final String shareid) {
		if(LoginInterceptor.getUserInfo(context)!=null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The thread gets its own Looper because AsyncHttpResponseHandler needs one to
					// deliver callbacks. The response handler quits it in onFinish, so the thread
					// ends once the request is done; toasts are shown on the main thread.
					Looper.prepare();
					getNetData(shareid);
					Looper.loop();
				}
			}).start();
		}else{
			LoginInterceptor.ToLogin(context);
		}
	}
	private void getNetData(String shareid) {
		// The request carries the vote kind, the post id and the current user's id.
		RequestParams params = new RequestParams();
		params.add("act", act);
		params.add("shareid", shareid);
		params.add("userid", LoginInterceptor.getUserInfo(context).getUserid());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson=new Gson();
				try {
					Type type = new TypeToken<Msg<Null>>() {}.getType();
					Msg<Null> msg = gson.fromJson(content, type);
					if (!msg.isSuccess()) {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.showShortOnUiThread(context, "失败原因:"+ msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				// The toast goes through the UI thread because this callback runs on the worker
				// thread's Looper.
				ToolToast.showShortOnUiThread(context, "获取数据失败，请查看网络连接！");
			}

			@Override
			public void onFinish() {
				// The main-thread check means this handler only ever quits the worker's Looper,
				// never the main one.
				Looper looper = Looper.myLooper();
				if (looper != null && looper != Looper.getMainLooper()) {
					looper.quit();
				}
			}
			
		});
	}

}
