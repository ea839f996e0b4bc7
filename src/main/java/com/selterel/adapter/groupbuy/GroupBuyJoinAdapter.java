/*
 * Lists group-buy join records, showing each joiner's name and the number of portions bought. The
 * list is kept by reference, and null counts as empty. New rows are inflated once, with both
 * TextViews cached in a tag holder. Every bind then refills them from the item at that position.
 */
package com.selterel.adapter.groupbuy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterel.entity.newvs.GroupbuyJoinPerson;
import com.selterel.mthumbstreet.R;

import java.util.List;

/**
 * 拼购详情里的参团记录：参团人和购买份数
 */
public class GroupBuyJoinAdapter extends BaseAdapter {
	private List<GroupbuyJoinPerson> mlist;
	private Context context;

	public GroupBuyJoinAdapter(Context context, List<GroupbuyJoinPerson> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_groupbuy_join_list1, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_groupbuy_join_name);
			holder.num = (TextView) convertView.findViewById(R.id.item_groupbuy_join_num);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the TextViews found when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getUsername());
		// The count gets a "份" suffix: a goodnumber of 3 shows as "3份".
		holder.num.setText(mlist.get(position).getGoodnumber() + "份");
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView num;
	}
}
