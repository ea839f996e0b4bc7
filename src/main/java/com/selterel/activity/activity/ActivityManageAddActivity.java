/*
 * Shows a form for creating or editing an activity record, with title, type, start, end and
 * sign-up end times, place, head limit, car and cost choices, notes, a 4:3 cover image and a grid
 * of extra photos. On start it loads the type list from the server. Then it either fetches the
 * record named by the "goodid" extra or restores a draft kept in shared preferences. Submitting
 * checks the required fields, uploads the cover and then each grid photo one at a time, and posts
 * the form with the returned URLs to an update or create action, chosen by the "title" extra. Grid
 * photos live in the static Bimp lists (source paths in drr, decoded bitmaps in bmp, and max, the
 * count of paths already decoded); GridAdapter.update fills them on a worker thread and onDestroy
 * empties them.
 */
package com.selterel.activity.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.selterel.activity.mine.TypeListActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.ImgUrl;
import com.selterel.entity.TypeList;
import com.selterel.entity.newvs.ActivityAddInfo;
import com.selterel.entity.newvs.ActivityAddInfoSave;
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
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.SharedUtil;
import com.selterel.utils.TimeUtil;
import com.selterel.utils.ToolToast;
import com.selterel.view.CustomDialog;
import com.selterel.view.DateTimePickerDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ActivityManageAddActivity extends MatchActionBarActivity
		implements OnClickListener, OnTouchListener {
	/**
	 * Each spinner's selected text is copied into carttype or costtype by its listener, and those
	 * strings are sent to the server as-is.
	 */
	private Spinner sp_cart,sp_cost;
	private EditText title, address, specialtip,intro,maxnum,costprice;
	private TextView type, starttime, endtime, tip, stoptime;
	private Button submit,save;
	private RelativeLayout rl_type, rl_stoptime;
	private ImageView img;
	private User user;
	private TypeList typeList;
	private List<TypeList> tlist=new ArrayList<TypeList>();
	private Gson gson;
	/**
	 * Starting values that the spinner listeners overwrite with the selected item's text; they are
	 * also written into drafts and compared against literal strings elsewhere.
	 */
	private String carttype="自驾车";
	private String costtype="AA分摊";
	/**
	 * The record returned by getNetData1; it is read later inside runOnUiThread and image
	 * callbacks.
	 */
	private ActivityAddInfo minfo;
	/**
	 * Null when no "goodid" extra was passed, which getNetData2 treats as create mode (restore a
	 * draft instead of fetching a record).
	 */
	private String activityid;
	/**
	 * Shown in the title bar, and compared with "活动编辑" after the uploads finish to choose the
	 * update request over the create request.
	 */
	private String mtitle;
	/**
	 * Local file of the cover image; submit refuses to start while it is null. It is set by the
	 * crop result, by a restored draft, or after the cover of an edited record is downloaded.
	 */
	private File cropfile;
	private GridAdapter adapter;
	private GridView noScrollgridview;
	private View mPopView;
	private PopupWindow mPopupWindow;
	private TextView pop_cancle, pop_paizhao, pop_xiangce;
	
	private Bitmap bmp;
	/**
	 * Request codes that onActivityResult dispatches on; each must differ from the others and from
	 * 10 (type list) and TAKE_PICTURE (30). PHOTO_ZOOM is a gallery pick that goes on to cropping,
	 * and IMAGE_RESULT is the crop result.
	 */
	private static final int PHOTO_ZOOM = 1;
	private static final int IMAGE_RESULT = 2;
	private static final String PHOTO_TYPE = "image/*";
	
	/** 拍照功能 */
	private static final int PHOTO_GRAPH = 3;
	
	/**
	 * initTime seeds every date picker and is overwritten with each picked value, so the next
	 * picker opens at the last chosen time rather than at "now".
	 */
	private DateTimePickerDialog dtdialog;
	private Long initTime;
	
	/**
	 * Grid photo URLs joined during upload, each followed by a comma; for two photos it ends up as
	 * "u1,u2,". It is sent as "piclist".
	 */
	String urllist="";
	String imageurl="";
	/**
	 * Number of successful uploads in the current submit; 0 means the next response belongs to the
	 * cover image.
	 */
	int conut=0;
	/**
	 * Local paths of the compressed grid copies, one per Bimp.drr entry, rebuilt at each submit
	 * and uploaded in order after the cover.
	 */
	List<String> list=new ArrayList<String>();
	/**
	 * File the last grid camera shot was written to; it is appended to Bimp.drr when the
	 * TAKE_PICTURE result comes back.
	 */
	private String path="";
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
	/**
	 * localPath, imgName and bitmapName are set in getNetData1 to name the local files that
	 * downloaded images are expected at.
	 */
	String localPath;
	String imgName;
	String bitmapName;
	/**
	 * Counts finished grid photo downloads in edit mode, to detect when all of them have arrived.
	 */
	int num=0;
	/**
	 * URL of the uploaded cover, sent as "pic".
	 */
	private String img_imageurl="";
	
	/**
	 * Bimp is static and so outlives this screen; clearing it and resetting max to 0 makes the
	 * next form start with an empty grid and makes the loader start again from the first path.
	 */
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max=0;
		adapter.update();
		Log.i(TAG,"onDestroy");
	}	
	
	/**
	 * Paths may have been added to Bimp.drr while another screen was in front; update decodes any
	 * of them not yet turned into bitmaps.
	 */
	@Override
	protected void onRestart() {
		Log.i(TAG,"onRestart");
		adapter.update();
		super.onRestart();		
	}
	
	/**
	 * Order matters here. Init creates the adapter that later calls use. initviewTitle reads the
	 * extras that getData2's callback checks. initview binds the views that the callbacks fill.
	 * initPopupwindows must run before the cover image can be tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_add);
		// Set to true only after a successful create or update.
		MyApplication.is_refresh_activity=false;
		user = LoginInterceptor.getUserInfo(getApplicationContext());
		gson = new Gson();
		typeList = new TypeList();
		
		// The first date picker opens at the current time.
		initTime = System.currentTimeMillis();
		Init();
		initviewTitle();		
		initview();
		initPopupwindows();
		getData2();
	}
	
	private void initviewTitle() {
		intent =getIntent();
		// A missing "goodid" extra leaves activityid null, which selects create mode.
		activityid=intent.getStringExtra("goodid");
		mtitle=intent.getStringExtra("title");
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,
				R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText(mtitle);
	}

	private void initview() {
		rl_type = (RelativeLayout) findViewById(R.id.activity_manage_info_rl_type);
		rl_stoptime = (RelativeLayout) findViewById(R.id.activity_manage_info_rl_stoptime);				
		img = (ImageView) findViewById(R.id.activity_manage_edit_iv_img);
		tip = (TextView) findViewById(R.id.activity_manage_add_tv_tip);		
		
		type = (TextView) findViewById(R.id.activity_manage_info_type);
		starttime = (TextView) findViewById(R.id.activity_manage_info_startdate);
		endtime = (TextView) findViewById(R.id.activity_manage_info_enddate);
		stoptime = (TextView) findViewById(R.id.activity_manage_info_stoptime);
		
		title = (EditText) findViewById(R.id.activity_manage_info_title);
		maxnum = (EditText) findViewById(R.id.activity_manage_info_maxnum);
		address = (EditText) findViewById(R.id.activity_manage_info_address);
		costprice = (EditText) findViewById(R.id.activity_manage_info_costprice);
		specialtip = (EditText) findViewById(R.id.activity_manage_info_et);
		intro = (EditText) findViewById(R.id.activity_manage_info_et_intro);
		sp_cart=(Spinner) findViewById(R.id.activity_manage_info_sp_cart);
		sp_cost=(Spinner) findViewById(R.id.activity_manage_info_sp_cost);
		
		submit = (Button) findViewById(R.id.activity_manage_edit_btn_submit);
		save=(Button) findViewById(R.id.activity_manage_edit_btn_save);

		img.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		rl_stoptime.setOnClickListener(this);
		starttime.setOnClickListener(this);
		endtime.setOnClickListener(this);
		submit.setOnClickListener(this);
		save.setOnClickListener(this);
		
		sp_cart.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
					// Stores the visible text, not the position, so the strings in the spinner
					// layout are what reach the server and the draft.
					carttype=sp_cart.getSelectedItem().toString();
					System.out.println("carttype="+carttype);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				System.out.println("carttype="+carttype);
			}
		});
		
		// Positions follow the order initViewData assumes: 0 for the default type, 1 for "团费" and
		// 2 for "免费". The cost field is therefore shown for the first two and hidden for the
		// third.
		sp_cost.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				costtype=sp_cost.getSelectedItem().toString();
				if(arg2==0){
					costprice.setVisibility(View.VISIBLE);
				}else if(arg2==1){
					costprice.setVisibility(View.VISIBLE);
				}else{
					costprice.setVisibility(View.GONE);
				}
				
				System.out.println("costtype="+costtype);
			
		}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				System.out.println("costtype="+costtype);
			}
		});
		
		// Both text areas send their touches to onTouch; only ids that onTouch matches get special
		// handling.
		specialtip.setOnTouchListener(this);
		intro.setOnTouchListener(this);
		
	}

	/**
	 * Returns false in every case, so the touched EditText still handles the event itself (cursor,
	 * scrolling). For the matched view the parent is only told not to steal the gesture until the
	 * finger lifts.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.activity_manage_info_et:
			//按下时禁止父布局拦截触摸事件，使输入框内容可以滚动，抬起后恢复
			v.getParent().requestDisallowInterceptTouchEvent(true);
			// Masking drops the pointer-index bits, so ACTION_UP is matched no matter which
			// pointer data is packed into the action.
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
	 * getCurrentFocus is null when no view has focus; then there is no window token and no
	 * keyboard to hide, so nothing is done.
	 */
	@Override
	public void hideInput() {
		if(this.getCurrentFocus()!=null)
		{
			InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_manage_edit_iv_img: //图片
			// The keyboard is hidden first so it does not cover the bottom sheet.
			hideInput();
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
			mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setAnimationStyle(R.style.app_pop);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(mPopView);							
			break;
		case R.id.activity_manage_info_rl_type:
			// The current type list goes to the picker as JSON, and request code 10 brings the
			// chosen type back to onActivityResult.
			intent = new Intent(getApplicationContext(),TypeListActivity.class);
			intent.putExtra("title", "类别");
			intent.putExtra("list", gson.toJson(tlist));
			intent.putExtra("resultcode", 10);
			startActivityForResult(intent, 10);
			break;		
		case R.id.activity_manage_info_startdate:
			// Each of the three pickers opens at initTime and writes the chosen time as
			// "yyyy-MM-dd HH:mm", the same text that is later sent as starttime, endtime or
			// signendtime.
			dtdialog=new DateTimePickerDialog(ActivityManageAddActivity.this, initTime);
			dtdialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() 
			{ 
				public void OnDateTimeSet(AlertDialog dialog, long date) 
				{  
					starttime.setText(TimeUtil.getTimeByDefine(date,"yyyy-MM-dd HH:mm"));
					initTime=date;
				}
			}); 
			dtdialog.show();
			break;
		case R.id.activity_manage_info_enddate:
			dtdialog=new DateTimePickerDialog(ActivityManageAddActivity.this, initTime);
			dtdialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() 
			{ 
				public void OnDateTimeSet(AlertDialog dialog, long date) 
				{  
					endtime.setText(TimeUtil.getTimeByDefine(date,"yyyy-MM-dd HH:mm"));
					initTime=date;
				}
			}); 
			dtdialog.show();
			break;
		case R.id.activity_manage_info_rl_stoptime:
			dtdialog=new DateTimePickerDialog(ActivityManageAddActivity.this, initTime);
			dtdialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() 
			{ 
				public void OnDateTimeSet(AlertDialog dialog, long date) 
				{  
					stoptime.setText(TimeUtil.getTimeByDefine(date,"yyyy-MM-dd HH:mm"));
					initTime=date;
				}
			}); 
			dtdialog.show(); 
			break;		
	
		case R.id.activity_manage_edit_btn_save://保存
			// Saves the current form as a JSON draft under "share_activityinfo". getNetData2
			// restores it in create mode, and a successful create clears it.
			ActivityAddInfoSave goodinfo = new ActivityAddInfoSave();
			goodinfo.setTypeid(typeList.getTypeid());
			goodinfo.setActivitytitle(title.getText().toString().trim());
			goodinfo.setStartdate(starttime.getText().toString().trim());
			goodinfo.setEnddate(endtime.getText().toString().trim());
			goodinfo.setPlace(address.getText().toString().trim());
			goodinfo.setSignendtime(stoptime.getText().toString().trim());
			goodinfo.setLimitnumber(maxnum.getText().toString().trim());
			goodinfo.setCost(costprice.getText().toString().trim());
			goodinfo.setPrompt(specialtip.getText().toString().trim());
			goodinfo.setActivitycontent(intro.getText().toString().trim());
			goodinfo.setCosttype(costtype);
			goodinfo.setIscar(carttype);
			// The cover is stored by absolute path, or as an empty string when none is chosen, so
			// that initViewcontentByShare can tell the two cases apart with isEmpty.
			if(cropfile!=null){
				goodinfo.setActivitypic(cropfile.getAbsolutePath());
			}else{
				goodinfo.setActivitypic("");
			}
			
			goodinfo.setActivitypiclist(Bimp.drr);
			SharedUtil.putString(getApplicationContext(), "share_activityinfo", gson.toJson(goodinfo));			
			ToolToast.showShort(context, "活动信息保存成功！");
			break;
		case R.id.activity_manage_edit_btn_submit: // 提交数据
			// All eight texts must be non-empty after trimming. For the type, the TextView text is
			// checked, and it is only filled once a type is chosen or matched.
			if (!TextUtils.isEmpty(title.getText().toString().trim())
					&&!TextUtils.isEmpty(type.getText().toString().trim())
					&&!TextUtils.isEmpty(starttime.getText().toString().trim())
					&&!TextUtils.isEmpty(endtime.getText().toString().trim())
					&&!TextUtils.isEmpty(stoptime.getText().toString().trim())
					&&!TextUtils.isEmpty(address.getText().toString().trim())
					&&!TextUtils.isEmpty(intro.getText().toString().trim())
					&&!TextUtils.isEmpty(maxnum.getText().toString().trim())){
				
				//判断收费方式
				if(!costtype.equals("免费")&&costprice.getText().toString().trim().length()==0){
					Toast.makeText(getApplicationContext(), "请填写人均费用！", Toast.LENGTH_SHORT).show();
				}else if(cropfile == null){
					Toast.makeText(getApplicationContext(), "请选择要上传的图片！", Toast.LENGTH_SHORT).show();
				}else{
					// Maps each grid source path to the compressed copy that loading() saved. The
					// name between the last '/' and the last '.' is kept and ".PNG" is added under
					// FileUtils.SDPATH, so ".../DCIM/a/123.jpg" becomes SDPATH + "123.PNG".
					list.clear();
					list=new ArrayList<String>();
					for (int i=0;i<Bimp.drr.size();i++) {
						String Str =Bimp.drr.get(i).substring(
								Bimp.drr.get(i).lastIndexOf("/") + 1,
								Bimp.drr.get(i).lastIndexOf("."));
							list.add(FileUtils.SDPATH+Str+ ".PNG");
					}
					
					// Resets the chain state so that the first upload response is taken as the
					// cover.
					urllist="";
					conut=0;
					uplod(cropfile);
				}
			
			}else{
					Toast.makeText(getApplicationContext(), "信息不完整，请检查一下！", Toast.LENGTH_SHORT).show();	
			}

			break;
		default:
			break;
		}

	}
	
	// 选择图片弹出框设置
	private void initPopupwindows() {

			// Builds the cover-image sheet once. The camera choice writes to imgpath + currentTime
			// + ".jpg", and the gallery choice returns under PHOTO_ZOOM for cropping.
			mPopView = LayoutInflater.from(this).inflate(
					R.layout.user_photo_popup, null);
			mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pop_cancle = (TextView) mPopView.findViewById(R.id.chat_app_cancle);
			pop_paizhao = (TextView) mPopView
					.findViewById(R.id.phone_popup_paizhao);
			pop_xiangce = (TextView) mPopView
					.findViewById(R.id.phone_popup_xiangce);
			
			pop_cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mPopupWindow.dismiss();
				}
			});
		
			pop_paizhao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mPopupWindow.dismiss();
					// The directory for camera shots is created first, because the camera app is
					// asked to write straight into it.
					File lcoalfile = new File(Environment.getExternalStorageDirectory(), imgpath);
					File dir = new File(lcoalfile.getPath());
					if (!dir.exists()) {
						dir.mkdirs();
						System.out.println("创建文件夹成功！");
					}
					Intent intent4 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// onActivityResult rebuilds the same file name from currentTime, so this value
					// must stay unchanged until the PHOTO_GRAPH result arrives.
					currentTime=System.currentTimeMillis();
					intent4.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),imgpath+currentTime+".jpg")));
					startActivityForResult(intent4, PHOTO_GRAPH);
				}
			});
			pop_xiangce.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mPopupWindow.dismiss();
					Intent intent3 = new Intent(Intent.ACTION_PICK, null);
					intent3.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,PHOTO_TYPE);
					startActivityForResult(intent3, PHOTO_ZOOM);
				}
			});
			
		}
	/**
	 * Directory for cover camera shots, relative to external storage.
	 */
	private  String imgpath="DCIM/camera/";
	private  long currentTime;
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Opens the system crop action on the given image with a 4:3 frame and a 400x300 output.
		// Because return-data is true, the cropped bitmap comes back in the "data" extra, which
		// the IMAGE_RESULT branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_RESULT);

		
	}
	/**上传图片开始**/
	private void uplod(File imgFile){
		// Uploads one file and, on success, starts the next upload from its own callback, so files
		// go up strictly one after another. Tracing two grid photos: the cover response sets conut
		// to 1 and uploads list[0], conut 2 uploads list[1], and at conut 3, list.size() == conut
		// - 1 holds, so the form is posted. The progress dialog stays up across the whole chain.
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", "uploadimg");
		params.add("dir", "activity");
		try {
			params.put("imgFile", imgFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i("uploadFile", "content:" + content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<ImgUrl>>() {
				}.getType();
				Msg<ImgUrl> msg1 = gson.fromJson(content, type);
				// A rejected upload stops the chain: no later files are sent and the form is not
				// posted.
				if (msg1.isSuccess()) {
					
					ImgUrl im = msg1.getItems();
					imageurl=im.getImageurl();
					// The first response (conut 0) is the cover; every later one is a grid photo
					// and is added to urllist.
					if(conut!=0){
						urllist+=imageurl+",";
					}else{
											
						img_imageurl=imageurl;						
					}
					conut++;
					// The form is posted only after the last grid file; with an empty list this is
					// true right after the cover.
					if(list.size()==conut-1){
						conut=0;
						if(mtitle.equals("活动编辑")){
							getNetData3();
						}else{
							getData();
						}
						
					}else{
						File f = new File(list.get(conut-1));
						if (!f.exists()) {
							System.out.println("文件不存在！");
						}else{
							System.out.println("文件存在！");
						}
						System.out.println("地址=="+list.get(conut-1));
						uplod(f);
					}				
				} else {
					Log.i("uploadFile", "失败原因:"+ msg1.getMsg());
					progress.dismiss();
					Toast.makeText(getApplicationContext(), msg1.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			// A transport failure also stops the chain; conut and urllist are reset at the next
			// submit.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				progress.dismiss();
			}

		});
	}
	/**上传图片结束**/
	public String timeChange(int value){    	
    	// Pads to two digits, so 7 gives "07" and 12 gives "12".
    	String m = "";
    	if(value<10){
    		m="0"+value;
    	}else{
    		m=String.valueOf(value);
    	}
    	return m;
    }	
	private void initViewData(ActivityAddInfoSave minfo){
		// Fills the form from a saved draft; it runs after tlist has loaded, because the type name
		// is looked up there.
		title.setText(minfo.getActivitytitle());
		starttime.setText(minfo.getStartdate());
		endtime.setText(minfo.getEnddate());
		address.setText(minfo.getPlace());
		stoptime.setText(minfo.getSignendtime());
		maxnum.setText(minfo.getLimitnumber());
		costprice.setText(minfo.getCost());
		// Paragraph tags are removed from the notes and the description before they are shown.
		String str2=minfo.getPrompt().replaceAll("<p>","").replaceAll("</p>","");
		specialtip.setText(str2);
		intro.setText(minfo.getActivitycontent().replaceAll("<p>","").replaceAll("</p>",""));
		// Shows the name of the type whose id matches. If nothing matches, the type text stays
		// empty, but the id is still kept in typeList.
		for(int i=0;i<tlist.size();i++){
			if(tlist.get(i).getTypeid().equals(minfo.getTypeid())){
				type.setText(tlist.get(i).getTypename());
			}
		}
		typeList.setTypeid(minfo.getTypeid());
		
		// Selects the car spinner position by text: "不用车" gives 2, "统一租车" gives 1, and anything
		// else gives 0. Changing the selection fires the listener, which copies the text back into
		// carttype.
		if(minfo.getIscar().equals("不用车")){
    		sp_cart.setSelection(2,true);
    	}else if(minfo.getIscar().equals("统一租车")){
    		sp_cart.setSelection(1,true);
    	}else{
    		sp_cart.setSelection(0,true);
    	}
		
		
		// Same mapping for cost: "免费" gives 2, "团费" gives 1, anything else gives 0.
		if(minfo.getCosttype().equals("免费")){
    		sp_cost.setSelection(2,true);
    	}else if(minfo.getCosttype().equals("团费")){
    		sp_cost.setSelection(1,true);
    	}else{
    		sp_cost.setSelection(0,true);
    	}
		
	}
	//从本地缓存中取数据  创建活动时保存再本地
	private void initViewcontentByShare(ActivityAddInfoSave minfo){
		// Restores a draft: form fields first, then the cover file and then the grid paths.
		initViewData(minfo);
		if(!TextUtils.isEmpty(minfo.getActivitypic())){
		File imgfile=new File(minfo.getActivitypic());
		if(imgfile!=null){
			cropfile=new File(minfo.getActivitypic());
			// Width is the screen width less 30dp, and height is three quarters of it with integer
			// division done first: a width of 1050 gives 1050/4 = 262, times 3 = 786.
			LayoutParams linearParams = (LayoutParams) img.getLayoutParams();				
			linearParams.width = DensityUtil.getDisplayWidth(context)-DensityUtil.dip2px(context, 30);
			linearParams.height = linearParams.width/4*3;				
			img.setLayoutParams(linearParams);
			img.setImageBitmap(ImageUtil.getBitmap(cropfile));				
		}
		}
		
		// The saved grid paths replace Bimp.drr only when the list is non-empty and its first file
		// still exists on disk.
		if(minfo.getActivitypiclist().size()>0&&FileUtils.fileIsExists(minfo.getActivitypiclist().get(0))){
			
			Bimp.drr=minfo.getActivitypiclist();
			adapter.update();
		}
	}
	
	private void getData() {
		// Runs the request on a new thread that has its own Looper; Looper.loop keeps that thread
		// running so the response callbacks can be delivered on it.
		new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                getNetData();
                Looper.loop();
            }
        }).start();
	}
	/**
	 * Posts a new record. An empty cost is sent as "0". The cover and grid URLs come from the
	 * finished upload chain.
	 */
	private void getNetData() {	
		
		RequestParams params = new RequestParams();
		params.add("act", APIContact.发布活动);
		params.add("userid", user.getUserid());
		params.add("typeid", typeList.getTypeid());
		params.add("activitytitle", title.getText().toString().trim());
		params.add("prompt", specialtip.getText().toString().trim());
		params.add("activitycontent", intro.getText().toString().trim());
		params.add("starttime", starttime.getText().toString().trim());
		params.add("endtime", endtime.getText().toString().trim());
		params.add("iscar", carttype);
		params.add("costtype", costtype);
		params.add("place", address.getText().toString().trim());
		if(costprice.getText().toString().trim().length()==0){
			params.add("cost", "0");
		}else{
			params.add("cost", costprice.getText().toString().trim());
		}
		
		params.add("limitnumber", maxnum.getText().toString().trim());
		params.add("signendtime", stoptime.getText().toString().trim());
		params.add("pic", img_imageurl);
		params.add("piclist", urllist);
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
						// Confirming the success dialog clears the draft and closes the screen.
						dialog = new CustomDialog(ActivityManageAddActivity.this,R.style.dialog_style,R.layout.pub_custom_dialog,"发布成功",msg.getMsg(),new OnClickListener(){
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								SharedUtil.putString(getApplicationContext(), "share_activityinfo", null);
								finish();	
								MyApplication.is_refresh_activity=true;
							}
						});
						dialog.show();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						Toast.makeText(getApplicationContext(),msg.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
			}
			@Override
	    	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
	/**
	 * Same request as getNetData but under the update action and with activityid; on success it
	 * shows a toast and closes without a dialog.
	 */
	private void getNetData3() {		
		RequestParams params = new RequestParams();
		params.add("act", APIContact.修改活动);
		params.add("userid", user.getUserid());
		params.add("activityid", activityid);
		params.add("typeid", typeList.getTypeid());
		params.add("activitytitle", title.getText().toString().trim());
		params.add("prompt", specialtip.getText().toString().trim());
		params.add("activitycontent", intro.getText().toString().trim());
		params.add("starttime", starttime.getText().toString().trim());
		params.add("endtime", endtime.getText().toString().trim());
		params.add("iscar", carttype);
		params.add("costtype", costtype);
		if(costprice.getText().toString().trim().length()==0){
			params.add("cost", "0");
		}else{
			params.add("cost", costprice.getText().toString().trim());
		}
		params.add("place", address.getText().toString().trim());
		params.add("limitnumber", maxnum.getText().toString().trim());
		params.add("signendtime", stoptime.getText().toString().trim());
		params.add("pic", img_imageurl);
		params.add("piclist", urllist);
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
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
						finish();	
						MyApplication.is_refresh_activity=true;
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						Toast.makeText(getApplicationContext(),msg.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
			}
			@Override
	    	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
	
	private void getData1() {
		new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                getNetData1();
                Looper.loop();
            }
        }).start();
	}
	  
	/**
	 * Fetches the record by id. Its callback runs on the worker thread, so all view changes are
	 * moved to the UI thread.
	 */
	private void getNetData1() {		
		RequestParams params = new RequestParams();
		params.add("act", APIContact.活动详情);
		params.add("activityid", activityid);
		
		System.out.println("activityid=========" + activityid);
		
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				java.lang.reflect.Type type1 = new TypeToken<Msg<ActivityAddInfo>>() {}.getType();
				try {
					Msg<ActivityAddInfo> msg1 = gson.fromJson(content, type1);
					if (msg1.isSuccess()) {
						minfo = msg1.getItems();
						runOnUiThread(new Runnable(){  
						    @Override  
						     public void run() {
								title.setText(minfo.getActivitytitle());
								starttime.setText(minfo.getStartdate());
								endtime.setText(minfo.getEnddate());
								address.setText(minfo.getPlace());
								stoptime.setText(minfo.getSignendtime());
								maxnum.setText(minfo.getLimitnumber());
								costprice.setText(minfo.getCost());
								String str2=minfo.getPrompt().replaceAll("<p>","").replaceAll("</p>","");
								specialtip.setText(str2);
								intro.setText(minfo.getActivitycontent().replaceAll("<p>","").replaceAll("</p>",""));
								for(int i=0;i<tlist.size();i++){
									if(tlist.get(i).getTypeid().equals(minfo.getTypeid())){
										type.setText(tlist.get(i).getTypename());
									}
								}
								typeList.setTypeid(minfo.getTypeid());
								
								if(minfo.getIscar().equals("不用车")){
					    		sp_cart.setSelection(2,true);
					    	}else if(minfo.getIscar().equals("统一租车")){
					    		sp_cart.setSelection(1,true);
					    	}else{
					    		sp_cart.setSelection(0,true);
					    	}
								
								
								if(minfo.getCosttype().equals("免费")){
					    		sp_cost.setSelection(2,true);
					    	}else if(minfo.getCosttype().equals("团费")){
					    		sp_cost.setSelection(1,true);
					    	}else{
					    		sp_cost.setSelection(0,true);
					    	}
							
					    	//设置保存图片的本地路径
							File mlocalfile = new File(Environment.getExternalStorageDirectory(), AbAppConfig.DOWNLOAD_IMAGE_DIR);
							localPath = mlocalfile.getPath()+"/";
							imgName=minfo.getActivitypic().substring(minfo.getActivitypic().lastIndexOf("/") + 1);
							asyncBitmapLoader.loadBitmap(img, minfo.getActivitypic(),new ImageCallBack() {							
													
								@Override
								public void imageLoad(ImageView imageView,Bitmap bitmap) {									
									imageView.setImageBitmap(bitmap);
									cropfile=new File(localPath+imgName);
									
								}
							});
							//设置比例
							DensityUtil.setDisplayWeightRelativeLayout(context,img, 0.75);
							tip.setVisibility(View.GONE);
							
							// No view is passed for the grid downloads; their callback only counts
							// arrivals.
							ImageView imageView=null;
							for(int i=0;i<minfo.getActivitypiclist().size();i++){
								Log.i(TAG,"图片地址:"+minfo.getActivitypiclist().get(i).getUrl());
								bitmapName=minfo.getActivitypiclist().get(i).getUrl().substring(minfo.getActivitypiclist().get(i).getUrl().lastIndexOf("/") + 1);
								Log.i(TAG,"本地地址:"+localPath+bitmapName);
								// Each grid photo's expected local path goes into Bimp.drr before
								// the download finishes; the grid is refreshed once every download
								// has reported back.
								Bimp.drr.add(localPath+bitmapName);
								
								asyncBitmapLoader.loadBitmap(imageView, minfo.getActivitypiclist().get(i).getUrl(),new ImageCallBack() {							
									
									@Override
									public void imageLoad(ImageView imageView, Bitmap bitmap) {	
										num++;
										System.out.println("num=="+num);
										// By this point bitmapName holds the last photo's name, so
										// the existence check covers only that file.
										if(num==minfo.getActivitypiclist().size()){
											System.out.println("下载完毕====================");
											File f = new File(localPath+bitmapName);
											if (!f.exists()) {
												System.out.println("文件不存在！");
												System.out.println("地址"+localPath+bitmapName);
											}else{
												System.out.println("文件存在！");
												adapter.update();
											}											
										}										
									}
								});
							}
						     }  
						   
						 });  
						
						
					} else {
						Log.i(TAG, "失败原因:" + msg1.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
			}
			@Override
	    	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
	
	/**
	 * Same worker-thread pattern as getData, used here for the type list.
	 */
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
	
	/**
	 * Loads the type list first, because both the edit fetch and the draft restore look up type
	 * names in tlist.
	 */
	private void getNetData2() {
		RequestParams params = new RequestParams();
		params.add("act", "queryactivitytype");
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				java.lang.reflect.Type type1 = new TypeToken<MsgList<TypeList>>() {}.getType();
				try {
					MsgList<TypeList> msg1 = gson.fromJson(content, type1);
					if (msg1.isSuccess()) {
						tlist = msg1.getItems();	
						runOnUiThread(new Runnable(){  
						    @Override  
						     public void run() {
						    	 // With an id it loads the record; otherwise it restores any
						    	 // draft. Gson returns null for a null JSON string, so a missing
						    	 // draft leaves the form empty.
						    	 if(activityid!=null){
						 			getData1();
						 		 }else{
						 			 ActivityAddInfoSave goodinfo = gson.fromJson(SharedUtil.getString(context, "share_activityinfo"), ActivityAddInfoSave.class);		
						 		    	if(goodinfo!=null){
						 		    		System.out.println(gson.toJson(goodinfo));
						 		    		initViewcontentByShare(goodinfo);
						 		    	}			 			
						 		 }  
						     }  
						   
						 }); 
					} else {
						Log.i(TAG, "失败原因:" + msg1.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}
			@Override
	    	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}

	/** ----------------------------图片处理----------------------------------------- **/
	@SuppressWarnings("deprecation")
	public void Init() {
		// Sets up the photo grid. The last cell is the add button and opens the choice sheet; any
		// other cell opens the preview with its position as "ID".
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);		
		// A fully transparent selector, so tapped cells get no highlight.
		noScrollgridview.setSelector(new ColorDrawable(0));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);		
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == Bimp.bmp.size()) {
					new PopupWindows(ActivityManageAddActivity.this, noScrollgridview);
				} else {
					hideInput();
					Intent intent = new Intent(ActivityManageAddActivity.this, PhotoPreviewActivity.class);
					intent.putExtra("ID", position);					
					startActivity(intent);
						
				}
			}
		});
	}

	/**
	 * Grid adapter over the static Bimp.bmp list, with one extra trailing cell for adding photos.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;
		public boolean isShape() {
			return shape;
		}
		public void setShape(boolean shape) {
			this.shape = shape;
		}
		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		/**
		 * Refreshes by starting the background decode of any Bimp.drr paths beyond Bimp.max.
		 */
		public void update() {			
			loading();
		}

		/**
		 * One cell per decoded bitmap plus the add cell, so 3 bitmaps give 4 cells.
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
		 * Cells are reused, so visibility is reset each time: a recycled cell might have been the
		 * hidden add cell.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);
			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.jia));
				// When the grid already holds photonum photos, the add cell stays in the count but
				// is hidden.
				if (position == MyPicApplication.photonum) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
		
		/**
		 * Built while the adapter is being constructed on the UI thread, so its messages and
		 * notifyDataSetChanged run there rather than on the decode thread.
		 */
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
		 * Decodes Bimp.drr entries one at a time, starting at index Bimp.max. Each one becomes a
		 * bitmap in Bimp.bmp and a saved compressed copy, and the grid is told to refresh. The
		 * thread exits once max equals drr.size().
		 */
		public void loading() {			
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								if(Bimp.drr.size()-1>=Bimp.max){
									String path = Bimp.drr.get(Bimp.max);
									Bitmap bm = Bimp.revitionImageSize(getApplicationContext(),path);
									Bimp.bmp.add(bm);
									String newStr = path.substring(
											path.lastIndexOf("/") + 1,
											path.lastIndexOf("."));
									// If the compressed copy cannot be written, the partial copy is
									// deleted. Bimp.max still advances, so the loop does not retry
									// this entry.
									try {
										FileUtils.saveBitmap(bm, "" + newStr);
									} catch (Exception e) {										
										File f = new File(FileUtils.SDPATH + newStr + ".PNG");
										FileUtil.deleteFile(f);										
										System.out.println("FileUtils.saveBitmap(bm,  + newStr)异常！！！");
										e.printStackTrace();
									}
									
									Bimp.max += 1;
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
								
							} catch (IOException e) {
								// A path that cannot be read is removed and max does not advance,
								// so the next path moves into that index and is decoded next.
								Bimp.drr.remove(Bimp.max);
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
		
	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
		} else {
			for (int i = s.length() - 1; i > 0; i++) {
				s.charAt(i);
			}
		}
		return path;
	}

	
	/**
	 * Full-screen sheet with three buttons: camera (photo), album (PhotoAlbumListActivity) and
	 * cancel. It shows itself in the constructor, so creating it is enough.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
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
					Intent intent = new Intent(ActivityManageAddActivity.this, PhotoAlbumListActivity.class);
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

	
	private void photo() {
		// Takes a grid photo: the camera writes to take_photo_path plus a millisecond name ending
		// in ".png", and path keeps that name for the TAKE_PICTURE result.
		System.out.println("run photo!!!");
		File lcoalfile = new File(Environment.getExternalStorageDirectory(),
				MyApplication.take_photo_path);//创建文件路径
		File dir=new File(lcoalfile.getPath());
		if(!dir.exists()){
			dir.mkdirs();
		}		
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		
		File file = new File(
				Environment.getExternalStorageDirectory()+MyApplication.take_photo_path,String.valueOf(System.currentTimeMillis()) + ".png");          		
		path=file.getPath();			
		Uri uri = Uri.fromFile(file);			
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);		
	
	}
	
	/**
	 * Request code for grid camera shots; it must differ from the cover codes and from 10.
	 */
	private static final int TAKE_PICTURE = 30;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both camera requests are checked before the null test on data, because a capture written
		// to EXTRA_OUTPUT can return no data Intent.
		super.onActivityResult(requestCode, resultCode, data);
		
		
		
		// The cover shot is sent on to cropping, using the path rebuilt from currentTime.
		if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK) {
			//设置文件保存路径
			File file = new File(Environment.getExternalStorageDirectory(), imgpath+currentTime+".jpg");
			startPhotoZoom(Uri.fromFile(file));
		}
		if (requestCode == TAKE_PICTURE) {
			Log.i("test", "Bimp.drr.size()======"+Bimp.drr.size());
			Log.i("test", "path====="+path);
			// A cancelled shot or a list already at photonum adds nothing.
			if (Bimp.drr.size() < MyPicApplication.photonum && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
				Log.i("test", "dddddd====="+Bimp.drr.get(0));
			}
			Log.i("test", "eeeeeeeeeeeeeeeeee");
		}
		
		if (data != null) {
			switch (requestCode) {
			case PHOTO_ZOOM: // 相册取图，剪裁
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;

			case IMAGE_RESULT: // 剪裁完成
				// Takes the cropped bitmap from the "data" extra and writes it as a JPEG at
				// quality 100 under a new millisecond name in Muzhijie/Temp/CropImg; that file
				// becomes cropfile.
				bmp = data.getExtras().getParcelable("data");
				//设置文件保存路径
				File tmp = new File(Environment.getExternalStorageDirectory(), "Muzhijie/Temp/CropImg");
				File dir = new File(tmp.getPath());
				if (!dir.exists()) {
					dir.mkdirs();
					System.out.println("创建图片临时存放文件夹成功！");
				}
				cropfile = new File(Environment.getExternalStorageDirectory()+ "/Muzhijie/Temp/CropImg/"+System.currentTimeMillis()+".jpg");					
				
				try {
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cropfile.getPath()));
					bmp.compress(CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The view is sized the same way as in initViewcontentByShare: screen width less
				// 30dp, with a 3/4 height.
				LayoutParams linearParams = (LayoutParams) img.getLayoutParams();				
				linearParams.width = DensityUtil.getDisplayWidth(context)-DensityUtil.dip2px(context, 30);
				linearParams.height = linearParams.width/4*3;				
				img.setLayoutParams(linearParams);
				img.setImageBitmap(bmp);
				
				tip.setVisibility(View.GONE);
				break;

			case 10: //类别
				// The picker returns the chosen type as JSON under "TypeList"; its id is later
				// sent as typeid and its name fills the type field.
				String info = data.getStringExtra("TypeList");// 选中的类别
				typeList = gson.fromJson(info, TypeList.class);
				System.out.println("info====" + info);
				type.setText(typeList.getTypename());
				break;
			default:
				break;
			}
		}
	}
	
}
