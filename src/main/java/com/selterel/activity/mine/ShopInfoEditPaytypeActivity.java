/*
 * Lets a shop pick its payment methods with two check boxes and saves the choice as one
 * comma-joined string. Each box's listener updates a flag and rebuilds paytype from both flags.
 * The starting state comes from the "content" extra by substring match. Saving posts paytype with
 * the user id under act "editshoppaytype". On a successful Msg<Null> reply, the string goes back
 * as the "info" extra with the "resultcode" extra as the result code.
 */
package com.selterel.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarViewText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 商家支付方式修改界面
 */
public class ShopInfoEditPaytypeActivity extends MatchActionBarActivity {
    private CheckBox cb1, cb2;
    String title, content;
    int code;
    private User u;
    /**
     * Mirror the state of each box; initPaytype reads both, so each listener updates its own flag
     * before calling it.
     */
    private boolean isChecked1, isChecked2;
    /**
     * The value sent and returned; an empty string means nothing is chosen, and the save handler
     * refuses it.
     */
    private String paytype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_store_info_edit_paytype);
        u = LoginInterceptor.getUserInfo(getApplicationContext());
        initviewTitle();
        initview();
    }

    private void initviewTitle() {
        intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        code = intent.getIntExtra("resultcode", 0);
        TitleBarViewText mTitleBarView = (TitleBarViewText) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE,
                R.color.title_bar);
        mTitleBarView.setIvLeftOnclickListener(this);
        mTitleBarView.setTitleText(title);
        mTitleBarView.setTvRight("保存");
        mTitleBarView.setTvRightOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "code==" + code);
                // paytype becomes empty when both boxes end up unchecked after a toggle; see
                // initview for its starting value.
                if (!TextUtils.isEmpty(paytype)) {
                    getData();
                } else {
                    ToolToast.toastShort("请选择支付方式！");
                }
            }
        });
    }

    private void initview() {
        cb1 = (CheckBox) findViewById(R.id.store_rb_type1);
        cb2 = (CheckBox) findViewById(R.id.store_rb_type2);
        // The listeners are set before the boxes are checked below, so the first setChecked calls
        // already update the flags and paytype.
        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isChecked1 = isChecked;
                initPaytype();
            }
        });
        cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isChecked2 = isChecked;
                initPaytype();
            }
        });
        // This is the starting value before any listener fires. If content names neither method,
        // no box is checked and paytype stays equal to content until the user toggles a box.
        paytype = content;
        // Example: content "在线支付,货到付款" checks cb1, which makes paytype "在线支付", then checks cb2,
        // which makes it the joined pair again.
        if (content.contains("在线支付")) {
            cb1.setChecked(true);
        }
        if (content.contains("货到付款")) {
            cb2.setChecked(true);
        }
    }

    /**
     * The joined pair always puts cb1's label first, whatever order the boxes were checked in.
     */
    private void initPaytype() {
        if (isChecked1 && isChecked2) {
            paytype = "在线支付,货到付款";
        } else if (!isChecked1 && isChecked2) {
            paytype = "货到付款";
        } else if (isChecked1 && !isChecked2) {
            paytype = "在线支付";
        } else {
            paytype = "";
        }
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.add("userid", u.getUserid());
        params.add("act", "editshoppaytype");
        params.add("paytype", paytype);

        HttpUtil.post(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {

                System.out.println(content);
                Gson gson = new Gson();
                Type type = new TypeToken<Msg<Null>>() {
                }.getType();
                Msg<Null> msg = gson.fromJson(content, type);
                if (msg.isSuccess()) {
                    Intent resultIntent = new Intent();
                    // Returns the string built on the client side, the same one that was sent.
                    resultIntent.putExtra("info", paytype);
                    setResult(code, resultIntent);
                    ToolToast.toastShort("修改成功");
                    finish();
                } else {
                    Log.i(TAG, "失败原因:" + msg.getMsg());
                    ToolToast.toastShort("失败原因:" + msg.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                ToolToast.toastShort("获取数据失败，请查看网络连接！");
            }
        });
    }
}
