/*
 * Shows one store, identified by the "id" extra, as four swipeable fragment pages under four tab
 * labels with a sliding underline cursor, plus a title bar whose right icon toggles the store as a
 * favorite. onCreate reads the extras and builds the title bar, tab labels, cursor and pager in
 * that order. getData then fetches the store details and the favorite state on a background thread
 * that has its own Looper. The response handlers parse Gson Msg wrappers and push view changes
 * back through runOnUiThread. isfavorite is set only in those handlers and decides whether the
 * next icon tap adds or removes the favorite.
 */
package com.selterel.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.MyFragmentPagerAdapter;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.IsFavorite;
import com.selterel.entity.newvs.Store;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.fragment.store.MerchantGoodListFragment;
import com.selterel.fragment.store.MerchantInfoFragment;
import com.selterel.fragment.store.MerchantRecommendGoodListFragment;
import com.selterel.fragment.store.StoreGoodSecondFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * desc:店铺页面
 */
public class StoreActivity extends MatchActionBarActivity {  
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentList;// Tab页面列表
	private TextView view1, view2, view3, view4;// 页卡头标
	private TextView barText;
	/**
	 * Index of the selected page, updated only in onPageSelected; onPageScrolled compares it with
	 * the page being scrolled to in order to choose the cursor direction.
	 */
	private int currIndex;// 当前页卡编号
	/**
	 * Integer quarter of the screen width, e.g. 1080 px gives 270, used both as the cursor width
	 * and as the step between tab positions.
	 */
	private int tabLineLength;// 1/4屏幕宽度
	private LinearLayout.LayoutParams ll;
	private String id;
	private Intent intent;
	private Store minfo;
	private IsFavorite mfavo;
	private TextView kewword;
	private User user; // 用户信息
	private String position;
	/**
	 * Favorite state as last confirmed by the server; it stays false until getConnection answers,
	 * so a tap before then takes the add path.
	 */
	private Boolean isfavorite=false;
	private volatile Looper storeLooper;// 请求线程的Looper, 在onDestroy时退出
	/**
	 * Quitting the Looper makes Looper.loop in the getData thread return, which lets that thread
	 * end.
	 */
	@Override
	protected void onDestroy() {
		if (storeLooper != null) {
			storeLooper.quit();
		}
		super.onDestroy();
	}
	 /**
	  * Handles a new launch reaching this instance: a "position" extra switches the page, tab
	  * color and cursor at once, and a different store "id" closes this screen and starts a fresh
	  * StoreActivity carrying only that id, so all four fragments and both requests are rebuilt
	  * for the new store.
	  */
	 @Override
	protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			String position = intent.getStringExtra("position");// 获取上一个页面传递过来的position
			if (position != null) {
				System.out.println("position==" + position);
				mPager.setCurrentItem(Integer.valueOf(position));
				initTabColor(Integer.valueOf(position));
				initTabCursor(Integer.valueOf(position));
			}
			// The comparison is against the id this screen was built for; the page switch above
			// has already run even when the screen is about to be replaced.
			if(!id.equals(intent.getStringExtra("id"))){
				id= intent.getStringExtra("id");
				finish();
				Intent intent2=new Intent(context,StoreActivity.class);
				// The start goes through the application context, which is not an Activity, so
				// Android requires FLAG_ACTIVITY_NEW_TASK here.
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent2.putExtra("id", id);
				context.startActivity(intent2);
			}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store); 
		context = getApplicationContext();
		progress = new MyProgressDialog(this);// 获取提示框
		intent = getIntent();
		id = intent.getStringExtra("id");// 获得查看的店铺id
		position = intent.getStringExtra("position");// 获取上一个页面传递过来的position
		// Order matters: InitViewPager may call initTabColor and initTabCursor, which need the
		// labels from InitTextView and the cursor width from InitTextBar, and its fragments need
		// the id read above.
		initviewTitle();
		InitTextView();
		InitTextBar();
		InitViewPager();
		getData();// 请求数据
	}

	// 初始化头视图
	private void initviewTitle() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setIvRight2OnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is read again on every tap; addConnection and delConnection rely on
				// user being non-null, which this check ensures.
				user = LoginInterceptor.getUserInfo(getApplicationContext());
				if(user==null){
					LoginInterceptor.ToLogin(getApplicationContext());
				}else{
					if(isfavorite){
						delConnection();
					}else{
						addConnection();
					}
				}
				
			}
		});
	}

	/**
	 * 初始化页卡头标
	 */
	public void InitTextView() {
		view1 = (TextView) findViewById(R.id.ac_tv_guid1);
		view2 = (TextView) findViewById(R.id.ac_tv_guid2);
		view3 = (TextView) findViewById(R.id.ac_tv_guid3);
		view4 = (TextView) findViewById(R.id.ac_tv_guid4);

		// Each listener only moves the pager; the label color then follows from onPageSelected and
		// the cursor from onPageScrolled.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));
		view4.setOnClickListener(new txListener(3));
	}

	/**
	 * 初始化底部动画
	 */
	public void InitTextBar() {
		barText = (TextView) super.findViewById(R.id.ac_cursor);
		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Integer division, so a 1081 px screen also gives 270.
		tabLineLength = dm.widthPixels / 4;
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) barText
				.getLayoutParams();
		lineParams.width = tabLineLength;
		barText.setLayoutParams(lineParams);
	}

	/**
	 * 初始化ViewPager
	 */
	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.ac_viewpager);// 页卡内容
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(MerchantRecommendGoodListFragment.newInstance(id));
		fragmentList.add(MerchantGoodListFragment.newInstance(id));
		fragmentList.add(MerchantInfoFragment.newInstance(id));
		fragmentList.add(StoreGoodSecondFragment.newInstance(id));
		MyFragmentPagerAdapter mFragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList);
		mPager.setAdapter(mFragmentPagerAdapter);
		// A limit of 4 covers every other page of this four-page pager, so no fragment is torn
		// down while swiping.
		mPager.setOffscreenPageLimit(4);
		if (position != null) {
			System.out.println("position==" + position);
			// Integer.valueOf expects a decimal string, and the same index drives the page, the
			// highlighted label and the cursor offset.
			mPager.setCurrentItem(Integer.valueOf(position));
			initTabColor(Integer.valueOf(position));
			initTabCursor(Integer.valueOf(position));
		} else {
			// With no position the first page shows without a call to initTabColor; the change
			// listener is attached only after this initial selection.
			mPager.setCurrentItem(0);
		}
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 设置底部横线位置
	 */
	private void initTabCursor(int initCurrIndex) {
		ll = (LinearLayout.LayoutParams) barText.getLayoutParams();
		// The offset is the index times the tab width, e.g. index 2 with 270 px tabs puts the
		// cursor at 540 px.
		ll.leftMargin = tabLineLength * initCurrIndex;
		LogUtil.i(TAG, "ll.leftMargin==" + ll.leftMargin);
		barText.setLayoutParams(ll);
	}

	/**
	 * 头标点击监听
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * 设置标题栏字体颜色
	 */
	public void initTabColor(int currIndex) {
		// Highlights the label at the given index and resets the other three; an index outside 0
		// to 3 leaves all colors unchanged.
		if (currIndex == 0) {
			view1.setTextColor(getResources().getColor(R.color.main_color));
			view2.setTextColor(getResources().getColor(R.color.black_font));
			view3.setTextColor(getResources().getColor(R.color.black_font));
			view4.setTextColor(getResources().getColor(R.color.black_font));
		}
		if (currIndex == 1) {
			view2.setTextColor(getResources().getColor(R.color.main_color));
			view1.setTextColor(getResources().getColor(R.color.black_font));
			view3.setTextColor(getResources().getColor(R.color.black_font));
			view4.setTextColor(getResources().getColor(R.color.black_font));
		}
		if (currIndex == 2) {
			view3.setTextColor(getResources().getColor(R.color.main_color));
			view1.setTextColor(getResources().getColor(R.color.black_font));
			view2.setTextColor(getResources().getColor(R.color.black_font));
			view4.setTextColor(getResources().getColor(R.color.black_font));
		}
		if (currIndex == 3) {
			view4.setTextColor(getResources().getColor(R.color.main_color));
			view1.setTextColor(getResources().getColor(R.color.black_font));
			view2.setTextColor(getResources().getColor(R.color.black_font));
			view3.setTextColor(getResources().getColor(R.color.black_font));
		}
	}

	/**
	 * 设置页卡的切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Moves the cursor with the finger from the current page and the scroll fraction;
			// barText's width equals tabLineLength from InitTextBar.
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
					.getLayoutParams();
			// arg0 equal to currIndex means the next page is sliding in: with width 270, currIndex
			// 1 and arg1 0.5, the margin is 270 + 135 = 405.
			if (currIndex == arg0) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText
						.getWidth() * arg1);
			} else if (currIndex > arg0) {
				// arg0 below currIndex means the previous page is coming in: with currIndex 2,
				// arg0 1 and arg1 0.25, the margin is 540 - 0.75 * 270, truncated to 337.
				ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - arg1)
						* barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		@Override
		public void onPageSelected(int arg0) {
			// currIndex changes only once a page is selected, so during a drag the cursor math
			// still uses the page the drag started from.
			currIndex = arg0;
			initTabColor(currIndex);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * 获取店铺信息及收藏状态
	 */
	private void getData() {
		progress.show();
		// Both requests start from a background thread that owns a Looper, since the async
		// handlers post their callbacks to the Looper of the thread that created them. Looper.loop
		// returns when the Looper is quit in onDestroy, which ends this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				storeLooper = Looper.myLooper();
				getStoreInfo();
				getConnection();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 获取店铺信息
	 */
	private void getStoreInfo() {
		// Also fills user for getConnection, which runs right after this call on the same thread
		// and reads user to pick the userid parameter.
		user = LoginInterceptor.getUserInfo(getApplicationContext());
		RequestParams params = new RequestParams();
		params.add("act", APIContact.店铺详细信息);
		params.add("shopid", id);
	
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<Msg<Store>>() {
					}.getType();
					Msg<Store> msg = gson.fromJson(content, type);
					// 判断是否成功
					if (msg.isSuccess()) {
						minfo = msg.getItems();// 店铺基本信息
						// minfo is read inside the posted block after it has been assigned above.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								kewword = (TextView) findViewById(R.id.ac_store_tv_word);
								// An empty or null keyword shows the fixed placeholder text
								// instead.
								if (TextUtils.isEmpty(minfo.getShopkeyword())) {
									kewword.setText("暂无广告语");
								} else {
									kewword.setText(minfo.getShopkeyword());
								}
								mTitleBarView.setTitleText(minfo.getShopname());
							}
						});
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					// Any exception in parsing or in handling msg ends here with a log line only,
					// and the dialog is still dismissed below.
					Log.i(TAG, "数据解析失败!");
				}
				// This request and getConnection dismiss the same dialog, so it closes when the
				// first of the two answers.
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// error 暂时没有处理
				Toast.makeText(context, "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}

	/**
	 * 验证是否收藏
	 */
	private void getConnection() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.验证店铺是否已收藏);
		params.add("shopid", id);
		// With no logged-in user an empty userid is sent, and the answer sets the icon the same
		// way.
		if(user!=null){
			params.add("userid", user.getUserid());
		}else{
			params.add("userid", "");
		}
		
	
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<Msg<IsFavorite>>() {
					}.getType();
					Msg<IsFavorite> msg = gson.fromJson(content, type);
					// 判断是否成功
					if (msg.isSuccess()) {
						mfavo = msg.getItems();// 收藏状态
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only the value 1 counts as favorited; any other value shows the
								// outline icon and clears isfavorite.
								if (mfavo.getIsfavorite() == 1) {
									mTitleBarView
											.setIvRight2(R.drawable.header_collection_h);
									isfavorite=true;
								} else {
									mTitleBarView
									.setIvRight2(R.drawable.header_collection_n);
							isfavorite=false;
								}
							}
						});

					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// error 暂时没有处理
				Toast.makeText(context, "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}

	/**
	 * 添加收藏
	 */
	private void addConnection() {
		RequestParams params = new RequestParams();
		params.add("act", APIContact.添加收藏);
		params.add("valueid", id);
		params.add("favoritetype", "shop");
		// user is non-null here because the title bar handler calls this only after its login
		// check passes.
		params.add("userid", user.getUserid());
	
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					Msg<Null> msg = gson.fromJson(content, type);
					// 判断是否成功
					if (msg.isSuccess()) {
						// isfavorite flips only after the server reports success, so a refused
						// request leaves the icon and the next tap's action unchanged.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mTitleBarView.setIvRight2(R.drawable.header_collection_h);
								isfavorite=true;
							}
						});
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
					// The server's message is toasted for both success and refusal.
					ToolToast.showShort(context, msg.getMsg());
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// error 暂时没有处理
				Toast.makeText(context, "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});

	}

	/**
	 * 删除收藏
	 */
	private void delConnection() {
		// Mirror of addConnection with the remove action; on success the outline icon returns and
		// the next tap adds again.
		RequestParams params = new RequestParams();
		params.add("act", APIContact.取消收藏);
		params.add("valueid", id);
		params.add("favoritetype", "shop");
		params.add("userid", user.getUserid());
	
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				try {
					Type type = new TypeToken<Msg<Null>>() {
					}.getType();
					Msg<Null> msg = gson.fromJson(content, type);
					// 判断是否成功
					if (msg.isSuccess()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mTitleBarView.setIvRight2(R.drawable.header_collection_n);
								isfavorite=false;
							}
						});
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
					ToolToast.showShort(context, msg.getMsg());
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// error 暂时没有处理
				Toast.makeText(context, "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
}
