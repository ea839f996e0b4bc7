/*
 * Builds and submits a flea-market transfer listing. The form collects a name, current and
 * original price, a condition label from a spinner and an intro, plus one cropped 4:3 cover image
 * and a grid of extra photos. Extra photos live in the static Bimp lists (drr for paths, bmp for
 * decoded bitmaps, max for how many paths are decoded), which GridAdapter.loading fills and
 * onDestroy clears. onCreate either fetches an existing good by its goodid extra and fills the
 * form, or restores a draft saved as JSON under "share_transfinfo". Submitting uploads the cover,
 * then each extra photo's PNG copy one at a time through uplod, and finally posts an add or an
 * edit request chosen by the title extra.
 */
package com.selterel.activity.transfer;

import android.annotation.SuppressLint;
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
import com.selterel.entity.newvs.TransferAddInfo;
import com.selterel.entity.newvs.TransferAddInfoSave;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility" })
public class TransferManageAddActivity extends MatchActionBarActivity implements OnClickListener, OnTouchListener {
	// Shows one tile per bitmap in Bimp.bmp plus a trailing add tile; GridAdapter decides where
	// the add tile sits and when it is hidden.
	private GridView noScrollgridview;
	private GridAdapter adapter;

	// Condition label sent with drafts and submits; it starts equal to the first clist option, and
	// the spinner listener replaces it with the selected label.
	String recency = "全新";

	private Spinner sp_recency;
	private ArrayAdapter<String> sadapter; // 新旧程度适配器
	// Restoring a draft or a fetched good finds the spinner position by comparing these labels
	// with the stored recency string, so a stored label must match one of them exactly to be
	// selected.
	private List<String> clist = new ArrayList<String>(); // 新旧程度选项
	private EditText name, price, oriprice, intro;
	private ImageView img;
	private TextView tip;
	private Button submit, save;

	// Read from the intent in initviewTitle. When it is non-null, onCreate loads the existing good
	// instead of a draft, and getNetData3 sends it to identify the good being edited.
	private String goodid;
	private RelativeLayout rl_type;

	private TransferAddInfo minfo;

	private User user;
	private Gson gson = new Gson();

	// Shown as the title bar text and later compared in uplod to choose between the edit and the
	// add request, so the title extra must be present before any upload finishes or that equals
	// call throws.
	private String title;

	final private static String PHOTO_TYPE = "image/*";
	// Request codes routed by onActivityResult: PHOTO_ZOOM marks the gallery pick, IMAGE_RESULT
	// the crop result and PHOTO_GRAPH the camera shot for the cover. TAKE_PICTURE, declared
	// further down, marks the camera shot for an extra photo, so all four values must differ.
	final private static int PHOTO_ZOOM = 1; // 缩放
	final private static int IMAGE_RESULT = 2; // 结果
	final private static int PHOTO_GRAPH = 3; // 拍照
	// Relative to external storage. The cover camera shot is written to imgpath + currentTime +
	// ".jpg", and onActivityResult rebuilds the same name, so currentTime must not change between
	// launching the camera and its result.
	private String imgpath = "DCIM/camera/";

	private Bitmap bmp; // 图片
	// Submit refuses to start while this is null. It is set by the crop result, by a restored
	// draft, or by the download callback in edit mode.
	private File cropfile; // 裁剪好的文件（图片）

	// 返回值的变量
	String urllist = "";
	String imageurl = "";

	// 上传多张图片
	int conut = 0;
	List<String> list = new ArrayList<String>();

	private View mPopView;
	private PopupWindow mPopupWindow;
	private TextView pop_cancle;  //取消
	private TextView pop_paizhao;
	private TextView pop_xiangce;

	private long currentTime; // 当前的时间

	// 图片下载
	String localPath;
	String bitmapName;
	String imgName;
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
	int num = 0;

	// URL returned for the cover upload, sent as goodpic in both the add and the edit request.
	private String img_imageurl =""; //编辑上传的图片地址

	// The Bimp lists and counter are static and shared with the album and preview screens, so they
	// are reset here; otherwise the next opening of this screen would start with this listing's
	// photos. The update call then finds drr empty and max at zero, so its loader only posts one
	// refresh.
	protected void onDestroy() {
		super.onDestroy();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		adapter.update();
		Log.i(TAG, "onDestroy");
	};

	// 当暂停 返回到该界面时， 再次调用adapter.update(),
	protected void onRestart() {
		// onActivityResult can append a camera path to Bimp.drr while this screen is away; update
		// decodes only the paths from index Bimp.max onward, so photos already decoded are not
		// decoded again.
		Log.i(TAG, "onRestart");
		adapter.update();
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: Init creates the adapter that onDestroy and onRestart use, initviewTitle
		// reads goodid before it is tested below, and initview must find sp_recency before
		// initSpinner gives it an adapter; the draft restore also needs the views and clist filled
		// first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_add);
		MyApplication.is_refresh_fleamarket = false;
		user = LoginInterceptor.getUserInfo(this.getApplicationContext());
		progress = new MyProgressDialog(this);
		Init();
		initviewTitle();
		initview();
		initSpinner();
		initPopupwindows();
		// 如果传来的id 不为空 则表示通过转让管理  编辑按钮打开Activity
		if (goodid != null) {
			// Edit mode fills the form from the server, and any stored draft is ignored.
			getData1();
		} else {
			// When the parse yields null there is no draft, and the form stays empty.
			TransferAddInfoSave goodinfo = gson.fromJson(
					SharedUtil.getString(context, "share_transfinfo"),
					TransferAddInfoSave.class);
			if (goodinfo != null) {
				System.out.println(gson.toJson(goodinfo));
				initViewcontentByShare(goodinfo); 
			}
		}
		
	}

	private void initviewTitle() {
		intent = getIntent();
		goodid = intent.getStringExtra("goodid");
		title = intent.getStringExtra("title");
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText(title);
	}

	/**
	 * 初始化新旧程度下拉框
	 */
	private void initSpinner() {
		// The order of these adds fixes the spinner positions; the first one matches the initial
		// value of recency.
		clist.add("全新");
		clist.add("九成新");
		clist.add("八成新");
		clist.add("七成新");
		clist.add("六成新");
		clist.add("五成新");

		// 建立数据源
		// 建立Adapter并且绑定数据源
		sadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, clist);
		// 绑定 Adapter到控件
		sadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_recency.setAdapter(sadapter);

	}

	private void initview() {
		img = (ImageView) findViewById(R.id.transfer_manage_edit_iv_img);
		tip = (TextView) findViewById(R.id.good_manage_add_tv_tip);
		name = (EditText) findViewById(R.id.ac_transfer_add_goodname);
		price = (EditText) findViewById(R.id.ac_transfer_add_price);
		oriprice = (EditText) findViewById(R.id.ac_transfer_add_priceo);
		intro = (EditText) findViewById(R.id.ac_transfer_add_et);
		submit = (Button) findViewById(R.id.transfer_manage_edit_btn_submit);
		save = (Button) findViewById(R.id.transfer_manage_edit_btn_save);

		img.setOnClickListener(this);
		submit.setOnClickListener(this);
		save.setOnClickListener(this);
		sp_recency = (Spinner) findViewById(R.id.ac_transfer_add_sp_recency);
		// Also fires for the initial selection and after setSelection during a restore, keeping
		// recency equal to the shown label.
		sp_recency.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				recency = sp_recency.getSelectedItem().toString();
				System.out.println("recency=" + recency);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				System.out.println("recency=" + recency);
			}
		});
		intro.setOnTouchListener(this);
	}


	/**
	 * 防止滑动时，效果互动
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The intro field sits inside a scrolling parent. On touch it asks the parent not to
		// intercept, so the field scrolls its own text, and it gives that back on ACTION_UP.
		// Returning false leaves the touch to the field's own handling, such as cursor placement.
		switch (v.getId()) {
		case R.id.ac_transfer_add_et: // ScrollView 里面嵌套的输入框
			// 第一步：请求 Touch 状态
			v.getParent().requestDisallowInterceptTouchEvent(true);
			// Masking strips the pointer index bits, so multi-touch variants compare as the base
			// action.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 第二步：监听 Touch 动作，然后在释放的时候，释放请求状态
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * 隐藏键盘
	 */
	public void hideInput() {
		// 隐藏键盘
		if (getCurrentFocus() != null) {
			// Runs only while some view has focus, because the window token is taken from that
			// view.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.transfer_manage_edit_iv_img: // 选择图片
			// The keyboard is hidden first so the bottom popup is not covered, then the cover
			// chooser is shown over a translucent background.
			hideInput();
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
			mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setAnimationStyle(R.style.app_pop);
			mPopupWindow.setOutsideTouchable(true); // 设置点击popwindow外边可以关闭这个popwindow
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			// PopupWindow在View的左下角显示
			mPopupWindow.showAsDropDown(mPopView);
			break;
		case R.id.transfer_manage_edit_btn_save: // 保存
			
			// Text fields are trimmed. The cover is stored by file path, or as an empty string
			// when none is chosen, and the extra photos are stored as the current Bimp.drr path
			// list; initViewcontentByShare reads the same object back.
			TransferAddInfoSave goodinfo = new TransferAddInfoSave();
			goodinfo.setGoodname(name.getText().toString().trim());
			goodinfo.setOriginalprice(oriprice.getText().toString().trim());
			goodinfo.setGoodprice(price.getText().toString().trim());
			goodinfo.setRecency(recency);
			goodinfo.setGoodintro(intro.getText().toString().trim());
			if(cropfile!= null){
				goodinfo.setGoodpic(cropfile.getAbsolutePath());
			}else{
				goodinfo.setGoodpic("");
			}

			goodinfo.setGoodpiclist(Bimp.drr);
			SharedUtil.putString(getApplicationContext(), "share_transfinfo",gson.toJson(goodinfo));
			ToolToast.showShort(context, "转让信息保存成功！");
			break;
		case R.id.transfer_manage_edit_btn_submit: // 提交转让信息
			// Name, price and original price are required; the intro may be empty.
			if (!TextUtils.isEmpty(name.getText().toString().trim()) && !TextUtils.isEmpty(price.getText().toString().trim())
					&& !TextUtils.isEmpty(oriprice.getText().toString().trim())) {
				if (cropfile != null) {
					// 循环遍历 多张图片
					list.clear();
					urllist = "";
					conut = 0;
					list = new ArrayList<String>(); 
					for (int i = 0; i < Bimp.drr.size(); i++) {
						// Keeps the base name between the last slash and the last dot. For
						// example, "/sd/DCIM/IMG_12.jpg" gives "IMG_12" and the entry SDPATH +
						// "IMG_12.PNG", the same name loading() uses for its PNG copy. Each path
						// needs a dot after its last slash, or substring gets an end index of -1
						// and throws.
						String fileName = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
						list.add(FileUtils.SDPATH + fileName + ".PNG");
					}
					// Only the cover is sent here; uplod's success callback sends the extra photos
					// one after another.
					uplod(cropfile);  //上传剪切的图片
				} else {
					Toast.makeText(getApplicationContext(), "请选择要上传的图片！", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(getApplicationContext(), "信息不完整，请检查一下！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}


	private void initPopupwindows() {
		// Builds the cover popup once. Its camera and gallery buttons both use
		// startActivityForResult, and onActivityResult handles what comes back.
		mPopView = LayoutInflater.from(this).inflate(R.layout.user_photo_popup, null);
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true); // 设置宽度填充父窗体
		pop_cancle = (TextView) mPopView.findViewById(R.id.chat_app_cancle);
		pop_paizhao = (TextView) mPopView.findViewById(R.id.phone_popup_paizhao);
		pop_xiangce = (TextView) mPopView.findViewById(R.id.phone_popup_xiangce);

		pop_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		pop_paizhao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// The directory is created first so the camera app can write its output file
				// there.
				File lcoalfile = new File(Environment.getExternalStorageDirectory(), imgpath);
				File dir = new File(lcoalfile.getPath());
				if (!dir.exists()) {
					dir.mkdirs();
					System.out.println("创建文件夹成功！");
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				currentTime = System.currentTimeMillis();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgpath
						+ currentTime + ".jpg")));

				startActivityForResult(intent, PHOTO_GRAPH); // 调用摄像头拍照
			}
		});
		pop_xiangce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// The gallery pick comes back as PHOTO_ZOOM and is passed on to the crop step.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_TYPE); // 相册
				startActivityForResult(intent, PHOTO_ZOOM); // 打开相册
			}
		});
	}

	/**
	 * 缩放
	 */
	public void startPhotoZoom(Uri uri) {
		// 调用系统的裁剪功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		// With return-data set, the cropped bitmap comes back in the result extras under "data",
		// which the IMAGE_RESULT case reads.
		intent.setDataAndType(uri, PHOTO_TYPE);
		intent.putExtra("crop", "true"); // 可裁剪
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3); // 固定比例： 4:3
		intent.putExtra("outputX", 400); // 图片输出的 大小
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true); // 将数据保存在Bitmap中， 返回
		startActivityForResult(intent, IMAGE_RESULT); // 打开裁剪
	}


	// 上传图片的方法
	private void uplod(final File imgFile) {
		// Sends one file per call and, on success, calls itself with the next file, so uploads run
		// strictly in sequence. With two extra photos, the cover sets img_imageurl and conut
		// becomes 1. list.get(0) then adds "u1," and conut becomes 2, and list.get(1) adds "u2,"
		// and conut becomes 3. Then 2 == 3 - 1, so the listing request goes out. With no extra
		// photos it goes out right after the cover.
		progress.show();// 显示进度条
		RequestParams params = new RequestParams();
		params.add("act", "uploadimg");
		params.add("dir", "fleamarket");
		try {
			// If the file is missing, the exception is only printed and the request is still sent
			// without it.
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

				Msg<ImgUrl> msg = gson.fromJson(content, type);
				if (msg.isSuccess()) {
					ImgUrl im = msg.getItems();
					imageurl = im.getImageurl();
					if (conut != 0) {// 第一张图片和其他几张图片不一样
						urllist = urllist + imageurl + ",";
					}else{
						img_imageurl = imageurl;
					}
					conut++;

					if (list.size() == conut - 1) {
						// Resetting the counter here lets a later submit start again from the
						// cover; urllist is cleared when a submit starts, so a second submit
						// sends only its own URLs.
						conut = 0;
						// The edit request goes out directly from this callback, while the add
						// request is started through getData on its own thread.
						if(title.equals("转让编辑")){ // 如果是转让编辑，则调用此方法
							getNetData3();
						}else{
							getData();
						}
						
					} else {
						// The index is conut - 1 because the cover took count zero: after the
						// cover conut is 1 and the first extra photo is list.get(0). The existence
						// checks only print; the upload is attempted either way.
						File f = new File(list.get(conut - 1));
						if (!f.exists()) {
							System.out.println("文件不存在！");
						} else {
							System.out.println("文件存在！");
						}
						System.out.println("地址==" + list.get(conut - 1));
						uplod(f);
					}

				} else {// 上传图片失败
					// A rejected upload ends the chain and hides the progress dialog; URLs already
					// collected stay until the next submit clears them.
					Log.i("uploadFile", "失败原因:" + msg.getMsg());
					progress.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				// A network failure also ends the chain, with no message shown to the user.
				progress.dismiss();

			}

		});
	}

	/***
	 * 初始化保存的信息
	 */
	private void initViewcontentByShare(TransferAddInfoSave minfo){
		// Fills the form from a saved draft, mirroring what the save button stores. The intro must
		// be non-null because replaceAll is called on it, and paragraph tags are stripped from it.
		name.setText(minfo.getGoodname());
		String str2 = minfo.getGoodintro().replaceAll("<p>", "").replaceAll(
				"</p>", "");
		intro.setText(str2);
		price.setText(minfo.getGoodprice());
		oriprice.setText(minfo.getOriginalprice());
		for (int j = 0; j < clist.size(); j++) {
			// A label with no match leaves the spinner at its current selection.
			if (clist.get(j).equals(minfo.getRecency())) {
				sp_recency.setSelection(j, true);
			}

		}
		// 加载剪切的图片
		if(!TextUtils.isEmpty(minfo.getGoodpic())){
			File imgfile = new File(minfo.getGoodpic());
			if(imgfile!= null){
				cropfile = new File(minfo.getGoodpic());
				LayoutParams linearParams = (LayoutParams) img.getLayoutParams(); // 取控件img当前的布局参数
				// Integer math: on a 1080-pixel-wide screen where 30dp is 90 pixels, width is 990
				// and height is 990 / 4 * 3 = 247 * 3 = 741, because the division truncates before
				// the multiply.
				linearParams.width = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(context, 30); // 宽为屏幕宽度减去30dp
				linearParams.height = linearParams.width / 4 * 3; // 高为宽的3/4

				img.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件img
				img.setImageBitmap(ImageUtil.getBitmap(cropfile));
			}

		}
		
		//加载图片数据
		
		if(minfo.getGoodpiclist().size() >0){
			String bitmappath = minfo.getGoodpiclist().get(0);
			if(FileUtils.fileIsExists(bitmappath)){
				Bimp.drr = minfo.getGoodpiclist();
				adapter.update();
			}
		}
		

	}

	// 添加转让管理信息
	private void getData() {
		// Runs getNetData on a new thread that prepares a Looper and enters it, so the response
		// handler created there has a looper for its callbacks, and the Toasts it shows can be
		// created on that thread.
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
	 * 添加转让信息
	 */
	private void getNetData() {
		// Posts the new listing with the form values, the cover URL and the URL string built by
		// uplod. On success a dialog's button clears the draft key, closes the screen and sets
		// MyApplication.is_refresh_fleamarket, which onCreate had cleared.
		RequestParams params = new RequestParams();
		params.add("act", APIContact.发布转让);
		params.add("userid", user.getUserid()); // 用户id
		params.add("goodname", name.getText().toString().trim());
		params.add("originalprice", oriprice.getText().toString().trim());
		params.add("goodprice", price.getText().toString().trim());
		params.add("recency", recency);
		params.add("goodintro", intro.getText().toString().trim());
		params.add("goodpic", img_imageurl);
		params.add("goodpiclist", urllist);
		System.out.println("params.toString()-->" + params.toString());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						dialog = new CustomDialog(TransferManageAddActivity.this,
								R.style.dialog_style, R.layout.pub_custom_dialog, "发布成功", msg.getMsg(), new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										
										dialog.dismiss();
										// After this write, the next onCreate no longer restores
										// this draft.
										SharedUtil.putString(getApplicationContext(), "share_transfinfo",null);
										finish();
										MyApplication.is_refresh_fleamarket = true;
									}
								});
						dialog.show();
					} else { // 获取失败
						Log.i(TAG, "失败原因:" + msg.getMsg());
						Toast.makeText(getApplicationContext(), msg.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				// The progress dialog is hidden whether or not the response parsed.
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
	 * 编辑转让信息
	 */
	private void getNetData3() {
		// Sends the same fields as getNetData plus goodid, posted straight from the upload
		// callback. On success it closes the screen with a Toast instead of a dialog and leaves
		// the draft key untouched.
		RequestParams params = new RequestParams();
		params.add("act", APIContact.修改转让);
		params.add("userid", user.getUserid()); // 用户id
		params.add("goodid", goodid);
		params.add("goodname", name.getText().toString().trim());
		params.add("originalprice", oriprice.getText().toString().trim());
		params.add("goodprice", price.getText().toString().trim());
		params.add("recency", recency);
		params.add("goodintro", intro.getText().toString().trim());
		params.add("goodpic", img_imageurl);
		
		params.add("goodpiclist", urllist);
		System.out.println("params.toString()-->" + params.toString());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
						finish();
						MyApplication.is_refresh_fleamarket = true;
					} else { // 获取失败
						Log.i(TAG, "失败原因:" + msg.getMsg());
						Toast.makeText(getApplicationContext(), msg.getMsg(), Toast.LENGTH_SHORT).show();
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

	// 获取转让详情
	private void getData1() {
		// Same thread and Looper setup as getData. The callbacks then run off the main thread,
		// which is why getNetData1 moves its view updates into runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				getNetData1();
				Looper.loop();
			}
		}).start();

	}


	// 获取数据
	private void getNetData1() {
		// Fetches the good named by goodid and fills the form. The cover is loaded from its URL,
		// and cropfile is pointed at localPath + imgName inside the download directory, so a later
		// submit uploads that local file.
		RequestParams params = new RequestParams();
		params.add("act", APIContact.转让管理详情);
		params.add("goodid", goodid);
		System.out.println("goodid=========" + goodid);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Type type = new TypeToken<Msg<TransferAddInfo>>() {
				}.getType();
				try {
					Msg<TransferAddInfo> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						minfo = msg.getItems();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								name.setText(minfo.getGoodname());
								String str2 = minfo.getGoodintro().replaceAll("<p>", "").replaceAll("</p>", "");
								intro.setText(str2);
								price.setText(minfo.getGoodprice());
								oriprice.setText(minfo.getOriginalprice());
								for (int j = 0; j < clist.size(); j++) {
									if (clist.get(j).equals(minfo.getRecency())) {
										sp_recency.setSelection(j, true);
									}

								}
								File mlocalfile = new File(Environment.getExternalStorageDirectory(), AbAppConfig.DOWNLOAD_IMAGE_DIR);
								localPath = mlocalfile.getPath() + "/";
								// imgName is the URL part after the last slash, so ".../a/b.jpg"
								// gives "b.jpg".
								imgName = minfo.getGoodpic().substring(minfo.getGoodpic().lastIndexOf("/") + 1);
								asyncBitmapLoader.loadBitmap(img, minfo.getGoodpic(), new ImageCallBack() {

									@Override
									public void imageLoad(ImageView imageView, Bitmap bitmap) {
										imageView.setImageBitmap(bitmap);
										cropfile = new File(localPath + imgName);
									}
								});
								//设置比例
								DensityUtil.setDisplayWeightRelativeLayout(context, img, 0.75);
								tip.setVisibility(View.GONE);

								// Passed to the loader as null, so the extra photos are only
								// fetched, not shown; the grid shows them after decoding them from
								// disk.
								ImageView imageView = null;
								// 用户的图片
								for (int i = 0; i < minfo.getGoodpiclist().size(); i++) {
									Log.i(TAG,"图片地址:"+minfo.getGoodpiclist().get(i).getUrl());
									// 本地存放地址
									bitmapName = minfo.getGoodpiclist().get(i).getUrl()
											.substring(minfo.getGoodpiclist().get(i).getUrl().lastIndexOf("/") + 1);
									Log.i(TAG,"本地地址:"+localPath + bitmapName);
									// The local path is added before its download finishes, and
									// the grid decodes it only once the last callback calls
									// update.
									Bimp.drr.add(localPath + bitmapName); // 图片本地地址
									asyncBitmapLoader.loadBitmap(imageView, minfo.getGoodpiclist().get(i).getUrl(), new ImageCallBack() {

										@Override
										public void imageLoad(ImageView imageView, Bitmap bitmap) {
											// 图片编号加 1
											num++;
											System.out.println("num==========" + num);
											if (num == minfo.getGoodpiclist().size()) { // 图片下载完毕
												System.out.println("下载完毕====================");
												File f = new File(localPath + bitmapName);
												if (!f.exists()) {
													System.out.println("文件不存在！");
													System.out.println("地址" + localPath + bitmapName);
												} else {
													System.out.println("文件存在！");
													adapter.update(); //更新图片加载
												}

											}
										}
									});

								}
							}
						});

					} else { // 获取失败
						Log.i(TAG, "失败原因:" + msg.getMsg());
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

	public void Init() {
		// Sets up the photo grid. The position equal to Bimp.bmp.size() is the add tile, which
		// opens the extra-photo popup; any other position opens the preview screen with that index
		// as "ID".
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == Bimp.bmp.size()) { // 点击了加号  弹出窗口  ，拍照，相册，取消
					new PopupWindows(TransferManageAddActivity.this, noScrollgridview);
				} else {
					Intent intent = new Intent(TransferManageAddActivity.this, PhotoPreviewActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
		} else {
			for (int i = s.length() - 1; i > 0; i--) {
				s.charAt(i);
			}
		}
		return path;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置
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

		public void update() {
			loading();
		}

		public int getCount() {
			// One more than the bitmap count, for the add tile.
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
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
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.jia));
				// With photonum 9 and nine bitmaps, the add tile sits at position 9, equal to the
				// limit, and is hidden.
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
		 * Created with the adapter during onCreate on the main thread, so refresh messages sent
		 * from the loader thread run notifyDataSetChanged there.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Decodes every path in Bimp.drr from index Bimp.max onward on a background thread,
		 * appending each bitmap to Bimp.bmp and saving a PNG copy under its base name for the
		 * upload step. For example, with three paths and max 1, indexes 1 and 2 are decoded, max
		 * reaches 3 and the loop ends. A refresh message follows each decoded photo, and one more
		 * follows the loop.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (Bimp.max != Bimp.drr.size()) {
						try {
							// Guards the get in case drr shrank to max or below between the loop
							// test and here.
							if (Bimp.drr.size() - 1 >= Bimp.max) {
								String path = Bimp.drr.get(Bimp.max);
								Bitmap bm = Bimp.revitionImageSize(getApplicationContext(),path);
								Bimp.bmp.add(bm);
								String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));

								try {
									FileUtils.saveBitmap(bm, "" + newStr);
								} catch (Exception e) {
									// When saving the PNG copy fails, the partial copy is deleted,
									// yet its bitmap and path stay in the lists.
									File f = new File(FileUtils.SDPATH + newStr + ".PNG");
									FileUtil.deleteFile(f);
									System.out.println("FileUtils.saveBitmap(bm,  + newStr)异常！！！");
									e.printStackTrace();
								}
								// Bimp.max advances even if the save failed, so the loop cannot
								// spin forever on one bad image; a path that fails to decode is
								// removed from Bimp.drr.
								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						} catch (IOException e) {
							// The failed path is dropped instead of advancing max, so index max
							// now names the next path.
							Bimp.drr.remove(Bimp.max);
							e.printStackTrace();
						}
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	// Full-screen popup for the grid's add tile: camera runs photo(), the album button opens
	// PhotoAlbumListActivity, and cancel just closes. It shows itself from the constructor, so
	// creating one is enough.
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));

			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
					photo();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
					Intent intent = new Intent(TransferManageAddActivity.this, PhotoAlbumListActivity.class);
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

	private static final int TAKE_PICTURE = 30;

	// Output path of the pending extra-photo camera shot; it is set in photo() and appended to
	// Bimp.drr when the TAKE_PICTURE result arrives.
	private String path = "";

	// 照相的调用
	private void photo() {
		// The file path joins the storage root and MyApplication.take_photo_path as plain strings,
		// so that path needs a leading separator to land in the directory created above.
		System.out.println("run photo!!!");
		File lcoalfile = new File(Environment.getExternalStorageDirectory(), MyApplication.take_photo_path);
		File dir = new File(lcoalfile.getPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		File file = new File(Environment.getExternalStorageDirectory() + MyApplication.take_photo_path, String.valueOf(System.currentTimeMillis())
				+ ".png");
		path = file.getPath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two camera cases are tested first because they read their files from known paths,
		// not from data. The gallery pick and crop cases need data and are skipped when it is
		// null.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK) { // 拍照返回，将拍好的照片交给裁剪
			File file = new File(Environment.getExternalStorageDirectory(), imgpath + currentTime + ".jpg");
			startPhotoZoom(Uri.fromFile(file));

		}

		if (requestCode == TAKE_PICTURE) {
			Log.i("test", "Bimp.drr.size()======" + Bimp.drr.size());
			Log.i("test", "path=====" + path);
			// A cancelled capture or a full set of images adds nothing.
			if (Bimp.drr.size() < MyPicApplication.photonum && resultCode == RESULT_OK) {
				// This path is decoded at the next adapter.update call.
				Bimp.drr.add(path);
				Log.i("test", "dddddd=====" + Bimp.drr.get(0));
			}
			Log.i("test", "eeeeeeeeeeeeeeeeee");
		}

		if (data == null) {
			return;
		}

		// 剪切图片
		switch (requestCode) {
		case PHOTO_ZOOM: // 进行裁剪
			Uri uri = data.getData();
			startPhotoZoom(uri);
			break;
		case IMAGE_RESULT:
			// 处理结果
			bmp = data.getExtras().getParcelable("data");
			// 创建图片的临时文件
			File tmp = new File(Environment.getExternalStorageDirectory(), "Muzhijie/Temp/CropImg");
			File dir = new File(tmp.getPath());
			if (!dir.exists()) {
				dir.mkdirs();
				System.out.println("创建图片临时存放文件夹成功！");
			}

			// 保存裁剪的图片到本地
			cropfile = new File(Environment.getExternalStorageDirectory() + "/Muzhijie/Temp/CropImg/" + System.currentTimeMillis() + ".jpg");
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cropfile.getPath()));
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Same sizing as the draft restore, and the tip is hidden once a cover is shown.
			LayoutParams linearParams = (LayoutParams) img.getLayoutParams(); // 取控件img当前的布局参数
			linearParams.width = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(context, 30); // 宽为屏幕宽度减去30dp
			linearParams.height = linearParams.width / 4 * 3; // 高为宽的3/4

			img.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件img
			img.setImageBitmap(bmp);
			tip.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
