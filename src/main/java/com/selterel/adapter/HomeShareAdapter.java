/*
 * Binds a list of ShareInfo records to rows that show the share's first picture, loaded through
 * Universal Image Loader, and its good count as the text of a CheckBox. Rows are recycled through
 * a ViewHolder kept as the view tag. Tapping a row opens ShareDetailActivity with that share's id.
 */
package com.selterel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.selterel.activity.share.ShareDetailActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GoodPic;
import com.selterel.entity.newvs.ShareInfo;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeShareAdapter extends BaseAdapter {
	private List<ShareInfo> mlist;
	private Context context;
    /**
     * Obtained once from ToolImage in the constructor and reused for every row.
     */
    private ImageLoader universalimageloader;
	public HomeShareAdapter(Context context,List<ShareInfo> list){
		this.context = context;
		this.mlist = list;
		universalimageloader = ToolImage.initImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids never tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the view to it.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_share, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.item_home_share_iv);
            holder.znum = (CheckBox)convertView.findViewById(R.id.item_home_share_znum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.znum.setText(mlist.get(position).getGood());
        // Only the first picture of each share is shown, so each share needs at least one picture
        // or get(0) throws.
        universalimageloader.displayImage(mlist.get(position).getSharepic().get(0).getUrl(),holder.img,ToolImage.getFadeOptions(MyApplication.loadingImageResId,MyApplication.errorImageResid,MyApplication.emptyImageResId));
		// The listener is replaced on every bind because a recycled view may have shown another
		// position; the captured position picks the share to open.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShareDetailActivity.class);
				// Starting an activity from a Context that is not an Activity requires this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("shareid", mlist.get(position).getShareid());
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}
	static class ViewHolder{
		ImageView img ;
        CheckBox znum;
	}
}
