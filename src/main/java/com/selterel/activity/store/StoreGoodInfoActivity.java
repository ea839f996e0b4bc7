/*
 * Shows one store good fetched from the server and lets the user change its quantity in the cart,
 * mark it as a favorite, share it, call the shop, or open the shop, the pending orders or the
 * comments. onCreate reads the intent extras and builds the views, then getData starts a worker
 * thread with its own Looper that requests the good details and the favorite state; their replies
 * fill the views through runOnUiThread. Cart changes pass through shopOpera and mshopOpera, which
 * read the shared fields count, method and shopid. The isplusOrminus flag makes sure a text change
 * made by code is not sent as a new cart request. Fields such as progress, context, intent, TAG,
 * gson and universalimageloader are inherited from MatchActionBarActivity.
 */
package com.selterel.activity.store;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.CommentListActivity;
import com.selterel.activity.ShopCartActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.activity.mine.OrderListActivity;
import com.selterel.adapter.store.StoreGoodInfoImageAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.CartInfo;
import com.selterel.entity.newvs.IsFavorite;
import com.selterel.entity.newvs.StoreGoodInfo;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.MyCommonUtil;
import com.selterel.utils.ToolImage;
import com.selterel.utils.ToolToast;
import com.selterel.view.NoScrollListView;
import com.selterel.view.ObservableScrollView;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class StoreGoodInfoActivity extends MatchActionBarActivity {

    /**
     * The quantity row and the comment-count row; rl_num is shown only while count is above zero.
     */
    public RelativeLayout rl_num, rl_com_num;
    private ImageView img;
    private TextView name, price_now, price_ori, flag, comnum;
    /**
     * Quantity box; a change the user types into it becomes a cart request through the TextWatcher
     * in initview.
     */
    public EditText num;
    public Button plus, minus;
    private TitleBarView mTitleBarView;
    private NoScrollListView img_lv;
    private TextView intro;
    private Button btn1, btn2, btn3, settlement, addcart;
    /**
     * Good id taken from the "id" extra; it is the good sent in the detail, favorite and comment
     * requests.
     */
    private String id;
    /**
     * Shop of this good, sent with every cart request; it is set only when the good-details reply
     * arrives.
     */
    private String shopid;
    /**
     * When true, the quantity row and the add-to-cart button stay hidden.
     */
    private Boolean isFromSecond;
    /**
     * Length of the box text just before an edit, so afterTextChanged can tell a first entry from
     * a change to an existing number.
     */
    private int beforeTextChanged;
    /**
     * Good details from the server; null until the details reply has been parsed.
     */
    private StoreGoodInfo minfo;
    private User user;
    /**
     * Favorite state from the server's check reply.
     */
    private IsFavorite mfavo;
    private ObservableScrollView ScrollView;

    /**
     * Cart quantity of this good as the page knows it; it starts at 0 and is not loaded from the
     * server.
     */
    private List<CartInfo> calist = new ArrayList<CartInfo>();
    private int count = 0;
    /**
     * Looper of the worker thread started in getData; volatile because it is written on that
     * thread and read on the main thread in onDestroy.
     */
    private volatile Looper workLooper;
    /**
     * True means the next change to the box text comes from code and must not send a request;
     * afterTextChanged consumes it by setting it back to false.
     */
    private Boolean isplusOrminus = true;
    /**
     * Drives the favorite button: true makes the next click remove the favorite, false makes it
     * add one.
     */
    private Boolean isfavorite = false;
    /**
     * Chosen by each caller right before shopOpera, and read by mshopOpera to pick the request
     * action.
     */
    private int method;// 1.添加 2。更新 3。删除

    @Override
    protected void onRestart() {// 重新进入时
        super.onRestart();
        isplusOrminus = true;
        count = 0;
        setRlVisibility();
        // setRlVisibility with a count of 0 makes the add button visible, so for this mode it is
        // hidden again.
        if (isFromSecond) {
            addcart.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the loop of the worker thread from getData, letting that thread finish; it is null
        // if the thread has not yet prepared its Looper.
        if (workLooper != null) {
            workLooper.quit();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_good_detail);
        MyApplication.is_refresh_good_manage = false;
        user = LoginInterceptor.getUserInfo(this.getApplicationContext());
        initviewTitle();
        initview();
        getData();
    }

    /**
     * 标题设置
     */
    private void initviewTitle() {
        // Extras must be read before initview runs, because initview checks isFromSecond.
        intent = this.getIntent();
        id = intent.getStringExtra("id");
        isFromSecond = intent.getBooleanExtra("isFromSecond", false);

        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(0, 0, 0, 0, R.color.title_bar);
        mTitleBarView.setIvLeftOnclickListener(this);
        mTitleBarView.setTitleText("商品详情");
        mTitleBarView.setIvRight1OnclickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the details arrive there is nothing to share, so the click is ignored.
                if (minfo != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String msg = "我购买了拇指街" + minfo.getShopname() + "店铺《" + minfo.getGoodname()
                            + "》，好宝贝与大家一起分享！http://www.goodshop.example/mobile/good/goodshow.aspx?id=" + minfo.getGoodid();
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    startActivity(Intent.createChooser(intent, "选择分享"));
                }
            }
        });
        mTitleBarView.setIvRight2OnclickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is read again on each click, so a login made after the page opened is
                // used; addConnection and delConnection read the user from this field.
                user = LoginInterceptor.getUserInfo(StoreGoodInfoActivity.this.getApplicationContext());
                if (user == null) {
                    LoginInterceptor.ToLogin(StoreGoodInfoActivity.this.getApplicationContext());
                } else {
                    if (isfavorite) {
                        delConnection();
                    } else {
                        addConnection();
                    }
                }
            }
        });
    }

    /**
     * 组件初始化
     */
    private void initview() {
        // The content stays hidden until the good-details reply makes it visible.
        ScrollView = (ObservableScrollView) findViewById(R.id.home_scrollview);
        ScrollView.setVisibility(View.GONE);
        img = (ImageView) findViewById(R.id.ac_store_good_dt_iv);
        name = (TextView) findViewById(R.id.ac_store_good_dt_tv_gname);
        price_now = (TextView) findViewById(R.id.ac_store_good_dt_tv_price);
        price_ori = (TextView) findViewById(R.id.ac_store_good_dt_tv_oprice);
        flag = (TextView) findViewById(R.id.ac_store_good_dt_tv_flag);
        comnum = (TextView) findViewById(R.id.ac_store_good_dt_tv_com_num);
        img_lv = (NoScrollListView) findViewById(R.id.ac_store_good_dt_lv_img);
        intro = (TextView) findViewById(R.id.ac_store_good_dt_tv_intro);
        settlement = (Button) findViewById(R.id.ac_store_good_dt_btn_to_pay);
        addcart = (Button) findViewById(R.id.ac_store_good_dt_btn_addcart);
        btn1 = (Button) findViewById(R.id.ac_store_good_dt_btn1);
        btn2 = (Button) findViewById(R.id.ac_store_good_dt_btn2);
        btn3 = (Button) findViewById(R.id.ac_store_good_dt_btn3);
        num = (EditText) findViewById(R.id.ac_store_good_dt_tv_num);
        plus = (Button) findViewById(R.id.ac_store_good_dt_btn_plus);
        minus = (Button) findViewById(R.id.ac_store_good_dt_btn_minus);
        rl_num = (RelativeLayout) findViewById(R.id.ac_store_good_dt_rl_num);
        rl_com_num = (RelativeLayout) findViewById(R.id.ac_store_good_dt_rl_com_num);

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) img.getLayoutParams();
        // The picture is as wide as the screen with a 4:3 ratio; the width is divided before it is
        // multiplied, so a width of 1080 gives 270*3 = 810 and a width of 1079 gives 269*3 = 807.
        linearParams.height = DensityUtil.getDisplayWidth(context) / 4 * 3;
        linearParams.width = DensityUtil.getDisplayWidth(context);
        img.setLayoutParams(linearParams);

        // For this mode neither the quantity nor the add-to-cart controls are offered.
        if (isFromSecond) {
            rl_num.setVisibility(View.GONE);
            addcart.setVisibility(View.GONE);
        }

        btn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dials the shop phone number from the loaded details.
                MyCommonUtil.toCall(StoreGoodInfoActivity.this.getApplicationContext(), minfo.getShoptel());
            }
        });

        btn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = LoginInterceptor.getUserInfo(context);
                if (user == null) {
                    LoginInterceptor.ToLogin(context);
                } else {
                    intent = new Intent(context, OrderListActivity.class);
                    // Opens the buyer's order list filtered to orders that are still waiting for
                    // payment.
                    intent.putExtra("act", APIContact.购买的订单);
                    intent.putExtra("orderstatus", "待付款");
                    startActivity(intent);
                }
            }
        });

        btn3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens the shop page for the good's shop, using the id from the details.
                intent.putExtra("id", minfo.getShopid());
                context.startActivity(intent);
            }
        });


        num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the previous length is kept; the next callback compares it with the new
                // length.
                beforeTextChanged = s.length();
            }

            @Override
            public void afterTextChanged(Editable et) {

                // Edits made by the user reach this branch; text set by setRlVisibility finds the
                // flag true and only clears it in the else branch.
                if (!isplusOrminus) {
                    // A one-character text after an empty box is a first entry and is added to the
                    // cart, e.g. typing 3 into an empty box sends addcart with 3 and sets count to
                    // 3; a one-character text after a longer one, such as 12 shortened to 1, is an
                    // update.
                    if (et.length() == 1) {
                        if (beforeTextChanged == 0) {
                            method = 1;
                            shopOpera(minfo.getGoodid(), et.toString());
                            // count is set after shopOpera, so mshopOpera still sees the old value
                            // and can restore it if the request fails.
                            count = Integer.valueOf(et.toString());
                        } else if (beforeTextChanged > 0) {
                            method = 2;
                            shopOpera(minfo.getGoodid(), num.getText().toString().trim());
                            count = Integer.valueOf(num.getText().toString().trim());
                        }
                    } else if (et.length() > 1) {
                        method = 2;
                        shopOpera(minfo.getGoodid(), num.getText().toString().trim());
                        count = Integer.valueOf(num.getText().toString().trim());
                    } else if (et.length() == 0) {
                        method = 3;
                        shopOpera(minfo.getGoodid(), "");
                        count = 0;
                    }
                    Log.i(TAG, "来自编辑");
                } else {
                    isplusOrminus = false;
                    Log.i(TAG, "来自按钮");
                }
                Log.i(TAG, "et==" + et);
            }
        });

        // 去结算
        settlement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = LoginInterceptor.getUserInfo(context);
                if (user == null) {
                    LoginInterceptor.ToLogin(context);
                } else {
                    // Opens the cart page; a user who is not logged in gets the login screen
                    // instead.
                    intent = new Intent(context, ShopCartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });


        plus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The setRlVisibility call below changes the box text; setting the flag keeps that
                // change from sending a second request.
                isplusOrminus = true;
                // With count 0 the good is added with quantity 1; otherwise the new total is sent
                // as an update, e.g. count 2 sends updatecart with 3. count rises after the
                // request is sent.
                if (count == 0) {
                    method = 1;
                    shopOpera(minfo.getGoodid(), "1");
                } else {
                    method = 2;
                    shopOpera(minfo.getGoodid(), String.valueOf(count + 1));
                }
                count++;
                setRlVisibility();
            }
        });
        minus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isplusOrminus = true;
                // At 0 nothing happens. At 1 the good is deleted from the cart and the add button
                // comes back; above 1 the lower total is sent, e.g. count 3 sends updatecart with
                // 2.
                if (count > 0) {
                    if (count == 1) {
                        method = 3;
                        shopOpera(minfo.getGoodid(), "");
                    } else {
                        method = 2;
                        shopOpera(minfo.getGoodid(), String.valueOf(count - 1));
                    }
                    count--;
                    setRlVisibility();
                }
            }
        });

        addcart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = LoginInterceptor.getUserInfo(context);
                if (user == null) {
                    LoginInterceptor.ToLogin(context);
                } else {
                    // Adds one piece and switches the view from the add button to the quantity
                    // row.
                    isplusOrminus = true;
                    method = 1;
                    shopOpera(minfo.getGoodid(), "1");
                    count = 1;
                    setRlVisibility();
                }
            }
        });

        rl_com_num.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The comment count arrives as a string and is parsed here; the list opens only
                // when it is above zero.
                if (Integer.valueOf(minfo.getCommentcount()) > 0) {
                    Intent intent = new Intent(getApplicationContext(), CommentListActivity.class);
                    intent.putExtra("act", APIContact.商品评论信息);
                    intent.putExtra("goodid", id);
                    intent.putExtra("goodtype", "good");
                    intent.putExtra("title", "商品评论");
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "对不起，暂无评论！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 对输入框和按钮是否显示进行控制
     */
    private void setRlVisibility() {
        System.out.println("count============" + count);
        // Both branches write count into the box, and each write fires afterTextChanged; callers
        // therefore set isplusOrminus to true before calling this.
        if (count > 0) {
            num.setText(String.valueOf(count));
            rl_num.setVisibility(View.VISIBLE);
            addcart.setVisibility(View.GONE);
        } else {
            num.setText(String.valueOf(count));
            rl_num.setVisibility(View.GONE);
            addcart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加入/修改/删除购物车
     */
    private void shopOpera(String goodid, String goodnumber) {
        // Without a logged-in user only the login screen is opened and no request is sent.
        User user = LoginInterceptor.getUserInfo(context);
        if (user == null) {
            LoginInterceptor.ToLogin(context);
        } else {
            mshopOpera(goodid, goodnumber);
        }
    }

    private void mshopOpera(String goodid, String goodnumber) {
        // the count before the change, put back if the cart is not changed
        final int number = count;
        User user = LoginInterceptor.getUserInfo(this.getApplicationContext());
        RequestParams params = new RequestParams();
        // The user is read again here; shopOpera has already checked that one is logged in.
        params.add("userid", user.getUserid());
        params.add("shopid", shopid);
        params.add("goodid", goodid);
        // Add and update send the quantity as goodnumber; delete (any other value of method) sends
        // only the shop and good ids.
        if (method == 1) {
            params.add("act", "addcart");
            params.add("goodnumber", goodnumber);
        } else if (method == 2) {
            params.add("act", "updatecart");
            params.add("goodnumber", goodnumber);
        } else {
            params.add("act", "deletecart");
        }
        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // method is read when the reply arrives, so it can already hold the value chosen
                // for a later request.
                System.out.println("method==" + method + "添加/更新/删除 商品信息=" + content);
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<Msg<Null>>() {
                    }.getType();
                    Msg<Null> msg = gson.fromJson(content, type);
                    // A failed cart change is reported, and count and the box go back.
                    if (!msg.isSuccess()) {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                        Toast.makeText(StoreGoodInfoActivity.this.getApplicationContext(), "失败原因:" + msg.getMsg(), Toast.LENGTH_SHORT)
                                .show();
                        undo(number);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                Toast.makeText(StoreGoodInfoActivity.this.getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
                undo(number);
            }
        });
    }

    /** 购物车没有改成时，数量退回到改之前（写回输入框不再发请求） */
    private void undo(int number) {
        // Restores the quantity captured before the request, e.g. a failed plus from 2 brings
        // count and the box back to 2.
        count = number;
        isplusOrminus = true;
        setRlVisibility();
    }

    /**
     * 网络数据获取
     */
    private void getData() {
        // Both requests below call progress.dismiss when they finish, so the dialog closes at the
        // first reply.
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread gets its own Looper before the request handlers are created on
                // it; its loop then runs until onDestroy quits it. View changes in the callbacks
                // go through runOnUiThread.
                Looper.prepare();
                workLooper = Looper.myLooper();
                // The details request and the favorite check are sent one after the other without
                // waiting; their replies may come back in either order.
                getGoodInfo();
                getConnection();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 商品信息
     */
    private void getGoodInfo() {

        RequestParams params = new RequestParams();
        params.add("act", APIContact.商家商品详细信息);
        params.add("goodid", id);
        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "商品信息=" + content);
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<Msg<StoreGoodInfo>>() {
                    }.getType();
                    Msg<StoreGoodInfo> msg = gson.fromJson(content, type);
                    if (msg.isSuccess()) {
                        // The details are stored before the UI update is posted; the click
                        // handlers read minfo, and the share button waits for it.
                        minfo = msg.getItems();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ScrollView.setVisibility(View.VISIBLE);
                                name.setText(minfo.getGoodname());

                                // Paragraph tags are removed from the intro. An empty intro hides
                                // the text when there are pictures to show, and otherwise shows a
                                // placeholder.
                                String str = minfo.getGoodintro().replaceAll("<p>", "");
                                str = str.replaceAll("</p>", "");
                                if (TextUtils.isEmpty(str)) {
                                    if (minfo.getGoodpiclist().size() > 0) {
                                        intro.setVisibility(View.GONE);
                                    } else {
                                        intro.setText("暂无");
                                    }
                                } else {
                                    intro.setText(str);
                                }

                                price_now.setText("￥" + minfo.getGoodprice());
                                price_ori.setText("￥" + minfo.getOriginalprice());
                                // The original price is drawn struck through, next to the current
                                // price.
                                price_ori.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                price_ori.getPaint().setAntiAlias(true);
                                comnum.setText(minfo.getCommentcount());

                                // The type label is shown only when the recommend value is exactly
                                // "1".
                                if (minfo.getIsRecommend().equals("1")) {
                                    flag.setText(minfo.getGoodtype());
                                } else {
                                    flag.setVisibility(View.GONE);
                                }

                                universalimageloader.displayImage(minfo.getGoodpic(), img, ToolImage.getFadeOptions(MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
                                // The detail pictures are listed in a list view that does not
                                // scroll by itself, inside the scroll view.
                                StoreGoodInfoImageAdapter siadapter = new StoreGoodInfoImageAdapter(context, minfo.getGoodpiclist());
                                img_lv.setAdapter(siadapter);

                                // Cart requests need shopid, which is only available once this
                                // reply has been handled.
                                shopid = minfo.getShopid();
                            }
                        });

                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                        Toast.makeText(StoreGoodInfoActivity.this.getApplicationContext(), "失败原因:" + msg.getMsg(), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                Toast.makeText(StoreGoodInfoActivity.this.getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });
    }

    /**
     * Sends an add-favorite request keyed by favoriteid and, on success, only changes the icon to
     * the filled one; unlike addConnection it leaves isfavorite unchanged.
     */
    private void getData1() {
        progress.show();
        System.out.println("id==" + id);
        RequestParams params = new RequestParams();
        params.add("act", "addfavorite");
        params.add("userid", user.getUserid());
        params.add("favoritetype", "good");
        params.add("favoriteid", id);

        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "添加收藏=" + content);
                try {
                    Type type = new TypeToken<Msg<Null>>() {
                    }.getType();
                    Msg<Null> msg = gson.fromJson(content, type);
                    if (msg.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTitleBarView.setIvRight2(R.drawable.header_collection_h);
                            }
                        });
                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                        Toast.makeText(StoreGoodInfoActivity.this.getApplicationContext(), "失败原因:" + msg.getMsg(), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                Toast.makeText(StoreGoodInfoActivity.this.getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });
    }

    /**
     * 判断是否收藏过
     */
    private void getConnection() {
        RequestParams params = new RequestParams();
        params.add("act", APIContact.验证商品是否已收藏);
        params.add("goodid", id);
        // When nobody was logged in at creation, the check is sent with an empty user id.
        if (user != null) {
            params.add("userid", user.getUserid());
        } else {
            params.add("userid", "");
        }

        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println(content);
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<Msg<IsFavorite>>() {
                    }.getType();
                    Msg<IsFavorite> msg = gson.fromJson(content, type);
                    if (msg.isSuccess()) {
                        mfavo = msg.getItems();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A value of 1 marks the good as a favorite and selects the filled
                                // icon; any other value selects the empty icon and clears the
                                // flag.
                                if (mfavo.getIsfavorite() == 1) {
                                    mTitleBarView.setIvRight2(R.drawable.header_collection_h);
                                    isfavorite = true;
                                } else {
                                    mTitleBarView.setIvRight2(R.drawable.header_collection_n);
                                    isfavorite = false;
                                }

                            }
                        });

                    } else {
                        // A rejected check keeps the default state: isfavorite false and the icon
                        // as the layout sets it.
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                    }
                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });
    }

    /**
     * 收藏
     */
    private void addConnection() {
        // Called only from the title favorite button, after it has refreshed user and found it
        // non-null.
        RequestParams params = new RequestParams();
        params.add("act", APIContact.添加收藏);
        params.add("valueid", id);
        params.add("favoritetype", "good");
        params.add("userid", user.getUserid());
        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println(content);
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<Msg<Null>>() {
                    }.getType();
                    Msg<Null> msg = gson.fromJson(content, type);
                    // Only a successful reply changes the icon and the flag, so a rejected request
                    // leaves the button state unchanged.
                    if (msg.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTitleBarView.setIvRight2(R.drawable.header_collection_h);
                                isfavorite = true;
                            }
                        });

                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                    }
                    // The server message is shown whether the request succeeded or not.
                    ToolToast.showShort(context, msg.getMsg());
                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });
    }

    /**
     * 取消收藏
     */
    private void delConnection() {
        // Removal mirrors addConnection with the cancel action; it runs only when isfavorite is
        // true.
        RequestParams params = new RequestParams();
        params.add("act", APIContact.取消收藏);
        params.add("valueid", id);
        params.add("favoritetype", "good");
        params.add("userid", user.getUserid());
        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println(content);
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<Msg<Null>>() {
                    }.getType();
                    Msg<Null> msg = gson.fromJson(content, type);
                    // On success the icon goes back to empty and the next click adds the favorite
                    // again.
                    if (msg.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTitleBarView.setIvRight2(R.drawable.header_collection_n);
                                isfavorite = false;
                            }
                        });

                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                    }
                    // As in addConnection, the server's message is shown for success and for
                    // rejection alike.
                    ToolToast.showShort(context, msg.getMsg());
                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });
    }
}
