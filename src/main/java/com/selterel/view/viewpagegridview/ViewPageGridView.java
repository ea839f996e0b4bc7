/*
 * A paged grid of app entries with a dot indicator. The page count is the number of apps divided
 * by eight, rounded up, and each page is a four-column grid inside a ViewPager. Constructors only
 * keep the context, so nothing is built until initData stores the list and starts GetListTask. The
 * task's onPostExecute runs initUI on the main thread, which builds the grid pages first and then
 * inflates the layout, the dots and the pager adapter. A page-change listener recolors the dots
 * and, when a drag ends at either end without settling, wraps to the opposite end.
 */
package com.selterel.view.viewpagegridview;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selterel.adapter.AppAdapter;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.DensityUtil;
import com.selterel.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ViewPageGridView extends FrameLayout {
    /**
     * A float, so the division in initViews is not truncated: 17 apps give 17 / 8.0 = 2.125, which
     * ceil turns into 3 pages, where integer division would give 2.
     */
    private static final float APP_PAGE_SIZE = 8.0f;
    private ViewPager viewPager;
    private MyViewPagerAdapter adapter;
    private ArrayList<GridView> array;
    private List<ResolveInfo> apps;
    private Context context;
    /**
     * Set by initViews and read by dotLayout, so initViews must run first, which initUI ensures.
     */
    int PageCount;
    private int currentItem = 0;
    private List<View> dotViewsList;

    public ViewPageGridView(Context context) {
        this(context, null);
    }

    public ViewPageGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    public void initData(List<ResolveInfo> apps) {
        // A fresh dot list on each call, filled by dotLayout and read by onPageSelected.
        dotViewsList = new ArrayList<View>();
        this.apps = apps;

        // The task's argument is never read. initData returns before any page exists, because the
        // building happens in onPostExecute.
        new GetListTask().execute("");

    }

    /**
     * 初始化UI、数据
     */
    private void initUI(Context context) {
        initViews();
        dotLayout();
    }

    public void initViews() {
        PageCount = (int) Math.ceil(apps.size() / APP_PAGE_SIZE);
        array = new ArrayList<GridView>();
        for (int i = 0; i < PageCount; i++) {
            NoScrollGridView appPage = new NoScrollGridView(context);
            // Each page's adapter receives the whole list together with the page index i.
            appPage.setAdapter(new AppAdapter(context, apps, i));
            appPage.setNumColumns(4);
            array.add(appPage);
        }
    }


    public void dotLayout() {
        // With no apps, nothing is inflated, so neither the pager nor the dots appear.
        if (apps == null || apps.size() == 0)
            return;
        LayoutInflater.from(context).inflate(R.layout.pub_viewpage_gridview, this, true);
        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        dotLayout.removeAllViews();
        for (int i = 0; i < PageCount; i++) {
            ImageView dotView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dip2px(context, 3);
            params.rightMargin = DensityUtil.dip2px(context, 3);
            params.width = DensityUtil.dip2px(context, 8);
            params.height = DensityUtil.dip2px(context, 8);
            // A single page leaves its dot without a background, so no indicator is drawn.
            if(PageCount==1){

            }else {
                if (i == 0) {
                    dotView.setBackgroundResource(R.drawable.circle_red);
                } else
                    dotView.setBackgroundResource(R.drawable.circle_gray);
            }


            dotLayout.addView(dotView, params);
            // The index i in dotViewsList matches page i, which onPageSelected relies on.
            dotViewsList.add(dotView);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new MyViewPagerAdapter(context, array);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }


    class GetListTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result;
            try {
                // Nothing in the try block can throw, so the result is always true and
                // onPostExecute always builds the UI.
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Runs on the main thread, where creating and attaching views is allowed.
                initUI(context);
            }
        }

    }

    /**
     * 指引页面更改事件监听器
     *
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * True when the last state was settling (2) and false after a drag (1). The value persists
         * across gestures.
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case 1:// 手势滑动中
                    isAutoPlay = false;
                    break;
                case 2:// 界面切换中
                    isAutoPlay = true;
                    break;
                // Wrapping happens only when idle follows a drag with no settling in between. For
                // example, with 3 pages, idle after such a drag on page 2 jumps to page 0, and on
                // page 0 it jumps to page 2.
                case 0:// 滑动结束，即切换完毕或者加载完毕
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (viewPager.getCurrentItem() == viewPager.getAdapter()
                            .getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter()
                                .getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Marks the dot at the selected position red and every other dot gray.
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos) {
                    ((View) dotViewsList.get(pos))
                            .setBackgroundResource(R.drawable.circle_red);
                } else {
                    ((View) dotViewsList.get(i))
                            .setBackgroundResource(R.drawable.circle_gray);
                }
            }

        }
    }
}
