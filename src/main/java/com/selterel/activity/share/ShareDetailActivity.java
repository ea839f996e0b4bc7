/*
 * Shows one shared post and its comments, and lets a logged-in user like it, dislike it or add a
 * comment. The first load goes through the pull-to-refresh list: refresh() resets to page 1 and
 * getData() fetches comments. Only after that fetch succeeds does getShareInfo() fill the header
 * with the post's author, text, pictures and vote counts, so the header is refilled on every
 * refresh. Votes change the counts on screen first, then send the request from a worker thread
 * that has its own Looper. Successful comments and votes set MyApplication.is_refresh_share, which
 * onCreate clears.
 */
package com.selterel.activity.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.adapter.share.ShareCommentAdapter;
import com.selterel.adapter.share.ShareImageAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.ShareComment;
import com.selterel.entity.newvs.ShareInfo;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.MsgList;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolImage;
import com.selterel.utils.ToolToast;
import com.selterel.view.CircularImage;
import com.selterel.view.NoScrollGridView;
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

public class ShareDetailActivity extends MatchActionBarActivity implements View.OnClickListener {
    /**
     * Pull-to-refresh list; the post details sit in its header view and the comments fill the rows
     * below.
     */
    private ZrcListView listview;
    /**
     * Items of the most recent page response only; it is replaced on every successful comment
     * fetch.
     */
    private List<ShareComment> list = new ArrayList<ShareComment>();
    /**
     * Every comment loaded so far; it backs madpter, is cleared on refresh and grows on each
     * load-more.
     */
    private List<ShareComment> molist = new ArrayList<ShareComment>();
    /**
     * Created again on every refresh; load-more only notifies it, so a load-more must follow a
     * refresh that built it.
     */
    private ShareCommentAdapter madpter;
    /**
     * One-based page number that getData turns into a row range; loadMore raises it and refresh
     * sets it back to 1.
     */
    private int page = 1;
    /**
     * Tells the next getData response to append to molist rather than replace it; both response
     * paths set it back to false.
     */
    private Boolean isLoadMore = false;
    /**
     * Created while the activity is constructed, so the delayed refresh and load-more runnables
     * run on the UI thread.
     */
    private Handler handler = new Handler();
    View header;
    NoScrollGridView gv;
    CircularImage img;
    TextView uname, time, mcontent;
    CheckBox rb1, rb2;
    /**
     * Action code picked by the last vote tap; getNetData reads it on the worker thread, so
     * onClick sets it before calling getData(String).
     */
    private String act;
    /**
     * Post id from the "shareid" intent extra, sent with every request made here.
     */
    private String shareid;
    /**
     * Stays null until getShareInfo succeeds; the vote handlers ignore taps until then.
     */
    private ShareInfo minfo;
    EditText et_input;
    Button send;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Clears the shared refresh flag, builds the views and starts the first load through the
     * list's refresh, which initListView wires to refresh().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_info);
        MyApplication.is_refresh_share = false;
        initView();
        initviewTitle();
        listview.setSelection(0);
        listview.refresh();
    }

    private void initviewTitle() {
        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
        mTitleBarView.setIvLeftOnclickListener(this);
        mTitleBarView.setTitleText("分享详情");
    }

    /**
     * The header layout is inflated without a parent and added to the list before any adapter is
     * set; getData later sets the comment adapter.
     */
    private void initView() {
        shareid = getIntent().getStringExtra("shareid");

        listview = (ZrcListView) findViewById(R.id.pub_pull_list_lv);
        header = LayoutInflater.from(context).inflate(
                R.layout.activity_share_detail_top, null);
        gv = (NoScrollGridView) header.findViewById(R.id.item_share_gv);
        img = (CircularImage) header.findViewById(R.id.item_share_iv_user);
        uname = (TextView) header.findViewById(R.id.item_share_tv_uname);
        time = (TextView) header.findViewById(R.id.item_share_tv_time);
        mcontent = (TextView) header.findViewById(R.id.item_share_tv_content);
        rb1 = (CheckBox) header.findViewById(R.id.item_share_tv_znum);
        rb2 = (CheckBox) header.findViewById(R.id.item_share_tv_bnum);

        listview.setAdapter(null);
        listview.addHeaderView(header);
        et_input = (EditText) findViewById(R.id.ac_share_dt_et);
        send = (Button) findViewById(R.id.ac_share_dt_btn);
        listview.setDividerHeight(2);
        initListView();

        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; with no focused view
     * nothing happens.
     */
    @Override
    public void hideInput() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Every tap first checks login; a logged-out user is sent to log in and the tap changes
     * nothing, which lets addShare and the vote requests assume a user exists.
     */
    @Override
    public void onClick(View v) {
        User user = LoginInterceptor.getUserInfo(context);
        if (user == null) {
            LoginInterceptor.ToLogin(context);
        } else {
            switch (v.getId()) {
                case R.id.item_share_tv_znum:
                    // minfo is only set once getShareInfo succeeds, and the counts come from the
                    // server as strings. A tap before that is ignored, and a count that is not
                    // an integer throws here.
                    if (minfo == null) {
                        break;
                    }
                    // Example: good is "5" and the post is not liked. A tap turns isgood on, shows
                    // 6, sets isshare to 1 and disables the dislike box. A second tap shows 5
                    // again, sets isshare to 0 and enables both boxes.
                    int num = Integer.valueOf(minfo.getGood());
                    // The flag is flipped before the branch, so the branch sees the new state, and
                    // the count moves by one in the matching direction.
                    minfo.setIsgood(!minfo.getIsgood());
                    if (minfo.getIsgood()) {
                        rb1.setText(num + 1 + "");
                        minfo.setGood(String.valueOf(num + 1));
                        minfo.setIsshare(1);
                        rb1.setClickable(true);
                        rb2.setClickable(false);
                        rb1.setEnabled(true);
                        rb2.setEnabled(false);
                    } else {
                        rb1.setText(String.valueOf(num - 1));
                        minfo.setGood(String.valueOf(num - 1));
                        minfo.setIsshare(0);
                        rb1.setClickable(true);
                        rb2.setClickable(true);
                        rb1.setEnabled(true);
                        rb2.setEnabled(true);
                    }
                    // The counts shown change before the server answers; getNetData reports a
                    // failure only with a toast.
                    act = APIContact.点赞分享;
                    getData(minfo.getShareid());

                    break;
                case R.id.item_share_tv_bnum:
                    if (minfo == null) {
                        break;
                    }
                    // Same as the like case, mirrored: a dislike disables the like box and sets
                    // isshare to 2.
                    int num2 = Integer.valueOf(minfo.getBad());
                    minfo.setIsbad(!minfo.getIsbad());
                    if (minfo.getIsbad()) {
                        rb2.setText(String.valueOf(num2 + 1));
                        minfo.setBad(String.valueOf(num2 + 1));
                        minfo.setIsshare(2);
                        rb1.setClickable(false);
                        rb2.setClickable(true);
                        rb1.setEnabled(false);
                        rb2.setEnabled(true);
                    } else {
                        rb2.setText(String.valueOf(num2 - 1));
                        minfo.setBad(String.valueOf(num2 - 1));
                        minfo.setIsshare(0);
                        rb1.setClickable(true);
                        rb2.setClickable(true);
                        rb1.setEnabled(true);
                        rb2.setEnabled(true);
                    }
                    act = APIContact.差评分享;
                    getData(minfo.getShareid());

                    break;
                case R.id.ac_share_dt_btn:
                    // Text made only of spaces counts as empty, and the trimmed text is what
                    // addShare sends.
                    if(!TextUtils.isEmpty(et_input.getText().toString().trim())){
                        addShare();
                    }else{
                        ToolToast.showShort(context, "请输入评论内容");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets up the pull header and load-more footer, then routes both gestures to the delayed
     * refresh() and loadMore().
     */
    private void initListView() {
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listview.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(0xff33bbee);
        listview.setFootable(footer);

        // 设置列表项出现动画（可选）
        listview.setItemAnimForTopIn(zrc.widget.R.anim.topitem_in);
        listview.setItemAnimForBottomIn(zrc.widget.R.anim.bottomitem_in);

        listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
        listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
    }

    /**
     * Fetches the post's details; a logged-out user is sent as an empty userid, and the server's
     * isshare value decides the starting state of the vote boxes.
     */
    private void getShareInfo() {
        RequestParams params = new RequestParams();
        params.add("act", APIContact.分享详情);
        params.add("shareid", shareid);
        User user = LoginInterceptor.getUserInfo(context);
        if (user == null) {
            params.put("userid", "");
        } else {
            params.put("userid", user.getUserid());
        }

        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG, content);
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<Msg<ShareInfo>>() {
                    }.getType();
                    Msg<ShareInfo> msg = gson.fromJson(content, type);
                    // minfo is set on the callback thread before the UI runnable reads it, and the
                    // vote handlers stop ignoring taps from here on.
                    if (msg.isSuccess()) {
                        minfo = msg.getItems();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                uname.setText(minfo.getNickname());
                                time.setText(minfo.getSharetime());
                                mcontent.setText(minfo.getSharecontent());


                                ToolImage.displayImage(minfo.getUserphoto(), img);
                                rb1.setText(minfo.getGood());
                                rb2.setText(minfo.getBad());

                                // Sets local isgood and isbad from isshare and locks the opposite
                                // box, so a post can't be liked and disliked at once. Any value
                                // other than 1 or 2 leaves both boxes free.
                                if (minfo.getIsshare() == 1) { //1赞，2踩

                                    minfo.setIsgood(true);
                                    minfo.setIsbad(false);
                                    rb1.setChecked(true);
                                    rb2.setChecked(false);
                                    rb1.setClickable(true);
                                    rb2.setClickable(false);
                                    rb1.setEnabled(true);
                                    rb2.setEnabled(false);
                                } else if (minfo.getIsshare() == 2) {

                                    minfo.setIsgood(false);
                                    minfo.setIsbad(true);
                                    rb1.setChecked(false);
                                    rb2.setChecked(true);
                                    rb1.setClickable(false);
                                    rb2.setClickable(true);
                                    rb1.setEnabled(false);
                                    rb2.setEnabled(true);

                                } else {

                                    minfo.setIsgood(false);
                                    minfo.setIsbad(false);
                                    rb1.setChecked(false);
                                    rb2.setChecked(false);
                                    rb1.setClickable(true);
                                    rb2.setClickable(true);
                                    rb1.setEnabled(true);
                                    rb2.setEnabled(true);
                                }
                                // Column count follows the picture count: one picture gets 1
                                // column, two to four get 2 (four pictures make a 2x2 grid), and
                                // none or five and up get 3.
                                ShareImageAdapter siadapter;
                                if (minfo.getSharepic().size() == 1) {
                                    siadapter = new ShareImageAdapter(
                                            context, minfo.getSharepic(), 1);
                                    gv.setNumColumns(1);

                                } else if (minfo.getSharepic().size() > 1
                                        && minfo.getSharepic().size() < 5) {
                                    siadapter = new ShareImageAdapter(
                                            context, minfo.getSharepic(), 2);
                                    gv.setNumColumns(2);
                                } else {
                                    siadapter = new ShareImageAdapter(
                                            context, minfo.getSharepic(), 3);
                                    gv.setNumColumns(3);
                                }
                                gv.setAdapter(siadapter);
                                // A tap opens the photo preview with the tapped position and the
                                // whole picture list as JSON.
                                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int mposition, long id) {
                                        Intent intent = new Intent(context, PhotoPreviewActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("ID", mposition);//当前item位置
                                        Gson gson = new Gson();
                                        intent.putExtra("List<GoodPic>", gson.toJson(minfo.getSharepic()));
                                        context.startActivity(intent);
                                    }
                                });

                            }
                        });

                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                    }
                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String content) {
                Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Relies on onClick having checked login, because the user's id and nickname are read without
     * a null check.
     */
    private void addShare() {
        RequestParams params = new RequestParams();
        params.add("act", APIContact.评论分享);
        params.add("shareid", shareid);
        User user = LoginInterceptor.getUserInfo(context);
        params.put("userid", user.getUserid());
        params.put("nickname", user.getNickname());
        params.put("commentcontent", et_input.getText().toString().trim());

        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG, content);
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<Msg<Null>>() {
                    }.getType();
                    Msg<ShareInfo> msg = gson.fromJson(content, type);
                    // On success the input is cleared and the list refreshed, which fetches page 1
                    // again and, after that, the header.
                    if (msg.isSuccess()) {
                        hideInput();
                        et_input.setText("");
                        listview.setSelection(0);
                        listview.refresh();
                        MyApplication.is_refresh_share = true;

                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                    }
                    // The server's message is shown whether the comment was accepted or not.
                    ToolToast.showShort(context, msg.getMsg());

                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String content) {
                Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 分享点赞或差评
     */
    private void getData(final String shareid) {
        //判断是否登入
        if (LoginInterceptor.getUserInfo(context) != null) {

            // The request runs on a new thread that gets its own Looper, because the async client
            // posts its callbacks to the calling thread's Looper. The response handler quits that
            // Looper once the request ends, so the thread then finishes.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // prepare must come before the request so the async client finds this thread's
                    // Looper, and loop() blocks until a callback calls quit().
                    Looper.prepare();
                    getNetData(shareid);
                    Looper.loop();
                }
            }).start();
        } else {
            LoginInterceptor.ToLogin(context);
        }
    }

    /**
     * Runs on the worker thread started by getData(String); callbacks arrive there as well, so
     * toasts are posted to the UI thread.
     */
    private void getNetData(String shareid) {

        RequestParams params = new RequestParams();
        params.add("act", act);
        params.add("shareid", shareid);
        // No null check on the user here, because getData(String) only starts this thread when
        // getUserInfo returned a user.
        params.add("userid", LoginInterceptor.getUserInfo(context).getUserid());

        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println(content);
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<Msg<Null>>() {
                    }.getType();
                    final Msg<Null> msg = gson.fromJson(content, type);
                    if (msg.isSuccess()) {
                        // Only the shared flag is set on success; the counts shown were already
                        // changed in onClick.
                        MyApplication.is_refresh_share = true;
                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "失败原因:" + msg.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }
                // Quitting ends loop() in the worker's run(), so the thread finishes; the failure
                // path does the same.
                Looper.myLooper().quit();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                Looper.myLooper().quit();
            }

        });
    }

    /**
     * 获取分享评论相关评论列表数据
     */
    private void getData() {
        // Fetches one page of comments; the response either replaces molist (refresh) or is added
        // to it (load-more), depending on isLoadMore.
        RequestParams params = new RequestParams();
        params.put("act", APIContact.获取分享评论);
        User user = LoginInterceptor.getUserInfo(context);
        if (user == null) {
            params.put("userid", "");
        } else {
            params.put("userid", user.getUserid());
        }
        params.put("shareid", shareid);
        // Rows are one-based and inclusive. With load_num_every_page at 10, page 1 asks for rows 1
        // to 10 and page 3 for rows 21 to 30.
        params.add("startRow", String.valueOf(page * MyApplication.load_num_every_page - MyApplication.load_num_every_page + 1));//开始行数
        params.add("endRow", String.valueOf(page * MyApplication.load_num_every_page));//结束行数

        HttpUtil.post(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "接收的数据:" + content);
                try {
                    Type type = new TypeToken<MsgList<ShareComment>>() {
                    }.getType();
                    MsgList<ShareComment> msg = gson.fromJson(content, type);
                    // The parsed page goes into the field so the UI runnable can read it.
                    list = msg.getItems();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoadMore) {


                                // An empty page means no more rows, so the footer is stopped;
                                // adding the empty list changes nothing.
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

                                // A refresh rebuilds molist and creates a new adapter instead of
                                // notifying the old one.
                                molist.clear();
                                molist.addAll(list);
                                if (molist.size() == 0) {
                                    molist = new ArrayList<ShareComment>();
                                }
                                madpter = new ShareCommentAdapter(getApplicationContext(), molist);
                                listview.setAdapter(madpter);
                                listview.setRefreshSuccess("加载成功");

                                // The header is fetched only after the comment list loads, so a
                                // failed comment refresh also leaves the header unfilled.
                                getShareInfo();
                                // Load-more is offered only when a full page came back. With 10
                                // per page, 10 rows enable it and 7 rows don't.
                                if (list.size() >= MyApplication.load_num_every_page) {
                                    listview.startLoadMore();//设置为可加载更多
                                }
                            }

                            System.out.println("molist.size()==" + molist.size());

                        }
                    });

                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String content) {

                Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT)
                        .show();
                // isLoadMore is reset here as well, or the next refresh would be treated as an
                // append. page had already been incremented, so it is stepped back here.
                if (isLoadMore) {
                    isLoadMore = false;
                    page--;
                    listview.setLoadMoreSuccess();
                } else {
                    listview.setRefreshSuccess("加载失败");

                    // After a failed refresh the empty view is shown, and tapping it runs the list
                    // refresh again.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            listview.setEmptyView(findViewById(R.id.empty));
                            findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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
     * 加载更多数据
     */
    private void loadMore() {
        // page is raised inside the delayed runnable, just before the request; a failed request
        // lowers it again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadMore = true;
                page++;
                getData();
            }
        }, MyApplication.load_delay_time);
    }

    /**
     * 刷新加载
     */
    private void refresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Going back to page 1 makes the next response replace molist, as long as
                // isLoadMore is false.
                page = 1;
                getData();
            }
        }, MyApplication.refresh_delay_time);
    }

}
