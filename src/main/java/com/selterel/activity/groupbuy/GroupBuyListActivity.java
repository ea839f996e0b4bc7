/*
 * Shows one user's group-buy list (拼购) as a paged pull-to-refresh list. The user id, name and
 * photo come from the launching intent and fill the title bar. Every pull-down and load-more,
 * after a delay, goes through getGroupbuyList. That method posts a row range built from page and
 * parses the reply into hlist. The reply either replaces or extends molist1, which backs the
 * adapter. isLoadMore and page are shared between the delayed triggers and the response callbacks
 * and decide which of these happens.
 */
package com.selterel.activity.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.groupbuy.GroupBuyAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.Groupbuy;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.ToolToast;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class GroupBuyListActivity extends MatchActionBarActivity {
    private static String TAG = "GroupBuyListActivity";
    private Context context;
    private ZrcListView listview;
    String photoUrl;
    Gson gson = new Gson();
    private GroupBuyAdapter hadpter;
    private Intent intent;
    /**
     * One-based page number: turned into a row range in getGroupbuyList, set to 1 by refresh,
     * raised by loadMore and lowered again when that load fails.
     */
    private int page = 1;
    /**
     * Marks the pending request as an append; the success, parse-failure and network-failure
     * branches each set it back to false, and refresh depends on that for its reply to count as a
     * first page.
     */
    private Boolean isLoadMore = false;
    // Handler，用于延迟刷新或加载
    private Handler handler = new Handler();
    //拼购对象集合，GroupBuy
    private List<Groupbuy> hlist = new ArrayList<Groupbuy>();
    /**
     * Rows the list shows: cleared and refilled on a first-page reply, appended to on a load-more
     * reply, and passed to each new GroupBuyAdapter.
     */
    private List<Groupbuy> molist1 = new ArrayList<Groupbuy>();
    private String uid;
    private String uname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_pull_list);
        context = getApplicationContext();
        progress = new MyProgressDialog(this);
        initviewTitle();
        initview();
        initListView();
        // Starts the refresh listener installed by initListView, so initListView must run before
        // this; the first request goes through refresh() rather than a direct call.
        listview.refresh();// 主动下拉刷新
    }

    /**
     * uid is sent with every request, uname forms the title, and the center image is set only when
     * a photoUrl extra was supplied.
     */
    private void initviewTitle() {
        intent = getIntent();
        uid = intent.getStringExtra("uid");
        uname = intent.getStringExtra("uname");
        photoUrl=intent.getStringExtra("photoUrl");
        TitleBarView mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
                View.GONE, R.color.title_bar);
        mTitleBarView.setIvLeftOnclickListener(this);
        mTitleBarView.setTitleText(uname + "的拼购");
        if (photoUrl != null) {
			mTitleBarView.setCenterImage(photoUrl);
		}

    }

    private void initview() {
        listview = (ZrcListView) findViewById(R.id.pub_pull_list_lv);
    }

    //获取拼购对象集合，请求后台action为：拼购商品列表
    private void getGroupbuyList() {
        RequestParams params = new RequestParams();
        params.add("act", APIContact.拼购商品列表);
        params.add("userid", uid);
        params.add("community", commu.getShequcode());
        // Rows are asked for as a one-based inclusive range of load_num_every_page items: with 10
        // per page, page 1 gives rows 1 to 10 and page 3 gives 21 to 30.
        params.add("startRow", String.valueOf((page * MyApplication.load_num_every_page - MyApplication.load_num_every_page + 1)));
        params.add("endRow", String.valueOf((page * MyApplication.load_num_every_page)));
        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                LogUtil.i(TAG, "接收的数据:" + content);
                try {
                    Type type = new TypeToken<MsgList<Groupbuy>>() {
                    }.getType();
                    MsgList<Groupbuy> msg = gson.fromJson(content, type);
                    // hlist is replaced by whatever the server returned; a missing list is
                    // treated as an empty one.
                    hlist = msg.getItems();
                    if (hlist == null) {
                        hlist = new ArrayList<Groupbuy>();
                    }
                    System.out.println("hlist==" + gson.toJson(hlist));
                    // List and adapter changes are made on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoadMore) {
                                // An empty page means the end was reached, so load-more is
                                // stopped; a non-empty page is appended and the adapter told of
                                // the change.
                                if (hlist.size() == 0) {
                                    molist1.addAll(hlist);
                                    listview.stopLoadMore();
                                } else {
                                    molist1.addAll(hlist);
                                }
                                isLoadMore = false;
                                hadpter.notifyDataSetChanged();
                                listview.setLoadMoreSuccess();
                            } else {
                                // A first-page reply replaces the whole list and builds a fresh
                                // adapter; load-more is switched on only when a full page came
                                // back, as a shorter page means no rows remain.
                                molist1.clear();
                                if (hlist != null) {
                                    molist1.addAll(hlist);
                                    hadpter = new GroupBuyAdapter(context, molist1);
                                    listview.setAdapter(hadpter);
                                    listview.setRefreshSuccess("加载成功"); // 通知加载成功
                                    if (hlist.size() >= MyApplication.load_num_every_page) {
                                        listview.startLoadMore();
                                    }
                                }
                                // The empty view gets the no-matching-data text here; the
                                // network-failure branch gives the same view a retry text instead.
                                listview.setEmptyView(findViewById(R.id.empty));
                                ((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text))
                                        .setText("没有符合条件的信息！");
                            }
                            System.out.println("molist1.size()==" + molist1.size());
                        }
                    });

                } catch (Exception e) {
                    // Reached when parsing throws, for example when Gson returns null and getItems
                    // is called on it; a failed load-more undoes its page increment so the next
                    // try asks for the same rows.
                    LogUtil.i(TAG, "数据解析失败!");
                    if (isLoadMore) {
                        isLoadMore = false;
                        page--;
                        listview.setLoadMoreSuccess();
                    } else {
                        listview.setRefreshSuccess("加载失败");
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                // On a network or HTTP failure a load-more rolls its page back as above, while a
                // failed refresh shows the empty view with a retry text and makes it tappable.
                ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
                if (isLoadMore) {
                    isLoadMore = false;
                    page--;
                    listview.setLoadMoreSuccess();
                } else {
                    listview.setRefreshSuccess("加载失败"); // 通知加载失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listview.setEmptyView(findViewById(R.id.empty));
                            ((TextView) findViewById(R.id.empty).findViewById(R.id.empty_text))
                                    .setText("网络加载失败，点击此页面可重新载入！");
                            findViewById(R.id.empty).setOnClickListener
                                    (new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Retries with the current page and isLoadMore, which
                                            // after a failed refresh are 1 and false.
                                            getGroupbuyList();
                                        }
                                    });
                        }
                    });

                }
            }
        });
    }

    /**
     * Installs the header and footer, without which pull-to-refresh and load-more cannot start,
     * and routes their start events to refresh and loadMore.
     */
    private void initListView() {
        // 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
        SimpleHeader header = new SimpleHeader(context);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listview.setHeadable(header);

        // 设置加载更多的样式（可选）
        SimpleFooter footer = new SimpleFooter(context);
        footer.setCircleColor(0xff33bbee);
        listview.setFootable(footer);

        // 设置列表项出现动画（可选）
        listview.setItemAnimForTopIn(zrc.widget.R.anim.topitem_in);
        listview.setItemAnimForBottomIn(zrc.widget.R.anim.bottomitem_in);

        // 下拉刷新事件回调（可选）
        listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });

        // 加载更多事件回调（可选）
        listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
    }

    /**
     * After load_delay_time, flags the request as an append and moves to the next page before
     * fetching.
     */
    private void loadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadMore = true;
                page++;
                getGroupbuyList();
            }
        }, MyApplication.load_delay_time);
    }

    /**
     * After refresh_delay_time, goes back to page 1 and scrolls to the top; isLoadMore is not
     * touched here, so the reply counts as a first page only because every load-more path has
     * cleared it.
     */
    private void refresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                listview.setSelection(0);
                getGroupbuyList();
            }
        }, MyApplication.refresh_delay_time);
    }

}
