/*
 * Shows a confirmation form for signing up to an activity whose details arrive as JSON in the
 * launching intent, and posts the sign-up to the server. onCreate must call initviewTitle before
 * initData, because initviewTitle parses the extra into minfo and initData reads minfo to fill the
 * title, type and car-mode views. The check box keeps cb_iscart_value in step with its state.
 * onClick validates the counts and seats, requires a logged-in user, then calls getData. getData
 * builds the request from minfo, user and the form, and on success shows a dialog that closes this
 * screen.
 */
package com.selterel.activity.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.ActivityInfo;
import com.selterel.entity.newvs.GroupbuySubmit;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDialog;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class ActivitySubmitActivity extends MatchActionBarActivity implements View.OnClickListener {
    /**
     * Set from the reply items after the server reports a successful sign-up.
     */
    private GroupbuySubmit activityres;
    /**
     * Parsed in initviewTitle from the ActivityInfo extra; initData and getData both read it, so
     * it must be set before either runs.
     */
    private ActivityInfo minfo;
    /**
     * Re-read from LoginInterceptor on each submit tap; getData reads its user id and is only
     * reached when it is non-null.
     */
    private User user;
    private TextView aname;
    private TextView atype;
    private TextView iscart;
    private EditText adult;
    private CheckBox cb_iscart;//是否同意自驾游
    private EditText child;
    private EditText sit;
    private EditText remark;
    private LinearLayout ll_iscart_yes;
    private LinearLayout ll_iscart_no;

    private Button submit;
    /**
     * Yes/no string sent as the iscar parameter. It starts at the no value to match an unchecked
     * box, and only the check box listener changes it.
     */
    private String cb_iscart_value = "否";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_submit);
        // progress is inherited; it is created here so the request callbacks in getData can
        // dismiss it.
        progress = new MyProgressDialog(this);
        initviewTitle();
        initview();
        initData();
    }

    private void initviewTitle() {
        intent = getIntent();
        // The activity comes in as a JSON string under the key ActivityInfo, and Gson maps it onto
        // ActivityInfo.
        String str = intent.getStringExtra("ActivityInfo");
        minfo = gson.fromJson(str, ActivityInfo.class);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
        mTitleBarView.setIvLeftOnclickListener(this);
        mTitleBarView.setTitleText("确认订单");

    }

    private void initview() {
        ll_iscart_yes = (LinearLayout) findViewById(R.id.ac_activity_submit_ll_iscart_yes);
        ll_iscart_no = (LinearLayout) findViewById(R.id.ac_activity_submit_ll_iscart_no);
        iscart = (TextView) findViewById(R.id.ac_activity_submit_tv_iscart);
        aname = (TextView) findViewById(R.id.ac_activity_submit_tv_title);
        atype = (TextView) findViewById(R.id.ac_activity_submit_tv_type);
        remark = (EditText) findViewById(R.id.ac_activity_submit_et_remark);
        adult = (EditText) findViewById(R.id.ac_activity_submit_et_adult);
        child = (EditText) findViewById(R.id.ac_activity_submit_et_child);
        sit = (EditText) findViewById(R.id.ac_activity_submit_et_remainsit);
        cb_iscart = (CheckBox) findViewById(R.id.ac_activity_submit_cb_iscart);
        submit = (Button) findViewById(R.id.ac_activity_submit_btn_sure);
        submit.setOnClickListener(this);
        cb_iscart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_iscart_value = "是";

                } else {
                    cb_iscart_value = "否";
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_activity_submit_btn_sure:
                // Both counts must be non-blank after trimming; the code compares them only as
                // text and never parses them as numbers.
                if (!TextUtils.isEmpty(adult.getText().toString().trim()) && !TextUtils.isEmpty(child.getText().toString().trim())) {
                    // Rejects only when both values are exactly "0": adult "0" with child "2"
                    // passes, "0" with "0" shows the incomplete message, and "00" passes because
                    // it is not equal to "0".
                    if (!(adult.getText().toString().trim().equals("0") && child.getText().toString().trim().equals("0"))) {
                        // The remaining-seats field is required only while the self-drive box is
                        // checked; when unchecked it is ignored.
                        if (cb_iscart_value.equals("是") && TextUtils.isEmpty(sit.getText().toString().trim())) {//是否自驾游
                            ToolToast.showShort(context, "请填写剩余车位！");
                        } else {
                            // 检测登录
                            user = LoginInterceptor.getUserInfo(context);
                            if (user == null) {
                                // 跳转至登陆页面
                                LoginInterceptor.ToLogin(context);
                            } else {
                                getData();
                            }
                        }
                    } else {
                        ToolToast.showShort(context, "信息不完整，请检查后再提交！");
                    }

                } else {
                    ToolToast.showShort(context, "信息不完整，请检查后再提交！");
                }
                break;
        }
    }

    private void initData() {
        aname.setText(minfo.getActivitytitle());
        atype.setText(minfo.getActivitytype());
        // Only the exact car mode 自驾车 shows the row holding the self-drive choice; any other mode
        // hides that row and shows the mode as plain text in the other row.
        if (minfo.getIscar().equals("自驾车")) {
            ll_iscart_yes.setVisibility(View.VISIBLE);
            ll_iscart_no.setVisibility(View.GONE);
        } else {
            ll_iscart_yes.setVisibility(View.GONE);
            ll_iscart_no.setVisibility(View.VISIBLE);
            iscart.setText(minfo.getIscar());
        }

    }

    /**
     * 提交活动报名
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.add("act", APIContact.活动报名);
        params.add("userid", user.getUserid());
        params.add("activityid", minfo.getActivityid());
        params.add("adultnumber", adult.getText().toString().trim());
        params.add("childnumber", child.getText().toString().trim());
        params.add("iscar", cb_iscart_value);
        // When the box is unchecked, kongwei is sent as "0" even if the seats field holds text, so
        // seats are sent only with a yes answer.
        if (cb_iscart_value.equals("否")) {
            params.add("kongwei", "0");
        } else {
            params.add("kongwei", sit.getText().toString().trim());
        }
        params.add("message", remark.getText().toString().trim());

        Log.i(TAG, "params.toString()=" + params.toString());
        HttpUtil.post(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                System.out.println(content);
                Gson gson = new Gson();
                try {
                    // The anonymous TypeToken subclass keeps the full generic type
                    // Msg<GroupbuySubmit>, which a plain class literal cannot express because of
                    // erasure.
                    Type type = new TypeToken<Msg<GroupbuySubmit>>() {
                    }.getType();
                    Msg<GroupbuySubmit> msg = gson.fromJson(content, type);
                    // On success a dialog shows the server message, and its button both dismisses
                    // it and finishes this screen; otherwise the server message is shown as a
                    // toast.
                    if (msg.isSuccess()) {
                        activityres = msg.getItems();
                        dialog = new CustomDialog(ActivitySubmitActivity.this, R.style.dialog_style,
                                R.layout.pub_custom_dialog, "发布成功", msg.getMsg(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ActivitySubmitActivity.this.finish();
                            }
                        });
                        dialog.show();
                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                        ToolToast.showShort(context, msg.getMsg());
                    }
                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                // A network or HTTP failure shows a fixed toast through the application context
                // and leaves the form as it is for another try.
                Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });

    }

}
