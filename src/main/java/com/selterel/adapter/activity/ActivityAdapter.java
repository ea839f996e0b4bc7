/*
 * Shows a list of ActivityItem records, one row per item, with title, user name, dates, join
 * count, status, type and a remote picture. A tap on a row opens ActivityInfoActivity for that
 * row. getView inflates a row layout only when the list hands over no recycled view, and keeps the
 * row's child views in a ViewHolder stored as the view's tag. It then rebinds every field from
 * mlist on each call. The constructor keeps the caller's list instance itself, not a copy.
 */
package com.selterel.adapter.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterel.activity.activity.ActivityInfoActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.ActivityItem;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {
	private List<ActivityItem> mlist;
	private Context context;
	private ImageLoader universalimageloader;
	public ActivityAdapter(Context context,List<ActivityItem> list){
		this.context=context;
		this.mlist=list;
		// The image loader is obtained once here from ToolImage and reused for every row.
		universalimageloader = ToolImage
				.initImageLoader(context);
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list never asks getItem or getView for a position
		// and mlist is only indexed below this count.
		return mlist==null?0:mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot be used to tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available; otherwise the holder saved with
		// setTag is reused and the findViewById lookups are skipped.
		if(convertView==null){
			// Passing the parent with attachToRoot false applies the list's layout params without
			// adding the view, since the list adds it itself.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_activity_list, parent, false);
			holder=new ViewHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.item_activity_iv_img);
			holder.ll_status = (LinearLayout)convertView.findViewById(R.id.item_activity_ll_status);
			holder.title=(TextView)convertView.findViewById(R.id.item_activity_tv_title);
			holder.uname=(TextView)convertView.findViewById(R.id.item_activity_tv_uname);
			holder.start_date=(TextView)convertView.findViewById(R.id.item_activity_tv_start);
			holder.end_date=(TextView)convertView.findViewById(R.id.item_activity_tv_end);
			holder.join_num=(TextView)convertView.findViewById(R.id.item_activity_tv_joinnum);
			holder.status=(TextView)convertView.findViewById(R.id.item_activity_tv_status);
			holder.type=(TextView)convertView.findViewById(R.id.item_activity_tv_type);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.title.setText(mlist.get(position).getActivitytitle());
		holder.uname.setText(mlist.get(position).getUsername());
		holder.start_date.setText(mlist.get(position).getStartdate());
		holder.end_date.setText(mlist.get(position).getEnddate());
		// The count gets the suffix "人" appended, e.g. 12 becomes "12人".
		holder.join_num.setText(mlist.get(position).getActivitycount()+"人");
		holder.status.setText(mlist.get(position).getActivitystatus());
		holder.type.setText(mlist.get(position).getActivitytype());
		// Both branches set the background and both text colours, so a recycled row never keeps
		// the look of the row it showed before; only the exact registration-closed status string
		// gets the muted style.
		if(mlist.get(position).getActivitystatus().equals("报名结束")){
			holder.ll_status.setBackgroundResource(R.drawable.bg_huodon);
			holder.join_num.setTextColor(context.getResources().getColor(R.color.black_light));
			holder.status.setTextColor(context.getResources().getColor(R.color.black_light));
		}else {
			holder.ll_status.setBackgroundResource(R.drawable.bg_huodonr);
			holder.join_num.setTextColor(context.getResources().getColor(R.color.black_deep));
			holder.status.setTextColor(context.getResources().getColor(R.color.white));
		}
		// Placeholder resource ids from MyApplication are passed for the loading, error and
		// empty-URL states of the picture.
		universalimageloader.displayImage(mlist.get(position).getActivitypic(), holder.img,
				ToolImage.getFadeOptions(MyApplication.loadingImageResId,
						MyApplication.errorImageResid,
						MyApplication.emptyImageResId));
		// The listener is replaced on every bind because it captures this call's position; a
		// listener left from an earlier bind would open the wrong item.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,ActivityInfoActivity.class);
				// NEW_TASK is needed because context may not be an Activity, and starting an
				// activity from a non-Activity context requires this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id",mlist.get(position).getActivityid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	static class ViewHolder{
		ImageView img;
		LinearLayout ll_status;
		TextView title;
		TextView uname;
		TextView start_date;
		TextView end_date;
		TextView join_num;
		TextView status;
		TextView type;
	}
}
