/*
 * Feeds the pictures of one shared post into a grid and sizes each tile as a square. The tile's
 * side is the screen width divided by the column count the caller passes in. getView inflates a
 * tile for each position and hands its URL to the image loader with fade-in options.
 */
package com.selterel.adapter.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GoodPic;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShareImageAdapter extends BaseAdapter {
	
	private Context context;
	private List<GoodPic> mlist;
	private ImageLoader universalimageloader;
	public ShareImageAdapter(Context context,List<GoodPic> list,int num) {
		this.context = context;
		this.mlist = list;
		this.numColumns = num;
		universalimageloader=ToolImage.initImageLoader(context);
	}
	/**
	 * Columns per grid row, used only for sizing and so required to be at least 1. For example, a
	 * 1080-pixel-wide display with 3 columns gives 360 by 360 tiles.
	 */
	private int numColumns;
	static class ViewHolder {
		ImageView img;
	}
	@Override
	public int getCount() {
		// A null picture list counts as empty, so the grid shows no tiles.
		return mlist == null ? 0:mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	ImageView img;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.item_share_image_list, parent,false);
		img = (ImageView) convertView.findViewById(R.id.item_share_image_iv);
		// The cast relies on the image's parent in the tile layout being a LinearLayout. The
		// height is then set equal to the width to make the tile square.
		LinearLayout.LayoutParams linearParams = ( LinearLayout.LayoutParams) img.getLayoutParams();
		linearParams.width = DensityUtil.getDisplayWidth(context)/numColumns;
		linearParams.height = linearParams.width;
		img.setLayoutParams(linearParams);
		universalimageloader.displayImage(mlist.get(position).getUrl(), img,
				ToolImage.getFadeOptions(MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
		return convertView;
	}
}
