/*
 * Lists store goods to pick from when setting up a flash sale, showing name, current price and a
 * struck-through original price. The list is kept by reference, and null counts as empty. The
 * strike-through is applied once, when a row is inflated; because the Paint stays with the
 * recycled TextView, it persists across binds. getView then refills the three texts from the item
 * at that position.
 */
package com.selterel.adapter.mine;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterel.entity.newvs.StoreGood;
import com.selterel.mthumbstreet.R;

import java.util.List;

/**
 * 设置秒杀时选择在售商品的列表：商品名、现价和划掉的原价
 */
public class GoodSecondGoodListAdapter extends BaseAdapter {
	private Context context;
	private List<StoreGood> mlist;

	public GoodSecondGoodListAdapter(Context context, List<StoreGood> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_good_second_choose, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_good_second_choose_gname);
			holder.pprice = (TextView) convertView.findViewById(R.id.item_good_second_choose_pprice);
			holder.oprice = (TextView) convertView.findViewById(R.id.item_good_second_choose_oprice);
			// 原价加删除线
			holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// setFlags replaces all of the paint's flags, including anti-aliasing, so
			// anti-aliasing is turned back on here.
			holder.oprice.getPaint().setAntiAlias(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getGoodname());
		// Both prices get a yuan sign prefix: a goodprice of 9.9 shows as "￥9.9".
		holder.pprice.setText("￥" + mlist.get(position).getGoodprice());
		holder.oprice.setText("￥" + mlist.get(position).getOriginalprice());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView pprice;
		TextView oprice;
	}
}
