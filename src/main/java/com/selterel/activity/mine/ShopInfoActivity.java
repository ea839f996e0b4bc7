/*
 * Shows the logged-in merchant's store profile and lets the owner edit it field by field. onCreate
 * shows a progress dialog and calls getData2, which loads the business type list; on success it
 * chains into getData, which fills the text views and starts a background download of the store
 * picture. Tapping a row either opens an editor activity for a request code that onActivityResult
 * later routes, or opens a time picker whose value editShoptime posts. A type choice is posted by
 * getData3. A new store picture comes from the camera or the gallery, is cropped, written to a
 * JPEG and uploaded by upShopPic.
 */
package com.selterel.activity.mine;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.entity.TypeList;
import com.selterel.entity.newvs.Store;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.MsgList;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.view.MyProgressDialog;
import com.selterel.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;

/**
 * The activity is itself the click listener for the title bar's left icon, the store image and
 * every row, and onClick dispatches on the view id.
 */
public class ShopInfoActivity extends MatchActionBarActivity implements OnClickListener{
	
	/**
	 * Each rl_ row is a tappable container, and the TextView of the same name below shows that
	 * row's current value; editors are seeded from, and write back into, those TextViews.
	 */
	private RelativeLayout rl_name;
	private RelativeLayout rl_tel;
	private RelativeLayout rl_address;
	private RelativeLayout rl_intro;
	private RelativeLayout rl_business;
	private RelativeLayout rl_price;
	private RelativeLayout rl_open;
	private RelativeLayout rl_close;
	private RelativeLayout rl_keyword;
	private RelativeLayout rl_paytype;
	private TextView name;
	private TextView intro;
	private TextView business;
	private TextView tel;
	private TextView address;
	private TextView sendprice;
	private TextView open;
	private TextView close;
	private TextView keyword;
	private TextView paytype;
	/**
	 * Set by getData's network callback and then read inside the UI runnable and the picture
	 * download thread, so it is null until the store details arrive.
	 */
	private Store minfo;
	/**
	 * Read once in onCreate; its userid is sent as "userid" in every edit request and as "shopid"
	 * when loading the store.
	 */
	private User u;
	private ImageView head;
	
	/******************PopupWindows***************************/
	private View mPopView;
	/**
	 * Built once in initPopupwindows and shown from onClick when the store image is tapped; it
	 * offers camera, gallery or cancel.
	 */
	private PopupWindow mPopupWindow;
	private TextView pop_cancle;
	private TextView pop_paizhao;
	private TextView pop_xiangce;
	
	int resultcode;//	数据传输的一未标示
	
	private static final String PHOTO_TYPE = "image/*";// 设置图片格式
	/**
	 * PHOTO_ZOOM is the request code of the gallery pick, IMAGE_RESULT that of the crop and
	 * PHOTO_GRAPH that of the camera; they share the request-code space with the editor codes 10
	 * to 80 used in onClick, so the values must stay distinct from those.
	 */
	private static final int PHOTO_ZOOM = 1;// 缩放
	private static final int IMAGE_RESULT = 2;// 结果
	private static final int PHOTO_GRAPH = 3;// 拍照
	
	
	/**
	 * Timestamp that names the camera's output file; it is set just before the camera starts and
	 * read again in onActivityResult to rebuild the same path, so both sides must see the same
	 * value.
	 */
	private long currentTime;
	/**
	 * Business types loaded by getData2 and passed as JSON to TypeListActivity; it stays null
	 * until that request succeeds.
	 */
	private List<TypeList> tlist;
	/**
	 * The type chosen in TypeListActivity; getData3 posts its type id.
	 */
	private TypeList typeList = new TypeList();
	/**
	 * The cropped picture; it is shown in head and recycled in onDestroy.
	 */
	private Bitmap bmp;
	/**
	 * JPEG written from bmp in onActivityResult and uploaded by upShopPic, which therefore must
	 * run only after the write.
	 */
	private File cropfile;
	
	
	/**
	 * The user is read before any request because every request needs its userid, and the progress
	 * dialog is created before getData2 calls show on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_store_info);
		u = LoginInterceptor.getUserInfo(getApplicationContext());
		progress = new MyProgressDialog(this);
		initviewTitle();
		initview();
		initPopupwindows();
		getData2();		
	}
	
	private void initviewTitle(){
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("店铺信息");
	}
	
	private void initview(){
		rl_name = (RelativeLayout)findViewById(R.id.shop_info_rl_name);
		rl_tel = (RelativeLayout)findViewById(R.id.shop_info_rl_tel);
		rl_address = (RelativeLayout)findViewById(R.id.shop_info_rl_address);
		rl_intro = (RelativeLayout)findViewById(R.id.shop_info_rl_intro);
		rl_business = (RelativeLayout)findViewById(R.id.shop_info_rl_shoptype);
		rl_price = (RelativeLayout)findViewById(R.id.shop_info_rl_sendprice);
		rl_open = (RelativeLayout)findViewById(R.id.shop_info_rl_open_shop);
		rl_close = (RelativeLayout)findViewById(R.id.shop_info_rl_close_shop);
		rl_keyword = (RelativeLayout)findViewById(R.id.shop_info_rl_kewword);
		rl_paytype = (RelativeLayout)findViewById(R.id.shop_info_rl_paytype);
		name = (TextView)findViewById(R.id.shop_info_name);
		intro = (TextView)findViewById(R.id.shop_info_intro);
		business = (TextView)findViewById(R.id.shop_info_shoptype);
		tel = (TextView)findViewById(R.id.shop_info_tel);
		address = (TextView)findViewById(R.id.shop_info_address);
		sendprice = (TextView)findViewById(R.id.shop_info_sendprice);
		open = (TextView)findViewById(R.id.shop_info_open_shop);
		close = (TextView)findViewById(R.id.shop_info_close_shop);
		keyword = (TextView)findViewById(R.id.shop_info_kewword);
		paytype = (TextView)findViewById(R.id.shop_info_paytype);
		head = (ImageView)findViewById(R.id.shop_edit_iv_img);
		head.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_tel.setOnClickListener(this);
		rl_business.setOnClickListener(this);
		rl_intro.setOnClickListener(this);
		rl_price.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_open.setOnClickListener(this);
		rl_close.setOnClickListener(this);
		rl_keyword.setOnClickListener(this);
		rl_paytype.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shop_edit_iv_img:
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#70000000")));
			mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setAnimationStyle(R.style.app_pop);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(mPopView);
			break;
		case R.id.shop_info_rl_name:
			// Each text editor gets the row title, the current text and the same number both as
			// the "resultcode" extra and as the request code, so onActivityResult can tell which
			// row the returned "info" belongs to.
			intent = new Intent(getApplicationContext(), ShopInfoEditActivity.class);
			intent.putExtra("title", "店铺名称");
			intent.putExtra("content", name.getText().toString());
			intent.putExtra("resultcode", 10);
			startActivityForResult(intent, 10);
			break;
		case R.id.shop_info_rl_intro:
			intent = new Intent(getApplicationContext(), ShopInfoEditActivity.class);
			intent.putExtra("title", "店铺介绍");
			intent.putExtra("content", intro.getText().toString());
			intent.putExtra("resultcode", 20);
			startActivityForResult(intent, 20);
			break;
		case R.id.shop_info_rl_tel:
			intent = new Intent(getApplicationContext(), ShopInfoEditActivity.class);
			intent.putExtra("title", "联系电话");
			intent.putExtra("content", tel.getText().toString());
			intent.putExtra("resultcode", 40);
			startActivityForResult(intent, 40);
			break;
		case R.id.shop_info_rl_shoptype:
			intent = new Intent(getApplicationContext(), TypeListActivity.class);
			intent.putExtra("title", "主营业务");
			intent.putExtra("list", gson.toJson(tlist));
			intent.putExtra("resultcode", 30);
			startActivityForResult(intent, 30);
			break;
		case R.id.shop_info_rl_sendprice:
			intent = new Intent(getApplicationContext(), ShopInfoEditActivity.class);
			intent.putExtra("title", "起送价");
			intent.putExtra("content", sendprice.getText().toString());
			intent.putExtra("resultcode", 60);
			startActivityForResult(intent, 60);
			break;
		case R.id.shop_info_rl_address:
			intent = new Intent(getApplicationContext(), ShopInfoEditActivity.class);
			intent.putExtra("title", "联系地址");
			intent.putExtra("content", address.getText().toString());
			intent.putExtra("resultcode", 50);
			startActivityForResult(intent, 50);
			break;
		case R.id.shop_info_rl_open_shop:
			// Both time pickers use 24-hour mode, preset to 12:00 for opening and 22:00 for
			// closing.
			Dialog d = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			  @Override
			  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			    // The formatted time is written to the TextView first because editShoptime reads
			    // the value back from it; for example, 9 and 5 become "09:05".
			    open.setText(timeChange(hourOfDay)+":"+timeChange(minute));
			    editShoptime(true);
			  }
			}, 12, 0, true);
			d.show();
			break;
		case R.id.shop_info_rl_close_shop:
			Dialog da = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				  @Override
				  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					close.setText(timeChange(hourOfDay)+":"+timeChange(minute));
					editShoptime(false);
				  }
				}, 22, 0, true);
				da.show();
			break;
		case R.id.shop_info_rl_kewword:
			intent = new Intent(getApplicationContext(), ShopInfoEditActivity.class);
			intent.putExtra("title", "广告语");
			intent.putExtra("content", keyword.getText().toString());
			intent.putExtra("resultcode", 70);
			startActivityForResult(intent, 70);
			break;
		case R.id.shop_info_rl_paytype:
			intent = new Intent(getApplicationContext(), ShopInfoEditPaytypeActivity.class);
			intent.putExtra("title", "支付方式");
			intent.putExtra("content", paytype.getText().toString());
			intent.putExtra("resultcode", 80);
			startActivityForResult(intent, 80);
			break;
		default:
			break;
			
		}
	}
	
	/**
	 * Zero-pads to two digits for the time text: 7 gives "07", while 15 gives "15" unchanged.
	 */
	public String timeChange(int value){
		String m = null;
		if(value<10){
			m = "0"+value;
		}else{
			m = String.valueOf(value);
		}
		return m;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera returns no data intent when EXTRA_OUTPUT is set, so this branch runs before
		// the null check. It rebuilds the output path from currentTime and sends that file to
		// cropping.
		if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK) {

			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Muzhijie/Temp/Img/" + currentTime + ".jpg");

			startPhotoZoom(Uri.fromFile(file));

		}
		// Every other result needs a data intent, so results with no data (such as a cancelled
		// editor) are ignored; "info" is read once here, though the image cases do not use it.
		if(data!=null){
		String info = data.getStringExtra("info");
		System.out.println("info===="+ info);
		switch(requestCode){
		// The gallery returns the picked image's content Uri, which goes straight to cropping, the
		// same step the camera path uses.
		case PHOTO_ZOOM:
			Uri uri = data.getData();
			startPhotoZoom(uri);
			break;
		case IMAGE_RESULT:
			// The crop was requested with return-data set to true, so the cropped 400x300 bitmap
			// comes back in the "data" extra rather than as a file.
			bmp = (Bitmap) data.getExtras().getParcelable("data");

			// 临时文件夹，一会儿将Bitmap转换成file
			File tmp = new File(Environment.getExternalStorageDirectory(),
					"Muzhijie/Temp/CropImg");
			File dir = new File(tmp.getPath());
			// 若文件不存在则创建文件
			if (!dir.exists()) {
				dir.mkdirs();
				System.out.println("创建图片临时存放文件夹成功！");
			}

			// Naming by the current milliseconds gives each crop a new file, and quality 100 keeps
			// the JPEG as close to the bitmap as the format allows.
			cropfile = new File(Environment.getExternalStorageDirectory()
					+ "/Muzhijie/Temp/CropImg/"
					+ System.currentTimeMillis()+".jpg");

			try {
				// 写入文件
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(cropfile.getPath()));
				// A failed write is only printed; the bitmap is still shown and the upload is
				// still attempted.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			head.setImageBitmap(bmp);
			upShopPic();
			break;
		case 20:
			intro.setText(info);
			break;
		case 30:
			// TypeListActivity returns the chosen type as JSON; only when it has a type name is
			// the label updated and the change posted through getData3.
			String type = data.getStringExtra("TypeList");
			typeList = gson.fromJson(type, TypeList.class);
			System.out.println("type====" +type);
			if(typeList.getTypename()!=null){
				business.setText(typeList.getTypename());
				getData3();
			}
			break;
		case 40:
			// The text rows' cases only update the displayed value here; this class sends no
			// request for them.
			tel.setText(info);
			break;
		case 60:
			sendprice.setText(info);
			break;
		case 70:
			keyword.setText(info);
			break;
		case 80:
			paytype.setText(info);
			break;
		default: 
			break;
		}		
		}
	}
	/**
	 * 弹窗
	 */
	
	private void initPopupwindows() {
		// The popup is focusable, so it takes input while shown, and it spans the full width at
		// its content's height.
		mPopView = LayoutInflater.from(this).inflate(R.layout.user_photo_popup,
				null);
		mPopupWindow = new PopupWindow(mPopView,
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT, true);
		pop_cancle = (TextView) mPopView.findViewById(R.id.chat_app_cancle);
		pop_paizhao = (TextView) mPopView
				.findViewById(R.id.phone_popup_paizhao);
		pop_xiangce = (TextView) mPopView
				.findViewById(R.id.phone_popup_xiangce);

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
				// 临时文件夹，一会儿将Bitmap转换成file
				File lcoalfile = new File(Environment.getExternalStorageDirectory(),
						"Muzhijie/Temp/Img/");
				File dir = new File(lcoalfile.getPath());
				// 若文件不存在则创建文件
				if (!dir.exists()) {
					dir.mkdirs();
					System.out.println("创建文件夹成功！");
				}

				// 调用系统的拍照功能

				Intent intent2 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The timestamp is stored before the camera starts so that onActivityResult can
				// find the photo, since the camera writes it to EXTRA_OUTPUT and returns no data.
				currentTime = System.currentTimeMillis();
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
						new File(Environment.getExternalStorageDirectory(),
								"Muzhijie/Temp/Img/" + currentTime + ".jpg")));
				startActivityForResult(intent2, PHOTO_GRAPH);
			}
		});
		pop_xiangce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();

				// The pick is limited to images from external media through PHOTO_TYPE, and its
				// result is routed as PHOTO_ZOOM.
				Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				intent1.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						PHOTO_TYPE);
				startActivityForResult(intent1, PHOTO_ZOOM);
			}
		});
	}
	/*
	 * 剪切图片
	 */
	public void startPhotoZoom(Uri uri) {
		// The 4:3 aspect ratio matches the 400x300 output size. Because return-data is true the
		// crop result carries the bitmap itself, which onActivityResult handles as IMAGE_RESULT.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycling frees the bitmap's pixel memory at once instead of waiting for garbage
		// collection.
		if (bmp != null) {
			bmp.recycle();
		}
		bmp = null;
	}
	
	
	private void upShopPic(){
		// The multipart request carries the APIContact action, the userid and the cropped file as
		// "imgFile".
		RequestParams params = new RequestParams();
		params.add("act", APIContact.修改店铺图片);
		params.add("userid", u.getUserid());
		System.out.println("userid==" +u.getUserid());
		if(!cropfile.exists()){
			System.out.println("文件不存在！");
		}else{
			System.out.println("文件存在！");
		}
		// If the file cannot be attached the exception is only printed, and the request is still
		// sent without the image.
		try {
			params.put("imgFile", cropfile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		HttpUtil.post(params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<String>>() {
				}.getType();
				try {
					// The response is parsed as Msg<String>; a server refusal is only logged, and
					// a parse error is caught and logged as well.
					Msg<String> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						Toast.makeText(getApplicationContext(), "图片上传成功!", Toast.LENGTH_SHORT).show();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Called only from getData2's success handler, so tlist is already loaded. The progress dialog
	 * opened by getData2 is dismissed here on success, on refusal and on parse failure alike.
	 */
	private void getData(){
		RequestParams params = new RequestParams();
		params.add("act", APIContact.店铺详细信息);
		params.add("shopid", u.getUserid());
		HttpUtil.post(params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Type type = new TypeToken<Msg<Store>>() {
				}.getType();
				try {
					Msg<Store> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						// minfo is assigned on the callback thread, and the views are filled on
						// the UI thread through runOnUiThread.
						minfo = msg.getItems();
						runOnUiThread(new Runnable() {								
						@Override
						public void run() {
							name.setText(minfo.getShopname());
							intro.setText(minfo.getShopintro());
							business.setText(minfo.getShoptype());
							tel.setText(minfo.getShoptel());
							address.setText(minfo.getShopaddress());
							sendprice.setText(minfo.getLimitprice());
							// The store hours arrive as one string split on "-": "08:00-22:00"
							// gives "08:00" for opening and "22:00" for closing.
							String[] mstr = minfo.getShoptime().split("-");
							open.setText(mstr[0]);
							close.setText(mstr[1]);
							keyword.setText(minfo.getShopkeyword());
							paytype.setText(minfo.getShoppaytype());
							new Thread(new Runnable() {
						        @Override
						        public void run() {
							        //网络下载图片资源
						        	Looper.prepare();
							        try {  
							        	// The picture is fetched and decoded on this worker thread
							        	// to keep network work off the UI thread; only setting the
							        	// bitmap is posted back. Any failure is printed and the
							        	// image stays unchanged.
							        	InputStream is = new URL(minfo.getShoppic()).openStream();
							        	final Bitmap mbmp = BitmapFactory.decodeStream(is);
							        	is.close();
							            runOnUiThread(new Runnable() {
							                @Override
							                public void run() {
							                	head.setImageBitmap(mbmp);
							                }
							            });
							        } catch (Exception e) {
							            e.printStackTrace();
							        }
							        // The looper is told to quit first, so Looper.loop returns at
							        // once and this download thread ends after the image is set.
							        Looper.myLooper().quit();
							        Looper.loop();
						        }
						    }).start();
						}    }); 	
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
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
	
	/**
	 * Loads the business type list. On failure the progress dialog shown here is dismissed here;
	 * on success getData dismisses it.
	 */
	private void getData2(){
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", APIContact.商家类别);
		HttpUtil.post(params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Type type1 = new TypeToken<MsgList<TypeList>>() {
				}.getType();
				try {
					MsgList<TypeList> msg = gson.fromJson(content, type1);
					if (msg.isSuccess()) {
						// Store details are requested only after the type list succeeds, and the
						// progress dialog stays up across both requests.
						tlist = msg.getItems();
						getData();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						progress.dismiss();
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
					progress.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}
	
	/**
	 * Posts the type id chosen in onActivityResult. The label has already been changed locally and
	 * is not restored if the server refuses.
	 */
	private void getData3(){
		RequestParams params = new RequestParams();
		params.add("act", APIContact.修改店铺类别);
		params.add("userid", u.getUserid());
		params.add("shoptype", typeList.getTypeid());
		HttpUtil.post(params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Type type1 = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(content, type1);
					if (msg.isSuccess()) {
						Toast.makeText(getApplicationContext(), "修改成功！", Toast.LENGTH_SHORT).show();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The flag selects both the action and the parameter name: starttime for opening and endtime
	 * for closing. The value is the trimmed TextView text set in onTimeSet, e.g. "09:05".
	 */
	private void editShoptime(Boolean isopen){
		RequestParams params = new RequestParams();
		params.add("userid", u.getUserid());
		if(isopen){
			params.add("act", "editshopstarttime");
			params.add("starttime", open.getText().toString().trim());
		}else{
			params.add("act", "editshopendtime");
			params.add("endtime", close.getText().toString().trim());
		}
		
		HttpUtil.post(params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						Toast.makeText(getApplicationContext(), "失败原因:" + msg.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "获取数据失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
