/*
 * Shows the signed-in user's shopping cart as an expandable list grouped by shop, keeps a running
 * total price and item count for checked goods, and hands the checked goods to
 * OrderSubmitActivity. onCreateView reads the isHome argument, sets up the title bar and requests
 * the cart. A successful response fills hlist (one CartInfo per shop) and the static itemList
 * (that shop's goods at the same index), unchecks everything and rebuilds the adapter. While the
 * fragment is started, a broadcast receiver applies per-item price and quantity changes to tprice
 * and tnum and recomputes the select-all icon. onClick handles select-all and checkout, and
 * refreshinit zeroes the totals after every load and every resume.
 */
package com.selterel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.OrderSubmitActivity;
import com.selterel.adapter.store.ExpandCartAdapter;
import com.selterel.app.APIContact;
import com.selterel.entity.newvs.CartInfo;
import com.selterel.entity.newvs.CartShopGood;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.MsgList;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class ShopCartFragment extends  Fragment implements View.OnClickListener{

	/**日志标识**/
	private static String TAG = "ShopCartFragment";

	/**广播action**/
	public static String BROADCAST = "changgeng_shopcart_br";	

	/**商品数量显示**/
	private TextView settlement;
	/**商品总价**/
	private TextView totalprice;
	/**商品全选**/	
	private ImageView select_all;	

	/**控件显示**/	
	private ExpandableListView listview;
	/**
	 * A new adapter is built on each successful load; the receiver and onClick call refresh() on
	 * it after changing check states.
	 */
	private ExpandCartAdapter hadpter;
	
	/**加载打开**/
	private MyProgressDialog progress;
	
	/**广播接收器**/
	private BroadcastReceiver broadcastReceiver;
	
	/**上下文**/
	private View layoutView;
	private Intent intent;
	private Context context ;
	/**总价**/
	Double tprice = 0.00;
	/**
	 * Static, so it is shared by every instance of this fragment. Index i is always the goods list
	 * of the shop at hlist index i, and select-all and checkout rely on that pairing.
	 */
	public static List<List<CartShopGood>> itemList = new ArrayList<List<CartShopGood>>();		
	/**数量**/
	int tnum = 0;
	/**全选判断**/
	private Boolean isSelectAll = false;
	private User user;
	
	Gson gson= new Gson();
	Boolean isHome;
	/**
	 * Built only at checkout: per shop, the checked goods only, with shops that have none left
	 * out.
	 */
	List<List<CartShopGood>> mitemList;
	/**
	 * Skips the refetch on the first onResume, because onCreateView has already sent the request.
	 */
	private Boolean isfirst = true;

	private int page = 1;
	/**
	 * Only read in onFailure: when true, the flag is just cleared and the empty view with its
	 * retry message is not shown.
	 */
	private Boolean isLoadMore = false;
	/**二级标题商店信息**/
	private List<CartInfo> hlist = new ArrayList<CartInfo>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.i(TAG, "onAttach");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		// With no stored user it only shows a toast and does not fetch, but refreshinit below
		// still resets the totals.
		User user=LoginInterceptor.getUserInfo(context);
		if(user==null) {
			ToolToast.showShort(context, "请登录");
		}else {
			// Later resumes refetch so that cart changes made on other screens appear.
			if(!isfirst){
				getShopcartList(); 
			}else {
				isfirst=!isfirst;
			}
		} 
		// A successful load unchecks every item, so zero totals and an unchecked select-all icon
		// match the list.
		refreshinit();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		// Registered here and unregistered in onStop, so item updates are only received while the
		// fragment is started.
		registerBroadCastReceiver();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtil.i(TAG, "onStop");
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate");
	}
	
	/**
	 * 展示对象
	 * 
	 * @param isHome
	 * @return
	 */
	public static ShopCartFragment newInstance(Boolean isHome) {
		// isHome travels in the arguments bundle and is read back in onCreateView, falling back to
		// false when there are no arguments.
		ShopCartFragment newFragment = new ShopCartFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isHome", isHome);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	/**
	 * 动态初始化
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		layoutView = inflater.inflate(R.layout.fragment_shopcart_list, null);
		// The application context is used for toasts and for starting OrderSubmitActivity, which
		// is why FLAG_ACTIVITY_NEW_TASK is added at checkout.
		context = getActivity().getApplicationContext();
		progress = new MyProgressDialog(getActivity());
		/** 获取前一个页面的传递的值再进行初始化列表 */
		Bundle bundle = getArguments();
		isHome = (bundle != null ? bundle.getBoolean("isHome") : false);
		initviewTitle(layoutView);
		// The request is asynchronous, so views bound later in onViewCreated are ready by the time
		// the response handlers use them.
		getShopcartList();
		return layoutView;
	}
	
	/**
	 * 标题初始化
	 * @param view
	 */
	private void initviewTitle(View view){
		TitleBarView mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
		System.out.println("isHome=="+isHome);
		// Only the first visibility argument differs: GONE when isHome is true, VISIBLE otherwise.
		if(isHome){
			mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE,View.GONE, View.GONE,
					R.color.title_bar);
		}else {
			mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,View.GONE, View.GONE,
					R.color.title_bar);
		}
		mTitleBarView.setIvLeftOnclickListener(getActivity());
		mTitleBarView.setTitleText("购物车");
	}
	private void registerBroadCastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 means the extra is absent. Without a groupPosition the totals are left alone,
				// but the select-all state below is still recomputed.
				int groupPosition = intent.getIntExtra("groupPosition", -1);
				int childPosition = intent.getIntExtra("childPosition", -1);
				if (groupPosition != -1) {
					System.out.println("广播接收的位置是" + groupPosition);
					String iprice = intent.getStringExtra("price");
					int num = intent.getIntExtra("num", -1);
					Boolean isplus = intent.getBooleanExtra("isplus", false);
					// price arrives as a string and is parsed before use. Example: tprice 20.0,
					// tnum 2, isplus true, price "5.5", num 1 gives 25.5 and 3, shown as
					// "合计：￥25.5" and "去结算（3）".
					Double d_price = Double.parseDouble(iprice);
					if (isplus) {
						tprice = tprice + d_price;
						tnum = tnum+num;
					} else {
						tprice = tprice - d_price;
						tnum = tnum-num;
					} 
					// Shows one decimal place, so 12.34 is displayed as 12.3.
					DecimalFormat df = new DecimalFormat("######0.0");
					totalprice.setText("合计：￥"+df.format(tprice));
					settlement.setText("去结算（"+String.valueOf(tnum)+"）");
				}
				// Stays true only if every good in every shop is checked. An empty cart leaves it
				// true, so the icon is forced back to unchecked further down.
				Boolean isselectall=true;
				LogUtil.i(TAG, "itemList.size()=="+itemList.size());
				for(int i=0;i<itemList.size();i++){
					for(int j=0;j<itemList.get(i).size();j++){
						if(!itemList.get(i).get(j).getIscheck()){
							isselectall=false;
							LogUtil.i(TAG, "判断isselectall===false");
						}
					}
				}
				LogUtil.i(TAG, "isselectall==="+isselectall);
				if(isselectall){
					select_all.setImageResource(R.drawable.ic_xuan);
				}else {
					select_all.setImageResource(R.drawable.ic_weixuan);
				}
				isSelectAll=isselectall; 
				if(itemList.size()==0){
					select_all.setImageResource(R.drawable.ic_weixuan);
				}
				hadpter.refresh();
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(BROADCAST);
		getActivity().registerReceiver(broadcastReceiver, intentToReceiveFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopcart_buy_all_iv:
			if(itemList.size()>0){
				Double mtprice=0.00;	//总金额
				int mtnum=0;
				//用于统计和更新
				for(int i=0;i<itemList.size();i++){
					for(int j=0;j<itemList.get(i).size();j++){
						// Adds up price times quantity over all goods before toggling, so
						// selecting all can set the totals directly. Example: 10.0×2 and 3.5×1
						// give 23.5 and a count of 3.
						double price = Double.valueOf(itemList.get(i).get(j).getGoodprice());
						Double mprice = Integer.valueOf(itemList.get(i).get(j).getGoodnumber()) * price;
						mtprice=mtprice+mprice;	
						mtnum=mtnum+Integer.valueOf(itemList.get(i).get(j).getGoodnumber()).intValue();
					}
				}
				// Flips the flag, then checks or unchecks every good and the matching shop header.
				// This relies on hlist and itemList having the same length and order.
				isSelectAll = !isSelectAll;
				if(isSelectAll){
					//全部选择
					for(int i=0;i<itemList.size();i++){
						for(int j=0;j<itemList.get(i).size();j++){
							itemList.get(i).get(j).setIscheck(true);
						}
						hlist.get(i).setIscheck(true);
					}
					select_all.setImageResource(R.drawable.ic_xuan);
					tprice=mtprice;
					tnum=mtnum;
				}else {
					//全部不选择
					for(int i=0;i<itemList.size();i++){
						for(int j=0;j<itemList.get(i).size();j++){
							itemList.get(i).get(j).setIscheck(false);
						}
						hlist.get(i).setIscheck(false);
					}
					select_all.setImageResource(R.drawable.ic_weixuan);
					tprice=0.00;
					tnum=0;
				}
				DecimalFormat df = new DecimalFormat("######0.0");
				totalprice.setText("合计：￥"+df.format(tprice));
				settlement.setText("去结算（"+String.valueOf(tnum)+"）");
				hadpter.refresh();
			}
			break;
		case R.id.shopcart_buy_sum_tv://购买商品+总数
			// A non-zero count serves as the test that at least one good is checked.
			if(tnum>0){
				mitemList = new ArrayList<List<CartShopGood>>();
				List<CartInfo> glist = hadpter.getGroupList();
				List<CartInfo> cilist = new ArrayList<CartInfo>();
				// Both cilist and mitemList are appended in shop order, and only for shops with at
				// least one checked good, so index i pairs a shop with its filtered goods.
				for(int i=0;i<itemList.size();i++){
					List<CartShopGood> csgoodlist=new ArrayList<CartShopGood>();
					for(int j=0;j<itemList.get(i).size();j++){
						if(itemList.get(i).get(j).getIscheck()){
							csgoodlist.add(itemList.get(i).get(j));
							if(!cilist.contains(glist.get(i))){
								cilist.add(glist.get(i));
							}
						}
					}
					if(csgoodlist.size()>0){
						mitemList.add(csgoodlist);
					}
				}
				LogUtil.d(TAG, "选择的商品列表 "+gson.toJson(mitemList));
				// Each chosen shop's goods list is replaced with only its checked goods before the
				// shops are serialized.
				for(int i=0;i<cilist.size();i++){
					cilist.get(i).setShopgooditem(mitemList.get(i));
				}
				LogUtil.d(TAG,gson.toJson(cilist));
				Intent intent = new Intent(context, OrderSubmitActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The order screen receives the chosen shops as JSON and the total as a string.
				intent.putExtra("cilist", gson.toJson(cilist));
				intent.putExtra("price",String.valueOf(tprice));
				context.startActivity(intent);
			}else {
				ToolToast.showShort(context, "请选择商品");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		settlement=(TextView) view.findViewById(R.id.shopcart_buy_sum_tv);
		totalprice = (TextView) view.findViewById(R.id.shopcart_buy_price_tv);
		select_all = (ImageView) view.findViewById(R.id.shopcart_buy_all_iv);
		listview=(ExpandableListView) layoutView.findViewById(R.id.shopcart_exlv);
			
		settlement.setOnClickListener(this);
		select_all.setOnClickListener(this);
	}

	/**
	 * 获取购物车列表
	 */
	private void getShopcartList(){
		RequestParams params = new RequestParams();
		// An empty userid is sent when no user is stored, and shopid is always empty.
		user=LoginInterceptor.getUserInfo(context);
		params.add("act", APIContact.购物车信息); 
		if(user!=null){
			params.add("userid", user.getUserid()); 
		}else{ 
			params.add("userid", ""); 
		}
		params.add("shopid", ""); 
		
		HttpUtil.post(params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				LogUtil.i(TAG, "接收的数据:"+content);
				// Clearing first means a response that fails to parse leaves the cart empty.
				hlist.clear();
				itemList.clear();
				try {
					Type type = new TypeToken<MsgList<CartInfo>>(){}.getType();
					MsgList<CartInfo> msg = gson.fromJson(content, type);
					if(msg.isSuccess()){
						// itemList receives the same inner lists each CartInfo holds, so a check
						// made through itemList also shows in hlist.
						hlist = msg.getItems();
						System.out.println("hlist=="+gson.toJson(hlist));
						
					for(int i=0; i<hlist.size();i++){
						List<CartShopGood> dlist = hlist.get(i).getShopgooditem();
							itemList.add(dlist);
					}
				} 
				// Adapter and list changes are posted to the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// Every good and shop starts unchecked after a load, which matches the
						// zeroed totals set by refreshinit.
						for(int i=0;i<itemList.size();i++){
							for(int j=0;j<itemList.get(i).size();j++){
								itemList.get(i).get(j).setIscheck(false);
							}
						}
						for(int i=0;i<hlist.size();i++){
							hlist.get(i).setIscheck(false);
						}
						if(hlist != null){
							hadpter = new ExpandCartAdapter(context, hlist);
							listview.setAdapter(hadpter);
							
							if (hlist.size() > 0){
								hadpter.groupOnclickListenner(0);
							}
							for(int i=0;i<hlist.size();i++){
								listview.expandGroup(i);
							}
						}
						/** 如果篮子没有数据，那么就显示空数据时候的页面 */
						listview.setEmptyView(layoutView.findViewById(R.id.empty));
						((TextView) layoutView.findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("没有符合条件的信息！");
						System.out.println("itemList.size()=="+itemList.size());
					}
				});
				}catch (Exception e) {
					//数据解析失败
					LogUtil.i(TAG, "数据解析失败!");
				}
				// Runs even when parsing fails, so the totals are reset either way.
				refreshinit();
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				progress.dismiss();
				// When this was not a load-more request, the empty view shows a network error, and
				// tapping it calls getShopcartList again.
				if (isLoadMore) {
					isLoadMore = false;
				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listview.setEmptyView(layoutView.findViewById(R.id.empty));
							((TextView)layoutView.findViewById(R.id.empty).findViewById(R.id.empty_text)).setText("网络加载失败，点击此页面可重新载入！");
							layoutView.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									getShopcartList();
								}
							});
						}
					});
				}
			}
				

		});

	}
	
	/**
	 *  重置合计金额、数量与全选状态
	 */
	private void refreshinit(){
		// Called from onResume and after every successful response, so it needs the views bound in
		// onViewCreated.
		tprice = 0.00;
		tnum = 0;
		
		DecimalFormat df = new DecimalFormat("######0.0");
		totalprice.setText("合计：￥"+df.format(tprice));
		settlement.setText("去结算（"+String.valueOf(tnum)+"）");
		isSelectAll=false;
		select_all.setImageResource(R.drawable.ic_weixuan);
	}
}
