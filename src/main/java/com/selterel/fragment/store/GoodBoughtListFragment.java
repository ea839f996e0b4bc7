/*
 * Shows a grid of store goods for the logged-in user and the kind of list named by the act
 * argument, loaded through an MVCHelper over a SwipeRefreshLayout. onCreate reads act, then
 * onCreateView builds the helper, gives it a Volley data source and a grid adapter, and starts the
 * first refresh. setUserVisibleHint refreshes once more the first time the fragment becomes
 * visible after its view exists, unless act equals APIContact.我逛过的店, which only clears isFirst.
 * Tapping a grid item opens StoreGoodInfoActivity with the item's id.
 */
package com.selterel.fragment.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.BaseFragmentV4;
import com.selterel.activity.store.StoreGoodInfoActivity;
import com.selterel.adapter.CommonAdapter;
import com.selterel.adapter.ViewHolder;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.StoreGood;
import com.selterel.entity.pub.CommonListVolleyDataSource;
import com.selterel.entity.pub.MsgList;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.LoginInterceptor;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.OnStateChangeListener;

import in.srain.cube.views.GridViewHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GoodBoughtListFragment extends BaseFragmentV4 {
    private Context context;
    private View layoutView;
    private String act;
    /**
     * Ties the data source, adapter and swipe layout together; created in initview and used by
     * setDatas and setUserVisibleHint.
     */
    private MVCHelper<List<StoreGood>> listViewHelper;
    /**
     * Allows at most one visibility-triggered refresh per fragment instance.
     */
    private Boolean isFirst = true;

    //要实现延迟加载就要知道当前fragment是否可见，这时候就需要用到setUserVisibleHint()方法了，这个方法是在onCreateView方法之前执行的
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {//可见的时候
            Log.i(TAG, "setUserVisibleHint");
            // layoutView stays null until onCreateView, so a hint that comes earlier does nothing
            // and the refresh in setDatas does the first load.
            if (layoutView != null && isFirst) {
                //在这里做网络请求。延时加载
                if (act.equals(APIContact.我逛过的店)) {
                    isFirst = false;
                } else {
                    listViewHelper.refresh();
                    isFirst = false;
                }

            }

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Stores act in the arguments bundle, which onCreate reads back.
     */
    public static GoodBoughtListFragment newInstance(String act) {
        GoodBoughtListFragment newFragment = new GoodBoughtListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("act", act);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // act is sent to the server as the list kind; without arguments it is an empty string.
        act = bundle != null ? bundle.getString("act") : "";
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        layoutView = inflater.inflate(R.layout.pub_activity_pull_gridview_no_titlebar, null);
        initview();//绑定控件
        setDatas();
        return layoutView;
    }

    /**
     * 绑定控件
     */
    private void initview() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // The helper drives the swipe layout's refresh indicator for each load.
        listViewHelper = new MVCSwipeRefreshHelper<List<StoreGood>>(swipeRefreshLayout);
    }

    /**
     * 设置数据
     */
    private void setDatas() {
        // Request fields for the data source: the list kind and the current user's id.
        Map<String, String> params = new HashMap<>();
        params.put("act", act);
        // Expects a logged-in user, since the user returned here is dereferenced without a null
        // check.
        params.put("userid", LoginInterceptor.getUserInfo(context).getUserid());
        // The anonymous TypeToken keeps the generic reply type MsgList of StoreGood for parsing.
        listViewHelper.setDataSource(new CommonListVolleyDataSource<StoreGood>(new TypeToken<MsgList<StoreGood>>() {
        }.getType(), params));

        // Binds each good to a grid cell: name, current price, original price and picture, with a
        // placeholder image.
        listViewHelper.setAdapter(new CommonAdapter<StoreGood>(context, R.layout.item_store_home_gridview) {
            @Override
            public void convert(ViewHolder holder, final StoreGood bean) {
                holder.setText(R.id.item_store_gv_tv_name, bean.getGoodname());
                holder.setText(R.id.item_store_gv_tv_pprice, "￥" + bean.getGoodprice());
                holder.setText(R.id.item_store_gv_tv_oprice, "￥" + bean.getOriginalprice());
                holder.setImageUrl(R.id.item_store_gv_iv, bean.getGoodpic(), R.drawable.image_empty);
                TextView tv = (TextView) holder.getView(R.id.item_store_gv_tv_oprice);
                // setFlags replaces all paint flags with strike-through alone, so anti-aliasing is
                // switched back on on the next line.
                tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tv.getPaint().setAntiAlias(true);
                holder.setOnClickListener(R.id.item_store_gv_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GoodBoughtListFragment.this.context, StoreGoodInfoActivity.class);
                        // Needed because the intent is started from the application context, not
                        // from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", bean.getGoodid());
                        GoodBoughtListFragment.this.context.startActivity(intent);
                    }
                });
            }
        }, new GridViewHandler());

        // The first load starts here; the state listener is only attached after this call.
        listViewHelper.refresh();
        listViewHelper.setOnStateChangeListener(new OnStateChangeListener<List<StoreGood>>() {
            @Override
            public void onStartRefresh(IDataAdapter<List<StoreGood>> toRefreshAdapter) {

            }

            @Override
            public void onEndRefresh(IDataAdapter<List<StoreGood>> adapter, List<StoreGood> result) {
                // Passes each refreshed result on to the adapter; load-more results are not
                // forwarded by this listener.
                adapter.notifyDataChanged(result, true);
            }

            @Override
            public void onStartLoadMore(IDataAdapter<List<StoreGood>> toLoadMoreAdapter) {

            }

            @Override
            public void onEndLoadMore(IDataAdapter<List<StoreGood>> adapter, List<StoreGood> result) {

            }
        });
    }

}
