/*
 * Lets the user type an order remark. On confirm, it stores the trimmed text in
 * MyApplication.orderremark and closes, and OrderSubmitActivity applies the remark in onRestart.
 * It reuses the order-cancel layout with its own title and hint.
 */
package com.selterel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.MyApplication;
import com.selterel.mthumbstreet.R;
import com.selterel.view.TitleBarView;

public class OrderSubmitRemarkActivity extends MatchActionBarActivity {
	private EditText reason;
	private Button sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_order_cancel);
		initviewTitle();
		initview();
	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(0, 0, // 左
				8, 8, // 中左,中右
				R.color.title_bar); // 右
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("订单备注");
	}

	private void initview() {
		reason = (EditText) findViewById(R.id.user_order_cancel_et_reason);
		sure = (Button) findViewById(R.id.user_order_cancel_btn_sure);
		reason.setHint("请填写备注");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means a remark made only of spaces is stored as an empty string.
				MyApplication.orderremark = reason.getText().toString().trim();
				finish();
			}
		});
	}
}
