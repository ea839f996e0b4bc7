/*
 * Builds one order-confirmation block per shop in the cart. The CartInfo in mlist at a position
 * supplies the shop name and goods, and the OrderSubmit in olist at the same position holds that
 * shop's editable choices: delivery type, address, contact and remark. The two lists are matched
 * by index, so olist needs at least as many entries as mlist. Address and remark are edited in
 * other activities: a tap stores the block's position in static fields on MyApplication, and the
 * caller later runs setAddress or setRemark, which read those fields back, write into olist and
 * redraw.
 */
package com.selterel.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selterel.activity.OrderSubmitRemarkActivity;
import com.selterel.activity.mine.AddressListActivity;
import com.selterel.activity.store.StoreActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.AddressList;
import com.selterel.entity.newvs.CartInfo;
import com.selterel.entity.newvs.OrderSubmit;
import com.selterel.mthumbstreet.R;
import com.selterel.view.NoScrollListView;

import java.util.List;

public class OrderSubmitAdapter extends BaseAdapter {
	private List<CartInfo> mlist;
	private Context context;
	/**
	 * The per-shop choices, indexed like mlist; the adapter writes user choices here and callers
	 * read them back through getOlist.
	 */
	private List<OrderSubmit> olist;
	public List<OrderSubmit> getOlist() {
		return olist;
	}
	public void setOlist(List<OrderSubmit> olist) {
		this.olist = olist;
	}
	public OrderSubmitAdapter(Context context,List<CartInfo> list,List<OrderSubmit> olist){
		this.context = context;
		this.mlist = list;
		this.olist = olist;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_submit, null);
			holder = new ViewHolder();
			holder.listview = (NoScrollListView)convertView.findViewById(R.id.item_order_submit_lv);
			holder.shopname = (TextView)convertView.findViewById(R.id.item_order_submit_tv_shopname);
			holder.remark = (TextView)convertView.findViewById(R.id.item_order_submit_et_remark);
			holder.uname = (TextView)convertView.findViewById(R.id.item_order_submit_tv_uname);
			holder.utel = (TextView)convertView.findViewById(R.id.item_order_submit_tv_utel);
			holder.room = (TextView)convertView.findViewById(R.id.item_order_submit_tv_room);
			holder.community = (TextView)convertView.findViewById(R.id.item_order_submit_tv_community);
			holder.sendtype_rg = (RadioGroup)convertView.findViewById(R.id.item_order_submit_rg);
			holder.ll_deli_address2 = (LinearLayout)convertView.findViewById(R.id.item_order_submit_ll_deli_address2);
			holder.rl_address_choose = (RelativeLayout)convertView.findViewById(R.id.item_order_submit_rl_address_choose);
			holder.rl_shopname_choose = (RelativeLayout)convertView.findViewById(R.id.item_order_submit_rl_shopname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.shopname.setText(mlist.get(position).getShopname());
		// A new nested adapter is made on every bind, so a recycled block always lists the goods
		// of its current shop.
		OrderSubmitGoodAdapter comadapter = new OrderSubmitGoodAdapter(context,mlist.get(position).getShopgooditem());
		holder.listview.setAdapter(comadapter);
		// The address block shows only when an address is set. The fixed province-and-city prefix
		// is removed from the room text and shown on its own in community, so an address stored as
		// prefix plus room displays the room part alone.
		if (!TextUtils.isEmpty(olist.get(position).getAddress())) {
			holder.ll_deli_address2.setVisibility(View.VISIBLE);
			holder.uname.setText(olist.get(position).getUsername());
			holder.utel.setText(olist.get(position).getMobile());
			holder.room.setText(olist.get(position).getAddress().replaceAll("福建省福州市", ""));
			holder.community.setText("福建省福州市");
		}else{
			holder.ll_deli_address2.setVisibility(View.GONE);
		}
		final ViewHolder itemHolder = holder;
		// The delivery choice is written straight into olist, so the chosen type survives view
		// recycling. The RadioGroup's checked state and the picker are restored from olist on bind.
		holder.sendtype_rg.setOnCheckedChangeListener(null);
		// Any send type other than self-pickup, null included, is treated as home delivery. The
		// buttons are checked while the listener is cleared, so restoring the state writes nothing
		// back into olist.
		if ("买家自提".equals(olist.get(position).getSendtype())) {
			holder.sendtype_rg.check(R.id.item_order_submit_rb_type2);
			holder.rl_address_choose.setVisibility(View.GONE);
			holder.ll_deli_address2.setVisibility(View.GONE);
		} else {
			holder.sendtype_rg.check(R.id.item_order_submit_rb_type1);
			holder.rl_address_choose.setVisibility(View.VISIBLE);
		}
		// Each branch stores the chosen type in both the holder and olist. Home delivery shows the
		// address picker again, and shows the address block only when an address exists.
		// Self-pickup hides both.
		holder.sendtype_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.item_order_submit_rb_type1) {
					itemHolder.sendtype = "送货上门";
					olist.get(position).setSendtype(itemHolder.sendtype);
					itemHolder.rl_address_choose.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(olist.get(position).getAddress())) {
						itemHolder.ll_deli_address2.setVisibility(View.VISIBLE);
						itemHolder.uname.setText(olist.get(position).getUsername());
						itemHolder.utel.setText(olist.get(position).getMobile());
						itemHolder.room.setText(olist.get(position).getAddress().replaceAll("福建省福州市", ""));
						itemHolder.community.setText("福建省福州市");
					}else{
						itemHolder.ll_deli_address2.setVisibility(View.GONE);
					}
				} 
				if (checkedId == R.id.item_order_submit_rb_type2) {
					itemHolder.sendtype = "买家自提";
					olist.get(position).setSendtype(itemHolder.sendtype);
					itemHolder.rl_address_choose.setVisibility(View.GONE);
					itemHolder.ll_deli_address2.setVisibility(View.GONE);
						
				} 
				
			}
		});
		holder.rl_address_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						// Clearing mname before opening the address screen lets setAddress tell
						// whether a new address was chosen, since it acts only once mname is
						// filled again.
						MyApplication.mname = "";
						// Stored in a static field because the address screen is a separate
						// activity; setAddress reads it back.
						MyApplication.chooseAddressPosition = position;
						Intent intent = new Intent(context,AddressListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("isFromOrderSubmit", "true");
						context.startActivity(intent);
			}
		});
		holder.remark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//remark
				MyApplication.orderremark = "hrerhsdfhsdfhsfcv";
				// Read back by setRemark to decide which shop's remark to overwrite.
				MyApplication.orderremarkPosition = position;
				Intent intent = new Intent(context,OrderSubmitRemarkActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		holder.rl_shopname_choose.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StoreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Opens the store screen for the shop of this block, identified by its shop id.
				intent.putExtra("id", mlist.get(position).getShopid());
				context.startActivity(intent);
			}
		});
		// Set on every bind, so a recycled block never keeps another shop's remark.
		holder.remark.setText(olist.get(position).getRemark());
		return convertView;
	}
	
	static class ViewHolder{
		TextView shopname;
		TextView remark;
		TextView uname;
		TextView utel;
		TextView room;
		TextView community;
		LinearLayout ll_deli_address2;
		RelativeLayout rl_address_choose;
		RelativeLayout rl_shopname_choose;
		NoScrollListView listview ;
		private RadioGroup sendtype_rg;
		/**
		 * Starts as home delivery and tracks the holder's last choice; only the copy written into
		 * olist survives view recycling.
		 */
		String sendtype = "送货上门";
	}

	/**
	 * Applies the address picked in AddressListActivity to the block at chooseAddressPosition and
	 * adds back the prefix that getView strips for display. It does nothing while mname is still
	 * empty from the tap that opened the picker.
	 */
	public void setAddress() {
		if (!TextUtils.isEmpty(MyApplication.mname)) {
			int position = MyApplication.chooseAddressPosition;
			olist.get(position).setAddress("福建省福州市" + MyApplication.mroom);
			olist.get(position).setMobile(MyApplication.mtel);
			olist.get(position).setUsername(MyApplication.mname);
			refresh();
		}
		
	}
	/**
	 * Copies one address, with the prefix added, into every olist entry, so all shops start with
	 * the same delivery details; then redraws.
	 */
	public void initAddress(AddressList address) {
		for (int i = 0; i < olist.size(); i++) {
			olist.get(i).setAddress("福建省福州市" + address.getAddress());
			olist.get(i).setMobile(address.getMobile());
			olist.get(i).setUsername(address.getUsername());
		}
		
		refresh();
		
	}
	/**
	 * Unlike setAddress there is no check here: the olist entry at orderremarkPosition is always
	 * overwritten with the static remark.
	 */
	public void setRemark() {
		int position = MyApplication.orderremarkPosition;
		olist.get(position).setRemark(MyApplication.orderremark);
		refresh();
	}
	public void refresh(){
		notifyDataSetChanged();
	}

}
