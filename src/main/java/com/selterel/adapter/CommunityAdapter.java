/*
 * Shows a list of Community objects with one name per grid cell. The list passed in is kept by
 * reference, and a null list counts as zero cells. getView inflates item_community only for a new
 * cell and keeps its TextView in a holder stored as the view's tag. Later binds of a recycled cell
 * therefore skip findViewById.
 */
package com.selterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterel.entity.newvs.Community;
import com.selterel.mthumbstreet.R;

import java.util.List;

/**
 * 社区选择gridView适配器，每格显示一个社区名称
 */
public class CommunityAdapter extends BaseAdapter {
	private Context context;
	private List<Community> mlist;

	public CommunityAdapter(Context context, List<Community> list) {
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
		// Every item reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_community, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_community);
			convertView.setTag(holder);
		} else {
			// Only works on views this method inflated, since only those carry this holder as
			// their tag.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getShequname());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
	}
}
