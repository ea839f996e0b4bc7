/*
 * Shows a list of ActivityManage records in two forms, activities the user launched and activities
 * the user joined. The form is chosen per row by whether getCommentcount() is null. getView
 * recycles rows through a ViewHolder, binds the common fields, and then switches the status,
 * user-name and comment containers to suit the row's form. Three click handlers are rebound on
 * each call. The comment-count area opens the comment list, the add-comment area opens
 * CommentAddActivity, and the whole row opens a detail screen chosen by the act string given to
 * the constructor.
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
import android.widget.Toast;

import com.selterel.activity.CommentAddActivity;
import com.selterel.activity.CommentListActivity;
import com.selterel.activity.activity.ActivityInfoActivity;
import com.selterel.activity.activity.ActivityManageInfoActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.ActivityManage;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ActivityManageAdapter extends BaseAdapter {
	private List<ActivityManage> mlist;
	private Context context;
	private ImageLoader universalimageloader;
	private String act;//区分是我的活动还是参与的活动
	public ActivityManageAdapter(Context context,List<ActivityManage> list,String act){
		this.context=context;
		this.mlist=list;
		this.act=act;
		// The image loader is fetched once and shared by every row.
		universalimageloader = ToolImage
				.initImageLoader(context);
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so mlist is only indexed for positions below this count.
		return mlist==null?0:mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			// With a null root, the layout attributes on the row's root element are not resolved
			// against the list, which supplies default params instead.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_activity_manage_list, null);
			holder=new ViewHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.item_activity_manage_iv_img);
			holder.ll_status1 = (LinearLayout)convertView.findViewById(R.id.item_activity_manage_ll_status1);
			holder.ll_status2 = (LinearLayout)convertView.findViewById(R.id.item_activity_manage_ll_status2);
			holder.title=(TextView)convertView.findViewById(R.id.item_activity_manage_tv_title);
			holder.uname=(TextView)convertView.findViewById(R.id.item_activity_manage_tv_uname);
			holder.start_date=(TextView)convertView.findViewById(R.id.item_activity_manage_tv_start);
			holder.end_date=(TextView)convertView.findViewById(R.id.item_activity_manage_tv_end);
			holder.join_num=(TextView)convertView.findViewById(R.id.item_activity_manage_tv_joinnum);
			holder.status1=(TextView)convertView.findViewById(R.id.item_activity_manage_tv_status);
			holder.status2=(TextView)convertView.findViewById(R.id.item_activity_manage_tv_status2);
			holder.type=(TextView)convertView.findViewById(R.id.item_activity_manage_tv_type);
			holder.com_num=(TextView)convertView.findViewById(R.id.item_activity_manage_tv_com_num);
			holder.ll_status1 = (LinearLayout)convertView.findViewById(R.id.item_activity_manage_ll_status1);
			holder.ll_status2 = (LinearLayout)convertView.findViewById(R.id.item_activity_manage_ll_status2);
			holder.ll_com_or_uname = (LinearLayout)convertView.findViewById(R.id.item_activity_manage_ll_uname_or_com);
			holder.ll_uname = (LinearLayout)convertView.findViewById(R.id.item_activity_manage_ll_uname);
			holder.ll_com_num = (LinearLayout)convertView.findViewById(R.id.item_activity_manage_ll_com_num);
			holder.ll_to_com= (LinearLayout)convertView.findViewById(R.id.item_activity_manage_ll_to_com);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.title.setText(mlist.get(position).getActivitytitle());
		holder.start_date.setText(mlist.get(position).getStartdate());
		holder.end_date.setText(mlist.get(position).getEnddate());
		// The count gets "人" appended, e.g. 5 shows "5人".
		holder.join_num.setText(mlist.get(position).getActivitycount()+"人");
		holder.status1.setText(mlist.get(position).getActivitystatus());
		holder.type.setText(mlist.get(position).getActivitytype());
		
		// Both branches reset the background and both colours, so recycled rows never carry over
		// the previous row's look; only the registration-closed status string takes the muted
		// style.
		if(mlist.get(position).getActivitystatus().equals("报名结束")){
			holder.ll_status1.setBackgroundResource(R.drawable.bg_huodon);
			holder.join_num.setTextColor(context.getResources().getColor(R.color.black_light));
			holder.status1.setTextColor(context.getResources().getColor(R.color.black_light));
		}else {
			holder.ll_status1.setBackgroundResource(R.drawable.bg_huodonr);
			holder.join_num.setTextColor(context.getResources().getColor(R.color.black_deep));
			holder.status1.setTextColor(context.getResources().getColor(R.color.white));
		}
		//区分我参与的活动和我发起的活动
		if(mlist.get(position).getCommentcount()!=null){//为我发起的活动
			//隐藏从评论
			holder.ll_to_com.setVisibility(View.GONE);
			//隐藏用户名
			holder.ll_uname.setVisibility(View.GONE);
			
			// Every branch from here on gives ll_status1, ll_status2, ll_com_or_uname, ll_uname
			// and ll_to_com an explicit visibility, because a recycled row may last have been
			// bound in the other form. Unreviewed and cancelled activities move the status into
			// the second status area and hide the comment count.
			if(mlist.get(position).getActivitystatus().equals("未审核")||mlist.get(position).getActivitystatus().equals("活动取消")){
				
				//设置状态区
				holder.ll_com_or_uname.setVisibility(View.GONE);
				holder.ll_status1.setVisibility(View.GONE);
				holder.ll_status2.setVisibility(View.VISIBLE);
				// The status text goes to status2 here because status1's container is hidden.
				holder.status2.setText(mlist.get(position).getActivitystatus());
			}else{
				//显示状态区
				holder.ll_status1.setVisibility(View.VISIBLE);
				holder.ll_status2.setVisibility(View.GONE);
				//设置评论
				holder.ll_com_or_uname.setVisibility(View.VISIBLE);
				holder.ll_com_num.setVisibility(View.VISIBLE);
				// The count string is shown as given; it is the same value that gets parsed when
				// the count area is tapped.
				holder.com_num.setText(mlist.get(position).getCommentcount());
			}			
		}else{
			//隐藏状态二
			holder.ll_status2.setVisibility(View.GONE);
			holder.ll_status1.setVisibility(View.VISIBLE);
			holder.ll_com_or_uname.setVisibility(View.VISIBLE);
			//隐藏评论
			holder.ll_com_num.setVisibility(View.GONE);
			//提供从评论
			holder.ll_to_com.setVisibility(View.VISIBLE);
			// Joined rows show the row's user name in place of the comment count.
			holder.ll_uname.setVisibility(View.VISIBLE);
			if(mlist.get(position).getUsername()!=null){
				holder.uname.setText(mlist.get(position).getUsername());
			}
		}
		
		universalimageloader.displayImage(mlist.get(position).getActivitypic(), holder.img,
				ToolImage.getFadeOptions(MyApplication.loadingImageResId,
						MyApplication.errorImageResid,
						MyApplication.emptyImageResId));
		//活动评论列表
		holder.ll_com_num.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The count is parsed from its string form: "3" opens the comment list, "0" shows
				// a toast instead. Joined rows set the count area to GONE, so taps in those rows
				// cannot reach this handler.
				if (Integer.valueOf(mlist.get(position).getCommentcount()) > 0) {
					Intent toInfo = new Intent(context,
							CommentListActivity.class);
					// NEW_TASK lets the start succeed when context is not an Activity.
					toInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					toInfo.putExtra("act",APIContact.活动评论列表);
					toInfo.putExtra("activityid", mlist.get(position)
							.getActivityid());
					toInfo.putExtra("title","活动评论");
					context.startActivity(toInfo);
				} else {
					Toast.makeText(context, "对不起，暂无评论！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		//发表评论
		holder.ll_to_com.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						CommentAddActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("activityid", mlist.get(position)
						.getActivityid());
				// The extras shopname and goodname carry this row's user name and activity title,
				// and isPoint is sent as false.
				intent.putExtra("shopname", mlist.get(position)
						.getUsername());
				intent.putExtra("goodname", mlist.get(position)
						.getActivitytitle());
				intent.putExtra("isPoint", false);
				context.startActivity(intent);

			}
		});
		//点击跳转到相应页面
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// act is compared with the two APIContact constants, and a tap does nothing if it
				// matches neither. Launched activities open ActivityManageInfoActivity and joined
				// ones open ActivityInfoActivity; both get the activity id under "id".
				if(act.equals(APIContact.我发起的活动)){
				Intent intent=new Intent(context,ActivityManageInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id",mlist.get(position).getActivityid());
				context.startActivity(intent);
				}else if(act.equals(APIContact.我参与的活动)){
					Intent intent=new Intent(context,ActivityInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id",mlist.get(position).getActivityid());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	/**
	 * Holds the row's child views; the LinearLayouts are the containers whose visibility getView
	 * switches between the two row forms.
	 */
	static class ViewHolder{
		ImageView img;
		LinearLayout ll_status1,ll_status2,ll_com_or_uname,ll_uname,ll_com_num,ll_to_com;
		TextView title;
		TextView uname;
		TextView start_date;
		TextView end_date;
		TextView join_num;
		TextView status1;
		TextView status2;
		TextView type;
		TextView com_num;//活动评论数
	}
}
