/*
 * Lets the user type a search term, pick goods or shops from a popup, and send both to
 * StoreGoodSearchResultActivity. Below the search bar it shows two swipeable tabs backed by
 * fragments. onCreate must wire the title first: initviewTitle creates titlePopup and
 * initTitlePopup then fills it, so swapping those calls would hit a null popup. Tab clicks move
 * the ViewPager. The page listener slides the cursor bar under the tabs and recolours the selected
 * label. currIndex is shared between the page-selected and page-scrolled callbacks.
 */
package com.selterel.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterel.activity.MyFragmentPagerAdapter;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.fragment.store.GoodBoughtListFragment;
import com.selterel.fragment.store.StoreBoughtListFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolToast;
import com.selterel.view.quickaction.ActionItem;
import com.selterel.view.quickaction.TitlePopup;

import java.util.ArrayList;
import java.util.List;

public class StoreGoodSearchActivity extends MatchActionBarActivity{
	private ImageView iv_left;
	private TextView tv_right,sptype,view1,view2,barText;
	private EditText et_center;
	/**
	 * Search mode sent to the result screen, where 1 searches goods and any other value searches
	 * shops; it starts at 1 to match the first popup item.
	 */
	private int searchType=1;
	private TitlePopup titlePopup;
	
	private ArrayAdapter<String> sadapter;
	private List<String> strlist=new ArrayList<String>();
	
	private ViewPager mPager;//页卡内容
	/**
	 * Index of the last selected page, set in onPageSelected and read by onPageScrolled to tell
	 * which way the cursor is being dragged.
	 */
	private int currIndex; //页卡标识
	private ArrayList<Fragment> fragmentList;//Fragment数组界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_good_search);
		initviewTitle();
		initTitlePopup();
		InitTextView();
		InitTextBar();
		InitViewPager();
	
	}
	/**
	 * 初始化title
	 */
	private void initviewTitle() {
		iv_left=(ImageView)findViewById(R.id.title_iv_left);
		tv_right=(TextView)findViewById(R.id.title_tv_right);
		et_center=(EditText)findViewById(R.id.title_et_center);
		
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a non-blank trimmed query opens the results screen; whitespace-only input
				// gets a toast instead.
				if(et_center.getText().toString().trim().length()>0){
					intent=new Intent(context,StoreGoodSearchResultActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("content", et_center.getText().toString().trim());
					intent.putExtra("searchType", searchType);
					startActivity(intent);
				}else{
					ToolToast.showShort(context, "搜索内容不能为空！");
				}
				
				
			}
		});	
		
		
		sptype=(TextView)findViewById(R.id.title_sp);
		
		sptype.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});
		
		titlePopup=new TitlePopup(getApplicationContext(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			
			@Override
			public void onItemClick(ActionItem item, int position) {
				sptype.setText(item.mTitle);
				// Popup positions become 1-based search types: position 0 (goods) gives 1 and
				// position 1 (shops) gives 2.
				searchType=position+1;
			}
		});
	
	}
	/**
	 * 初始化TitlePopup列表项
	 */
	private void initTitlePopup() {
		
		// Goods is added first and shops second; the listener maps position+1 to searchType, so
		// this order matters if positions follow it.
		titlePopup.addAction(new ActionItem(this, "商品", R.drawable.icon_search_goods_tag));
		titlePopup.addAction(new ActionItem(this, "商家", R.drawable.icon_search_shop_tag));
	
		
	}	

	/**
	 * 初始化标题
	 */
	private void InitTextView() {
		view1 = (TextView) findViewById(R.id.frag_connection_tv_guid1);
		view2 = (TextView) findViewById(R.id.frag_connection_tv_guid2);
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
	}

	/**
	 * 初始化头标
	 */
	private void InitTextBar() {
		barText = (TextView) findViewById(R.id.frag_connection_cursor);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);//获取分辨率
		// Each of the two tabs gets half the screen width, so a 1080 px wide screen gives a 540 px
		// cursor.
		int width = displayMetrics.widthPixels / 2;
		ViewGroup.LayoutParams cursor_Params = barText.getLayoutParams();
		cursor_Params.width = width;// 根据页卡数量确定宽度
		barText.setLayoutParams(cursor_Params);
	}
	

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		
		mPager = (ViewPager) findViewById(R.id.frag_connection_viewpager);
		fragmentList = new ArrayList<Fragment>();
		Fragment newfragment = GoodBoughtListFragment.newInstance(APIContact.我买过的商品);
		Fragment fragment = StoreBoughtListFragment.newInstance(APIContact.我逛过的店);
		fragmentList.add(newfragment);
		fragmentList.add(fragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));//给ViewPager设置适配器
		// With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
		// recreate them.
		mPager.setOffscreenPageLimit(2);//设置fragment加载个数
		mPager.setCurrentItem(0);// 设置当前显示标签页为第一页
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
	}

	/**
	 * 标题点击切换页卡
	 */
	private class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			// Page this label switches to: 0 for the first tab, 1 for the second.
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 页卡切换监听
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// The cast assumes the cursor's parent is a LinearLayout; params of any other type
			// would throw ClassCastException here.
			LinearLayout.LayoutParams ll = (android.widget.LinearLayout.LayoutParams) barText
					.getLayoutParams();
			// Dragging forward from the current page moves the cursor right by the scroll
			// fraction: width 540, currIndex 0 and offset 0.5 give a margin of 270.
			if (currIndex == arg0) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText
						.getWidth() * arg1);
			} else if (currIndex > arg0) {
				// A lower arg0 means dragging back, so the margin counts down from the current
				// tab: currIndex 1, offset 0.25 and width 540 give 540 - 0.75*540 = 135.
				ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - arg1)
						* barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		@Override
		public void onPageSelected(int arg0) {
			currIndex = arg0;
			// Highlights the selected label in the main colour and turns the other black; only
			// indices 0 and 1 are handled, matching the two fragments.
			if (currIndex == 0) {
				view1.setTextColor(getResources()
						.getColor(R.color.main_color));
				view2.setTextColor(getResources()
						.getColor(R.color.black_font));
			}

			if (currIndex == 1) {
				view2.setTextColor(getResources()
						.getColor(R.color.main_color));
				view1.setTextColor(getResources()
						.getColor(R.color.black_font));
			}

		}
	};

	
	
	
	

}
