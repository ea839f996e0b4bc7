/*
 * Lists the goods of one order, and each row shows an OrderGood's image, name, price and quantity.
 * The order-type string given at construction decides which detail screen a tapped row opens.
 * Every branch passes the good's id under the extra "id".
 */
package com.selterel.adapter.mine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.activity.groupbuy.GroupBuyInfoActivity;
import com.selterel.activity.store.StoreGoodInfoActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.OrderGood;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderDishAdapter extends BaseAdapter{
	
	private Context context ;
	private List<OrderGood> mlist;
	/**
	 * These view fields are reassigned on every getView call and refer only to the row bound last.
	 */
	private ImageView img;
	private TextView name;
	private TextView price;
	private TextView num;
	private ImageLoader universalimageloader;
	/**
	 * Compared with fixed order-type labels on each click; a null value here makes the click
	 * throw.
	 */
	String ordertype;
	
	public OrderDishAdapter(Context context, List<OrderGood> mlist ,String ordertype) {
		super();
		this.context = context;
		this.mlist = mlist;
		this.ordertype = ordertype;
		universalimageloader = ToolImage.initImageLoader(context);
	}
	@Override
	public int getCount() {
		return (mlist ==null ? 0 : mlist.size());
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
		// A fresh row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.item_user_order_good ,null);
		img = (ImageView) view.findViewById(R.id.item_order_good_iv_img);
		name = (TextView) view.findViewById(R.id.item_order_good_tv_name);
		price = (TextView) view.findViewById(R.id.item_order_good_tv_price);
		num = (TextView) view.findViewById(R.id.item_order_good_tv_num);
		if (view != null) {
			name.setText(mlist.get(position).getGoodname());
			price.setText(mlist.get(position).getGoodprice());
			num.setText(mlist.get(position).getGoodnumber());
			// The fade options supply the app-wide placeholder images for the loading, error and
			// empty-URL states.
			universalimageloader.displayImage(mlist.get(position).getGoodpic(),
					img, ToolImage.getFadeOptions(
							MyApplication.loadingImageResId,
							MyApplication.errorImageResid,
							MyApplication.emptyImageResId));
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Group-buy and 拼购 orders both open GroupBuyInfoActivity. Merchant orders, and any
				// other type, open StoreGoodInfoActivity.
				if (ordertype.equals("团购订单")) {
					Intent intent = new Intent(context,GroupBuyInfoActivity.class);
					// NEW_TASK is needed to start an activity from a Context that is not an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", mlist.get(position).getGoodid());
					context.startActivity(intent);
				}else if (ordertype.equals("拼购订单")) {
					Intent intent = new Intent(context,GroupBuyInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", mlist.get(position).getGoodid());
					context.startActivity(intent);
				}else if (ordertype.equals("商家订单")) {
					Intent intent = new Intent(context , StoreGoodInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", mlist.get(position).getGoodid());
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context,StoreGoodInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", mlist.get(position).getGoodid());
					context.startActivity(intent);
				}
			}
		});
		return view;
	}
	
	/**
	 * Call after changing the shared list so that the ListView redraws its rows.
	 */
	public void refresh(){
		notifyDataSetChanged();
	}
	
}
