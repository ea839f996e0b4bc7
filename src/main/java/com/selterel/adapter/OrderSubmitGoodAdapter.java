/*
 * Lists one shop's goods on the order confirmation screen, showing name, quantity and unit price
 * per row. The list is kept by reference, and null counts as empty. Each new row is inflated once
 * and its three TextViews are cached in a tag holder. getView then refills them from the item at
 * that position on every bind, including for recycled rows.
 */
package com.selterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterel.entity.newvs.CartShopGood;
import com.selterel.mthumbstreet.R;

import java.util.List;

/**
 * 确认订单里一个店铺的商品：名称、数量和单价
 */
public class OrderSubmitGoodAdapter extends BaseAdapter {
	private Context context;
	private List<CartShopGood> mlist;

	public OrderSubmitGoodAdapter(Context context, List<CartShopGood> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_submit_good, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_order_submit_good_tv_name);
			holder.num = (TextView) convertView.findViewById(R.id.item_order_submit_good_tv_num);
			holder.price = (TextView) convertView.findViewById(R.id.item_order_submit_good_tv_price);
			convertView.setTag(holder);
		} else {
			// A recycled row already has its holder, so no lookups are needed here.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getGoodname());
		// The quantity gets an "x" prefix: a goodnumber of 3 shows as "x3".
		holder.num.setText("x" + mlist.get(position).getGoodnumber());
		// The price gets a yuan sign prefix: a goodprice of 12.50 shows as "￥12.50".
		holder.price.setText("￥" + mlist.get(position).getGoodprice());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView num;
		TextView price;
	}
}
