/*
 * Lists the people signed up for an activity, one row each with name, head count and, optionally,
 * car info. The iscar flag is fixed at construction and applies to every row alike. New rows are
 * inflated once with their three TextViews cached in a tag holder. getView rebinds all fields on
 * each call.
 */
package com.selterel.adapter.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterel.entity.newvs.ActivityJoinPerson;
import com.selterel.mthumbstreet.R;

import java.util.List;

/**
 * 活动详情里的报名人列表：姓名、人数，活动需要用车时再显示是否有车
 */
public class ActivityJoinAdapter extends BaseAdapter {
	private List<ActivityJoinPerson> mlist;
	private Context context;
	/**
	 * 活动是否需要用车，false时隐藏每行的用车信息
	 */
	private boolean iscar;

	public ActivityJoinAdapter(Context context, List<ActivityJoinPerson> list, boolean iscar) {
		this.context = context;
		this.mlist = list;
		this.iscar = iscar;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_join_list1, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_join_person_name);
			holder.joinnum = (TextView) convertView.findViewById(R.id.item_join_person_num);
			holder.havacart = (TextView) convertView.findViewById(R.id.item_join_person_havacart);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse the TextViews cached when the row was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getUsername());
		// 人数显示为 大人数+"大"+儿童数+"小"，例如"2大1小"
		holder.joinnum.setText(mlist.get(position).getAdult() + "大" + mlist.get(position).getChildren() + "小");
		// Visibility is set in both branches because rows are recycled, so each bind restates it
		// instead of relying on the row's previous state.
		if (iscar) {
			holder.havacart.setText(mlist.get(position).getIscar());
			holder.havacart.setVisibility(View.VISIBLE);
		} else {
			holder.havacart.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView joinnum;
		TextView havacart;
	}
}
