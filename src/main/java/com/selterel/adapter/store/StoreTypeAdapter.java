/*
 * Adapter for one page of a paged grid of store types. The constructor copies at most PAGE_SIZE
 * types for the given page. getView shows each type's name and picture, and a tap opens
 * StoreAllListActivity with the type's id and name.
 */
package com.selterel.adapter.store;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterel.activity.store.StoreAllListActivity;
import com.selterel.entity.newvs.StoreType;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家分类gridView适配器
 */
public class StoreTypeAdapter extends BaseAdapter {
	// 设置一页中显示的图标数量
	public static final int PAGE_SIZE = 8;

	private Context context;
	private List<StoreType> mList;
	private ImageLoader universalimageloader;
	int page;

	public StoreTypeAdapter(Context context, List<StoreType> homeBusTypes,int page) {
		super();
		this.context = context;
		this.page = page;
		mList = new ArrayList<StoreType>();
		// Copies indices from page*PAGE_SIZE up to, but not including, (page+1)*PAGE_SIZE,
		// stopping at the end of the list. With 11 types, page 1 takes indices 8, 9 and 10, and a
		// page past the end leaves mList empty. homeBusTypes must be non-null.
		for (int i = page * PAGE_SIZE; i < (page + 1) * PAGE_SIZE; i++) {
			if (i < homeBusTypes.size()) {
				mList.add(homeBusTypes.get(i));
			} else {
				break;
			}
		}

		universalimageloader = ToolImage.initImageLoader(context);
	}
	@Override
	public int getCount() {
		// Always between 0 and PAGE_SIZE.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No view holder is used, so both child views are looked up again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_viewpage_gridview, parent, false);

		}
		StoreType storeType = mList.get(position);
		ImageView icon;
		TextView typename;

		icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
		typename = (TextView) convertView.findViewById(R.id.tvAppName);

		// 动态调整item中的元素的大小
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) typename
				.getLayoutParams();
		linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Each label gets a quarter of the screen width, recomputed on every bind.
		linearParams.width = DensityUtil.getDisplayWidth(context) / 4;
		typename.setLayoutParams(linearParams);


		typename.setText(storeType.getTypename());
		ToolImage.displayImage(storeType.getPic(),  icon);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The intent is kept in a field and replaced on each tap. Its extras are read from
				// mList at tap time.
				intent = new Intent(context, StoreAllListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("shoptypeid", mList.get(position).getTypeid());
				intent.putExtra("shoptypename", mList.get(position).getTypename());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	Intent intent;
}
