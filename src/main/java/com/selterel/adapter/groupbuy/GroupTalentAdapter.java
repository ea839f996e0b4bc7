/*
 * Supplies one page of GroupTalent entries to a grid. The constructor copies at most PAGE_SIZE
 * entries for the given page index into its own list, and getView shows each entry's nickname and
 * photo. Tapping an item opens either the group-buy list or the activity list for that user,
 * chosen by the type string. The user's nickname, user id and photo URL are passed along.
 */
package com.selterel.adapter.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterel.activity.activity.ActivityListActivity;
import com.selterel.activity.groupbuy.GroupBuyListActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GroupTalent;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 创意达人列表分配器
 */
public class GroupTalentAdapter extends BaseAdapter {

	/**
	 * Number of entries per page; it sets the slice bounds in the constructor.
	 */
	public static final int PAGE_SIZE = 8;
	private ImageLoader universalimageloader;
	private Context context;
	private List<GroupTalent> mList;
	/**
	 * A single intent field shared by all items and reassigned on every click.
	 */
	Intent intent;
	private String type;

	public GroupTalentAdapter(Context context, List<GroupTalent> groupTalents, int page, String type) {
		super();
		this.context = context;
		this.type = type;
		// The adapter's own list, so later changes to the groupTalents argument do not reach it.
		mList = new ArrayList<GroupTalent>();
		// Copies indices from page*8 up to but not including (page+1)*8, stopping at the end of
		// the list. With 20 entries, page 2 yields 16..19 (4 items), and page 3 yields none.
		for (int i = page * PAGE_SIZE; i < groupTalents.size() && i < (page + 1) * PAGE_SIZE; i++) {
			mList.add(groupTalents.get(i));
		}
		universalimageloader = ToolImage.initImageLoader(context);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// Item ids equal positions within this page, not indices in the full list.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// No holder is used, so the views below are looked up again on every bind, including on
		// recycled views.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.item_viewpage_gridview, parent, false);

		}
		GroupTalent groupTalent = mList.get(position);
		ImageView photo = (ImageView) convertView.findViewById(R.id.ivAppIcon);
		TextView nickname = (TextView) convertView.findViewById(R.id.tvAppName);

		// The cast requires the nickname's parent in item_viewpage_gridview to be a LinearLayout.
		// The width is reapplied on every bind, so recycled views get it too.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) nickname.getLayoutParams(); // 取控件textView当前的布局参数
		linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;// 控件的高设为自适应
		linearParams.width = DensityUtil.getDisplayWidth(context) / 4;// 控件的宽设为屏幕宽度的四分之一
		nickname.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件nickname

		nickname.setText(groupTalent.getNickname());
		universalimageloader.displayImage(groupTalent.getPhoto(), photo,
				ToolImage.getFadeOptions(MyApplication.loadingImageResId,
						MyApplication.errorImageResid, MyApplication.emptyImageResId));

		convertView.setOnClickListener(new View.OnClickListener() {

			// 点击达人，按类型转到达人的拼购列表或活动列表
			@Override
			public void onClick(View v) {
				// "拼购" opens GroupBuyListActivity and "活动" opens ActivityListActivity.
				if (type.equals("拼购")) {
					intent = new Intent(context, GroupBuyListActivity.class);
				} else if (type.equals("活动")) {
					intent = new Intent(context, ActivityListActivity.class);
				}

				// 以新任务方式启动
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Nickname, user id and photo URL travel under the keys "uname", "uid" and
				// "photoUrl".
				intent.putExtra("uname", mList.get(position).getNickname());
				intent.putExtra("uid", mList.get(position).getUserid());
				intent.putExtra("photoUrl", mList.get(position).getPhoto());
				context.startActivity(intent);
			}

		});
		return convertView;
	}

}
