/*
 * Lists the people who signed up for an activity, one row per ActivityManageJoinPerson. Each row
 * shows a name, party size and status, an optional car section, an optional remark and a call
 * icon. getView reuses rows through a ViewHolder, and because rows are recycled it sets the
 * visibility of the car section and of the remark on every bind.
 */
package com.selterel.adapter.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterel.entity.newvs.ActivityManageJoinPerson;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.MyCommonUtil;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ActivityManageJoinAdapter extends BaseAdapter {
	private List<ActivityManageJoinPerson> mlist;
	private Context context;
	private ImageLoader universalimageloader;
	public ActivityManageJoinAdapter(Context context,List<ActivityManageJoinPerson> list){
		this.context=context;
		this.mlist=list;
		universalimageloader = ToolImage
				.initImageLoader(context);
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return mlist==null?0:mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			// The parent is passed with attachToRoot false, so the row takes layout params from
			// the list without being added to it.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_activity_join_list, parent, false);
			holder=new ViewHolder();
			holder.phone=(ImageView)convertView.findViewById(R.id.item_activity_join_iv_phone);
			holder.ll_cart = (LinearLayout)convertView.findViewById(R.id.item_activity_join_ll_iscart);
			holder.iscart=(TextView)convertView.findViewById(R.id.item_activity_join_tv_iscart);
			holder.remain=(TextView)convertView.findViewById(R.id.item_activity_join_tv_cartremian);
			holder.name=(TextView)convertView.findViewById(R.id.item_activity_join_tv_name);
			holder.room=(TextView)convertView.findViewById(R.id.item_activity_join_tv_address);
			holder.joinnum=(TextView)convertView.findViewById(R.id.item_activity_join_tv_num);
			holder.status=(TextView)convertView.findViewById(R.id.item_activity_join_tv_status);
			holder.remark=(TextView)convertView.findViewById(R.id.item_activity_join_tv_remark);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Only the exact has-a-car string shows the car section, filled with that string and
		// getKongwei(); any other value hides it.
		if(mlist.get(position).getIscar().equals("有车")){
			holder.iscart.setText(mlist.get(position).getIscar());
			holder.remain.setText(mlist.get(position).getKongwei());
			holder.ll_cart.setVisibility(View.VISIBLE);
		}else{
			holder.ll_cart.setVisibility(View.GONE);
		}
		// TextUtils.isEmpty is true for both null and "", so either one hides the remark.
		if(!TextUtils.isEmpty(mlist.get(position).getMessage())){
			holder.remark.setText(mlist.get(position).getMessage());
			holder.remark.setVisibility(View.VISIBLE);
		}else{
			holder.remark.setVisibility(View.GONE);
		}
		
		holder.name.setText(mlist.get(position).getUsername());
		// Adults and children are joined with "大" and "小", e.g. 2 adults and 1 child show "2大1小".
		holder.joinnum.setText(mlist.get(position).getAdult()+"大"+mlist.get(position).getChildren()+"小");
		holder.status.setText(mlist.get(position).getStatus());
		//拨打电话
		MyCommonUtil.toCall(context, holder.phone, mlist.get(position).getMobile());
		return convertView;
	}
	static class ViewHolder{
		ImageView phone;
		TextView name;
		TextView room;
		TextView joinnum;
		TextView status;
		TextView remark;
		TextView iscart;
		TextView remain;
		LinearLayout ll_cart;
	}
}
