/*
 * Shows one shop's goods grouped by category in an expandable list, with a category grid beside it
 * and a bottom bar showing the cart's total price and item count. onCreateView starts the goods
 * request on a worker thread that runs its own Looper. The goods response fills typeList and
 * itemList, builds both adapters on the first load, and then chains the cart request. The cart
 * response resets every good's quantity and recomputes the static totals in MyApplication. A
 * receiver registered in onStart and removed in onStop adjusts those totals by one item per
 * broadcast and can jump the list to a group. Access to the shared lists is guarded by
 * synchronizing on the fragment instance.
 */
package com.selterel.fragment.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.ShopCartActivity;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.adapter.store.ExpandDishAdapter;
import com.selterel.adapter.store.GridViewTypeAdapter;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.CartInfo;
import com.selterel.entity.newvs.CartShopGood;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.newvs.StoreGoodList;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MerchantGoodListFragment extends BaseFragmentV4 {


    private static String TAG = MerchantGoodListFragment.class.getSimpleName();

    private View layoutView;
    private MyProgressDialog progress;
    private Context context;
    private String shopid;
    private ExpandableListView orderListView;

    private BroadcastReceiver broadcastReceiver;
    //总价
    private TextView price,num;
    //结算
    private Button settlement;

    /**
     * 商品分类gridview
     */
    private GridView typegv;
    private Gson gson = new Gson();
    /**
     * Category names, one per group. Index i here matches index i of itemList, and both are
     * cleared and refilled by each goods response.
     */
    private List<String> typeList = new ArrayList<String>();
    /**
     * Goods for each category. Each good carries its cart quantity as a string, which is reset to
     * "0" and then overwritten from the cart response.
     */
    private List<List<StoreGood>> itemList = new ArrayList<List<StoreGood>>();
    ExpandDishAdapter qAdapter;
    GridViewTypeAdapter mAdapter;
    /**
     * Group at the top of the list, written by onScroll and read later by the delayed runnable it
     * posts.
     */
    int groupPosition;
    /**
     * Set when a broadcast has selected a group. The next delayed scroll callback then skips one
     * grid refresh and clears the flag.
     */
    Boolean ischoose=false;
    /**
     * Replaced wholesale by the item list of each cart response.
     */
    private List<CartInfo> calist = new ArrayList<CartInfo>();
    //店铺的购物车商品信息
    private List<CartShopGood> cslist=new ArrayList<CartShopGood>();
    /**
     * Looked up again on every cart request.
     */
    static User user;


    /**
     * Reloads the cart each time the fragment becomes visible. Before onCreateView this call does
     * nothing, because progress is still null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            Log.i(TAG,"setUserVisibleHint");
            intiData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Registers the receiver before reloading, so broadcasts are handled while the refresh runs.
     * Each onStart creates a new receiver, which is paired with the unregister in onStop.
     */
    @Override
    public void onStart() {
        Log.i(TAG,"onStart");
        super.onStart();
        registerBroadCastReceiver();
        intiData();
    }
    /**
     * progress and the bottom TextViews are all assigned in onCreateView, so a non-null progress
     * means the views exist. cslist is cleared under the fragment lock because the cart response
     * appends to it with addAll. The cached totals are shown at once and are overwritten when the
     * cart response arrives.
     */
    private void intiData(){
        if (progress != null) {
            synchronized (this) {
                if(cslist.size()>0){
                    cslist.clear();
                }
            }
            getData2();
            // At least one integer digit and exactly one fraction digit, so 3 shows as "3.0",
            // 12.46 as "12.5" and 0.04 as "0.0".
            DecimalFormat df = new DecimalFormat("######0.0");
            price.setText("￥" + df.format(MyApplication.goodsprice));
            num.setText(String.valueOf(MyApplication.goodsnum));
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG,"onStop");
        // Removes the receiver created in the matching onStart.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * The shop id is stored in the arguments Bundle, so it survives fragment recreation.
     * onCreateView reads it back.
     */
    public static MerchantGoodListFragment newInstance(
            String shopid) {
        MerchantGoodListFragment newFragment = new MerchantGoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("shopid", shopid);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"onCreateView");
        layoutView = inflater.inflate(R.layout.fragment_store_goods_list, null);
        progress = new MyProgressDialog(getActivity());
        // The application context is used for the toast and for starting ShopCartActivity.
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is
        // set below.
        context = getActivity().getApplicationContext();
        Bundle args = getArguments();
        // Without arguments the shop id is the empty string, and that value is sent as is in both
        // requests.
        shopid = args != null ? args.getString("shopid") : "";
        intiview();
        // A null mAdapter marks the first load. It makes the response handlers build the adapters
        // instead of calling setList.
        mAdapter = null;
        getData();
        return layoutView;
    }
    private void intiview(){
        orderListView = (ExpandableListView) layoutView.findViewById(R.id.dish_lv);
        price = (TextView) layoutView.findViewById(R.id.res_bottom_tv_price);
        num = (TextView) layoutView.findViewById(R.id.res_bottom_tv_num);
        settlement = (Button) layoutView.findViewById(R.id.res_bottom_btn_count);
        typegv = (GridView) layoutView.findViewById(R.id.dish_rg_types);
        settlement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks the static count, which sums the lines of every shop in the cart, not
                // only this shop's. The cart page therefore opens whenever any shop has goods.
                if(  MyApplication.goodsnum!=0) {
                    Intent intent = new Intent(context,ShopCartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//启动新Task
                    startActivity(intent);
                }else{
                    Toast.makeText(context,"亲，您的购物车为空，请选择商品吧！",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    private void registerBroadCastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the default for a missing extra and means no group jump. Price and
                // position extras are handled independently, so one intent may carry either or
                // both.
                int position = intent.getIntExtra("currentPosition",-1);
                if (position!=-1) {
                    System.out.println("广播接收的位置是"+position);
                    orderListView.setSelectedGroup(position);
                    ischoose=true;
                }
                String iprice = intent.getStringExtra("price");
                Boolean isplus =intent.getBooleanExtra("isplus",false);
                // Each price broadcast changes the count by exactly one and the total by one unit
                // price. With totals 20.0 and 2, price "5.5" and isplus true give 25.5 and 3; with
                // isplus false they give 14.5 and 1.
                if (!TextUtils.isEmpty(iprice)) {
                    Double d_price =  Double.parseDouble(iprice);
                    if(isplus){
                        MyApplication.goodsprice += d_price;
                        MyApplication.goodsnum++;
                    }else{
                        MyApplication.goodsprice -= d_price;
                        MyApplication.goodsnum--;
                    }
                    DecimalFormat df = new DecimalFormat("######0.0");
                    price.setText("￥" + df.format(MyApplication.goodsprice));
                    num.setText(String.valueOf(MyApplication.goodsnum));

                }

            }
        };
        // Only intents whose action is BROADCAST reach this receiver.
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(BROADCAST);
        getActivity().registerReceiver(broadcastReceiver, intentToReceiveFilter);
    }

    /**
     * Installed once, when the adapters are first built.
     */
    private void ScrollListener() {
        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    view.getLastVisiblePosition();
                    view.getCount();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Flat positions count group headers and children alike. With every group expanded
                // and group 0 holding three children, flat 0 is the group 0 header, flats 1 to 3
                // are its children, and flat 4 maps to group 1.
                long flatPos = orderListView.getExpandableListPosition(firstVisibleItem);
                groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
                // onScroll runs on the main thread, so this Handler posts there. The runnable
                // reads groupPosition when it runs, 10 ms later, not when it was posted. A pending
                // ischoose consumes one run without refreshing the grid.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ischoose) {

                            ischoose=false;
                        } else {
                            mAdapter.refresh(groupPosition);
                        }
                    }
                }, 10);
            }
        });
    }
    /**
     * The loopj response handler is created on this worker thread, so its callbacks are delivered
     * through this thread's Looper. onFinish quits that Looper, which ends loop() and lets the
     * thread finish. For the same reason, view updates inside the callbacks must go through
     * runOnUiThread.
     */
    private void getData() {
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                getNetData();
                Looper.loop();
            }
        }).start();
    }

    private void getNetData() {
        RequestParams params = new RequestParams();
        params.add("act", APIContact.店铺商品列表);
        params.add("shopid",shopid);
        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println("queryshopgood=="+content);
                // The TypeToken keeps the generic parameter, so Gson builds StoreGoodList items
                // rather than untyped maps.
                Type type = new TypeToken<MsgList<StoreGoodList>>() {
                }.getType();
                try {
                    MsgList<StoreGoodList> msg = gson.fromJson(content, type);
                    if (msg.isSuccess()) {

                        // Holds the lock while the lists are rebuilt, so the cart handler cannot
                        // rewrite quantities partway through.
                        synchronized (MerchantGoodListFragment.this) {
                        List<StoreGoodList> storeGoodLists = msg.getItems();
                        System.out.println("List<ShopGood> length=="+storeGoodLists.size());
                        typeList.clear();
                        itemList.clear();
                        for (int i = 0; i < storeGoodLists.size(); i++) {
                            System.out.println("rdi.get(i).getCat_name()=="+storeGoodLists.get(i).getTypename());
                            typeList.add(storeGoodLists.get(i).getTypename());
                            List<StoreGood> dlist = storeGoodLists.get(i).getGooditems();
                            for(int j=0;j<dlist.size();j++){
                                // Fresh goods start at zero until the cart response sets their
                                // quantities.
                                dlist.get(j).setNum("0");
                            }
                            itemList.add(dlist);
                        }
                        }
                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // With no categories, nothing on screen changes.
                            if (typeList.size() > 0) {
                                // On the first load every group is expanded, which the
                                // flat-to-group mapping in onScroll relies on, and the grid starts
                                // at index 0. Later loads only hand the new goods lists to
                                // qAdapter.
                                if (mAdapter == null) {
                                    qAdapter = new ExpandDishAdapter(getActivity().getApplicationContext(), typeList,
                                            itemList,shopid);
                                    orderListView.setAdapter(qAdapter);
                                    for (int i = 0; i < typeList.size(); i++) {
                                        orderListView.expandGroup(i);
                                    }

                                    mAdapter = new GridViewTypeAdapter(getActivity().getApplicationContext(), typeList, 0);
                                    typegv.setAdapter(mAdapter);
                                    ScrollListener();
                                } else {
                                    qAdapter.setList(itemList);
                                }
                                System.out.println("适配完成！！");
                                DecimalFormat df = new DecimalFormat("######0.0");
                                price.setText("￥" + df.format(MyApplication.goodsprice));
                                num.setText(String.valueOf(MyApplication.goodsnum));
                            }
                        }
                    });
                    // The cart request is chained after the goods are parsed, so itemList is
                    // filled before cart quantities are matched against it. An exception during
                    // parsing skips both this call and the UI update.
                    getData2();
                } catch (Exception e) {

                    Log.i(TAG, "数据解析失败!");
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                progress.dismiss();
            }

            @Override
            public void onFinish() {
                Looper.myLooper().quit();
            }
        });
    }

    private void getData2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                getNetData2();
                Looper.loop();
            }
        }).start();
    }
    private void getNetData2() {
        RequestParams params = new RequestParams();
        params.add("act", APIContact.购物车信息);
        // A missing login sends an empty userid.
        user = LoginInterceptor.getUserInfo(getActivity());
        if (user != null) {
            params.add("userid",user.getUserid());
        } else {
            params.add("userid","");
        }
        params.add("shopid",shopid);

        HttpUtil.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // The whole handler runs under the fragment lock that intiData and getNetData also
                // use.
                synchronized (MerchantGoodListFragment.this) {
                System.out.println("querycart=="+content);
                // Totals are rebuilt from scratch, so repeated responses replace them instead of
                // adding to them.
                MyApplication.goodsprice = 0.0;
                MyApplication.goodsnum = 0;
                try {
                    Type type = new TypeToken<MsgList<CartInfo>>() {
                    }.getType();
                    MsgList<CartInfo> msg = gson.fromJson(content, type);
                    calist = msg.getItems();
                    if (!msg.isSuccess()) {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                    }
                    // Every quantity returns to "0" first, so goods no longer in the cart show
                    // zero.
                    for(int i=0;i<itemList.size();i++){
                        for(int j=0;j<itemList.get(i).size();j++){
                            itemList.get(i).get(j).setNum("0");
                        }
                    }

                    // Every shop's lines count toward the totals, but only lines of the matching
                    // shop go into cslist. Shop A (this one) with quantities 2 and 1 and total
                    // "30.0", plus shop B with quantity 4 and total "12.5", gives a count of 7, a
                    // price of 42.5, and A's two lines in cslist.
                    for(int i=0;i<calist.size();i++){
                        //判断是否为该店铺的购物车数据
                        if(calist.get(i).getShopid().equals(shopid)){
                            cslist.addAll(calist.get(i).getShopgooditem());
                        }
                        //遍历商品，计算总数量
                        List<CartShopGood> dlist = calist.get(i).getShopgooditem();
                        for(int n=0;n<dlist.size();n++) {
                            MyApplication.goodsnum = MyApplication.goodsnum + Integer.valueOf(dlist.get(n).getGoodnumber());
                        }
                        //计算总价
                        Double d_price =  Double.parseDouble(calist.get(i).getShoptotalprice());
                        MyApplication.goodsprice = MyApplication.goodsprice+d_price;
                    }
                    System.out.println("该家购物数量=="+cslist.size());

                    // Goods are matched by id. Each matching cart line overwrites the quantity, so
                    // when an id appears twice the later line wins.
                    for(int i=0;i<itemList.size();i++){
                        for(int j=0;j<itemList.get(i).size();j++){
                            for(int k=0;k<cslist.size();k++){
                                if(itemList.get(i).get(j).getGoodid().equals(cslist.get(k).getGoodid())){
                                    itemList.get(i).get(j).setNum(cslist.get(k).getGoodnumber());
                                    System.out.println("数量=="+cslist.get(k).getGoodnumber()+"id=="+cslist.get(k).getGoodid());
                                }
                            }
                        }
                    }
                    System.out.println("遍历完成！！");

                    // Repeats the goods handler's view update, because either response may arrive
                    // first and find mAdapter still null.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (typeList.size() > 0) {
                                if (mAdapter == null) {
                                    qAdapter = new ExpandDishAdapter(getActivity().getApplicationContext(), typeList, itemList,shopid);
                                    orderListView.setAdapter(qAdapter);
                                    for (int i = 0; i < typeList.size(); i++) {
                                        orderListView.expandGroup(i);
                                    }

                                    mAdapter = new GridViewTypeAdapter(getActivity(), typeList, 0);
                                    typegv.setAdapter(mAdapter);

                                    ScrollListener();
                                } else {
                                    qAdapter.setList(itemList);

                                }
                                System.out.println("适配完成！！");
                                DecimalFormat df = new DecimalFormat("######0.0");
                                price.setText("￥" + df.format(MyApplication.goodsprice));
                                num.setText(String.valueOf(MyApplication.goodsnum));
                            }
                        }
                    });
                } catch (Exception e) {

                    Log.i(TAG, "数据解析失败!");
                }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                // Only the cart request reports failure to the user. The goods request just
                // dismisses the progress dialog. Posted to the main thread, since onFinish quits
                // this thread's Looper and a toast shown here would be dropped with it.
                ToolToast.showShortOnUiThread(context, "获取数据失败，请查看网络连接！");
            }

            @Override
            public void onFinish() {
                // Quitting the Looper lets the worker thread started in getData2 end.
                Looper.myLooper().quit();
            }
        });
    }

    /**
     * Action that senders must use to reach the receiver. The receiver reads the extras
     * currentPosition, price and isplus.
     */
    public static final String BROADCAST = "mzj_shop_good_br";

}
