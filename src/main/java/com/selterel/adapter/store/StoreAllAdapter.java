/*
 * Backs a grid of all shops, showing each shop's name and picture, and opens the shop's page on
 * tap. It implements the shizhefei MVC IDataAdapter, so a data loader pushes pages into it through
 * notifyDataChanged and reads them back through getData. The list starts empty and is owned by the
 * adapter.
 */
package com.selterel.adapter.store;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.activity.store.StoreActivity;
import com.selterel.entity.newvs.Store;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class StoreAllAdapter extends BaseAdapter implements IDataAdapter<List<Store>> {
	private Context context;
	/**
	 * Created empty, never replaced, so it is never null; getData hands out this same list.
	 */
	private List<Store> mlist = new ArrayList<Store>();

	public StoreAllAdapter(Context context) {
		super();
		this.context = context;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_store_all_gridview, parent, false);
			holder = new ViewHolder();

			holder.img = (ImageView) convertView.findViewById(R.id.item_store_all_gv_iv);
			holder.shopname = (TextView) convertView
					.findViewById(R.id.item_store_all_gv_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.shopname.setText(mlist.get(position).getShopname());
		ToolImage.displayImage(mlist.get(position).getShoppic(),holder.img);
		
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StoreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Only the shop id is passed on, unlike StoreAdapter, which also sends name and
				// slogan.
				intent.putExtra("id", mlist.get(position).getShopid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView shopname;
		ImageView img;
	}

	@Override
	public void notifyDataChanged(List<Store> data, boolean isRefresh) {
		// A refresh drops the rows already shown; otherwise the new page is appended after them,
		// e.g. 20 rows plus a 10-row page gives 30.
		if (isRefresh) {
            mlist.clear();
        }
        mlist.addAll(data);
        notifyDataSetChanged();
	}

	@Override
	public List<Store> getData() {
		return mlist;
	}
}
