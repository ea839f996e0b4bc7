/*
 * Pairs one inflated row with a cache of its child views for CommonAdapter. get either inflates a
 * new row, which tags itself with its holder, or reads the holder back from a recycled view's tag.
 * The setters all go through getView(int), so each id that resolves is found with findViewById
 * only once per row. They then cast the cached view to the type they need.
 */
package com.selterel.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.utils.ToolImage;

/**
 * CommonAdapter的行holder：保存一行的根视图，按id缓存查找过的子视图。
 */
public class ViewHolder {
	private Context context;
	private View mConvertView;
	/**
	 * Keyed by view id; an id that finds no view stores null and is looked up again next time.
	 */
	private SparseArray<View> mViews = new SparseArray<View>();

	/**
	 * Private so that holders are only made through get, which keeps the tag link in place.
	 */
	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.context = context;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// Tagging the root with this holder is what lets get recover it from a recycled
		// convertView.
		mConvertView.setTag(this);
	}

	/**
	 * convertView为空时加载新的一行，否则取回它的holder
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// layoutId is ignored on this path, so every recycled row is assumed to use the same
		// layout.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	/**
	 * The id must belong to a TextView, or the cast throws.
	 */
	public void setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
	}

	public void setButtonText(int viewId, String text) {
		((Button) getView(viewId)).setText(text);
	}

	/**
	 * 加载网络图片，加载中、失败和地址为空时都显示resId
	 */
	public void setImageUrl(int viewId, String url, int resId) {
		ToolImage.initImageLoader(context).displayImage(url, (ImageView) getView(viewId),
				ToolImage.getFadeOptions(resId, resId, resId));
	}

	public void setBackgroundRes(int viewId, int resId) {
		getView(viewId).setBackgroundResource(resId);
	}

	public void setVisible(int viewId, boolean visible) {
		// GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
	}
}
