/*
 * Binds a list of Groupbuy entries to list rows and opens GroupBuyInfoActivity for the tapped
 * entry. getView either inflates a new row or reuses a recycled one, then fills it from the entry
 * at that position and attaches a click handler that passes the entry's good id. Row widgets are
 * looked up once per inflated view and kept in a ViewHolder stored as the view's tag, so recycled
 * rows skip findViewById. The adapter keeps the caller's list reference rather than a copy, so
 * later changes to that list show up after notifyDataSetChanged.
 */
package com.selterel.adapter.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.activity.groupbuy.GroupBuyInfoActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Groupbuy;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 拼购列表分配器
 */
public class GroupBuyAdapter extends BaseAdapter {

	private ImageLoader universalimageloader;
	private Context context;
	/**
	 * Backing list as handed in by the caller; when it is null, getCount reports zero rows.
	 */
	private List<Groupbuy> mlist;

	public GroupBuyAdapter(Context context, List<Groupbuy> groupList) {
		super();
		this.context = context;
		this.mlist = groupList;
		// One image loader is obtained per adapter and reused for every row's picture.
		universalimageloader = ToolImage.initImageLoader(context);
	}

	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so a new one is inflated. Passing
		// attachToRoot as false gives the row the parent's layout params without adding it to the
		// parent.
		if (convertView == null) {
			// 获得布局文件
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_groupbuy_list, parent, false);

			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.item_grouplist_iv_img);
			holder.flag = (ImageView) convertView
					.findViewById(R.id.item_grouplist_iv_flag);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_grouplist_tv_name);
			holder.pprice = (TextView) convertView
					.findViewById(R.id.item_grouplist_tv_pprice);
			holder.oprice = (TextView) convertView
					.findViewById(R.id.item_grouplist_tv_oprice);
			holder.start_num = (TextView) convertView
					.findViewById(R.id.item_grouplist_tv_effect_num);
			holder.people = (TextView) convertView
					.findViewById(R.id.item_grouplist_tv_start_person);
			holder.join_num = (TextView) convertView
					.findViewById(R.id.item_grouplist_tv_join_nnum);
			convertView.setTag(holder);
		} else {
			// On a recycled row, the holder saved in its tag already points at that row's widgets.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getGoodname());
		holder.pprice.setText(String.valueOf("￥" + mlist.get(position).getGoodprice()));
		holder.oprice.setText(String.valueOf(mlist.get(position).getOriginalprice()));
		// 设置TextView显示删除线
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// setFlags replaces every paint flag with the strike-through flag alone, which drops
		// anti-aliasing, so anti-aliasing is turned back on here.
		holder.oprice.getPaint().setAntiAlias(true);
		holder.start_num.setText(String.valueOf(mlist.get(position).getAmount()));
		holder.people.setText(mlist.get(position).getUsername());
		holder.join_num.setText(String.valueOf(mlist.get(position).getSalecount()));
		// 判断是否截团
		if (mlist.get(position).getGoodstatus() != null && mlist.get(position).getGoodstatus().equals("已截团")) {
			// The flag shows only when goodstatus equals "已截团"; a null status hides it. Both
			// branches set visibility because a recycled row may still carry the previous entry's
			// state.
			holder.flag.setVisibility(View.VISIBLE);
		} else {
			holder.flag.setVisibility(View.GONE);
		}

		// Loads goodpic into img asynchronously, using the three placeholder resource ids from
		// MyApplication.
		universalimageloader.displayImage(mlist.get(position).getGoodpic(), holder.img,
				ToolImage.getFadeOptions(MyApplication.loadingImageResId,
						MyApplication.errorImageResid, MyApplication.emptyImageResId));

		// A new listener is set on each bind and replaces the one from the row's previous
		// position. It reads mlist when clicked, so it uses whatever entry sits at that index at
		// that moment.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context may be any Context, and Android needs FLAG_ACTIVITY_NEW_TASK to
				// start an activity from a context that is not an Activity.
				Intent intent = new Intent(context, GroupBuyInfoActivity.class);
				// 以新任务方式启动
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The detail screen receives the good id under the extra key "id".
				intent.putExtra("id", mlist.get(position).getGoodid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row widgets found at inflation so that rebinding a recycled row reuses them.
	 */
	static class ViewHolder {

		ImageView img;
		ImageView flag;
		TextView name;
		TextView pprice;
		TextView oprice;
		TextView start_num;
		TextView join_num;
		TextView people;

	}
}
