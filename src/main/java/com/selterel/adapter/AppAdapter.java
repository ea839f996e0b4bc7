/*
 * Shows one page of a list of resolved apps in a grid, eight cells per page. The constructor
 * copies only that page's slice into its own list, so the caller's list is not touched after
 * construction. A short last page gives fewer cells, and a page past the end gives none. getView
 * inflates a cell only when none is recycled, then loads the icon and label through the
 * PackageManager on every bind.
 */
package com.selterel.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.mthumbstreet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用图标gridView适配器，每页显示一段应用的图标和名称
 */
public class AppAdapter extends BaseAdapter {
	// 设置一页中显示的图标数量
	public static final int APP_PAGE_SIZE = 8;

	private Context context;
	private List<ResolveInfo> mList;
	/**
	 * Fetched once in the constructor and reused by getView to load each icon and label.
	 */
	private PackageManager pm;

	/**
	 * 只取第page页的那一段：第1页取下标8到15
	 */
	public AppAdapter(Context context, List<ResolveInfo> apps, int page) {
		super();
		this.context = context;
		pm = context.getPackageManager();
		mList = new ArrayList<ResolveInfo>();
		// Worked case: page 2 covers indices 16 to 23; with 20 apps only 16 to 19 are copied, and
		// the loop breaks at 20.
		for (int i = page * APP_PAGE_SIZE; i < (page + 1) * APP_PAGE_SIZE; i++) {
			if (i < apps.size()) {
				mList.add(apps.get(i));
			} else {
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position within this page is the id, so page 0 and page 1 both start at id 0.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_viewpage_gridview, parent, false);
		}
		ResolveInfo appInfo = mList.get(position);
		// Children are looked up on every bind, because no holder is cached on the recycled view.
		ImageView appicon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
		TextView appname = (TextView) convertView.findViewById(R.id.tvAppName);
		appicon.setImageDrawable(appInfo.loadIcon(pm));
		appname.setText(appInfo.loadLabel(pm));
		return convertView;
	}
}
