/*
 * Binds GroupbuyJoinPerson entries to rows showing user name, quantity and pay status. Each row
 * also shows either a comment area or a flag, depending on the order status. Tapping a row opens
 * OrderInfoActivity for that entry's order number. Widgets are cached in a ViewHolder stored as
 * the view's tag, so recycled rows skip the lookups.
 */
package com.selterel.adapter.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterel.activity.mine.OrderInfoActivity;
import com.selterel.entity.newvs.GroupbuyJoinPerson;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我参与的拼购分配器
 * 
 */
public class GroupBuyManageJoinAdapter extends BaseAdapter {
	private Context context;
	private List<GroupbuyJoinPerson> mlist;
	private ImageLoader universalimageloader;

	public GroupBuyManageJoinAdapter(Context context, List<GroupbuyJoinPerson> addressList) {
		super();
		this.context = context;
		// Keeps the caller's list reference; a null list yields zero rows in getCount.
		this.mlist = addressList;
		universalimageloader = ToolImage.initImageLoader(context);
	}

	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			// 获得布局文件
			convertView = LayoutInflater.from(context).inflate(R.layout.item_groupbuy_join_list, parent, false);

			holder = new ViewHolder();
			holder.comment = (ImageView) convertView.findViewById(R.id.item_grouplist_iv_comment);
			holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.item_grouplist_ll_comment);
			holder.flag = (ImageView) convertView.findViewById(R.id.item_grouplist_iv_flag);
			holder.name = (TextView) convertView.findViewById(R.id.item_groupbuy_join_name);
			holder.address = (TextView) convertView.findViewById(R.id.item_groupbuy_join_address);
			holder.num = (TextView) convertView.findViewById(R.id.item_groupbuy_join_num);
			holder.status = (TextView) convertView.findViewById(R.id.item_groupbuy_join_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getUsername());
		// The quantity is concatenated with "份", so 2 displays as "2份".
		holder.num.setText( mlist.get(position).getGoodnumber() + "份");
		holder.status.setText(mlist.get(position).getPaystatus());
		
		// Only orderstatus "未收货" shows the comment area and hides the flag; any other status does
		// the reverse. orderstatus must be non-null, because equals is called on it.
		if (mlist.get(position).getOrderstatus().equals("未收货")) {
			holder.flag.setVisibility(View.GONE);
			holder.ll_comment.setVisibility(View.VISIBLE);
			// The comment icon shows only when orderremark has text. TextUtils.isEmpty treats null
			// and "" the same way, so either hides it.
			if (TextUtils.isEmpty(mlist.get(position).getOrderremark())) {
				holder.comment.setVisibility(View.GONE);
			} else {
				holder.comment.setVisibility(View.VISIBLE);
			}
		} else {
			holder.ll_comment.setVisibility(View.GONE);
			holder.flag.setVisibility(View.VISIBLE);
		}

		// The listener is replaced on each bind and reads the entry at this position when tapped.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, OrderInfoActivity.class);
				// 以新任务方式启动
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// OrderInfoActivity receives the order number under the key "orderno".
				intent.putExtra("orderno", mlist.get(position).getOrderno());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row widgets found at inflation for reuse when the row is recycled.
	 */
	static class ViewHolder {

		ImageView comment;
		LinearLayout ll_comment;
		ImageView flag;
		TextView name;
		TextView address;
		TextView num;
		TextView status;

	}
}
