/*
 * Fills a grid of goods with picture, name, current price and struck-through original price, and
 * opens the good's detail page on tap. Cells are recycled through a ViewHolder kept in the view's
 * tag. Each bind reads the good at that position from the list given at construction.
 */
package com.selterel.adapter.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.activity.store.StoreGoodInfoActivity;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoreGoodAdapter extends BaseAdapter {
	private Context context;
	private List<StoreGood> mlist;
	private ImageLoader universalimageloader;

	public StoreGoodAdapter(Context context, List<StoreGood> mlist) {
		super();
		this.context = context;
		this.mlist = mlist;

		universalimageloader = ToolImage.initImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero cells instead of failing.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each cell reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_store_home_gridview, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.item_store_gv_iv);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_store_gv_tv_name);
			holder.pprice = (TextView) convertView
					.findViewById(R.id.item_store_gv_tv_pprice);
			holder.oprice = (TextView) convertView
					.findViewById(R.id.item_store_gv_tv_oprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getGoodname());
		// Both prices are shown as stored, with a ￥ prefix added and no number formatting.
		holder.pprice.setText("￥" + mlist.get(position).getGoodprice());
		holder.oprice.setText("￥" + mlist.get(position).getOriginalprice());
		// setFlags overwrites every paint flag with strike-through, which removes anti-aliasing,
		// so it is turned on again on the next line.
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.oprice.getPaint().setAntiAlias(true);
		ToolImage.displayImage(mlist.get(position).getGoodpic(),holder.img);

		// Rebound on each bind because a recycled cell may now show a different good.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						StoreGoodInfoActivity.class);
				// Needed so startActivity works when the context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", mlist.get(position).getGoodid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView pprice;
		TextView oprice;
		ImageView img;
	}
}
