/*
 * Verifies a delivery by a code the user types. A first request looks up the goods for that code
 * and user id, and a dialog shows the first item's name, count and picture. Pressing the dialog's
 * button sends a second request with the same code to confirm it, and a successful reply closes
 * the screen. The progress dialog covers only the lookup; the confirm step runs without one. Both
 * requests read the code again from the text field, so each sends whatever the field holds at that
 * moment.
 */
package com.selterel.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.OrderGood;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.MsgList;
import com.selterel.entity.pub.Null;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 发货验证界面
 */
public class SureReceiveGoodsActivity extends MatchActionBarActivity {
    /**
     * Text field for the code sent as "shouhuoma" by both requests.
     */
    private EditText reason;
    private Button sure;
    /**
     * Replaced by the items in the lookup reply; only element 0 is shown.
     */
    private List<OrderGood> mlist = new ArrayList<OrderGood>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_sure_receive);
        // Created once here; getData shows it and the lookup's callbacks dismiss it.
        progress = new MyProgressDialog(this);
        initviewTitle();
        initview();
    }

    private void initviewTitle() {
        intent = getIntent();
        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,
                R.color.title_bar);
        mTitleBarView.setIvLeftOnclickListener(this);
        mTitleBarView.setTitleText("发货验证");
    }

    private void initview() {
        reason = (EditText) findViewById(R.id.ac_mine_sure_receive_et_reason);
        sure = (Button) findViewById(R.id.ac_mine_sure_receive_btn_sure);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty, so nothing is sent.
                if (!TextUtils.isEmpty(reason.getText().toString().trim())) {
                    getData();
                } else {
                    Toast.makeText(getApplicationContext(), "请填写内容！", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getData() {
        progress.show();
        // The request starts on the main thread, so the async client posts its callbacks, the
        // dialog and the second request to the main Looper.
        getNetData();

    }

    private void getNetData() {
        RequestParams params = new RequestParams();
        // The lookup and confirm requests differ only in this act value.
        params.add("act", APIContact.发货验证查看商品);
        params.add("shouhuoma", reason.getText().toString().trim());
        params.add("userid", LoginInterceptor.getUserInfo(context).getUserid());
        HttpUtil.post(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                System.out.println(content);
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<MsgList<OrderGood>>() {
                    }.getType();
                    MsgList<OrderGood> msg = gson.fromJson(content, type);
                    if (msg.isSuccess()) {
                        mlist = msg.getItems();
                        // Only the first item feeds the dialog. If items is empty, get(0) throws
                        // and the catch below shows the parse-failure toast instead.
                        dialog = new CustomDialog(SureReceiveGoodsActivity.this,
                                R.style.dialog_style, R.layout.pub_custom_dialog_mydefine, "货品确认",
                                mlist.get(0).getGoodname() + " 共" + mlist.get(0).getGoodnumber() + "件",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // The confirm request starts only from this button, so it
                                        // always follows a successful lookup.
                                        getNetData2();
                                    }
                                }, mlist.get(0).getGoodpic());

                        dialog.show();
                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                        ToolToast.toastShort("失败原因:" + msg.getMsg());
                    }
                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                    ToolToast.toastShort("数据解析失败!");
                }
                // Reached after both branches and after a caught exception, so the progress dialog
                // closes whenever a reply arrives; onFailure closes it on transport errors.
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
                progress.dismiss();
            }
        });
    }

    private void getNetData2() {
        RequestParams params = new RequestParams();
        params.add("act", APIContact.发货验证);
        params.add("shouhuoma", reason.getText().toString().trim());
        params.add("userid", LoginInterceptor.getUserInfo(context).getUserid());
        HttpUtil.post(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                System.out.println(content);
                try {
                    Type type = new TypeToken<Msg<Null>>() {
                    }.getType();
                    Msg<Null> msg = gson.fromJson(content, type);
                    if (msg.isSuccess()) {
                        // Success closes the screen, but the server's message is still toasted
                        // below for both outcomes.
                        finish();
                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                    }
                    ToolToast.toastShort(msg.getMsg());
                } catch (Exception e) {
                    // Unlike the lookup, a failure here only logs and shows no toast.
                    Log.i(TAG, "数据解析失败!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
            }
        });
    }

}
