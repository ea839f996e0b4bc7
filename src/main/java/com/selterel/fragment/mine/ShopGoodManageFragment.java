/*
 * Shows a paged list of store goods for management, loaded with pull-to-refresh and load-more on a
 * ZrcListView. The arguments supply actionname, sent as "act", and orderstatus, sent as
 * "goodstatus". refresh and loadMore schedule getData after a delay; getData runs getNetData on a
 * worker thread with its own Looper, and the response handler parses the reply and updates molist,
 * the adapter's backing list, on the UI thread. A receiver registered in onStart and removed in
 * onStop reloads by starting the list's own refresh, so the refresh indicator shows as it does for
 * a manual pull.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.adapter.mine.GoodManageListAdapter;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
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
public class ShopGoodManageFragment extends BaseFragmentV4 {
    private static String TAG = "ShopGoodManageFragment";
    /**
     * Action of the broadcast handled while the fragment is started; only intents whose boolean
     * extra "isfresh" is true cause a reload.
     */
    public static final String BROADCAST = "mzj_shop_good_br";
    private ZrcListView listview;
    private Gson gson = new Gson();
    private GoodManageListAdapter madpter;
    /**
     * Sent to the server as "act"; an empty string when the fragment has no arguments.
     */
    private String actionname;
    /**
     * Despite its name, sent to the server as the "goodstatus" parameter.
     */
    private String orderstatus;
    private ProgressDialog progress;
    private View layoutView;
    /**
     * Items of the latest response only; never null once parsed, because a missing items array is
     * replaced by an empty list.
     */
    private List<StoreGood> list = new ArrayList<StoreGood>();
    /**
     * Backing list of madpter: replaced on refresh, extended on load-more, so it holds every page
     * loaded since page 1.
     */
    private List<StoreGood> molist = new ArrayList<StoreGood>();
    /**
     * 1-based page index; a failed load-more steps it back by one so the next attempt repeats the
     * same rows.
     */
    private int page = 1;
    /**
     * Set by loadMore before its request and cleared in each result path; it chooses between
     * appending and replacing.
     */
    private Boolean isLoadMore = false;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Created with the fragment on the UI thread, so runnables posted to it may update views.
     */
    private Handler handler = new Handler();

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
        Log.i(TAG, "onResume" + orderstatus);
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
        Log.i(TAG, "onStart" + orderstatus);
        // Each start registers a fresh receiver, which onStop removes; the two calls must stay
        // paired.
        registerBroadCastReceiver();


        // With the static flag set, each start reloads page 1; when it is false this start is
        // skipped and the flag is set back to true after 100 ms, so only one start is skipped.
        if (MyApplication.is_refresh_good_manage) {
            page = 1;
            getData();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyApplication.is_refresh_good_manage = true;
                }
            }, 100);// 0.1sec
        }

    }

    //onStop()，Fragment被停止时调用  
    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Puts actionname and orderstatus in the arguments bundle, which onCreateView reads back and
     * which survive the fragment being recreated.
     */
    public static ShopGoodManageFragment newInstance(String actionname, String orderstatus) {
        ShopGoodManageFragment newFragment = new ShopGoodManageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("actionname", actionname);
        bundle.putString("orderstatus", orderstatus);

        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();
        actionname = args != null ? args.getString("actionname") : "";
        orderstatus = args != null ? args.getString("orderstatus") : "";
        layoutView = inflater.inflate(R.layout.pub_activity_pull_list_no_titlebar, null);
        // context is assigned here before initview, and getNetData reads it for the login lookup.
        context = getActivity().getApplicationContext();
        initview(layoutView);
        progress = new MyProgressDialog(getActivity());

        listview.setSelection(0);
        // Starting the refresh calls the refresh listener from initListView, which loads the first
        // page.
        listview.refresh();

        return layoutView;
    }

    private void initview(View view) {
        listview = (ZrcListView) view.findViewById(R.id.pub_pull_list_lv);

        // Ten-pixel gaps separate the goods rows.
        listview.setDividerHeight(10);
        initListView();
    }


    /**
     * Pull-down calls refresh() and pull-up calls loadMore(); both only schedule the request.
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

    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Boolean isfresh = intent.getBooleanExtra("isfresh", false);
                if (isfresh) {
                    // The receiver goes through listview.refresh() rather than getData, so the
                    // header animation runs and the normal refresh listener resets page to 1.
                    listview.setSelection(0);
                    listview.refresh();
                }

            }
        };
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(ShopGoodManageFragment.BROADCAST);
        getActivity().registerReceiver(broadcastReceiver, intentToReceiveFilter);
    }

    /**
     * 获取信息列表
     */
    private void getData() {
        // A dedicated thread with its own Looper receives the async callbacks. The looper is
        // quit in onFinish, which lets the thread end.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                getNetData();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 网络调取数据
     */
    private void getNetData() {
        RequestParams params = new RequestParams();
        params.add("act", actionname);
        params.add("userid", LoginInterceptor.getUserInfo(context).getUserid());
        // The value from the orderstatus argument filters goods by status on the server side.
        params.add("goodstatus", orderstatus);
        // The page size is MyApplication.load_num_every_page, as in the load-more check below.
        // Page 2 requests rows 11 to 20.
        params.add("startRow", String.valueOf((page * MyApplication.load_num_every_page) - MyApplication.load_num_every_page + 1));
        params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));

        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "接收的数据:" + content);
                Type type;
                try {
                    type = new TypeToken<MsgList<StoreGood>>() {}.getType();
                    MsgList<StoreGood> msg = gson.fromJson(content, type);
                    // A response without items is treated as an empty page.
                    list = msg.getItems();
                    // Turning null into an empty list lets the UI code below call size() and
                    // addAll without null checks.
                    if (list == null) {
                        list = new ArrayList<StoreGood>();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Load-more path: the new page is appended and the adapter notified;
                            // an empty page calls stopLoadMore so no further load-more is offered.
                            if (isLoadMore) {
                                if (list.size() == 0) {
                                    molist.addAll(list);
                                    listview.stopLoadMore();
                                } else {
                                    molist.addAll(list);
                                }
                                isLoadMore = false;
                                madpter.notifyDataSetChanged();
                                listview.setLoadMoreSuccess();
                            } else {
                                // Refresh path: molist is refilled and a new adapter is set, which
                                // resets the list position to the top.
                                molist.clear();
                                molist.addAll(list);
                                listview.setEmptyView(layoutView.findViewById(R.id.empty));
                                ((TextView) layoutView.findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("没有符合条件的信息！");
                                madpter = new GoodManageListAdapter(context, molist);
                                listview.setAdapter(madpter);
                                listview.setRefreshSuccess();
                                // Load-more is enabled only after a full page; with a page size of
                                // 10, a reply of 10 items enables it and 9 items do not.
                                if (list.size() >= MyApplication.load_num_every_page) {// 如果是最后一页则不能启动加载更多功能
                                    listview.startLoadMore();
                                }
                            }

                            System.out.println("molist.size()==" + molist.size());
                        }
                    });

                } catch (Exception e) {
                    // The failure is logged, and the refresh or load-more indicator is ended on
                    // the UI thread.
                    Log.i(TAG, "数据解析失败!");
                    // Posted through handler to reach the UI thread; molist is left unchanged on a
                    // failed parse.
                    handler.post(new Runnable() {
                        public void run() {
                            if (isLoadMore) {
                                isLoadMore = false;
                                // Undoes the increment from loadMore so the rows of the failed
                                // page are requested again.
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
                // This runs on the callback's worker thread, whose looper onFinish quits. The
                // toast and the list view updates are moved to the UI thread.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
                        if (isLoadMore) {
                            isLoadMore = false;
                            page = page - 1;
                            listview.setLoadMoreSuccess();
                        } else {
                            listview.setRefreshSuccess("加载失败");
                            // On a failed refresh the empty view becomes a retry target whose tap
                            // runs listview.refresh(), starting again from page 1.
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
                // Quitting this thread's Looper lets Looper.loop() in getData return, so the
                // worker thread ends after the request.
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        });
    }


    /**
     * 加载更多
     */
    private void loadMore() {
        // page advances and isLoadMore is set only when the delay expires, so the request starts
        // after load_delay_time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadMore = true;
                page = page + 1;
                getData();
            }
        }, MyApplication.load_delay_time);
    }


    /**
     * 刷新
     */
    private void refresh() {
        // Resets page to 1 after refresh_delay_time and reloads; the result replaces molist unless
        // isLoadMore is set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getData();
            }
        }, MyApplication.refresh_delay_time);
    }

}
