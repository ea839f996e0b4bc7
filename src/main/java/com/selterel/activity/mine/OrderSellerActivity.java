/*
 * Shows two order lists in a ViewPager, with two tab labels above them and a cursor bar that
 * slides under the labels. Each list is an OrderListFragment built with a different APIContact
 * list constant. onCreate sets up the title bar, the labels, the cursor width and then the pager.
 * Tapping a label selects its page, and MyOnPageChangeListener moves the cursor during scrolls and
 * recolours labels and title bar on selection. The title bar's second left icon opens the message
 * list, or the login flow when no user is stored, and shows MyApplication.NEW_MSG_NUM, refreshed
 * on every onResume; the second right icon opens a help page for the list constant.
 */
package com.selterel.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterel.activity.HelpDetailActivity;
import com.selterel.activity.MessageListActivity;
import com.selterel.activity.MyFragmentPagerAdapter;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.User;
import com.selterel.fragment.mine.OrderListFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;

import java.util.ArrayList;

public class OrderSellerActivity extends MatchActionBarActivity {

	private ViewPager mPager;  
	private ArrayList<Fragment> fragmentList;
	
    private TextView barText;  
    private TextView view1, view2 ;  
    /**
     * Selected page, 0 or 1; it starts at 0 to match setCurrentItem(0) and changes only in
     * onPageSelected, while onPageScrolled reads it to place the cursor.
     */
    private int currIndex ;//当前页卡编号  
    
    @Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// When the title bar is not yet assigned, the count update is retried once, 100 ms later,
		// through a Handler on this thread.
		if (mTitleBarView != null) {
			mTitleBarView.setIvLeft2Num(MyApplication.NEW_MSG_NUM);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mTitleBarView.setIvLeft2Num(MyApplication.NEW_MSG_NUM);
				}
			}, 100);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_order_seller);
		context = getApplicationContext();
		progress = new MyProgressDialog(this);
		initviewTitle();
		InitTextView();    
        InitTextBar();  
		InitViewPager();	
	}
	
    private void initviewTitle() {
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		// The fourth visibility argument is VISIBLE here, matching page 0; onPageSelected sets it
		// to GONE for page 1 and back to VISIBLE for page 0.
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("我的订单");
		
		mTitleBarView.setLeft2Visibility(View.VISIBLE);
		mTitleBarView.setIvLeft2(R.drawable.message_n);
		mTitleBarView.setLeft2OnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// User info is read at click time, so a login or logout after the screen opened is
				// taken into account.
				User uInfo = LoginInterceptor.getUserInfo(context);
				if(uInfo == null){
					LoginInterceptor.ToLogin(context);
				}else{
					Intent it = new Intent(context, MessageListActivity.class);
					startActivity(it);
				}				
			}
		});
		
		mTitleBarView.setIvRight2(R.drawable.courier);
		mTitleBarView.setIvRight2OnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(context, HelpDetailActivity.class);
				intent.putExtra("title", "配送员列表");
				intent.putExtra("url", APIContact.配送员列表);
				startActivity(intent);
			}
		});
	}
    
    
    public void InitTextView(){  
        view1 = (TextView)findViewById(R.id.ac_mine_order_seller_tv_guid1);  
        view2 = (TextView)findViewById(R.id.ac_mine_order_seller_tv_guid2);  

        view1.setOnClickListener(new txListener(0));  
        view2.setOnClickListener(new txListener(1));
    }  
     
 
    public void InitTextBar(){  
        barText = (TextView)super.findViewById(R.id.ac_mine_order_seller_cursor);  
        Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率  
        DisplayMetrics dm = new DisplayMetrics(); 
        currDisplay.getMetrics(dm);
        int displayWidth = dm.widthPixels ;  
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText.getLayoutParams();  
        // The cursor takes half the screen width, one slot per tab: on a 1080-pixel display it is
        // 540 pixels, and onPageScrolled uses that width as the step between tabs.
        lp.width = displayWidth/2;
        barText.setLayoutParams(lp);  
    }  

    public void InitViewPager(){  
        mPager = (ViewPager)findViewById(R.id.ac_mine_order_seller_viewpager);  
        fragmentList = new ArrayList<Fragment>();  
        // Both fragments get the same filter argument and differ only in the list constant; their
        // order in fragmentList fixes page indices 0 and 1 used by txListener and onPageSelected.
        Fragment firstFragment =   OrderListFragment.newInstance(APIContact.卖出的订单, "全部");
        Fragment secondFragment = OrderListFragment.newInstance(APIContact.购买的订单, "全部");
        
        fragmentList.add(firstFragment);  
        fragmentList.add(secondFragment);  

        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));  
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild either list.
        mPager.setOffscreenPageLimit(2);
        mPager.setCurrentItem(0);  
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());  
    }  

    /**
     * Each label listener holds the page index it jumps to; setCurrentItem then drives the same
     * scroll and selection callbacks as a swipe.
     */
    public class txListener implements View.OnClickListener{  
        private int index = 0;  
        public txListener(int i){  
            index = i;  
        }  
        public void onClick(View v) {  
            mPager.setCurrentItem(index);  
        }   
    }  
    

    /** 
     * 页卡切换监听 
     */  
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{  

        public void onPageScrollStateChanged(int state) {  
        }  

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  

	        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText.getLayoutParams();  
	        
	        // Position equals currIndex while dragging toward the next page: with a 540 px cursor
	        // on page 0 and offset 0.25, leftMargin is 0*540 + 540*0.25 = 135. Position below
	        // currIndex means dragging back: for currIndex 1 and offset 0.75 it is 540 - 0.25*540
	        // = 405. Any other case keeps the old margin.
	        if(currIndex == position){  
	            ll.leftMargin = (int) ((currIndex)*barText.getWidth() + barText.getWidth()*positionOffset) ;  
	        }else if(currIndex > position){  
	        	 ll.leftMargin = (int) ((currIndex)*barText.getWidth() - (1-positionOffset)*barText.getWidth()) ;  
	         }
	        barText.setLayoutParams(ll);   
        }    

        @Override  
        public void onPageSelected(int position) {  
            currIndex = position;
            // The selected label gets main_color and the other black_font, and the fourth title
            // element is shown only while page 0 is selected.
            if(currIndex == 0){
            	view1.setTextColor(getResources().getColor(R.color.main_color));
            	view2.setTextColor(getResources().getColor(R.color.black_font));
            	mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, R.color.title_bar);
            }
            if(currIndex == 1){
            	view2.setTextColor(getResources().getColor(R.color.main_color));
            	view1.setTextColor(getResources().getColor(R.color.black_font));
            	mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
            }

        }  
    }

	
}
