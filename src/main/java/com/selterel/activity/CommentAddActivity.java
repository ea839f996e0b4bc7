/*
 * Collects a comment and an optional star rating for an order, a group-buy or an activity, posts
 * it to the backend and, on success, sets the matching reload flag and closes. initviewTitle must
 * run before initview, because initview uses the extras it reads to fill the names and decide
 * whether to show the rating row. onClick sends nothing while the text is blank; getData picks the
 * API action and id from ordertype and handles the reply. The base class's progress dialog is
 * shown before the post and dismissed in both callbacks.
 */
package com.selterel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 发表评价：ordertype 为 "order"（订单）或 "groupbuy"（拼购）时按 orderno 评价，
 * 没有 ordertype 时按 activityid 评价活动。isPoint 为 true 时才打分。
 */
public class CommentAddActivity extends MatchActionBarActivity implements View.OnClickListener {
	private TextView sname, gname;
	private RelativeLayout rl_score;
	private RatingBar rb_score;
	private EditText et_comment;
	private Button submit;

	/**
	 * All read from the launching intent. orderno is sent only when ordertype is "order" or
	 * "groupbuy"; otherwise activityid is sent, including when ordertype is null.
	 */
	private String orderno, activityid, shopname, goodname, ordertype;
	/**
	 * Set with a default of false, so a missing extra hides the rating row and makes getData send
	 * point "0".
	 */
	private Boolean isPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_add);
		initviewTitle();
		initview();
	}

	private void initviewTitle() {
		intent = getIntent();
		orderno = intent.getStringExtra("orderno");
		activityid = intent.getStringExtra("activityid");
		shopname = intent.getStringExtra("shopname");
		goodname = intent.getStringExtra("goodname");
		ordertype = intent.getStringExtra("ordertype");
		isPoint = intent.getBooleanExtra("isPoint", false);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("发表评价");
	}

	private void initview() {
		sname = (TextView) findViewById(R.id.ac_comment_add_sname);
		gname = (TextView) findViewById(R.id.ac_comment_add_gname);
		rl_score = (RelativeLayout) findViewById(R.id.ac_comment_add_rl_score);
		rb_score = (RatingBar) findViewById(R.id.ac_comment_add_rb_score);
		et_comment = (EditText) findViewById(R.id.ac_comment_add_et_comment);
		submit = (Button) findViewById(R.id.ac_comment_add_btn_submit);

		sname.setText(shopname);
		gname.setText(goodname);
		// 不打分时隐藏评分栏，提交的分数为0
		if (!isPoint) {
			rl_score.setVisibility(View.GONE);
		}
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed first, so text made only of spaces counts as empty and no request is made.
		if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
			ToolToast.showShort(context, "请填写评价内容！");
		} else {
			getData();
		}
	}

	private void getData() {
		progress.show();
		RequestParams params = new RequestParams();
		// Calling equals on the literal tolerates a null ordertype, which then falls through to
		// the activity branch.
		if ("order".equals(ordertype)) {
			params.add("act", APIContact.评价订单);
			params.add("orderno", orderno);
		} else if ("groupbuy".equals(ordertype)) {
			params.add("act", APIContact.评价拼购);
			params.add("orderno", orderno);
		} else {
			params.add("act", APIContact.评价活动);
			params.add("activityid", activityid);
		}
		params.add("userid", LoginInterceptor.getUserInfo(context).getUserid());
		params.add("commentcontent", et_comment.getText().toString().trim());
		// The rating is cut to an int, not rounded: 3.5 stars sends "3".
		params.add("point", isPoint ? String.valueOf((int) rb_score.getRating()) : "0");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i(TAG, content);
				try {
					Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					// If the reply is not valid JSON for Msg<Null>, the catch below only logs, and
					// the screen stays open.
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						ToolToast.showShort(context, "评价成功！");
						// 返回时对应的列表重新加载，显示已评价状态
						if ("order".equals(ordertype)) {
							MyApplication.is_refresh_order = true;
						} else if ("groupbuy".equals(ordertype)) {
							MyApplication.is_refresh_group = true;
						} else {
							MyApplication.is_refresh_activity = true;
						}
						finish();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.showShort(context, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// Reached after a success, a server refusal or a parse error, so the dialog is
				// closed in every onSuccess outcome.
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				progress.dismiss();
			}
		});
	}
}
