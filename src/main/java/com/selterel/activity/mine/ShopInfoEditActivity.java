/*
 * Edits one shop field chosen by the integer "resultcode" extra, prefilled with the "content"
 * extra and titled with the "title" extra. The title bar's right text acts as the save button: its
 * click handler checks the trimmed text by code, then getData maps the code to an act name and a
 * parameter name, posts them with the logged-in user's id, and parses the reply as Msg<Null>. On
 * success the trimmed text goes back as the "info" extra, with the same code as the result code.
 * Codes 10 and 50 confirm through a dialog before the screen closes; the others confirm with a
 * toast. The user is read once in onCreate and reused for every save.
 */
package com.selterel.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.CustomDialog;
import com.selterel.view.TitleBarViewText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 商家的通用界面修改
 */
public class ShopInfoEditActivity extends MatchActionBarActivity {
    /**
     * Single input read again, trimmed, by the validation, by the request and by the result
     * intent.
     */
    private EditText et;
    private Button sure;
    String title, content;
    /**
     * Comes from the caller's "resultcode" extra and is 0 when that extra is absent; it picks the
     * validation rule and the act sent, and it is reused as the result code.
     */
    int code;
    private User u;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_store_info_edit);
        // Loaded before any save, so getData can add this user's id to each request.
        u = LoginInterceptor.getUserInfo(getApplicationContext());
        // initviewTitle must run before initview, because it loads content, which initview then
        // puts into the field.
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
                // Code 40 needs text that parses as a long: "12345678" passes, while "1234-5678"
                // throws NumberFormatException and stops the save.
                if (code == 40) {
                    if (et.getText().toString().trim().length() == 0) {
                        Toast.makeText(getApplicationContext(), "请填写要修改的内容！", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    try {
                        // The parsed value is discarded; only whether it throws matters.
                        Long.valueOf(et.getText().toString().trim());
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "请填写正确的电话号码！", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } else if (code == 60) {
                    if (et.getText().toString().trim().length() == 0) {
                        Toast.makeText(getApplicationContext(), "请填写要修改的内容！", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    try {
                        // Code 60 needs text that fits an int: "2147483648" overflows and is
                        // refused like any text that is not a number.
                        Integer.valueOf(et.getText().toString().trim());
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "请填写数字！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (code == 70) {
                    if (et.getText().toString().trim().length() == 0) {
                        Toast.makeText(getApplicationContext(), "请填写要修改的内容！", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Length counts the UTF-16 chars of the trimmed text, so 16 Chinese characters
                    // pass and a 17th is refused.
                    if (et.getText().toString().trim().length() > 16) {
                        Toast.makeText(getApplicationContext(), "对不起，广告语不能超过16字哦！", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } else {
                    // Every other code, including 10, 20 and 50, only needs non-empty text.
                    if (et.getText().toString().trim().length() == 0) {
                        Toast.makeText(getApplicationContext(), "请填写要修改的内容！", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
                // Reached only after the branch for the current code has passed.
                getData();
            }
        });
    }

    private void initview() {
        et = (EditText) findViewById(R.id.user_info_edit_et);
        // Empty or missing content leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(content)) {
            et.setText(content);
        }
    }

    /**
     * CustomDialog监听器
     */
    View.OnClickListener listener1 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    private void getData() {
        RequestParams params = new RequestParams();
        params.add("userid", u.getUserid());
        // Each code pairs an act with its own parameter name. For example, code 60 sends act
        // "membereditshopprice" with "price". A code outside these six adds only userid.
        if (code == 10) {
            params.add("act", "editshopname");
            params.add("shopname", et.getText().toString().trim());
        } else if (code == 20) {
            params.add("act", "editshopintro");
            params.add("shopintro", et.getText().toString().trim());
        } else if (code == 40) {
            params.add("act", "editshoptel");
            params.add("shoptel", et.getText().toString().trim());
        } else if (code == 50) {
            params.add("act", "editshopaddress");
            params.add("shopaddress", et.getText().toString().trim());
        } else if (code == 60) {
            params.add("act", "membereditshopprice");
            params.add("price", et.getText().toString().trim());
        } else if (code == 70) {
            params.add("act", "editshopkeyword");
            params.add("shopkeyword", et.getText().toString().trim());
        }
        HttpUtil.post(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {

                System.out.println(content);
                Gson gson = new Gson();
                Type type = new TypeToken<Msg<Null>>() {
                }.getType();
                // Any body that is not a Msg JSON object makes fromJson throw or return null; both
                // are treated as a failed request.
                Msg<Null> msg;
                try {
                    msg = gson.fromJson(content, type);
                } catch (JsonParseException e) {
                    msg = null;
                }
                if (msg == null) {
                    Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (msg.isSuccess()) {
                    Intent resultIntent = new Intent();
                    // The caller gets the same trimmed text that was sent, not a value from the
                    // server reply.
                    resultIntent.putExtra("info", et.getText().toString().trim());
                    // The request code doubles as the result code, so the caller can tell which
                    // field changed.
                    setResult(code, resultIntent);
                    // For 10 and 50 the screen closes only when the dialog's button is pressed,
                    // not when the reply arrives.
                    if (code == 10 || code == 50) {
                        dialog = new CustomDialog(ShopInfoEditActivity.this,
                                R.style.dialog_style, R.layout.pub_custom_dialog, "系统提示",
                                "信息已成功提交到后台审核！", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();

                            }
                        });
                        dialog.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // A refused save leaves the activity open, so the user can edit the text and
                    // save again.
                    Log.i(TAG, "失败原因:" + msg.getMsg());
                    Toast.makeText(getApplicationContext(), "失败原因:" + msg.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                // On a transport or HTTP failure the field keeps its text for another try.
                Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
