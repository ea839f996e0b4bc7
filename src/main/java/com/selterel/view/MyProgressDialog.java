/*
 * A ProgressDialog with the dialog_style theme whose whole content is pub_progress_dialog, set
 * when the dialog is created.
 */
package com.selterel.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.selterel.mthumbstreet.R;

/**
 * 加载中提示框（界面用 pub_progress_dialog，不用 ProgressDialog 自带的），点对话框外不会关闭
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.dialog_style);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate is not called, so ProgressDialog's own layout is never inflated.
		setContentView(R.layout.pub_progress_dialog);
	}
}
