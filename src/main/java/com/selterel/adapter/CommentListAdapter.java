/*
 * Binds a list of Comment objects to list rows. Each row shows the author, time, text, an optional
 * star rating and a three-column grid of the comment's pictures. Rows reuse a ViewHolder kept in
 * the view tag, and each bind builds a new picture adapter and click listener for that position.
 * Tapping a picture opens PhotoPreviewActivity with the tapped index and the comment's picture
 * list as Gson JSON.
 */
package com.selterel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selterel.activity.share.PhotoPreviewActivity;
import com.selterel.adapter.share.ShareImageAdapter;
import com.selterel.entity.newvs.Comment;
import com.selterel.mthumbstreet.R;
import com.selterel.view.NoScrollGridView;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private Context context;

	private List<Comment> mlist;

	public CommentListAdapter(Context context, List<Comment> list) {
		this.context = context;
		this.mlist = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are never asked for a position.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int arg0) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_comment_tv_name);
			holder.gv = (NoScrollGridView) convertView.findViewById(R.id.item_comment_gv);
			holder.content = (TextView) convertView.findViewById(R.id.item_comment_tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.item_comment_tv_time);
			holder.num = (RatingBar) convertView.findViewById(R.id.item_comment_tv_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mlist.get(position).getUsername());
		holder.time.setText(mlist.get(position).getCommenttime());
		// The point text is parsed as a float. "3.5" shows three and a half stars, and "0" or a
		// negative value hides the bar. A non-numeric or null value throws from parseFloat.
		if (Float.parseFloat(mlist.get(position).getPoint()) > 0) {
			holder.num.setRating(Float.parseFloat(mlist.get(position).getPoint()));
			holder.num.setVisibility(View.VISIBLE);
		} else {
			holder.num.setVisibility(View.GONE);
		}
		// Indicator mode makes the bar display-only, so the user cannot change the score.
		holder.num.setIsIndicator(true);
		holder.content.setText(mlist.get(position).getCommentcontent());
		// A new adapter on each bind stops a recycled row from showing another comment's pictures.
		ShareImageAdapter siadapter = new ShareImageAdapter(context, mlist.get(position).getCommentpic(), 3);
		holder.gv.setNumColumns(3);
		holder.gv.setAdapter(siadapter);
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> arg0, View arg1, int mposition, long arg3) {
				Intent intent = new Intent(context, PhotoPreviewActivity.class);
				// This flag lets startActivity work when the stored context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// mposition is the picture's index within the grid, and the captured position
				// selects the comment.
				intent.putExtra("ID", mposition);
				Gson gson = new Gson();
				intent.putExtra("List<GoodPic>", gson.toJson(mlist.get(position).getCommentpic()));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		NoScrollGridView gv;
		TextView content;
		RatingBar num;
		TextView time;
	}
}
