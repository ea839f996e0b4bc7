/*
 * Lets a merchant fill in a group-buy listing (name, quantities, prices, end date, delivery and
 * payment options, a cropped main image and extra photos) and post it as a new listing or as an
 * edit of an existing one. onCreate builds the form and then fetches pickup points; once they
 * arrive, the form is filled either from the server's details (when a goodid extra is present) or
 * from a draft kept in shared preferences. Submitting uploads the cropped main image first, then
 * each extra photo in turn through uplod, and only after the last upload sends the publish or edit
 * request. Extra photos live in the static Bimp lists: drr holds source paths, bmp the decoded
 * bitmaps and max how many entries of drr are decoded so far. GridAdapter.loading advances max on
 * a background thread, and onDestroy resets all three.
 */
package com.selterel.activity.groupbuy;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.testpic.Bimp;
import com.example.testpic.FileUtils;
import com.example.testpic.MyPicApplication;
import com.example.testpic.PhotoAlbumListActivity;
import com.example.testpic.PhotoPreviewActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.ImgUrl;
import com.selterel.entity.Pickup;
import com.selterel.entity.TypeList;
import com.selterel.entity.newvs.GroupBuyAddInfo;
import com.selterel.entity.newvs.GroupBuyAddInfoSave;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.MsgList;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.AbAppConfig;
import com.selterel.utils.AsyncBitmapLoader;
import com.selterel.utils.AsyncBitmapLoader.ImageCallBack;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.FileUtil;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.ImageUtil;
import com.selterel.utils.LogUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.SharedUtil;
import com.selterel.utils.TimeUtil;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDialog;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * One onClick serves the main image, the type row, the end-time field and the submit and save
 * buttons; onTouch serves only the intro field.
 */
public class GroupBuyManageAddActivity extends MatchActionBarActivity implements OnClickListener,OnTouchListener{
	private EditText intro,name,amount,maxamount;
	private Button submit,save;
	private ImageView img;
	private CheckBox cb1,cb2;
	private EditText price,oriprice,tel,address;
	private RelativeLayout rl_type;
	private TextView type,endtime,tip;
    private File cropfile;
    private Bitmap bmp;
    private View mPopView;
    private TextView pop_cancle,pop_paizhao,pop_xiangce;
	/**
	 * Request code for the gallery pick; its result goes straight to the crop screen.
	 */
	private static final int PHOTO_ZOOM = 1; // 缩放 
    /**
     * Request code for the crop screen, whose cropped bitmap comes back in the result extras.
     */
    private static final int IMAGE_RESULT = 2;
    /**
     * Request code for a camera shot of the main image; the shot is then cropped like a gallery
     * pick.
     */
    private static final int PHOTO_GRAPH = 3;// 拍照
    /** 图片类型 */
    private static final String PHOTO_TYPE = "image/*";
    /**
     * Timestamp that names the camera file. onActivityResult rebuilds the same path from it, so it
     * must not change between launching the camera and getting the result.
     */
    private long currentTime;
    private Spinner sp_delivery,sp_pickup;
    private PopupWindow mPopupWindow;
    /**
     * Mirror cb1 and cb2; initPaytype combines them into paytype.
     */
    private boolean isChecked1,isChecked2;
    private User user;
    private Gson gson = new Gson();
    private List<TypeList> tlist;//商家拼购类型列表
    private GroupBuyAddInfo minfo;//拼购实体类
    private TypeList typeList = new TypeList();//拼购类型
    private String goodid;//拼购产品ID
    /**
     * Date the end-time picker opens on. mouth is 1-based, which is why the picker is given
     * mouth-1.
     */
    int year,mouth,day;
    private String paytype = "";//支付方式
    /**
     * The initial value is the same constant that submit tests to require a typed address. The
     * delivery spinner replaces it with the selected item's text, so the string comparisons
     * elsewhere only match if the spinner's entries equal these constants.
     */
    String sendtype = "\u4e70\u5bb6\u81ea\u63d0";//配送方式
    private ArrayAdapter<String> sadapter;//提货点适配器
    private List<Pickup> pickuplist;//提货点列表实体类
    /**
     * Filled in the same order as pickuplist, so one spinner position indexes both lists.
     */
    private List<String> clist = new ArrayList<String>();//提货点列表
    /**
     * Default to the first pickup point once the list loads, then follow the pickup spinner.
     */
    private String pickupName = "",pickupId = "";//提货点地址，提货点ID
    private String title,datetext;//title,当前日期
    private String imgpath = "DCIM/camera/";//图片保存路径
    /**
     * Each extra upload appends its URL followed by a comma; for example, two extra photos give
     * "u1,u2,".
     */
    String urllist = "";//已上传的图片地址，逗号分隔
    String imageurl = "";
    /**
     * Count of successful uploads in the current submit. At 0, the response being handled belongs
     * to the main image.
     */
    int  conut = 0;//上传图片数量
    /**
     * PNG copies of the extra photos, built at submit from Bimp.drr and uploaded after the main
     * image.
     */
    List<String> list = new ArrayList<String>();//图片路径集合
    /**
     * Target file of the last grid-camera shot; added to Bimp.drr when TAKE_PICTURE returns OK.
     */
    private String path = "";//拍摄图片路径
    private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
    /**
     * Counts finished downloads of the extra photos in getNetData1; when it reaches the list size,
     * the grid is refreshed.
     */
    int num = 0;//已下载的图片数量
    /**
     * Server URL of the main image, set by the first upload and sent as goodpic.
     */
    private String img_imageurl = "";//主图地址
    /**
     * Cache directory plus file names taken from the image URLs. They map downloaded images to
     * local paths for cropfile and Bimp.drr.
     */
    String localPath;
    String imgName;
    String bitmapName;
    private GridAdapter adapter;
    private GridView noScrollgridview;
	@Override
	protected void onDestroy() {
		// The Bimp lists and counter are static, so they outlive this screen and must be reset, or
		// the next listing would start with these photos. update then starts a loading pass that
		// finds max >= size and only posts a refresh.
		super.onDestroy();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		adapter.update();
		Log.i(this.TAG,"onDestroy");
	}
	@Override
	protected void onRestart() {
		// Entries added to Bimp.drr while another activity was in front (the album picker is
		// started without a result) are decoded and shown on return.
		Log.i(this.TAG,"onRestart");
		adapter.update();
		super.onRestart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_add);
		// Cleared here and set to true only after a successful publish or edit.
		MyApplication.is_refresh_group=false;
		//获取当前用户信息
		user = LoginInterceptor.getUserInfo(getApplicationContext());			
		//初始化提示框
		progress = new MyProgressDialog(this);
		// The date must split on "-" into three numeric parts, year first; a different format
		// would make the parsing below throw.
		datetext = TimeUtil.getTimeBylong(System.currentTimeMillis());
		String[] split = datetext.split("-");
		year = Integer.valueOf(split[0]);
		mouth = Integer.valueOf(split[1]);
		day = Integer.valueOf(split[2]);
		// Init must run first: it creates adapter, which onRestart, onDestroy and the fill paths
		// all call. memberQueryGroupquhuo runs last because its callback writes into views built
		// by initview.
		Init();
		this.initviewTitle();
		this.initview();
		this.initPopupwindows();
		memberQueryGroupquhuo();
	}
	/**
	 * A null goodid means a new listing. title is also compared later in uplod to decide between
	 * the edit and publish requests.
	 */
	@SuppressWarnings("deprecation")
	private void initviewTitle(){
		intent = getIntent();
		goodid = intent.getStringExtra("goodid");
		title = intent.getStringExtra("title");
		mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(0, 0, 8,
				8, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText(title);
	}
	/**
	 * Finds the form views and wires their listeners. It also sets defaults: the phone number from
	 * the logged-in user, an amount of 1 and a maximum of 9999.
	 */
	private void initview(){
		//分类选择
		rl_type = (RelativeLayout) this.findViewById(R.id.good_manage_info_rl_type);
		img = (ImageView) this.findViewById(R.id.good_manage_edit_iv_img);
		tip = (TextView) this.findViewById(R.id.good_manage_add_tv_tip);
		type = (TextView) this.findViewById(R.id.good_manage_info_type);
		endtime = (TextView) this.findViewById(R.id.good_manage_info_endtime);
		name = (EditText) this.findViewById(R.id.good_manage_info_goodname);
		amount = (EditText) this.findViewById(R.id.good_manage_info_amount);
		maxamount = (EditText) this.findViewById(R.id.good_manage_info_maxamount);
		address = (EditText) this.findViewById(R.id.good_manage_info_address);
		price = (EditText) this.findViewById(R.id.good_manage_info_price);
		oriprice = (EditText) this.findViewById(R.id.good_manage_info_priceo);
		intro = (EditText) this.findViewById(R.id.good_manage_info_et);
		tel = (EditText) this.findViewById(R.id.good_manage_info_tel);
		cb1 = (CheckBox) this.findViewById(R.id.good_manage_rb_type1);
		cb2 = (CheckBox) this.findViewById(R.id.good_manage_rb_type2);
		// Each checkbox change updates its flag and rebuilds paytype at once, so paytype always
		// matches the two boxes.
		cb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				isChecked1 = isChecked;				
				initPaytype();
			}
		});
		cb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				isChecked2 = isChecked;
				initPaytype();
			}
		});
		submit = (Button) this.findViewById(R.id.good_manage_edit_btn_submit);
		save = (Button) this.findViewById(R.id.good_manage_edit_btn_save);
		img.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		endtime.setOnClickListener(this);
		submit.setOnClickListener(this);
		save.setOnClickListener(this);
		//送货选择
		sp_delivery = (Spinner) this.findViewById(R.id.good_manage_info_sp_sendtime);
		sp_pickup = (Spinner) this.findViewById(R.id.good_manage_info_sp_sendplace_id);
		// Position 0 shows the typed address field, 1 shows the pickup spinner plus a notice
		// dialog, and any other position hides both. sendtype always takes the selected item's
		// text.
		sp_delivery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				sendtype = sp_delivery.getSelectedItem().toString();
				if(position==0){
					address.setVisibility(View.VISIBLE);
					sp_pickup.setVisibility(View.GONE);
				}else if(position==1){
					address.setVisibility(View.GONE);
					sp_pickup.setVisibility(View.VISIBLE);
					dialog = new CustomDialog(GroupBuyManageAddActivity.this, R.style.dialog_style,R.layout.pub_custom_dialog,"\u7cfb\u7edf\u63d0\u793a", "\u4eb2\uff0c\u63d0\u8d27\u70b9\u662f\u62c7\u6307\u8857\u4e13\u4e3a\u62fc\u8d2d\u6d3b\u52a8\u63d0\u4f9b\u7684\u514d\u8d39\u670d\u52a1\u3002\u60a8\u53ef\u4ee5\u653e\u5fc3\u5c06\u8d27\u7269\u4ea4\u7531\u63d0\u8d27\u70b9\u5de5\u4f5c\u4eba\u5458\u4ee3\u4e3a\u53d1\u8d27\uff0c\u53d1\u8d27\u60c5\u51b5\u53ef\u4ee5\u8fdb\u5165\u62fc\u8d2d\u7ba1\u7406\u67e5\u770b\u3002", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();								
						}
					});
					dialog.show();
				}else{
					address.setVisibility(View.GONE);
					sp_pickup.setVisibility(View.GONE);
				}
				System.out.println("sendtype="+sendtype);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				System.out.println("sendtype="+sendtype);
			}
		});
		LogUtil.i(TAG, "user=="+gson.toJson(user));
		tel.setText(user.getMobile());
		// Disabled so the type label only shows the value set from the type result in
		// onActivityResult.
		type.setEnabled(false);
		amount.setText("1");
		maxamount.setText("9999");
		// Lets the multi-line intro scroll inside the page; see onTouch.
		intro.setOnTouchListener(this);
	}
	/** 
	 * 设置支付方式 
	 * */
	private void initPaytype(){     		
		// Builds the comma-joined payment string from the two flags. Both checked gives both
		// labels in a fixed order; neither gives "", which submit rejects as incomplete.
		if(isChecked1 && isChecked2){
			paytype = "\u5728\u7ebf\u652f\u4ed8,\u8d27\u5230\u4ed8\u6b3e";
		}else if(!isChecked1 && isChecked2){
			paytype = "\u8d27\u5230\u4ed8\u6b3e";
		}else if(isChecked1 && !isChecked2){
			paytype = "\u5728\u7ebf\u652f\u4ed8";
		}else{
			paytype = "";
		}
	}

	/**
	 * While a finger is on the intro field, the ancestors are asked not to intercept, so the field
	 * scrolls instead of the enclosing page; ACTION_UP allows interception again. Returning false
	 * lets the EditText still handle the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.good_manage_info_et://设置内容与ScrollView滚动冲突
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Runs only when some view has focus, because the window token comes from that view.
	 */
	@Override
	public void hideInput() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Save stores a draft without checks; submit validates, then starts the upload chain; the
	 * image view opens the camera/gallery popup; end time opens a date picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.good_manage_edit_btn_save://保存
			// The draft is stored as JSON under "share_groupbuyinfo" and read back when no goodid
			// is given. The main picture is saved as the cropped file's local path, and the photo
			// list as the current Bimp.drr paths.
			GroupBuyAddInfoSave goodinfo = new GroupBuyAddInfoSave();
			goodinfo.setGoodname(name.getText().toString().trim());
			goodinfo.setTel(tel.getText().toString().trim());
			goodinfo.setEndtime(endtime.getText().toString().trim());
			goodinfo.setAmount(amount.getText().toString().trim());
			goodinfo.setMaxamount(maxamount.getText().toString().trim());
			goodinfo.setOriginalprice(oriprice.getText().toString().trim());
			goodinfo.setGoodprice(price.getText().toString().trim());
			goodinfo.setDeliverytype(sendtype);
			goodinfo.setDeliveryaddress(address.getText().toString().trim());
			goodinfo.setDeliveryid(pickupId);
			goodinfo.setPaytype(paytype);
			goodinfo.setGoodintro(intro.getText().toString().trim());
			if (cropfile!=null) {
				goodinfo.setGoodpic(cropfile.getAbsolutePath());
			} else {
				goodinfo.setGoodpic("");
			}
			goodinfo.setGoodpiclist(Bimp.drr);
			SharedUtil.putString(getApplicationContext(), "share_groupbuyinfo", gson.toJson(goodinfo));
			ToolToast.showShort(context, "\u62fc\u8d2d\u4fe1\u606f\u4fdd\u5b58\u6210\u529f\uff01");
			break;
		case R.id.good_manage_edit_btn_submit://立刻添加
			// Checks run in order and only the first failure shows a toast. The address is
			// required only for the delivery option that equals sendtype's initial constant, and a
			// pickup point only for the pickup option.
			if(TextUtils.isEmpty(name.getText().toString().trim())||
					TextUtils.isEmpty(amount.getText().toString().trim())||
					TextUtils.isEmpty(maxamount.getText().toString().trim())||
					TextUtils.isEmpty(endtime.getText().toString().trim())||
					TextUtils.isEmpty(price.getText().toString().trim())||
					TextUtils.isEmpty(oriprice.getText().toString().trim())||
					TextUtils.isEmpty(paytype)||
					TextUtils.isEmpty(tel.getText().toString().trim())){
				Toast.makeText(getApplicationContext(), "\u4fe1\u606f\u4e0d\u5b8c\u6574\uff0c\u8bf7\u68c0\u67e5\u4e00\u4e0b\uff01", Toast.LENGTH_SHORT).show();
			}else if(sendtype.equals("\u4e70\u5bb6\u81ea\u63d0")&& (address.getText().toString().trim().length()==0)){
				Toast.makeText(getApplicationContext(), "\u8bf7\u586b\u5199\u81ea\u63d0\u5730\u5740\uff01", Toast.LENGTH_SHORT).show();
			}else if(sendtype.equals("\u63d0\u8d27\u70b9\u63d0")&& TextUtils.isEmpty(pickupName)){
				Toast.makeText(getApplicationContext(), "\u8bf7\u9009\u62e9\u63d0\u8d27\u70b9\uff01", Toast.LENGTH_SHORT).show();
			}else if (cropfile==null) {
				Toast.makeText(getApplicationContext(), "\u8bf7\u9009\u62e9\u8981\u4e0a\u4f20\u7684\u56fe\u7247\uff01", Toast.LENGTH_SHORT).show();
			}else{
				// Each extra photo is uploaded from the PNG copy that loading() wrote, not from
				// its source. For example, ".../IMG_1.jpg" maps to FileUtils.SDPATH + "IMG_1.PNG".
				list.clear();
				list = new ArrayList<String>();
				for (int i = 0; i < Bimp.drr.size(); i++) {
					String Str= Bimp.drr.get(i).substring(  
							Bimp.drr.get(i).lastIndexOf("/") + 1,  
							Bimp.drr.get(i).lastIndexOf("."));  
					list.add(FileUtils.SDPATH+Str+".PNG");  
				}
				// Reset before each submit, so a chain that stopped on a failed upload does not
				// leave URLs or a count behind.
				urllist = "";
				conut = 0;
				uplod(cropfile);
			}
			break;
		case R.id.good_manage_edit_iv_img:
			// Hides the keyboard first so the bottom popup is not covered by it.
			hideInput();
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#70000000")));
			mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setAnimationStyle(R.style.app_pop);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(mPopView);
			break;
		case R.id.good_manage_info_endtime:
			// The picker takes a 0-based month, and the listener adds 1 back and zero-pads. For
			// example, month index 2 and day 5 give "-03-05". The listener's parameters shadow the
			// fields, so year, mouth and day keep their old values.
			Dialog d=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int mouth,
						int day) {
					String m = timeChange(mouth+1);
					String d = timeChange(day);
					endtime.setText(year +"-"+ m +"-"+ d);
				}
			}, year, mouth-1, day);
			d.show();
			break;
		default:
			break;
		}
	}
	/** 
	 * 拍照或 相册弹框
	 * */
	private void initPopupwindows(){
		// Popup for the main image only. The camera branch shoots to a known file, and the gallery
		// branch returns a content URI; both results end in startPhotoZoom.
		mPopView = LayoutInflater.from(this).inflate(R.layout.user_photo_popup, null); 
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pop_cancle = (TextView) mPopView.findViewById(R.id.chat_app_cancle);
		pop_paizhao = (TextView) mPopView.findViewById(R.id.phone_popup_paizhao);
		pop_xiangce = (TextView) mPopView.findViewById(R.id.phone_popup_xiangce);
		pop_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		//拍照
        pop_paizhao.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                mPopupWindow.dismiss();
                //创建图片保存目录
                File lcoalfile = new File(Environment.getExternalStorageDirectory(), imgpath);
                File dir = new File(lcoalfile.getPath());  
                if(!dir.exists()) {  
                    dir.mkdirs();  
                    System.out.println("\u521b\u5efa\u6587\u4ef6\u5939\u6210\u529f\uff01");
                }
                Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                currentTime = System.currentTimeMillis();
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgpath + currentTime + ".jpg")));
                startActivityForResult(intent2,PHOTO_GRAPH);
              }
        });
    
	   //打开相册
       pop_xiangce.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
           mPopupWindow.dismiss();
		   // ACTION_PICK over external images; the result arrives under PHOTO_ZOOM with the picked
		   // URI in data.
		   Intent intent1 = new Intent(Intent.ACTION_PICK, null);
		   intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		     PHOTO_TYPE);
		   startActivityForResult(intent1, PHOTO_ZOOM);
         }
      });
	}
    /** 
	 * 调用系统截图功能 
	 * */
	public void startPhotoZoom(Uri uri) {
		// Asks for a 4:3 crop scaled to 400x300. With return-data set, the bitmap comes back in
		// the "data" extra, which the IMAGE_RESULT branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, PHOTO_TYPE);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_RESULT);
	}

	/**
	 * Uploads one file with act "uploadimg" into the "group" directory. Each success either starts
	 * the next upload or, after the last one, sends the listing. Any upload failure dismisses
	 * progress and ends the chain.
	 */
	private void uplod(File imgFile) {
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", "uploadimg");
		params.add("dir", "group");
		try {
			params.put("imgFile", imgFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i("uploadFile", "content:"+content);
				// 创建Gson
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<Msg<ImgUrl>>(){}.getType();
				Msg<ImgUrl> msg = gson.fromJson(content, type);
				if (msg.isSuccess()) {
					ImgUrl i = msg.getItems();
					imageurl = i.getImageurl();
					// The first response (conut 0) is the main image; later ones are extra photos.
					if(conut!=0){
						urllist = urllist+imageurl+",";
					}else{
						img_imageurl = imageurl;
					}
					conut++;
					// After increment, conut-1 is the number of extra photos done. With two
					// extras: 0→1 uploads list[0], 1→2 uploads list[1], 2→3 matches size 2 and
					// sends. With no extras, the main upload alone gives 1-1 = 0 and sends at
					// once.
					if(list.size()==(conut-1)){
						conut = 0;
						// The screen title picks edit versus publish; the edit request also
						// carries goodid.
						if(title.equals("\u62fc\u8d2d\u7f16\u8f91")){//拼购编辑
							getNetData3();
						}else{//发布
							getData();
						}
					}else{
						File f = new File(list.get(conut-1));  
						if (!f.exists()){  
							System.out.println("\u6587\u4ef6\u4e0d\u5b58\u5728\uff01");
						}else{
							System.out.println("\u6587\u4ef6\u5b58\u5728\uff01");
						}
						System.out.println("\u5730\u5740=="+list.get(conut-1));
						uplod(f);
					}
				} else {
					Log.i("uploadFile", "\u5931\u8d25\u539f\u56e0:" + msg.getMsg());
					progress.dismiss();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				progress.dismiss();
			}
		});
	}

	//将int类型的时间转换为string
	public String timeChange(int value){
		// Zero-pads values below 10 to two digits: 7 gives "07", 12 gives "12".
		String m;
		if(value<10){
			m = "0"+value;
		}else{
			m = String.valueOf(value);
		}
		return m;
	}
	
	/**
	 * 商家提货点列表
	 * */
	private void memberQueryGroupquhuo(){
		// Loads the merchant's pickup points; the first becomes the default. Only after pickuplist
		// is set does it fill the form, because both fill paths match the saved deliveryid against
		// pickuplist.
		RequestParams params = new RequestParams();
		params.add("act", APIContact.拼购提货点列表);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				java.lang.reflect.Type type = new TypeToken<MsgList<Pickup>>(){}.getType();
				MsgList<Pickup> msg = gson.fromJson(content, type);
				if (msg.isSuccess()) {
			    pickuplist = msg.getItems();
			    if (!pickuplist.isEmpty()) {
			    pickupName = pickuplist.get(0).getName();
				pickupId = pickuplist.get(0).getId();
			    }
			    for(int i=0;i<pickuplist.size();i++){
			    	clist.add(pickuplist.get(i).getName());
			    }
			    // The adapter is attached on the UI thread because this callback may run
			    // elsewhere.
			    runOnUiThread(new Runnable() {
					@Override
					public void run() {
					    sadapter = new ArrayAdapter<String>(GroupBuyManageAddActivity.this, android.R.layout.simple_spinner_item, clist);
					    sadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					    sp_pickup.setAdapter(sadapter);
					}
				});
			    // Keeps pickupName and pickupId in step with the spinner; the position indexes
			    // pickuplist because clist was built in the same order.
			    sp_pickup.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						pickupName = sp_pickup.getSelectedItem().toString().trim();
						pickupId = pickuplist.get(position).getId();
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
			    });
			    // With a goodid, the form is filled from the server's details; otherwise from the
			    // saved draft, if one exists.
			    if(goodid != null){  
			    	getData1();
			    }else{
			    	GroupBuyAddInfoSave goodinfo = gson.fromJson(SharedUtil.getString(context, "share_groupbuyinfo"), GroupBuyAddInfoSave.class);
			    	if (goodinfo!=null) {
			    		System.out.println(gson.toJson(goodinfo));
						initViewcontentByShare(goodinfo);
					}
			    }
				} else {
					Log.i(TAG, "\u5931\u8d25\u539f\u56e0:"+msg.getMsg());
					Toast.makeText(getApplicationContext(), msg.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc\u8fde\u63a5\uff01", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 从本地加载数据
	 * */
	private void initViewcontentByShare(GroupBuyAddInfoSave minfo){
		// Restores a saved draft into the form. It expects every string field of the draft to be
		// non-null, since getDeliverytype, getPaytype, getEndtime and getGoodintro are
		// dereferenced directly.
		name.setText(minfo.getGoodname());
		// Strips paragraph tags so the intro shows as plain text.
		String str2 = minfo.getGoodintro().replaceAll("<p>", "").replaceAll("</p>", "");
		intro.setText(str2);
		amount.setText(minfo.getAmount());
		maxamount.setText(minfo.getMaxamount());
		price.setText(minfo.getGoodprice());
		oriprice.setText(minfo.getOriginalprice());
		endtime.setText(minfo.getEndtime());
		tel.setText(minfo.getTel());
		address.setText(minfo.getDeliveryaddress());
		// Maps the saved delivery label to spinner index 2, 1 or 0. A changed selection reaches
		// the delivery listener, which updates sendtype and the field visibility.
		if(minfo.getDeliverytype().equals("\u9001\u8d27\u4e0a\u95e8")){
			sp_delivery.setSelection(2, true);
		}else if(minfo.getDeliverytype().equals("\u63d0\u8d27\u70b9\u63d0")){
			sp_delivery.setSelection(1, true);
		}else{
			sp_delivery.setSelection(0, true);
		}
		for(int j = 0;j<pickuplist.size();j++){
			if(pickuplist.get(j).getId().equals(minfo.getDeliveryid()))
				sp_pickup.setSelection(j, true);
		}
        // setChecked fires the checkbox listeners, so paytype is rebuilt from the restored boxes.
        if((minfo.getPaytype()).contains("\u5728\u7ebf\u652f\u4ed8")){
        	cb1.setChecked(true);
        }
        if((minfo.getPaytype()).contains("\u8d27\u5230\u4ed8\u6b3e")){
        	cb2.setChecked(true);
        }
		System.out.println("minfo.getEndtime()=="+minfo.getEndtime());
		// An empty saved end time keeps today's date; either way the picker opens on the date
		// parsed below.
		if(!(minfo.getEndtime().equals(""))){
	        datetext = minfo.getEndtime(); 
		}
		String[] split = datetext.split("-");
		year = Integer.valueOf(split[0]);
		mouth = Integer.valueOf(split[1]);
		day = Integer.valueOf(split[2]);
        // Sized like a fresh crop: screen width minus 30dp, with height 3/4 of that width using
        // integer division. For example, 1080 px minus 90 px gives 990 wide and 990/4*3 = 741
        // high.
        if(!TextUtils.isEmpty(minfo.getGoodpic())){
	        File imgfile = new File(minfo.getGoodpic());
	        if(imgfile!=null){
	        	cropfile =  new File(minfo.getGoodpic());
	            LayoutParams linearParams = (LayoutParams) img.getLayoutParams();
	            linearParams.width = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(context, 30.0F);
	            linearParams.height = linearParams.width / 4 * 3;
	            img.setLayoutParams(linearParams);
				img.setImageBitmap(ImageUtil.getBitmap(cropfile));
	        }
		}
		// Photos are restored only if the first saved path still exists. update then decodes from
		// Bimp.max, which is 0 on a new screen.
		if(minfo.getGoodpiclist().size()>0 && FileUtils.fileIsExists(minfo.getGoodpiclist().get(0))){
			Bimp.drr = minfo.getGoodpiclist();
			adapter.update();
		}
	}
	/**
	 * getNetData runs on a new thread that gets its own Looper, so the response handler has a
	 * looper to deliver callbacks on. Looper.loop keeps that thread serving them.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();//调用此方法后要调用Looper.loop()
				GroupBuyManageAddActivity.this.getNetData();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Sends the publish request from the form and the URLs gathered by uplod. On success, the
	 * dialog's button clears the draft, closes the screen and flags the list for refresh. Parse
	 * errors are only logged, and progress is dismissed on every path.
	 */
	private void getNetData() {// 发布
		RequestParams params = new RequestParams();
		params.add("act", APIContact.发布拼购);
		params.add("userid", user.getUserid());
		params.add("goodname", name.getText().toString().trim());
		params.add("originalprice", oriprice.getText().toString().trim());
		params.add("goodprice", price.getText().toString().trim());
		params.add("amount", amount.getText().toString().trim());
		params.add("maxamount", maxamount.getText().toString().trim());
		params.add("endtime", endtime.getText().toString().trim());
		params.add("deliverytype", sendtype);
		// Pickup sends the chosen point's name and id, the delivery option at spinner index 2
		// sends both blank, and any other option sends the typed address with no id.
		if(sendtype.equals("\u63d0\u8d27\u70b9\u63d0")){//提货点ID
    		params.add("deliveryaddress", pickupName);
    		params.add("deliveryid", pickupId);
    	}else if(sendtype.equals("\u9001\u8d27\u4e0a\u95e8")){
    		params.add("deliveryaddress", "");
			params.add("deliveryid", "");
    	}else{
    		params.add("deliveryaddress", address.getText().toString().trim());
    		params.add("deliveryid", "");
    	}
		params.add("goodintro", intro.getText().toString().trim());
		params.add("mobile", tel.getText().toString().trim());		
		params.add("paytype", paytype);
		params.add("goodpic", img_imageurl);
		params.add("goodpiclist", urllist);
		System.out.println("params.toString()-->" + params.toString());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				java.lang.reflect.Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						dialog = new CustomDialog(GroupBuyManageAddActivity.this, R.style.dialog_style,R.layout.pub_custom_dialog,"\u53d1\u5e03\u6210\u529f", msg.getMsg(), new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								SharedUtil.putString(getApplicationContext(), "share_groupbuyinfo", null);
								finish();
								MyApplication.is_refresh_group=true;
							}
						});
						dialog.show();
					} else {
						Log.i(TAG, "\u5931\u8d25\u539f\u56e0:" + msg.getMsg());
						Toast.makeText(getApplicationContext(),msg.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i(TAG, "\u6570\u636e\u89e3\u6790\u5931\u8d25!");
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc\u8fde\u63a5\uff01",Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}

	/**
	 * Sends the edit request for goodid with the same fields as publish. On success it shows a
	 * toast, closes the screen and flags the list for refresh.
	 */
	private void getNetData3() {// 拼购编辑
		RequestParams params = new RequestParams();
		params.add("act", "editbusinessgroupgood");
		params.add("userid", user.getUserid());
		params.add("goodid", goodid);
		params.add("goodname", name.getText().toString().trim());
		params.add("originalprice", oriprice.getText().toString().trim());
		params.add("goodprice", price.getText().toString().trim());
		params.add("amount", amount.getText().toString().trim());
		params.add("maxamount", maxamount.getText().toString().trim());
		params.add("endtime", endtime.getText().toString().trim());
		params.add("deliverytype", sendtype);
		if(sendtype.equals("\u63d0\u8d27\u70b9\u63d0")){//提货点ID
    		params.add("deliveryaddress", pickupName);
    		params.add("deliveryid", pickupId);
    	}else if(sendtype.equals("\u9001\u8d27\u4e0a\u95e8")){
    		params.add("deliveryaddress", "");
			params.add("deliveryid", pickupId);
    	}else{
    		params.add("deliveryaddress", address.getText().toString().trim());
    		params.add("deliveryid", "");
    	}
		params.add("goodintro", intro.getText().toString().trim());
		params.add("mobile", tel.getText().toString().trim());		
		params.add("paytype", paytype);
		params.add("goodpic", img_imageurl);
		params.add("goodpiclist", urllist);
		System.out.println("params.toString()-->" + params.toString());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				java.lang.reflect.Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						Toast.makeText(getApplicationContext(), "\u4fee\u6539\u6210\u529f", Toast.LENGTH_SHORT).show();
						finish();
						MyApplication.is_refresh_group=true;
					} else {
						Log.i(TAG, "\u5931\u8d25\u539f\u56e0:" + msg.getMsg());
						Toast.makeText(getApplicationContext(),msg.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i(TAG, "\u6570\u636e\u89e3\u6790\u5931\u8d25!");
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc\u8fde\u63a5\uff01",Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
	/**
	 * 获取编辑数据
	 * */
	private void getData1() {
		// Same thread-with-Looper pattern as getData, used for loading the details.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();//调用此方法后要调用Looper.loop()
				GroupBuyManageAddActivity.this.getNetData1();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * Loads an existing listing and fills the form on the UI thread, as the draft path does. It
	 * also downloads the main image and the extra photos, so they can be shown and uploaded again
	 * on submit.
	 */
	private void getNetData1() {// 加载拼购详细的数据
		RequestParams params = new RequestParams();
		params.add("act", APIContact.拼购详情);
		params.add("goodid", goodid);
		System.out.println("goodid========="+goodid);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				java.lang.reflect.Type type1 = new TypeToken<Msg<GroupBuyAddInfo>>() {
				}.getType();
				try {
					final Msg<GroupBuyAddInfo> msg = gson.fromJson(content,type1);
					if (msg.isSuccess()) {
						minfo = msg.getItems();
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								name.setText(minfo.getGoodname());
								String str2 = minfo.getGoodintro().replaceAll("<p>", "").replaceAll("</p>", "");
								intro.setText(str2);
								amount.setText(minfo.getAmount());
								maxamount.setText(minfo.getMaxamount());
								price.setText(minfo.getGoodprice());
								oriprice.setText(minfo.getOriginalprice());
								endtime.setText(minfo.getEndtime());
								tel.setText(minfo.getTel());
								address.setText(minfo.getDeliveryaddress());
								if(minfo.getDeliverytype().equals("\u9001\u8d27\u4e0a\u95e8")){
									sp_delivery.setSelection(2, true);
								}else if(minfo.getDeliverytype().equals("\u63d0\u8d27\u70b9\u63d0")){
									sp_delivery.setSelection(1, true);
								}else{
									sp_delivery.setSelection(0, true);
								}
								for(int j = 0;j<pickuplist.size();j++){
									if(pickuplist.get(j).getId().equals(minfo.getDeliveryid()))
										sp_pickup.setSelection(j, true);
								}
								System.out.println("minfo.getEndtime()=="+minfo.getEndtime());
								if(!(minfo.getEndtime().equals(""))){
							        datetext = minfo.getEndtime(); 
								}
								String[] split = datetext.split("-");
								year = Integer.valueOf(split[0]);
								mouth = Integer.valueOf(split[1]);
								day = Integer.valueOf(split[2]);
					            if((minfo.getPaytype()).contains("\u5728\u7ebf\u652f\u4ed8")){
					            	cb1.setChecked(true);
					            }
					            if((minfo.getPaytype()).contains("\u8d27\u5230\u4ed8\u6b3e")){
					            	cb2.setChecked(true);
					            }
					            // localPath is the external download-image directory. Each image's
					            // local name is the last path segment of its URL.
					            File mlocalfile = new File(Environment.getExternalStorageDirectory(), AbAppConfig.DOWNLOAD_IMAGE_DIR);  //得到文件的缓存目录  
								localPath = mlocalfile+"/";
								imgName = minfo.getGoodpic().substring(minfo.getGoodpic().lastIndexOf("/") + 1);
								// When the main image arrives, cropfile is set to localPath plus
								// that name, so submit's image check passes and the upload uses
								// that file.
								asyncBitmapLoader.loadBitmap(img, minfo.getGoodpic(), new ImageCallBack() {
									@Override
									public void imageLoad(ImageView imageView,Bitmap bitmap) {
										imageView.setImageBitmap(bitmap);
										cropfile =  new File(localPath+imgName);
									}
								});
								DensityUtil.setDisplayWeightRelativeLayout(context, img,0.75);						
								tip.setVisibility(View.GONE);
								ImageView imageView = null;
								for(int i=0;i<minfo.getGoodpiclist().size();i++){
									Log.i(TAG, "\u56fe\u7247\u5730\u5740:"+minfo.getGoodpiclist().get(i).getUrl());
									bitmapName = minfo.getGoodpiclist().get(i).getUrl().substring(minfo.getGoodpiclist().get(i).getUrl().lastIndexOf("/") + 1);
									Log.i(TAG, "\u672c\u5730\u5730\u5740:"+localPath+bitmapName);
									// Paths are added to Bimp.drr before the downloads finish; the
									// grid is refreshed only once all downloads have called back.
									Bimp.drr.add(localPath+bitmapName);
									asyncBitmapLoader.loadBitmap(imageView, minfo.getGoodpiclist().get(i).getUrl(), new ImageCallBack() {
										@Override
										public void imageLoad(ImageView imageView,Bitmap bitmap) {
											num++;
											System.out.println("num=========="+num);
											// The check uses bitmapName, which holds the last
											// photo's name once the loop has run.
											if(num==minfo.getGoodpiclist().size()){
												System.out.println("\u4e0b\u8f7d\u5b8c\u6bd5====================");
												File f = new File(localPath+bitmapName);
												if (!f.exists()) {
													System.out.println("\u6587\u4ef6\u4e0d\u5b58\u5728\uff01");
													System.out.println("\u5730\u5740"+localPath+bitmapName);
												} else {
													System.out.println("\u6587\u4ef6\u5b58\u5728\uff01");
													adapter.update();
												}
											}
										}
										});
								}
							}
						});
					} else {
						Log.i(TAG, "\u5931\u8d25\u539f\u56e0:" + msg.getMsg());
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								// On a failed detail response, only the phone number is restored
								// from the user.
								tel.setText(user.getMobile());
							}
						});
					}
				} catch (Exception e) {
					Log.i(TAG, "\u6570\u636e\u89e3\u6790\u5931\u8d25!");
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc\u8fde\u63a5\uff01",Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
	/**
	 * 商家拼购类型列表
	 * */
	private void getData2() {
		// Same thread pattern; shows progress first, since getNetData2's chain dismisses it only
		// on failure.
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();//调用此方法后要调用Looper.loop()
				GroupBuyManageAddActivity.this.getNetData2();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * Loads the type list into tlist and, on success, goes on to load the pickup points.
	 */
	private void getNetData2() {// 加载拼购类型列表
		RequestParams params = new RequestParams();
		params.add("act", "querygrouptype");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				java.lang.reflect.Type type1 = new TypeToken<MsgList<TypeList>>() {
				}.getType();
				try {
					MsgList<TypeList> msg = gson.fromJson(content,type1);
					if (msg.isSuccess()) {
						tlist = msg.getItems();
						memberQueryGroupquhuo();
					} else {
						Log.i(TAG, "\u5931\u8d25\u539f\u56e0:" + msg.getMsg());
						progress.dismiss();
					}
				} catch (Exception e) {
					Log.i(TAG, "\u6570\u636e\u89e3\u6790\u5931\u8d25!");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc\u8fde\u63a5\uff01",Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
	
	/**
	 * Sets up the extra-photo grid with a transparent selector. The cell at index Bimp.bmp.size()
	 * is the add cell and opens PopupWindows; any other cell opens the preview with its index as
	 * "ID".
	 */
	public void Init() {

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		 adapter = new GridAdapter(this);
		 adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == Bimp.bmp.size()) {
					new PopupWindows(GroupBuyManageAddActivity.this, noScrollgridview);
				} else {
					Intent intent = new Intent(GroupBuyManageAddActivity.this, PhotoPreviewActivity.class);
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});
	}
    /**
     * Full-screen popup that shows itself in the constructor. Camera calls photo(), album opens
     * the album list without awaiting a result, and cancel just dismisses.
     */
    public class PopupWindows extends PopupWindow {

		
		public PopupWindows(Context mContext, View parent) {
			
			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
					photo();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
					Intent intent = new Intent(GroupBuyManageAddActivity.this,PhotoAlbumListActivity.class);
					startActivity(intent);
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
    
	public String getString(String s) {  
		    String path = null;  
		    if (s == null) return "";  
		    for (int i = s.length() - 1; i > 0; i++) {  
		            s.charAt(i);  
		    }  
		    return path;  
		} 

    /**
     * Grid over Bimp.bmp with one trailing add cell. update starts loading(), which decodes new
     * Bimp.drr entries and refreshes the grid through handler.
     */
    public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}
		private int selectedPosition = -1;// 选中的位置
		public void update() {
			loading();
		}
		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);		
		}

		/**
		 * One more than the bitmaps, for the trailing add cell.
		 */
		public int getCount() {
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * Recycled cells keep their holder, so visibility is reset on every bind before possibly
		 * hiding the add cell.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);
			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.jia));
				// At the limit the add cell is hidden. For example, with a limit of 9 and 9
				// bitmaps, position 9 is the add cell and is hidden.
				if (position == MyPicApplication.photonum) {//达到图片上限时隐藏添加按钮
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		/**
		 * Built on the thread that creates the adapter (the UI thread in Init), so
		 * notifyDataSetChanged runs there rather than on the loading thread.
		 */
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Background decoder. It decodes entries of Bimp.drr from index Bimp.max onward, one per
		 * pass, into Bimp.bmp, and saves a PNG copy named after the file. It posts a refresh after
		 * each one and stops once Bimp.max reaches drr.size().
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max >= Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								// The size is read again because Bimp.drr is shared and may change
								// between checks.
								if (Bimp.drr.size() - 1 >= Bimp.max) {
									String path = Bimp.drr.get(Bimp.max);
									Bitmap bm = Bimp.revitionImageSize(getApplicationContext(),path);
									Bimp.bmp.add(bm);
									// The file name without extension, for example "IMG_1" from
									// ".../IMG_1.jpg". The catch below and submit's path list both
									// expect the copy at SDPATH + name + ".PNG".
									String newStr = path.substring(
											path.lastIndexOf("/") + 1,
											path.lastIndexOf("."));
									try {
										FileUtils.saveBitmap(bm, "" + newStr);
									}
									catch(Exception e){
										// If saving the copy fails, the partial copy is deleted.
										// Bimp.max still advances so the loop moves on.
										File f = new File(FileUtils.SDPATH + newStr + ".PNG");  
								          FileUtil.deleteFile(f);
										System.out.println("FileUtils.saveBitmap(bm,  + newStr)\u5f02\u5e38\uff01\uff01\uff01");
										e.printStackTrace();
									}
									Bimp.max += 1;
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							} catch (IOException e) {
								// The failing entry is removed without advancing max, so the next
								// pass tries the entry that shifted into that index.
								Bimp.drr.remove(Bimp.max);
								e.printStackTrace();
							}
						}
					}	
				}
			}).start();
		}
		
		public class ViewHolder {
			public ImageView image;
		}
	}

    /**
     * Creates the take-photo directory and launches the camera writing to a timestamped .png
     * there. path keeps that file so the TAKE_PICTURE result can add it to Bimp.drr.
     */
    private void photo() {
		System.out.println("run photo!!!");
		File lcoalfile = new File(Environment.getExternalStorageDirectory(), MyApplication.take_photo_path);
		File dir = new File(lcoalfile.getPath());  
		if(!dir.exists()) {  
		    dir.mkdirs();
		}
	    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	    File file = new File(Environment.getExternalStorageDirectory()+MyApplication.take_photo_path, String.valueOf(System.currentTimeMillis()) +".png");
	    path = file.getPath();
	    Uri imageUri = Uri.fromFile(file);  
	    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);   
        startActivityForResult(openCameraIntent, TAKE_PICTURE);  
	}
	/**
	 * Kept apart from codes 1, 2, 3 and 10 so each result reaches one branch.
	 */
	private static final int TAKE_PICTURE = 30;
    @Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      //单独处理系统拍照成功后的图片路径回调
      if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK) {
          // The path is rebuilt from currentTime because the camera writes to EXTRA_OUTPUT and may
          // return no data; this check therefore comes before the null-data return.
          File file = new File(Environment.getExternalStorageDirectory(), imgpath + currentTime + ".jpg");
	      startPhotoZoom(Uri.fromFile(file));
      }
      if (requestCode == TAKE_PICTURE) {    
			Log.i("test", "Bimp.drr.size()======"+Bimp.drr.size());
			Log.i("test", "path====="+path);
  	   		// This is checked before the null-data return, because a camera writing to
  	   		// EXTRA_OUTPUT may return no intent data. The photo limit caps how many can be added.
  	   		if (Bimp.drr.size() < MyPicApplication.photonum && resultCode == RESULT_OK) {
  	   		Bimp.drr.add(path);
			Log.i("test", "dddddd====="+Bimp.drr.get(0));
  	   		}
			Log.i("test", "eeeeeeeeeeeeeeeeee");
	  } 
      if (data == null) {
          return;
      } else {
	    switch (requestCode) {
	      // 如果是直接从相册获取
	      case PHOTO_ZOOM:
	          // A gallery pick is cropped before use, so the main image always comes from the crop
	          // result.
	          Uri uri = data.getData();
	          startPhotoZoom(uri);
	          break;
	      // 取得裁剪后的图片
	      case IMAGE_RESULT:
	          if (data != null) {
	              // The crop's bitmap is written as a quality-100 JPEG to a timestamped file. That
	              // file becomes cropfile, which both save and submit use.
	              this.bmp = data.getExtras().getParcelable("data");
	              File tmp = new File(Environment.getExternalStorageDirectory(), "Muzhijie/Temp/CropImg");
	              File dir = new File(tmp.getPath());  
	              if(!dir.exists()) {  
	                  dir.mkdirs();  
	                  System.out.println("\u521b\u5efa\u56fe\u7247\u4e34\u65f6\u5b58\u653e\u6587\u4ef6\u5939\u6210\u529f\uff01");
	              }
	              cropfile = new File(Environment.getExternalStorageDirectory()+"/Muzhijie/Temp/CropImg/" + System.currentTimeMillis()+".jpg");
		       	  try {  
		       		 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cropfile.getPath()));  
		             bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
		             bos.flush();  
		             bos.close();
		         }catch (IOException e) {  
		             e.printStackTrace();  
		         } 
	              LayoutParams linearParams = (LayoutParams) img.getLayoutParams();
	              // Same sizing as the draft path: width is the screen minus 30dp, and height is
	              // width/4*3 with integer division.
	              linearParams.width = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(context, 30.0F);
	              linearParams.height = linearParams.width / 4 * 3;
	              img.setLayoutParams(linearParams);
	              img.setImageBitmap(bmp);
	              tip.setVisibility(View.GONE);
	          }
	
	          break;
	      //选择类型
	      case 10:
	    	// The chosen type arrives as JSON; it is parsed into typeList and its name shown in
	    	// the disabled type label.
	    	String info = data.getStringExtra("TypeList");
	    	typeList = gson.fromJson(info, TypeList.class);
	    	System.out.println("info===="+info);
	    	type.setText(typeList.getTypename());
	    	break;
	      default:
	          break;
	      }
      }
	}

}
