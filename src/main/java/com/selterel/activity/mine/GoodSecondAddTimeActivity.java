/*
 * Collects one flash-sale start time and quantity and returns them to GoodSecondAddActivity.
 * Tapping the time field opens a date-time picker. The picked time is written with its seconds
 * fixed at 00 and becomes the picker's next starting point. The confirm button requires both
 * fields, then returns a GoodSecondTime as JSON under the extra "GoodSecondTime" with result code
 * GoodSecondAddActivity.resultcode_add, and closes.
 */
package com.selterel.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.entity.newvs.GoodSecondTime;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.TimeUtil;
import com.selterel.utils.ToolToast;
import com.selterel.view.DateTimePickerDialog;
import com.selterel.view.TitleBarView;

public class GoodSecondAddTimeActivity extends MatchActionBarActivity {

	private DateTimePickerDialog dtdialog;
	private Long initTime;
	private EditText time;
	private EditText num;
	private Button sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_good_second_addtime);
		// The picker first opens at the current time; after each pick it reopens at the last
		// chosen time.
		initTime = System.currentTimeMillis();
		initviewTitle();
		initview();

	}

	private void initviewTitle() {

		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE,
				com.selterel.mthumbstreet.R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("新增时间及份数");
	}

	public void initview() {
		sure = (Button) findViewById(R.id.ac_good_secomd_addtime_btn_sure);
		time = (EditText) findViewById(R.id.ac_good_secomd_addtime_et_time);
		num = (EditText) findViewById(R.id.ac_good_secomd_addtime_et_num);

		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dtdialog = new DateTimePickerDialog(
						GoodSecondAddTimeActivity.this, initTime);
				dtdialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

					@Override
					public void OnDateTimeSet(AlertDialog dialog, long date) {
						time.setText(TimeUtil.getTimeByDefine(date,
								"yyyy-MM-dd HH:mm:00"));
						initTime = date;
					}
				});
				dtdialog.show();

			}
		});

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(time.getText().toString().trim())
						|| TextUtils.isEmpty(num.getText().toString().trim())) {
					ToolToast.showShort(context, "信息不完整，请检查一下！");
					return;
				}
				Intent resultIntent = new Intent();
				// The constructor takes the quantity first and the time second, matching how
				// GoodSecondAddActivity builds rows from a loaded entry.
				GoodSecondTime gs = new GoodSecondTime(num.getText().toString()
						.trim(), time.getText().toString().trim());

				resultIntent.putExtra("GoodSecondTime", gson.toJson(gs));
				setResult(GoodSecondAddActivity.resultcode_add, resultIntent);
				finish();
				// The keyboard is hidden after finish is called, while the focused view still has
				// a window token.
				hideInput();
			}
		});
	}

	@Override
	public void hideInput() {
		// Without a focused view there is no window token to pass, so nothing is done.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
