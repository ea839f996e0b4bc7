/*
 * Runs once per process as the Android Application. Its onCreate sets up Volley, JPush push
 * messaging and the universal image loader, and records the context and instance for static
 * access. The class also holds global mutable state that screens share: the chosen community,
 * order totals, the selected address, refresh flags, base addresses and local file paths. The
 * static accessors return null until onCreate has run.
 */
package com.selterel.app;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.selterel.utils.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyApplication extends Application {

	/**
	 * Assigned last in onCreate, so getInstance stays null while the library initialisers run.
	 */
	private static MyApplication mApplication;

	/********************* 所在的社区信息 *******************************/
	public static String communityID = "1";
	/**
	 * Default community, paired with communityID; both are plain statics that any screen can
	 * overwrite.
	 */
	public static String communityName = "海润滨江花园";

	public static String edittel = "";

	/********************* 记录提交订单商品信息 *******************************/
	public static double goodsprice = 0;
	/**
	 * Two count and price pairs, both zero by default. Being static, they keep their values across
	 * screens until reassigned or the process ends.
	 */
	public static int goodsnum = 0;
	public static double goodsprice1 = 0;
	public static int goodsnum1 = 0;

	/********************* 记录选择收货地址 *******************************/
	public static String mname = "";
	public static String mtel = "";
	public static String mroom = "";
	public static int chooseAddressPosition = 0;
	/**
	 * Position and remark for the order being submitted, kept with the chosen address fields
	 * above.
	 */
	public static int orderremarkPosition = 0;
	public static String orderremark = "";
	/********************* 分享相关信息 *******************************/
	public static int share_photonum = 6;
	// 转让ID
	public final static String share_transfinfo = "share_transfinfo";
	// 拼购ID
	public final static String share_groupbuyinfo = "share_groupbuyinfo";
	// 活动ID
	public final static String share_activityinfo = "share_activityinfo";
	// 秒杀商品ID
	public final static String share_goodinfo = "share_goodinfo";
	/********************* 基础信息 *******************************/
	public static String APP_NAME = "Muzhijie";
	public static String httpAddress = "http://www.shop.example";
	/**
	 * Images come from a different host than httpAddress, so API and image requests can reach
	 * different servers.
	 */
	public static String imgAddress = "http://192.168.1.146:8080/Muzhijie";
	public static String serviceTel = "4000000000";
	public static String serviceTel1 = "4000-000-000";
	public static String serviceQQ = "100000000";

	/********************* 记录有无消息信息 *******************************/
	public static Boolean IS_NEW_MSG = false;
	public static int NEW_MSG_NUM = 0;
	public static Boolean IS_JUST_REGISTER = false;

	// 刷新页面
	public static Boolean is_refresh_home = false;// 登陆-注销-刷新首页
	public static Boolean is_refresh_order = true;// 购买界面
	public static Boolean is_refresh_invoice = true;// 卖出界面
	public static Boolean is_refresh_good_manage = true;
	public static Boolean is_refresh_good_second_manage = true;
	public static Boolean is_refresh_group = true;
	public static Boolean is_refresh_group_info = true;
	public static Boolean is_refresh_fleamarket = true;
	public static Boolean is_refresh_activity = true;
	public static Boolean is_refresh_share = true;
	/********************* 记录当前的社区信息 *******************************/
	public final static String current_community = "current_community";
	public final static String communitylist = "communitylist";

	/********************* 基础变量 *******************************/
	public static Boolean IS_DEBUG = true;
	/**
	 * Both debug switches default to true.
	 */
	public static Boolean IS_LOG = true;

	/********************* 基础定义 *******************************/
	private static ImageLoader universalimageloader;
	private static Context instance;
	/**
	 * All three placeholders currently point to the same drawable.
	 */
	public static int loadingImageResId = R.drawable.image_empty;
	public static int errorImageResid = R.drawable.image_empty;
	public static int emptyImageResId = R.drawable.image_empty;
	public static int refresh_delay_time = 500;// 伪刷新时间延迟
	public static int load_delay_time = 300;// 伪加载时间延迟
	/**
	 * Page size for paged loading. The path fields below are built from APP_NAME once, when the
	 * class initialises, so reassigning APP_NAME later does not change them.
	 */
	public static int load_num_every_page = 10;// 加载的每页条数
	/********************* 获取图片的地址文件夹 *********************************/
	public static String IMAGE_CACHE = APP_NAME + "/ImageLoader/Cache";
	/********************* 用于拍照的大图文件夹（大图会被压缩）. *********************************/
	public static String take_photo_path = "/" + APP_NAME + "/photo/";
	/********************* 用于帖子和资料页面的裁剪小图文件夹. *********************************/
	public static String take_photo_path_crop = "/" + APP_NAME + "/photo/crop/";
	/********************* 经过压缩之后的图片，压缩上传的图片后，需要在本地保存一份. *********************************/
	public static String take_photo_compression_path = "/" + APP_NAME + "/photoCompress/";
	/********************* 缩略图路径. *********************************/
	public static String Thumbnail_path = "/" + APP_NAME + "/thumbNail/";


	/**
	 * A synchronized read only; returns null before onCreate completes.
	 */
	public synchronized static MyApplication getInstance() {
		return mApplication;
	}

	/**
	 * Returns the Application object itself as a Context, set at the start of onCreate.
	 */
	public static Context gainContext() {
		return instance;
	}

	/**
	 * Null until onCreate reaches the ToolImage call.
	 */
	public static ImageLoader getImageLoader() {
		return universalimageloader;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the library initialisers, so gainContext already works while they run.
		instance = this;
		// 初始化 Volley
		VolleyUtil.init(getApplicationContext());
		// 初始化极光推送
		JPushInterface.setDebugMode(false);
		// Debug mode is set before JPush is initialised.
		JPushInterface.init(this);
		// 初始化异步加载图片
		universalimageloader = ToolImage.initImageLoader(getApplicationContext());
		// Set after every initialiser; if one throws, getInstance keeps returning null.
		mApplication = this;
	}
}
