/*
 * Lays out a good's detail pictures one under another, each stretched to the full display width
 * with its height scaled to keep the picture's shape. When the stored width is known the size is
 * set at once. Otherwise the image is loaded first and resized from the loaded bitmap's own
 * dimensions. A fresh row view is inflated on every call, so no view is reused.
 */
package com.selterel.adapter.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GoodPic;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class StoreGoodInfoImageAdapter extends BaseAdapter {
	private Context context;
	private List<GoodPic> mlist;
	ImageView img;
	private ImageLoader universalimageloader;

	public StoreGoodInfoImageAdapter(Context context, List<GoodPic> mlist) {
		super();
		this.context = context;
		this.mlist = mlist;

		universalimageloader = ToolImage.initImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		// Inflates anew each time and ignores convertView, so sizes set on one row cannot leak
		// into another.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_store_good_info_image_list, parent, false);

		img = (ImageView) convertView.findViewById(R.id.item_store_iv);
		// The cast assumes the image sits in a LinearLayout in the row layout.
		final LayoutParams linearParams = (LayoutParams) img.getLayoutParams();
		
		// A stored width of 0 means the size is unknown, so the else branch measures the loaded
		// bitmap instead.
		if (mlist.get(position).getWidth()!=0) {
			int ywidth = mlist.get(position).getWidth();
			int yheight = mlist.get(position).getHeight();
			linearParams.width = DensityUtil.getDisplayWidth(context);
			// Integer math keeps the aspect ratio: 800x600 stored on a 1080-wide display gives
			// 1080 * 600 / 800 = 810; any fraction is dropped.
			int newheight = linearParams.width * yheight / ywidth;
			linearParams.height = newheight;
			img.setLayoutParams(linearParams);
			ToolImage.displayImage(mlist.get(position).getUrl(),img);
		}else {
			// the field is reassigned by later rows, so keep this row's view
			final ImageView currentImg = img;
			// Loads with the app's loading, error and empty placeholders; only a finished load
			// resizes the view, so a failed one keeps the layout's size.
			universalimageloader.displayImage(mlist.get(position).getUrl(),
					img, ToolImage.getFadeOptions(MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					System.out.println();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					LayoutParams linearParams = (LayoutParams) currentImg
							.getLayoutParams();
					int ywidth = loadedImage.getWidth();
					int yheight = loadedImage.getHeight();
					linearParams.width = DensityUtil
							.getDisplayWidth(context);
					// Same scaling as above but from the bitmap, e.g. 400x300 on a 1080-wide
					// display gives height 810.
					int newheight = linearParams.width * yheight / ywidth;
					linearParams.height = newheight;
					currentImg.setLayoutParams(linearParams);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}		
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
	}
}
