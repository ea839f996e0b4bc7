/*
 * Lists TypeList categories, one RadioButton per row labelled with the category name. The list is
 * kept by reference, and null counts as empty. New rows are inflated from item_radio, and the
 * button is cached in a tag holder. Only the button's text is bound; its checked state is never
 * set here.
 */
package com.selterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.selterel.entity.TypeList;
import com.selterel.mthumbstreet.R;

import java.util.List;

/**
 * 分类选择列表适配器，每行显示一个分类名称；点击由列表的onItemClick处理
 */
public class TypeAdapter extends BaseAdapter {
	private Context context;
	private List<TypeList> mlist;

	public TypeAdapter(Context context, List<TypeList> list) {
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
		// Every row reports id 0, so a click handler must use the position, not the id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_radio, parent, false);
			holder = new ViewHolder();
			holder.radio = (RadioButton) convertView.findViewById(R.id.item_radio_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row gets new text but keeps whatever checked state its button already had.
		holder.radio.setText(mlist.get(position).getTypename());
		return convertView;
	}

	static class ViewHolder {
		RadioButton radio;
	}
}
