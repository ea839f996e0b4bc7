/*
 * Lists points history entries, showing each entry's remark, points change and time. The list is
 * kept by reference, and null counts as empty. New rows are inflated from item_user_integrate with
 * three TextViews cached in a tag holder. Every bind refills them from the item at that position.
 */
package com.selterel.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterel.entity.IntegralList;
import com.selterel.mthumbstreet.R;

import java.util.List;

/**
 * 积分明细列表：说明、变动积分和时间
 */
public class IntegralListAdapter extends BaseAdapter {
	private Context context;
	private List<IntegralList> mlist;

	public IntegralListAdapter(Context context, List<IntegralList> list) {
		this.context = context;
		this.mlist = list;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user_integrate, parent, false);
			holder = new ViewHolder();
			holder.info = (TextView) convertView.findViewById(R.id.item_account_record_info);
			holder.point = (TextView) convertView.findViewById(R.id.item_account_record_price);
			holder.time = (TextView) convertView.findViewById(R.id.item_account_record_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.info.setText(mlist.get(position).getRemark());
		// getPoint returns a String, so the value is shown as-is, with no sign or unit added.
		holder.point.setText(mlist.get(position).getPoint());
		holder.time.setText(mlist.get(position).getTime());
		return convertView;
	}

	static class ViewHolder {
		TextView info;
		TextView point;
		TextView time;
	}
}
