/*
 * Shows a list of GoodSecond items for a management screen and opens GoodSecondAddActivity when a
 * row is tapped. getView reuses inflated rows through the ViewHolder kept as each row's tag. It
 * fills in the name, both prices, start time, type, status flag, a computed discount and the
 * image, then attaches a click listener that passes the row's spikeid. The list is held by
 * reference, so a caller changes it and then calls notifyDataSetChanged.
 */
package com.selterel.adapter.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selterel.activity.mine.GoodSecondAddActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GoodSecond;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class GoodSecondManageAdapter extends BaseAdapter {
	private Context context ;
	private List<GoodSecond> mlist;
	private ImageLoader universalimageloader;
	
	public GoodSecondManageAdapter(Context context, List<GoodSecond> mlist) {
		super();
		this.context = context;
		this.mlist = mlist;
		// The image loader is fetched once per adapter and shared by every row bind.
		universalimageloader = ToolImage.initImageLoader(context);
	}
	

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return (mlist == null ? 0 : mlist.size());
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
		// A row is inflated only when the ListView has none to recycle; storing the ViewHolder as
		// the tag saves the findViewById calls on later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_good_second_manage_list,parent,false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_good_second_manage_iv_img);
			holder.flag = (ImageView) convertView.findViewById(R.id.item_good_second_manage_iv_flag);
			holder.name = (TextView) convertView.findViewById(R.id.item_good_second_manage_tv_name);
			holder.pprice = (TextView) convertView.findViewById(R.id.item_good_second_manage_tv_pprice);
			holder.oprice = (TextView) convertView.findViewById(R.id.item_good_second_manage_tv_oprice);
			holder.goodtype = (TextView) convertView.findViewById(R.id.item_good_second_manage_tv_goodtype);
			holder.time = (TextView) convertView.findViewById(R.id.item_good_second_manage_tv_time);
			holder.discount = (TextView) convertView.findViewById(R.id.item_good_second_manage_tv_discount);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getGoodname());
		holder.pprice.setText(String.valueOf("￥" +mlist.get(position).getSpikeprice()));
		holder.oprice.setText(String.valueOf(mlist.get(position).getGoodprice()));
		// setFlags replaces every paint flag with strike-through alone, which clears
		// anti-aliasing, so the next line turns it back on; the original price is drawn crossed
		// out.
		holder.oprice.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );
        holder.oprice.getPaint().setAntiAlias(true);
		holder.time.setText(String.valueOf(mlist.get(position).getStarttime()));
		// Both branches are needed because a recycled row keeps the flag visibility of its
		// previous item; status 1 shows the flag and any other value hides it.
		if (mlist.get(position).getGoodstatus() == 1) {
			holder.flag.setVisibility(View.VISIBLE);
		}else{
			holder.flag.setVisibility(View.GONE);
		}
		//设置折扣
        double discountnum = (Double.parseDouble(mlist.get(position).getSpikeprice()) / Double.parseDouble(mlist.get(position).getGoodprice()) )* 10;
        // The pattern keeps one decimal digit and at least one integer digit, e.g. 6.666 shows as
        // 6.7 and 0.5 as 0.5.
        DecimalFormat df = new DecimalFormat("######0.0");
        holder.discount.setText(df.format(discountnum)+"折");
        
		holder.goodtype.setText(mlist.get(position).getGoodtype());
		
		universalimageloader.displayImage(mlist.get(position).getGoodpic(), holder.img, ToolImage.getFadeOptions(
				MyApplication.loadingImageResId,
				MyApplication.errorImageResid,
				MyApplication.emptyImageResId));
		// A new listener is set on every bind, so a recycled row opens the item at its current
		// position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Gson gson = new Gson();
				Intent intent = new Intent(context, GoodSecondAddActivity.class);
				// NEW_TASK is needed to start an activity from a Context that is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", "秒杀详情");
				// The detail screen receives act "delete" together with this row's spikeid.
				intent.putExtra("act", "delete");
				intent.putExtra("spikeid", mlist.get(position).getSpikeid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the eight child views of one row; it is created once per inflated row and kept as
	 * that row's tag.
	 */
	static class ViewHolder{
		ImageView img;
		ImageView flag;
		TextView name;
		TextView pprice;
		TextView oprice;
		TextView goodtype;
		TextView time;
		TextView discount;
	}

}
