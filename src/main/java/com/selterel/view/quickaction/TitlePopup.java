/*
 * A focusable PopupWindow whose content is a ListView of ActionItems. addAction appends to
 * mActionItems and notifies PopupAdapter, which builds a text row with the item's icon on the
 * left. A row click first dismisses the popup and then passes the item and its position to the
 * listener set by setItemOnClickListener. show drops the popup below the given anchor view.
 */
package com.selterel.view.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 标题栏弹出菜单：在锚点控件下方列出各项（图标 + 标题），点一项即关闭并回调
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	private ListView mListView;
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		mContext = context;
		setWidth(width);
		setHeight(height);
		// Being focusable lets the popup take key events, so Back closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		// 有背景时点外面才会关闭
		setBackgroundDrawable(new ColorDrawable(0));
		// Inflated with a null root, so the layout's root size attributes are ignored; the size
		// comes from setWidth and setHeight.
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.title_popup, null));
		mListView = (ListView) getContentView().findViewById(R.id.title_list);
		mListView.setAdapter(new PopupAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// The item listener must be set before any row is tapped.
				mItemOnClickListener.onItemClick(mActionItems.get(position), position);
			}
		});
	}

	public void show(View view) {
		showAsDropDown(view);
	}

	public void addAction(ActionItem action) {
		mActionItems.add(action);
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	private class PopupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mActionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items are only ever appended, so a position id stays with its item.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are TextViews built just below, so the cast holds.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(mContext);
				int padding = DensityUtil.dip2px(mContext, 10);
				// The right padding is doubled (20dp against 10dp) to keep the title away from the
				// popup's edge.
				textView.setPadding(padding, padding, padding * 2, padding);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setCompoundDrawablePadding(padding);
				textView.setTextColor(mContext.getResources().getColor(R.color.black_font));
			}
			ActionItem item = mActionItems.get(position);
			textView.setText(item.mTitle);
			// Intrinsic bounds keep the icon at its own size, placed left of the text.
			textView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
			return textView;
		}
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
