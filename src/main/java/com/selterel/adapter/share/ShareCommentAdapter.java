/*
 * Lists the comments on a shared post, one TextView per row that joins the nickname and the
 * comment text. The list is kept by reference, and null counts as empty. New rows are inflated
 * once with the TextView cached in a tag holder.
 */
package com.selterel.adapter.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterel.entity.newvs.ShareComment;
import com.selterel.mthumbstreet.R;

import java.util.List;

/**
 * 分享详情的评论列表，每行显示 "昵称：评论内容"
 */
public class ShareCommentAdapter extends BaseAdapter {
	private Context context;
	private List<ShareComment> mlist;

	public ShareCommentAdapter(Context context, List<ShareComment> list) {
		this.context = context;
		this.mlist = list;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_share_dt_comment_list, parent, false);
			holder = new ViewHolder();
			holder.comment = (TextView) convertView.findViewById(R.id.item_share_dt_comment_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Joined with a full-width colon: nickname N and content C give "N：C".
		holder.comment.setText(mlist.get(position).getNickname() + "：" + mlist.get(position).getCommentcontent());
		return convertView;
	}

	static class ViewHolder {
		TextView comment;
	}
}
