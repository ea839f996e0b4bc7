/*
 * Lists neighbourhood group-buy items in a pull-to-refresh list with paged load-more, and adds a
 * bottom tab bar plus title-bar buttons for messages and sharing. The list's refresh and load-more
 * callbacks call refresh or loadMore, which wait on a Handler, set page and isLoadMore, then call
 * getData. getData posts a row range for the current page. Its reply handler reads isLoadMore to
 * decide whether to append to molist or to replace molist and build a new adapter. When a
 * load-more fails, the handler clears isLoadMore and moves page back one step.
 */
package com.selterel.activity.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.MainActivity;
import com.selterel.activity.MessageListActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.groupbuy.GroupBuyAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GroupTalent;
import com.selterel.entity.newvs.Groupbuy;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarView;
import com.selterel.view.viewpagegridview.ViewPageGridViewGroupbuy;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class GroupBuyHomeActivity extends MatchActionBarActivity implements View.OnClickListener {

    RadioButton tab1;
    RadioButton tab2;
    RadioButton tab3;
    RadioButton tab4;
    User user;
    private ZrcListView listview;
    private GroupBuyAdapter madpter;
    /**
     * Holds only the latest page from the server and is replaced on every reply; molist is what
     * the adapter shows.
     */
    private List<Groupbuy> list = new ArrayList<Groupbuy>();
    /**
     * The rows the adapter displays: cleared and refilled on refresh, appended to on load-more.
     */
    private List<Groupbuy> molist = new ArrayList<Groupbuy>();
    /**
     * One-based page index: refresh sets it to 1, loadMore increments it, and a failed load-more
     * decrements it again.
     */
    private int page = 1;
    /**
     * Tells the reply handler whether the request in flight is a load-more; set before getData and
     * cleared once a load-more reply is handled.
     */
    private Boolean isLoadMore = false;
    private Handler handler = new Handler();
    private List<GroupTalent> hlist = new ArrayList<GroupTalent>();
    ViewPageGridViewGroupbuy viewPageGridView;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Updates the unread-message badge from the shared count; if the title bar field is still
        // null, the update is retried once after 100 ms.
        if (mTitleBarView != null) {
            mTitleBarView.setIvLeftNum(MyApplication.NEW_MSG_NUM);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTitleBarView.setIvLeftNum(MyApplication.NEW_MSG_NUM);
                }
            }, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupbuy_home);
        initviewTitle();
        // initview must run before initListView, because it assigns the listview that initListView
        // configures.
        initview();
        initListView();
        // Starts the list's refresh; initListView has already wired the refresh-start callback to
        // refresh().
        listview.refresh();
    }

    private void initviewTitle() {
        intent = getIntent();
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, R.color.title_bar);
        mTitleBarView.setIvLeftinit();

        mTitleBarView.setIvLeft(R.drawable.message_n);
        // Opening messages needs a logged-in user; otherwise the login screen is shown.
        mTitleBarView.setIvLeftOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测登录
                User user = LoginInterceptor.getUserInfo(context);
                if (user == null) {
                    //跳转至登陆页面
                    LoginInterceptor.ToLogin(context);
                } else {
                    Intent intent = new Intent(context, MessageListActivity.class);
                    startActivity(intent);
                }
            }
        });

        mTitleBarView.setIvRight2(R.drawable.header_share);
        mTitleBarView.setIvRight2OnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a fixed plain-text message through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String msg = "拇指街：http://www.share-site.example/share/";
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(intent, "选择分享"));
            }
        });

        mTitleBarView.setTitleText("邻居拼购");

    }

    private void initview() {
        listview = (ZrcListView) findViewById(R.id.ac_groupbuy_lv);
        View header = LayoutInflater.from(context).inflate(R.layout.activity_groupbuy_home_top, null);
        viewPageGridView = (ViewPageGridViewGroupbuy) header.findViewById(R.id.ac_groupbuy_vpgv);
        listview.setAdapter(null);
        // The grid header is attached to the list here, before getData sets any real adapter.
        listview.addHeaderView(header);

        //初始化底部
        tab1 = (RadioButton) findViewById(R.id.tab_rb_a);
        tab2 = (RadioButton) findViewById(R.id.tab_rb_b);
        tab3 = (RadioButton) findViewById(R.id.tab_rb_c);
        tab4 = (RadioButton) findViewById(R.id.tab_rb_d);
        //底部监听
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
    }

    /**
     * 底部监听事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tabs a and d return to MainActivity with position 0 or 3 and need no login; tabs b
            // and c check login first and open the manage or publish screens.
            case R.id.tab_rb_a:
                intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            case R.id.tab_rb_b:
                user = LoginInterceptor.getUserInfo(context);
                if (user == null) {
                    //跳转至登陆页面
                    LoginInterceptor.ToLogin(context);
                } else {
                    intent = new Intent(context, GroupBuyManageHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.tab_rb_c:
                user = LoginInterceptor.getUserInfo(context);
                if (user == null) {
                    //跳转至登陆页面
                    LoginInterceptor.ToLogin(context);
                } else {
                    intent = new Intent(context, GroupBuyManageAddActivity.class);
                    // The publish screen is told its title through this extra.
                    intent.putExtra("title", "拼购发布");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.tab_rb_d:
                intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("position", 3);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化ListView
     */

    private void initListView() {
        //设置header样式
        SimpleHeader header = new SimpleHeader(context);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listview.setHeadable(header);
        //设置footer样式
        SimpleFooter footer = new SimpleFooter(context);
        footer.setCircleColor(0xff33bbee);
        listview.setFootable(footer);
        //设置item出现动画。
        listview.setItemAnimForTopIn(zrc.widget.R.anim.topitem_in);
        listview.setItemAnimForBottomIn(zrc.widget.R.anim.bottomitem_in);
        //设置下拉刷新回调
        listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
        //设置加载更多回调
        listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });

    }

    /**
     * 获取拼购商品列表
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.add("act", APIContact.拼购商品列表);
        // The user id is sent empty even when someone is logged in.
        params.add("userid", "");
        // commu is inherited and supplies the community code that scopes the list.
        params.add("community", commu.getShequcode());
        // Rows are requested by range: with N rows per page, page p asks for (p-1)*N+1 to p*N.
        // With N = 10, page 1 asks for rows 1 to 10 and page 2 for rows 11 to 20.
        params.add("startRow", String.valueOf(page * MyApplication.load_num_every_page - MyApplication.load_num_every_page + 1));
        params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));

        HttpUtil.post(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "接收的数据:" + content);
                try {
                    Type type = new TypeToken<MsgList<Groupbuy>>() {
                    }.getType();
                    MsgList<Groupbuy> msg = gson.fromJson(content, type);
                    // Missing items are turned into an empty list, so the size checks below never
                    // see null.
                    list = msg.getItems();
                    if (list == null) {
                        list = new ArrayList<Groupbuy>();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoadMore) {
                                // An empty page calls stopLoadMore so the list stops offering
                                // more; a non-empty page is appended as it is.
                                if(list.size() == 0){
                                    molist.addAll(list);
                                    listview.stopLoadMore();
                                }else{
                                    molist.addAll(list);
                                }
                                isLoadMore = false;
                                madpter.notifyDataSetChanged();
                                listview.setLoadMoreSuccess();
                            } else {
                                // The refresh path replaces the shown rows and builds a fresh
                                // adapter over molist; later load-more replies notify this adapter
                                // instead of making a new one.
                                molist.clear();
                                molist.addAll(list);
                                listview.setEmptyView(findViewById(R.id.empty));
                                ((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("没有符合条件的信息！");
                                madpter = new GroupBuyAdapter(context, molist);
                                listview.setAdapter(madpter);
                                listview.setRefreshSuccess("加载成功");
                                // A page shorter than load_num_every_page means there are no more
                                // rows, so load-more stays off. With N = 10, a reply of 7 rows
                                // never enables it, while a reply of 10 does.
                                if (list.size() >= MyApplication.load_num_every_page) {
                                    listview.startLoadMore();
                                }
                            }
                            System.out.println("molist.size()==" + molist.size());
                        }
                    });

                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                    // A parse failure is undone the same way as a network failure: a failed
                    // load-more moves page back one step, and a failed refresh is reported as
                    // failed.
                    if (isLoadMore) {
                        isLoadMore = false;
                        --page;
                        listview.setLoadMoreSuccess();
                    } else {
                        listview.setRefreshSuccess("加载失败");
                    }
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
                progress.dismiss();
                // The failure path clears isLoadMore so the next call is treated correctly. page
                // is stepped back, so a retried load-more requests the failed page again.
                if (isLoadMore) {
                    isLoadMore = false;
                    --page;
                    listview.setLoadMoreSuccess();
                } else {
                    // A failed refresh replaces the empty text with a retry prompt, and tapping
                    // the empty view restarts the list's refresh.
                    listview.setRefreshSuccess("加载失败");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listview.setEmptyView(findViewById(R.id.empty));
                            ((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("网络加载失败，点击此页面可重新载入！");
                            findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listview.refresh();
                                }
                            });

                        }
                    });

                }
            }
        });

    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // isLoadMore and page change only when the delayed task runs, just before the request goes
        // out, so the flag always matches the request in flight.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadMore = true;
                ++page;
                getData();
            }
        }, MyApplication.load_delay_time);
    }

    /**
     * 刷新
     */
    private void refresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets to the first page; the reply takes the replace branch as long as
                // isLoadMore is false.
                page = 1;
                getData();
            }
        }, MyApplication.refresh_delay_time);
    }
}
