/*
 * Serves as a base list adapter that both feeds an AdapterView and receives data pages through
 * IDataAdapter. getView gets a new or recycled ViewHolder, then hands it and the item to the
 * subclass's convert. notifyDataChanged either replaces or extends the shared list and then asks
 * the view to redraw.
 */
package com.selterel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类只在convert里把一条数据绑定到ViewHolder。
 * 数据由MVCHelper通过notifyDataChanged送来，刷新时替换，加载更多时追加。
 */
public abstract class CommonAdapter<T> extends BaseAdapter implements IDataAdapter<List<T>> {
	protected Context context;
	/**
	 * Starts empty and is never reassigned, so getCount is 0 until the first data arrives.
	 */
	protected List<T> mlist = new ArrayList<T>();
	private int layoutId;

	public CommonAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public T getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/**
	 * 把一条数据显示到一行上
	 */
	public abstract void convert(ViewHolder holder, T bean);

	@Override
	public void notifyDataChanged(List<T> data, boolean isRefresh) {
		// Worked case: holding 10 items, a refresh with 5 leaves 5, while a load-more with 5
		// leaves 15. The data must not be null, since addAll throws on null.
		if (isRefresh) {
			mlist.clear();
		}
		mlist.addAll(data);
		// Without this call the list keeps drawing the old rows even though mlist has changed.
		notifyDataSetChanged();
	}

	@Override
	public List<T> getData() {
		// Returns the live list, not a copy, so changes made by a caller bypass
		// notifyDataSetChanged.
		return mlist;
	}
}
