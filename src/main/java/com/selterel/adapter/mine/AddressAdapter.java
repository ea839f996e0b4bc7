/*
 * Shows a list of AddressList records, inflating one item_mine_address row per entry with the user
 * name, mobile, address and a fixed region text. A flag icon is shown only for the default
 * address. getView builds a fresh row on every call and ignores the recycled view it is given. The
 * owner changes the list it passed in and calls refresh to redraw.
 */
package com.selterel.adapter.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.entity.newvs.AddressList;
import com.selterel.mthumbstreet.R;

import java.util.List;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class AddressAdapter extends BaseAdapter {
private Context context;
	private List<AddressList> mlist;
	// These views are overwritten on each getView call, so they only ever refer to the row built
	// most recently.
	private TextView name, tel, room, community;
	private ImageView def;

	public AddressAdapter(Context context, List<AddressList> list) {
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
		// Every position reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_address, null);
		name = (TextView) convertView.findViewById(R.id.item_address_tv_name);
		tel = (TextView) convertView.findViewById(R.id.item_address_tv_tel);
		room = (TextView) convertView.findViewById(R.id.item_address_tv_room);
		community = (TextView) convertView.findViewById(R.id.item_address_tv_community);
		def = (ImageView) convertView.findViewById(R.id.item_address_iv_def_flag);
		if (convertView != null) {
			name.setText(mlist.get(position).getUsername());
			tel.setText(mlist.get(position).getMobile());
			room.setText(mlist.get(position).getAddress());
			community.setText("福建省福州市");
			// Only the exact string "1" marks the default address; any other value hides the flag,
			// and the call expects getIsdefault to return a non-null string.
			if (mlist.get(position).getIsdefault().equals("1")) {
				def.setVisibility(View.VISIBLE);
			} else {
				def.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void refresh() {
		notifyDataSetChanged();
	}
}
