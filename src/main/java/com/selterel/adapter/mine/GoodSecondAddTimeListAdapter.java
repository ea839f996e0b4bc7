/*
 * Shows GoodSecondTime entries as a time plus a count suffixed with 份, each optionally with a
 * delete icon. isAdd, fixed at construction, decides whether the icon is visible. Tapping the icon
 * removes that entry from the shared list and redraws. Rows are recycled through ViewHolder tags.
 */
package com.selterel.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.entity.newvs.GoodSecondTime;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodSecondAddTimeListAdapter extends BaseAdapter {
	private static String TAG = "GoodSecondAddTimeListAdapter";
	private Context context;
	private List<GoodSecondTime> mlist;
	private Boolean isAdd;


	private ImageLoader universalimageloader;

	/**
	 * Returns the live list, so entries removed by the delete icon show up for the caller too.
	 */
	public List<GoodSecondTime> getMlist() {
		return mlist;
	}

	/**
	 * Replacing the list does not redraw by itself; call refresh afterwards.
	 */
	public void setMlist(List<GoodSecondTime> mlist) {
		this.mlist = mlist;
	}

	public GoodSecondAddTimeListAdapter(Context context, List<GoodSecondTime> list, Boolean isAdd) {
		this.context = context;
		this.mlist = list;
		this.isAdd = isAdd;
		universalimageloader = ToolImage.initImageLoader(context);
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a newly inflated row looks up its child views. A recycled row gets them back from
		// its tag, which is why setTag must run for new rows.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_good_second_time, parent, false);
			holder = new ViewHolder();
			holder.del = (ImageView) view.findViewById(R.id.item_good_second_time_iv_flag);
			holder.time = (TextView) view.findViewById(R.id.item_good_second_time_tv_time);
			holder.total = (TextView) view.findViewById(R.id.item_good_second_time_tv_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.time.setText(mlist.get(position).getTime());
		holder.total.setText(mlist.get(position).getTotal() + "份");
		if (isAdd) {
			holder.del.setVisibility(View.VISIBLE);
		}else {
			holder.del.setVisibility(View.GONE);
		}
		// A new listener is set on each bind so that it captures the row's current position. After
		// a removal, refresh rebinds the visible rows: deleting index 1 of three entries leaves
		// two, and the entry that was at index 2 is now bound at 1.
		holder.del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mlist.remove(position);
				refresh();
			}
		});
		return view;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Caches one row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView time;
		public TextView total;
		public ImageView del;
	}
}
