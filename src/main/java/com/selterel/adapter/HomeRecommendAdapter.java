/*
 * Shows recommended store goods as grid cells, using the same cell layout as the other home
 * adapters. Each cell has a picture, name, price and a struck-through original price. A tap opens
 * StoreGoodInfoActivity with that good's id. One image loader from ToolImage serves all cells, and
 * rows keep their views in a ViewHolder set as the view tag.
 */
package com.selterel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.activity.store.StoreGoodInfoActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeRecommendAdapter extends BaseAdapter {

	private Context context;

	private List<StoreGood> mlist;

	private ImageLoader universalimageloader;

	public HomeRecommendAdapter(Context context, List<StoreGood> mlist) {
		this.context = context;
		this.mlist = mlist;
		universalimageloader = ToolImage.initImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the grid shows no cells.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_store_home_gridview, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_store_gv_iv);
			holder.name = (TextView) convertView.findViewById(R.id.item_store_gv_tv_name);
			holder.pprice = (TextView) convertView.findViewById(R.id.item_store_gv_tv_pprice);
			holder.oprice = (TextView) convertView.findViewById(R.id.item_store_gv_tv_oprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getGoodname());
		// Values are joined directly after the yuan sign: "15" becomes "￥15", and a null value
		// becomes "￥null".
		holder.pprice.setText("￥" + mlist.get(position).getGoodprice());
		holder.oprice.setText("￥" + mlist.get(position).getOriginalprice());
		// setFlags overwrites every paint flag, including anti-aliasing, which the next line
		// restores. This is redone on each bind.
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.oprice.getPaint().setAntiAlias(true);
		// The placeholder ids from MyApplication go to ToolImage's fade options for the loading,
		// error and empty cases.
		universalimageloader.displayImage(mlist.get(position).getGoodpic(), holder.img,
				ToolImage.getFadeOptions(MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
		// The listener is replaced on each bind, so it captures the current position rather than
		// the one the view was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,StoreGoodInfoActivity.class);
				// Needed because the context is not known to be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", mlist.get(position).getGoodid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView name;
		TextView pprice;
		TextView oprice;
	}
}
