/*
 * Shows each Store as a grid cell with its shop name and picture, and opens StoreActivity with the
 * shop id when the cell is tapped. A cell is inflated, and its views cached in a ViewHolder, only
 * when no recycled view is passed in.
 */
package com.selterel.adapter.store;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.activity.store.StoreActivity;
import com.selterel.entity.newvs.Store;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoreGridAdapter extends BaseAdapter{
	private Context context;
	private List<Store> mlist;
	private ImageLoader universalimageloader;

	public StoreGridAdapter(Context context,List<Store> mlist) {
		super();
		this.context = context;
		this.mlist = mlist;
		universalimageloader = ToolImage.initImageLoader(context);
	}
	@Override
	public int getCount() {
		// A null list gives zero cells, but getItem and getView still need a non-null list.
		return mlist == null ? 0 : mlist.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_store_all_gridview, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_store_all_gv_iv);
			holder.shopname = (TextView) convertView.findViewById(R.id.item_store_all_gv_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.shopname.setText(mlist.get(position).getShopname());
		ToolImage.displayImage(mlist.get(position).getShoppic(), holder.img);
		// The listener is set on every bind, so a recycled cell opens the shop for its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context, StoreActivity.class);
				// Needed because context may not be an Activity, and a non-Activity context cannot
				// start an activity outside a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", mlist.get(position).getShopid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView shopname,shopkeyword;
	}
}
