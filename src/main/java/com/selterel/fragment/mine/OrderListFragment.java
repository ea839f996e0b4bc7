/*
 * Shows one paged list of orders fetched from the server, with pull-to-refresh and load-more on a
 * ZrcListView. onCreateView reads act and orderstatus from the arguments, builds the list and
 * calls listview.refresh(), whose listener waits refresh_delay_time and then calls getList for
 * page 1; load-more waits load_delay_time, advances page and calls getList. getList runs
 * getNetList on a worker thread with its own Looper, and the response handler moves the parsed
 * items to the UI thread, where they replace or extend molist1, the list the adapter shows.
 * onStart registers a receiver for BROADCAST that reloads page 1 when its isfresh extra is true,
 * and onStop unregisters it, so the two calls must stay paired.
 */
package com.selterel.fragment.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.adapter.mine.OrderListAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.OrderInfo;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

@SuppressLint("NewApi")
public class OrderListFragment extends Fragment {
    private static String TAG = "OrderListFragment";
    /**
     * Action of the broadcast this fragment listens for while started; a sender must set the
     * boolean extra "isfresh" to true, or the receiver ignores the intent.
     */
    public static final String BROADCAST = "mzj_OrderListFragment_br";
    private ZrcListView listview;
    private Context context;
    private Gson gson = new Gson();
    private OrderListAdapter hadpter;
    /**
     * Sent as the server "act" parameter; onCreateView also sets isBuyer by comparing it with the
     * two APIContact order constants, and any other value leaves isBuyer false.
     */
    private String act;
    private String orderstatus;
    private ProgressDialog progress;
    private View layoutView;
    /**
     * Holds only the items of the latest response; it is replaced on each success and then copied
     * into molist1.
     */
    private List<OrderInfo> hlist = new ArrayList<OrderInfo>();
    /**
     * Backing list of the adapter: cleared and refilled on refresh and appended to on load-more,
     * so it holds every page loaded since page 1.
     */
    private List<OrderInfo> molist1 = new ArrayList<OrderInfo>();
    /**
     * 1-based page index that getNetList turns into a row range; a failed load-more steps it back
     * by one, so the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Set by loadMore before its request and cleared in each result path; the result code reads it
     * to choose between appending and replacing.
     */
    private Boolean isLoadMore = false;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Bound to the thread that builds the fragment, normally the UI thread, so runnables posted to
     * it may touch views.
     */
    private Handler handler = new Handler();
    private Boolean isBuyer = false;
    public static Boolean isNeedrefesh = false;

    //onAttach()，Fragment和Activity相关联时调用  
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "onAttach");
    }

    //onCreate()，创建Fragment时调用，可在此做一些初始化工作  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
    }

    //onResume()，此Fragment对用户可见并且能够获取交互焦点时调用  
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume" + act);
    }

    //onPause()，此Fragment对用户不再获取焦点时调用  
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    //onStart()，Fragment可见时调用  
    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart" + act);
        // A new receiver object is made on each start; onStop unregisters exactly this one.
        registerBroadCastReceiver();

        // While the static flag is true each start reloads page 1. When it is false this start
        // skips the reload and the flag is set back to true after 100 ms, so only one start is
        // skipped.
        if (MyApplication.is_refresh_order) {
            page = 1;
            getList();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyApplication.is_refresh_order = true;
                }
            }, 100);// 0.1sec
        }

    }

    //onStop()，Fragment被停止时调用  
    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        // Must match the receiver registered in onStart, since broadcastReceiver is replaced on
        // every start.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Stores act and orderstatus in the arguments bundle, where onCreateView reads them back;
     * arguments are kept when the system recreates the fragment, plain fields are not.
     */
    public static OrderListFragment newInstance(String act, String orderstatus) {
        OrderListFragment newFragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("act", act);
        bundle.putString("orderstatus", orderstatus);

        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Without arguments both values become empty strings, which match neither constant below,
        // so isBuyer stays false.
        act = args != null ? args.getString("act") : "";
        orderstatus = args != null ? args.getString("orderstatus") : "";
        if (act.equals(APIContact.卖出的订单)) {
            isBuyer = false;
        } else if (act.equals(APIContact.购买的订单)) {
            isBuyer = true;
        }

        // The application context is kept for the login lookup and the failure toast, so neither
        // holds on to the activity.
        context = getActivity().getApplicationContext();
        layoutView = inflater.inflate(R.layout.pub_activity_pull_list_no_titlebar, null);
        initview(layoutView);
        progress = new MyProgressDialog(getActivity());
        listview.setSelection(0);
        // Starting the refresh fires the refresh listener set in initListView, which is what loads
        // the first page.
        listview.refresh();
        return layoutView;

    }

    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Boolean isfresh = intent.getBooleanExtra("isfresh", false);
                if (isfresh) {
                    page = 1;
                    getList();
                }

            }
        };
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(OrderListFragment.BROADCAST);
        getActivity().registerReceiver(broadcastReceiver, intentToReceiveFilter);
    }


    private void initview(View view) {
        listview = (ZrcListView) view.findViewById(R.id.pub_pull_list_lv);
        listview.setDividerHeight(1);

        initListView();
    }


    /**
     * Pull-down is wired to refresh() and pull-up to loadMore(); both only schedule work, and the
     * network call itself starts in getList.
     */
    private void initListView() {
        // 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
        final SimpleHeader header = new SimpleHeader(getActivity());
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listview.setHeadable(header);

        // 设置加载更多的样式（可选）
        SimpleFooter footer = new SimpleFooter(getActivity());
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
     * 获取信息列表
     */
    private void getList() {
        // HttpUtil.post runs on a new thread that has its own Looper, so the async handler can
        // deliver callbacks there. Looper.loop() returns once onFinish quits this Looper, so the
        // thread ends after its request.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                getNetList();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 网络调取数据
     */
    private void getNetList() {
        RequestParams params = new RequestParams();
        params.add("act", act);
        params.add("userid", LoginInterceptor.getUserInfo(context).getUserid());
        params.add("orderstatus", orderstatus);
        // Turns page into an inclusive row range: with load_num_every_page at 10, page 3 gives
        // startRow 21 and endRow 30.
        params.add("startRow", String.valueOf((page * MyApplication.load_num_every_page) - MyApplication.load_num_every_page + 1));
        params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));

        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                LogUtil.i(TAG, "接收的数据:" + content);
                Type type;
                try {
                    type = new TypeToken<MsgList<OrderInfo>>() {}.getType();
                    MsgList<OrderInfo> msg = gson.fromJson(content, type);
                    // hlist is written here on the worker thread and read later in the UI
                    // runnable. If the JSON has no items, hlist can be null; both branches below
                    // treat that as an empty page.
                    hlist = msg.getItems();
                    System.out.println("hlist==" + gson.toJson(hlist));
                    // The lists and the list view are changed only inside this UI-thread runnable.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Load-more path: the page is appended to molist1 and the existing
                            // adapter is notified; an empty page calls stopLoadMore so the footer
                            // stops offering more.
                            if (isLoadMore) {
                                if (hlist == null || hlist.size() == 0) {
                                    if (hlist != null) {
                                        molist1.addAll(hlist);
                                    }
                                    listview.stopLoadMore();
                                } else {
                                    molist1.addAll(hlist);
                                }
                                isLoadMore = false;
                                hadpter.notifyDataSetChanged();
                                listview.setLoadMoreSuccess();
                            } else {
                                // Refresh path: molist1 is rebuilt, and a new adapter is set on
                                // every refresh that returns items rather than reusing hadpter.
                                molist1.clear();
                                if (hlist != null) {
                                    molist1.addAll(hlist);
                                    hadpter = new OrderListAdapter(getActivity(), molist1, isBuyer);
                                    listview.setAdapter(hadpter);
                                    listview.setRefreshSuccess("加载成功");
                                    // A full page means more rows may exist, so load-more is
                                    // switched on; 7 items with a page size of 10 leaves it off.
                                    if (hlist.size() >= MyApplication.load_num_every_page) {// 如果是最后一页则不能启动加载更多功能
                                        listview.startLoadMore();
                                    }

                                } else {
                                    listview.setRefreshSuccess("加载成功");
                                }
                                // The list shows this empty view only while the adapter has no
                                // rows, and also when no adapter has been set.
                                listview.setEmptyView(layoutView.findViewById(R.id.empty));
                                ((TextView) layoutView.findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("没有符合条件的信息！");
                            }

                            System.out.println("molist1.size()==" + molist1.size());
                        }
                    });

                } catch (Exception e) {
                    // Every exception inside the try is logged, including parse errors, and the
                    // refresh or load-more indicator is ended on the UI thread.
                    LogUtil.i(TAG, "数据解析失败!");
                    // Posting through handler reaches the UI thread because handler was made
                    // there; this path ends the indicator without changing molist1.
                    handler.post(new Runnable() {
                        public void run() {
                            if (isLoadMore) {
                                isLoadMore = false;
                                // Undoes the increment made in loadMore, so a retry requests the
                                // same rows.
                                page = page - 1;
                                listview.setLoadMoreSuccess();
                            } else {
                                listview.setRefreshSuccess("加载失败");
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error,
                                  String content) {
                // Like onSuccess, this runs on the worker thread, so the list view is only
                // touched from the UI thread.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
                        if (isLoadMore) {
                            isLoadMore = false;
                            page = page - 1;
                            listview.setLoadMoreSuccess();
                        } else {
                            listview.setRefreshSuccess("加载失败");
                            // On a failed refresh the empty view also acts as a retry button:
                            // tapping it calls listview.refresh(), which restarts the whole page 1
                            // flow.
                            listview.setEmptyView(layoutView.findViewById(R.id.empty));
                            ((TextView) layoutView.findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("网络加载失败，点击此页面可重新载入！");
                            layoutView.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listview.refresh(); // 主动下拉刷新  
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                // The request is done, so the worker thread's Looper can stop.
                Looper looper = Looper.myLooper();
                // Only a non-main Looper is quit, because the main Looper cannot be quit.
                if (looper != null && looper != Looper.getMainLooper()) {
                    looper.quit();
                }
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // isLoadMore and page change only when the delay expires, on the UI thread; getList then
        // starts a new worker thread for the request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadMore = true;
                page = page + 1;
                getList();
            }
        }, MyApplication.load_delay_time);
    }


    /**
     * 刷新
     */
    private void refresh() {
        // Resets to page 1 after the delay; the result replaces molist1 unless isLoadMore is set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getList();
            }
        }, MyApplication.refresh_delay_time);
    }

}
