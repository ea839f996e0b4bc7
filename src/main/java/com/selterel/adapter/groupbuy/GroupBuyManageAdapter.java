/*
 * Binds GroupbuyManage entries to rows. Two per-entry conditions pick the sections each row shows:
 * whether the entry has an order number, and its goodstatus text. Every row shows name, prices,
 * amount and status. Rows without an order number show sale and comment counts. Rows with one show
 * a comment link and, while the status is "发货中", a pickup code. Each bind attaches three click
 * handlers: the comment link opens CommentAddActivity, the comment count opens
 * CommentListActivity, and the whole row opens a detail screen chosen by comparing act against two
 * APIContact constants.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.activity.CommentAddActivity;
import com.selterel.activity.CommentListActivity;
import com.selterel.activity.groupbuy.GroupBuyManageInfoActivity;
import com.selterel.activity.mine.OrderInfoActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GroupbuyManage;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.selterel.utils.ToolToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的拼购分配器
 * 
 */
public class GroupBuyManageAdapter extends BaseAdapter {

	private ImageLoader universalimageloader;
	private Context context;
	private List<GroupbuyManage> mlist;
	/**
	 * The list type string given by the caller. The row click matches it against
	 * APIContact.我发布的拼购列表 or 我参与的拼购列表; any other value makes the row click do nothing.
	 */
	private String act;

	public GroupBuyManageAdapter(Context context, List<GroupbuyManage> groupList, String act) {
		super();
		this.context = context;
		this.mlist = groupList;
		this.act = act;
		universalimageloader = ToolImage.initImageLoader(context);
	}

	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			// 获得布局文件
			convertView = LayoutInflater.from(context).inflate(R.layout.item_groupbuy_manage_list, null);

			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_group_manage_iv_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_group_manage_tv_name);
			holder.pprice = (TextView) convertView.findViewById(R.id.item_group_manage_tv_pprice);
			holder.oprice = (TextView) convertView.findViewById(R.id.item_group_manage_tv_oprice);
			holder.start_num = (TextView) convertView.findViewById(R.id.item_group_manage_tv_effect_num);
			holder.join_num = (TextView) convertView.findViewById(R.id.item_group_manage_tv_join_num);
			holder.goodstatus = (TextView) convertView.findViewById(R.id.item_group_manage_tv_status);
			holder.com_num = (TextView) convertView.findViewById(R.id.item_group_manage_tv_com_num);
			holder.tv_effect_num_or_deliver = (TextView) convertView.findViewById(R.id.item_group_manage_tv_effect_num_or_deliver);
			holder.ll_bom = (LinearLayout) convertView.findViewById(R.id.item_group_manage_ll_bom);
			holder.ll_join_num = (LinearLayout) convertView.findViewById(R.id.item_group_manage_ll_join_num);
			holder.ll_com_num = (LinearLayout) convertView.findViewById(R.id.item_group_manage_ll_com_num);
			holder.ll_to_com = (LinearLayout) convertView.findViewById(R.id.item_group_manage_ll_to_com);
			holder.ll_effect_num_or_deliver = (LinearLayout) convertView.findViewById(R.id.item_group_manage_ll_effect_num_or_deliver);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getGoodname());
		holder.pprice.setText(String.valueOf("￥" + mlist.get(position).getGoodprice()));
		holder.oprice.setText(String.valueOf(mlist.get(position).getOriginalprice()));
		// 设置TextView显示删除线
		holder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.oprice.getPaint().setAntiAlias(true);
		// For entries in the "发货中" branch below, start_num is overwritten with the pickup value
		// instead of the amount.
		holder.start_num.setText(String.valueOf(mlist.get(position).getAmount()));
		holder.goodstatus.setText(mlist.get(position).getGoodstatus());
			// Entries without an order number show counts, and entries with one show the comment
			// link. Every section's visibility is set on each bind so that recycled rows do not
			// keep another entry's layout.
			if (mlist.get(position).getOrderno() == null) {
				// goodstatus must be non-null here because equals is called on it. A status of
				// "未审核" hides both the sale-count row and the whole bottom section.
				if (!mlist.get(position).getGoodstatus().equals("未审核")) {
					holder.ll_join_num.setVisibility(View.VISIBLE);
					holder.join_num.setText(String.valueOf(mlist.get(position).getSalecount()));
					holder.ll_bom.setVisibility(View.VISIBLE);
					holder.ll_com_num.setVisibility(View.VISIBLE);
					holder.ll_to_com.setVisibility(View.GONE);
					// The comment count shown here is also the value the comment-count click
					// checks before opening the list.
					holder.com_num.setText(String.valueOf(mlist.get(position).getCommentcount()));
				} else {
					holder.ll_join_num.setVisibility(View.GONE);
					holder.ll_bom.setVisibility(View.GONE);
				}
			} else {
				// With an order number present, the count rows hide and the comment link and
				// bottom section show.
				holder.ll_join_num.setVisibility(View.GONE);
				holder.ll_com_num.setVisibility(View.GONE);
				holder.ll_to_com.setVisibility(View.VISIBLE);
				holder.ll_bom.setVisibility(View.VISIBLE);
				// Only "发货中" relabels that row as "提货码：" and shows getShouhuoma in start_num; any
				// other status hides the row.
				if (mlist.get(position).getGoodstatus().equals("发货中")) {
					holder.tv_effect_num_or_deliver.setText("提货码：");
					holder.start_num.setText(String.valueOf(mlist.get(position).getShouhuoma()));
					holder.ll_effect_num_or_deliver.setVisibility(View.VISIBLE);
				} else {
					holder.ll_effect_num_or_deliver.setVisibility(View.GONE);
				}

			}

		universalimageloader.displayImage(mlist.get(position).getGoodpic(), holder.img,
				ToolImage.getFadeOptions(MyApplication.loadingImageResId,
						MyApplication.errorImageResid, MyApplication.emptyImageResId));

		// Adding a comment is allowed only while commentstatus equals "未评价"; otherwise a toast
		// says the comment was already given. The order number, publishuser as shop name, good
		// name and ordertype "groupbuy" travel as extras.
		holder.ll_to_com.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mlist.get(position).getCommentstatus().equals("未评价")) {
					Intent intent = new Intent(context, CommentAddActivity.class);
					// 以新任务方式启动
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("orderno", mlist.get(position).getOrderno());
					intent.putExtra("shopname", mlist.get(position).getPublishuser());
					intent.putExtra("goodname", mlist.get(position).getGoodname());
					intent.putExtra("ordertype", "groupbuy");
					// isPoint is true only when goodstatus is "已收货"; every other status sends
					// false.
					if (mlist.get(position).getGoodstatus().equals("已收货")) {
						intent.putExtra("isPoint", true);
					} else {
						intent.putExtra("isPoint", false);
					}
					context.startActivity(intent);
				} else {
					ToolToast.showShort(context, "亲，您已经评价过了哦！");
				}

			}
		});
		// The comment list opens only when commentcount is above zero. For example, 3 opens it,
		// while 0 shows the "对不起，暂无评论！" toast instead.
		holder.ll_com_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Integer.valueOf(mlist.get(position).getCommentcount()) > 0) {
					Intent intent = new Intent(context, CommentListActivity.class);
					// 以新任务方式启动
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The list screen receives act APIContact.拼购商品评论列表, the good id and a fixed
					// title.
					intent.putExtra("act", APIContact.拼购商品评论列表);
					intent.putExtra("goodid", mlist.get(position).getGoodid());
					intent.putExtra("title", "拼购评论");
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "对不起，暂无评论！", Toast.LENGTH_SHORT).show();
				}

			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// act must be non-null, since equals is called on it. The published-list type
				// opens GroupBuyManageInfoActivity with the good id.
				if (act.equals(APIContact.我发布的拼购列表)) {
					Intent intent = new Intent(context, GroupBuyManageInfoActivity.class);
					// 以新任务方式启动
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", mlist.get(position).getGoodid());
					context.startActivity(intent);
				} else if (act.equals(APIContact.我参与的拼购列表)) {
					// The joined-list type opens the order detail instead, keyed by the entry's
					// order number.
					Intent intent = new Intent(context, OrderInfoActivity.class);
					// 以新任务方式启动
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("orderno", mlist.get(position).getOrderno());
					context.startActivity(intent);
				}

			}
		});
		return convertView;
	}

	/**
	 * Caches row widgets at inflation; the LinearLayout fields are the sections whose visibility
	 * getView toggles.
	 */
	static class ViewHolder {

		ImageView img;
		TextView name;
		TextView pprice;
		TextView oprice;
		TextView start_num;
		TextView join_num;
		TextView goodstatus;
		TextView com_num;
		TextView tv_effect_num_or_deliver;
		LinearLayout ll_bom, ll_join_num, ll_com_num, ll_to_com, ll_effect_num_or_deliver;

	}
}
