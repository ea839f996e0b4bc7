/*
 * Shows a paged pull-to-refresh list of transfer records filtered by the act and goodstatus
 * arguments. A pull-down or a broadcast whose isfresh extra is true starts refresh(), and pulling
 * up starts loadMore(); both set page after a delay and call getList(). getList() runs
 * getNetList() on a new looper thread, which posts a row range to the server. The success callback
 * parses the reply and, on the UI thread, either replaces molist1 and rebuilds the adapter
 * (refresh) or appends to molist1 (load more). The receiver is registered in onStart and must be
 * unregistered in onStop.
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
import com.selterel.adapter.transfer.TransferManageAdapter;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.TransferManage;
import com.selterel.entity.newvs.User;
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
public class TransferManageListFragment extends Fragment {
    private static String TAG = "TransferManageListFragment";
    /**
     * Action the receiver listens for; a sender must set the boolean extra isfresh to true or the
     * intent is ignored.
     */
    public static final String BROADCAST = "mzj_TransferManageListFragment_br";//广播接收器  带这个关键词

    private Context context;
    private ZrcListView listview;
    private TransferManageAdapter hadpter;
    /**
     * Items of the last page parsed; replaced on every successful reply and null when the reply
     * has no items.
     */
    private List<TransferManage> hlist = new ArrayList<>();
    private View layoutView;
    private ProgressDialog progress;
    private BroadcastReceiver broadcastReceiver;
    private Gson gson = new Gson();
    private String act;//活动形式
    private String goodstatus;//物品状态
    /**
     * Accumulated list that backs the adapter: cleared and refilled on refresh, appended to on
     * load more.
     */
    private List<TransferManage> molist1 = new ArrayList<TransferManage>();//一共返回的结果集
    /**
     * 1-based page number that sets the requested row range; reset by refresh, raised by loadMore
     * and lowered again when a load more fails.
     */
    private int page = 1;
    /**
     * Picks the append or replace branch in the response callbacks; only loadMore sets it true and
     * each response resets it.
     */
    private Boolean isLoadMore = false;
    /**
     * Tied to the looper of the thread that builds the fragment; the failure callback and the
     * delayed refresh and load-more tasks run on it.
     */
    private Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume" + act);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart" + act);
        // A new receiver is built on each start, so the unregister in onStop must run before the
        // next onStart.
        registerBroadCastReceiver();
        // When the static flag is set the list reloads on every start; otherwise this start skips
        // the reload, since onCreateView already started one, and the flag is set 100 ms later so
        // that later starts reload.
        if (MyApplication.is_refresh_fleamarket) {
            listview.setSelection(0);
            listview.refresh();
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    MyApplication.is_refresh_fleamarket = true;
                }
            }, 100);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Stores both filters in the arguments bundle, which onCreateView reads back.
     */
    public static TransferManageListFragment newInstance(String act, String goodstatus) {
        TransferManageListFragment newFragment = new TransferManageListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("act", act);
        bundle.putString("goodstatus", goodstatus);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments both filters become empty strings and are sent as such in the request.
        act = bundle != null ? bundle.getString("act") : "";
        goodstatus = bundle != null ? bundle.getString("goodstatus") : "";
        // Application context, used for the login lookup and toasts off the activity.
        context = getActivity().getApplicationContext();
        layoutView = inflater.inflate(R.layout.pub_activity_pull_list_no_titlebar, null);
        // Must run before the refresh below and before onStart, which both use listview.
        initview(layoutView);//绑定控件
        progress = new MyProgressDialog(getActivity());
        //自动下拉刷新 为了显示出刷新进度框
        listview.setSelection(0);//可取消在数据未被填满时弹出下拉刷新。
        listview.refresh();
        return layoutView;
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Boolean isfresh = intent.getBooleanExtra("isfresh", false);
                if (isfresh) {
                    //刷新列表
                    listview.setSelection(0);//可取消在数据未被填满时弹出下拉刷新。
                    listview.refresh();
                }
            }
        };
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(BROADCAST);
        getActivity().registerReceiver(broadcastReceiver, intentToReceiveFilter);
    }

    /**
     * 绑定控件
     *
     * @param v
     */
    private void initview(View v) {

        // Divider height and the header, footer and listeners are set up here, before any refresh
        // is started.
        listview = (ZrcListView) v.findViewById(R.id.pub_pull_list_lv);
        listview.setDividerHeight(1);
        initListView();


    }

    /**
     * 配置列表信息
     */
    private void initListView() {
        SimpleHeader header = new SimpleHeader(getActivity());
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

        // 下拉刷新事件回调（必须处理）
        listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });

        // 加载更多事件回调（可选），不实现此方法则不会出现上拉加载更多
        listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
    }

    /**
     * 在子线程中发送请求获取数据
     */
    private void getList() {
        // Each call starts a new thread; Looper.loop() blocks it until onFinish quits this looper.
        new Thread(new Runnable() {
            public void run() {
                // 将一个普通线程更改为Looper线程，使其拥有消息调度功能
                Looper.prepare();

                // The request is started while this thread's looper is prepared, so the response
                // handler can deliver its callbacks on this thread.
                getNetList();
                // 子线程中如果需要使用Toast，就必须先调用Looper.loop()
                Looper.loop();
            }
        }).start();
    }

    /**
     * 从网络获取数据
     */
    private void getNetList() {
        RequestParams params = new RequestParams();
        params.add("act", act);
        params.add("goodstatus", goodstatus);
        // With no logged-in user the userid is sent as an empty string.
        User user = LoginInterceptor.getUserInfo(context);//:判断用户是否授权
        if (user != null) {
            params.add("userid", user.getUserid());
        } else {
            params.add("userid", "");
        }
        // With N items per page, page p asks for rows (p-1)*N+1 to p*N; for N = 10 and page 3 that
        // is rows 21 to 30.
        params.add("startRow", String.valueOf(page * MyApplication.load_num_every_page - MyApplication.load_num_every_page + 1));
        params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));
        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                LogUtil.i(TAG, "接收的数据:" + content);
                try {
                    // The anonymous TypeToken subclass keeps the generic type so Gson can build
                    // MsgList of TransferManage.
                    Type type = new TypeToken<MsgList<TransferManage>>() {
                    }.getType();
                    MsgList<TransferManage> msg = gson.fromJson(content, type);
                    hlist = msg.getItems();
                    System.out.println("hlist==" + gson.toJson(hlist));
                    // List and adapter changes must run on the UI thread, since this callback runs
                    // on the worker thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Load-more branch appends to the adapter made by an earlier refresh;
                            // an empty or missing page stops further load more.
                            if (isLoadMore) {
                                if (hlist == null) {
                                    hlist = new ArrayList<>();
                                }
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
                                // Refresh branch: clears the old rows and builds a new adapter
                                // over molist1.
                                molist1.clear();
                                if (hlist != null) {
                                    molist1.addAll(hlist);
                                    hadpter = new TransferManageAdapter(getActivity(), molist1, act);
                                    listview.setAdapter(hadpter);
                                    listview.setRefreshSuccess("加载成功");
                                    // A full page means more rows may exist: with N = 10, 10 items
                                    // enable load more and 9 do not.
                                    if (hlist.size() >= MyApplication.load_num_every_page) {
                                        listview.startLoadMore();
                                    }
                                } else {
                                    listview.setRefreshSuccess("加载成功");
                                }
                                // 设置抢先布局
                                listview.setEmptyView(layoutView.findViewById(R.id.empty));
                                ((TextView) layoutView.findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("没有符合条件的信息！");
                            }
                            System.out.println("molist1.size()==" + molist1.size());
                        }
                    });
                } catch (Exception e) {
                    LogUtil.i(TAG, "数据解析失败!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
                        if (isLoadMore) {
                            isLoadMore = false;
                            // Rolls back the page raised in loadMore, so the next load more asks
                            // for the same rows again.
                            page -= 1;
                            listview.setLoadMoreSuccess();
                        } else {
                            listview.setRefreshSuccess("加载失败");
                            // 设置抢先布局
                            listview.setEmptyView(layoutView.findViewById(R.id.empty));
                            ((TextView) layoutView.findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("网络加载失败，点击此页面可重新载入！");
                            // Tapping the empty view starts the refresh again.
                            layoutView.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listview.refresh();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                // The request is done, so the worker thread's looper is quit and the thread ends.
                Looper looper = Looper.myLooper();
                // The main looper must never be quit; the check also covers a callback running off
                // the worker thread.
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
        // The page is raised only when the delayed task runs, right before the request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadMore = true;
                page += 1;
                getList();
            }
        }, MyApplication.load_delay_time);
    }

    /**
     * 下拉刷新
     */
    private void refresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Refresh always starts from the first row range.
                page = 1;
                getList();
            }
        }, MyApplication.refresh_delay_time);
    }


}
