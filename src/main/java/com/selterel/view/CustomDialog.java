/*
 * A Dialog whose content is the given layout, with title, tip, confirm and cancel views. The base
 * constructor fills in the texts and wires both buttons. The other two constructors call the base
 * one first and then either relabel the confirm button or load an image URL into the tip image
 * through ToolImage.
 */
package com.selterel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;

/**
 * 通用确认对话框：标题、提示文字、确定和取消按钮。
 * 确定按钮执行传入的 listener（由它自己关闭对话框），取消按钮只关闭对话框。
 * 布局须含 dialog_title、dialog_tip、confirm_btn、cancel_btn（带图片时还有 dialog_tip_iv）。
 */
public class CustomDialog extends Dialog {

	private Button confirm;

	public CustomDialog(Context context, int theme, int layout, String title, String tip,
			View.OnClickListener listener) {
		super(context, theme);
		setContentView(layout);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_tip)).setText(tip);
		confirm = (Button) findViewById(R.id.confirm_btn);
		// The click goes only to the listener; nothing here dismisses the dialog on confirm.
		confirm.setOnClickListener(listener);
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses the dialog and makes no callback.
				dismiss();
			}
		});
	}

	/**
	 * confirmText 替换确定按钮上的文字
	 */
	public CustomDialog(Context context, int theme, int layout, String title, String tip,
			String confirmText, View.OnClickListener listener) {
		this(context, theme, layout, title, tip, listener);
		// confirm was already found by the delegated constructor, so this text replaces the one
		// from the layout.
		confirm.setText(confirmText);
	}

	/**
	 * 在 dialog_tip_iv 中显示 imageUrl 的图片
	 */
	public CustomDialog(Context context, int theme, int layout, String title, String tip,
			View.OnClickListener listener, String imageUrl) {
		this(context, theme, layout, title, tip, listener);
		// The image loads asynchronously, so the dialog can already be showing before the picture
		// appears.
		ToolImage.displayImage(imageUrl, (ImageView) findViewById(R.id.dialog_tip_iv));
	}
}
