/*
 * Lists shops as rows with a picture and the shop's slogan, and opens a shop's page when its row
 * is tapped. Rows are recycled through a ViewHolder stored in the view's tag. Each bind reads the
 * shop at that position from the list given at construction.
 */
package com.selterel.adapter.store;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.activity.store.StoreActivity;
import com.selterel.entity.newvs.Store;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoreAdapter extends BaseAdapter {
	private Context context;
	private List<Store> mlist;
	private ImageLoader universalimageloader;

	public StoreAdapter(Context context, List<Store> mlist) {
		super();
		this.context = context;
		this.mlist = mlist;

		universalimageloader = ToolImage.initImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_store_list, parent, false);
			holder = new ViewHolder();

			holder.img = (ImageView) convertView.findViewById(R.id.item_store_iv);
			holder.shopkeyword = (TextView) convertView
					.findViewById(R.id.item_store_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// TextUtils.isEmpty covers both null and "", so either shows the fixed placeholder text
		// instead of a blank line.
		if (TextUtils.isEmpty(mlist.get(position).getShopkeyword())) {
			holder.shopkeyword.setText("暂无广告语");
		} else {
			holder.shopkeyword.setText(mlist.get(position).getShopkeyword());
		}
		ToolImage.displayImage(mlist.get(position).getShoppic(),holder.img);
		// The listener is rebound on every bind so a recycled row opens the shop now at its
		// position; the slogan extra carries the raw value, which may be empty, not the
		// placeholder.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StoreActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", mlist.get(position).getShopid());
				intent.putExtra("shopname", mlist.get(position).getShopname());
				intent.putExtra("shopkeyword", mlist.get(position)
						.getShopkeyword());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView shopname;
		TextView shopkeyword;
		ImageView img;
	}
}
