/*
 * Shows the signed-in user's profile (photo, nickname, mobile, birthday, gender, community) and
 * lets each entry be changed. The user is read once in onCreate, and the photo is downloaded on a
 * worker thread. Nickname, mobile and community are edited on other screens started for a result,
 * and their answers come back through onActivityResult. Gender and birthday are posted straight to
 * the server by getData1, with issex choosing which one. A new photo goes from camera or gallery
 * to the crop screen, is saved as a JPEG and is then uploaded by getData. Logout clears the stored
 * user and opens the login screen.
 */
package com.selterel.activity.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.MainActivity;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.ImageUtil;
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
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;

import org.apache.http.Header;

/**
 * 描述：用户信息修改界面
 */
public class UserInfoActivity extends MatchActionBarActivity implements
		OnClickListener {

	TitleBarView mTitleBarView;
	Gson gson = new Gson();
	private static String TAG = UserInfoActivity.class.getSimpleName();
	private PopupWindow mPopupWindow;
	private View mPopView;
	private TextView pop_paizhao;
	private TextView pop_xiangce;
	private TextView pop_cancle;

	private PopupWindow mPopupWindow_sex;
	private View mPopView_sex;
	private TextView male;
	private TextView female;
	private TextView secret;
	private TextView sex_cancle;
	private Button logout;
	private ImageView head;
	private TextView name;
	private TextView tel;
	private TextView birth;
	private TextView sex;
	
	private RelativeLayout rl_head;
	private RelativeLayout rl_name;
	private RelativeLayout rl_tel;
	private RelativeLayout rl_birth;
	private RelativeLayout rl_sex;
	private RelativeLayout rl_com;
	private RelativeLayout rl_pass;
	

	/**
	 * Profile loaded in onCreate; its userid is sent with every update request.
	 */
	private User user;
	/**
	 * Birthday string that is split into year, mouth and day for the date picker's starting date.
	 */
	private String datetext;
	/**
	 * Gender code sent as "gender": the popup sets "1" for 男, "2" for 女 and "0" for 保密.
	 */
	private String sexid;
	/**
	 * Picks the request getNetData1 builds: "1" sends the gender and any other value sends the
	 * birthday, which onDateSet marks with "2".
	 */
	private String issex;
	private TextView com_2;

	/**
	 * Starting date for the date picker; mouth is 1-based as read from the string, so the dialog
	 * is given mouth - 1.
	 */
	int year;
	int mouth;
	int day;
	/**
	 * Current community id, name and room, passed to the community editor and replaced from its
	 * result; room is only set from that result.
	 */
	String communityid;
	String communityname;
	String room;
    /**
     * Kept as a field so that listener1 can dismiss the logout confirmation.
     */
    private CustomDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// initview must run before initUserInfo, because initUserInfo writes into the views that
		// initview looks up and reads this user.
		user = LoginInterceptor.getUserInfo(getApplicationContext());
		progress = new MyProgressDialog(this);
		initviewTitle();
		initview();
		initUserInfo();
		initPopupwindows();// 初始化Photo的popwindow
		initPopupwindowsSex();// 初始化sex的popwindow
	}

	private void initviewTitle() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("个人资料");
	}

	private void initview() {
		rl_head = (RelativeLayout) this.findViewById(R.id.user_info_rl_head);
		rl_name = (RelativeLayout) this.findViewById(R.id.user_info_rl_nickname);
		rl_tel = (RelativeLayout) this.findViewById(R.id.user_info_rl_tel);
		rl_birth = (RelativeLayout) this.findViewById(R.id.user_info_rl_birth);
		rl_sex = (RelativeLayout) this.findViewById(R.id.user_info_rl_sex);
		rl_com = (RelativeLayout) this.findViewById(R.id.user_info_rl_comnunity);
		rl_pass = (RelativeLayout) this.findViewById(R.id.user_info_rl_update_pass);
		
		head = (ImageView) this.findViewById(R.id.user_edit_iv_img);
		name = (TextView) this.findViewById(R.id.user_info_nickname);
		tel = (TextView) this.findViewById(R.id.user_info_tel);
		birth = (TextView) this.findViewById(R.id.user_info_birth);
		sex = (TextView) this.findViewById(R.id.user_info_sex);
		com_2 = (TextView) this.findViewById(R.id.user_info_com);
		logout = (Button) this.findViewById(R.id.user_btn_logout);
		
		// Every profile row and the logout button share this activity as listener, and onClick
		// tells them apart by view id.
		rl_head.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_tel.setOnClickListener(this);
		rl_birth.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_com.setOnClickListener(this);
		rl_pass.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	private void initUserInfo() {
		name.setText(user.getNickname());
		tel.setText(user.getMobile());
		birth.setText(user.getBirthday());
		sex.setText(user.getGender());
		com_2.setText(user.getShequ());
		this.getUserHeadImage();
		
		// An empty birthday falls back to the current time formatted by TimeUtil. The split below
		// needs a year-month-day string joined by "-": for example "1990-05-07" gives year 1990,
		// mouth 5 and day 7, since Integer.valueOf drops the leading zero.
		if (user.getBirthday().equals("")) {
			datetext = TimeUtil.getTimeBylong(System.currentTimeMillis());
		}else{
			datetext = user.getBirthday();
		}
		String[] list = datetext.split("-");
		year = Integer.valueOf(list[0]);
		mouth = Integer.valueOf(list[1]);
		day = Integer.valueOf(list[2]);
		
		// Seeds the values handed to the community editor before it has returned any result.
		communityid = user.getCommunity();
		communityname = user.getShequ();
	}
	private void getUserHeadImage() {
		new Thread(new Runnable() {
			public void run() {
				// A Looper is prepared even though this thread only downloads; it is quit before
				// Looper.loop below, so the thread ends once the download is done.
				Looper.prepare();
				// 下载用户头像
				try {
					URL url = new URL(user.getUserphoto());
					// The photo is fetched and decoded off the UI thread, and only setting the
					// image is posted back with runOnUiThread. An empty or bad photo URL lands in
					// the catch, and an answer that does not decode is skipped; both leave the
					// default image.
					InputStream is = url.openStream();
					final Bitmap mbmp = BitmapFactory.decodeStream(is);
					is.close();
					if (mbmp == null) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							head.setImageBitmap(ImageUtil.toRoundBitmap(mbmp));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Handles each row: the popup rows open a bottom sheet, the birthday row opens a date
		// dialog, and the remaining rows start other screens.
		switch (v.getId()) {
		case R.id.user_info_rl_head:
			// The popup gets a translucent dark background and is anchored at the bottom of the
			// window. The settings changed after it is shown take effect through update().
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#70000000")));
			mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setAnimationStyle(R.style.app_pop);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(mPopView);
			break;
		case R.id.user_info_rl_nickname:
			// The current nickname and a request code go to the editor. Its "info" extra comes
			// back under resultcode_nickname and replaces the shown name.
			intent = new Intent(getApplicationContext(), UserInfoEditActivity.class);
			intent.putExtra("title", "昵称");
			intent.putExtra("content", name.getText().toString());
			intent.putExtra("resultcode", resultcode_nickname);
			startActivityForResult(intent, resultcode_nickname);
			break;
		case R.id.user_info_rl_sex:
			mPopupWindow_sex.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#70000000")));
			mPopupWindow_sex.showAtLocation(mPopView_sex, Gravity.BOTTOM, 0, 0);
			mPopupWindow_sex.setAnimationStyle(R.style.app_pop);
			mPopupWindow_sex.setOutsideTouchable(true);
			mPopupWindow_sex.setFocusable(true);
			mPopupWindow_sex.update();
			mPopupWindow_sex.showAsDropDown(mPopView_sex);
			break;
		case R.id.user_info_rl_birth:
			// The dialog reports a 0-based month, so one is added before padding. For example,
			// picking 7 March 1990 gives mouth 2, which becomes "03", and day "07", so the text is
			// "1990-03-07". The text is set before getData1 runs because getNetData1 reads the
			// birthday from this view.
			Dialog dateDialog = new DatePickerDialog(UserInfoActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int mouth, int day) {
							String m = timeChange(mouth + 1);
							String d = timeChange(day);
							birth.setText(year + "-" + m + "-" + d);
							issex = "2";
							getData1();
						}
					}, year, mouth - 1, day);
			dateDialog.show();
			break;
		case R.id.user_info_rl_comnunity:
			// The launch sends the key "communityID", while the result is read back under
			// "communityid" in onActivityResult.
			intent = new Intent(getApplicationContext(),UserInfoEditCommunityActivity.class);
			intent.putExtra("resultcode", resultcode_community);
			intent.putExtra("community", communityname);
			intent.putExtra("communityID", communityid);
			intent.putExtra("room", room);
			startActivityForResult(intent, resultcode_community);
			break;
		case R.id.user_info_rl_tel:
			intent = new Intent(getApplicationContext(), EditTelActivity.class);
			intent.putExtra("title", "手机号");
			intent.putExtra("content", tel.getText().toString());
			intent.putExtra("resultcode", resultcode_tel);
			startActivityForResult(intent, resultcode_tel);
			break;
		case R.id.user_info_rl_update_pass:
			// Started without a result code, so nothing from the password screen comes back here.
			intent = new Intent(getApplicationContext(), EditPassActivity.class);
			startActivity(intent);
			break;
		case R.id.user_btn_logout:
			// The dialog only calls listener1 on confirmation; otherwise it just closes.
			dialog = new CustomDialog(this, R.style.dialog_style,
					R.layout.pub_custom_dialog, "注销提示", "你确定要退出登录吗？",
					listener1);
			dialog.show();
			
			break;
		}
	}
	/**
	 * On logout this finishes the screen and stores null as "user". It then resets the
	 * unread-message flag and count held in MyApplication, clears the notification with
	 * MainActivity.notifyId and opens LoginActivity.
	 */
	OnClickListener listener1 = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dialog.dismiss();
			finish();
			SharedUtil.putString(getApplicationContext(), "user", null);
			MyApplication.IS_NEW_MSG = false;
			MyApplication.NEW_MSG_NUM = 0;
			clearNotify(MainActivity.notifyId);
			intent = new Intent(getApplicationContext(),LoginActivity.class);
			startActivity(intent);
		
		}
	};

	/**
	 * Pads a date part to two digits: 3 becomes "03", while 12 stays "12".
	 */
	public String timeChange(int value) {
		String m = "";
		if (value < 10) {
			m = "0" + value;
		} else {
			m = String.valueOf(value);
		}
		return m;
	}

	/**
	 * 上传裁剪后的头像
	 */
	private void getData() {
		// Builds a request for the editphoto action carrying the userid and the cropped file saved
		// in onActivityResult. The existence check only prints a message.
		RequestParams params = new RequestParams();
		params.add("act", "editphoto");
		params.add("userid", user.getUserid());
		System.out.println("userid==" + user.getUserid());
		if (false == cropfile.exists()) {
			System.out.println("文件不存在！");
		} else {
			System.out.println("文件存在！");
		}

		try {
			params.put("photo", cropfile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		// This handler is created on the UI thread, so its callbacks run there and can toast
		// directly, unlike those in getNetData1. Bad or empty JSON, including a null msg, ends in
		// the catch and is only logged.
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			Msg<String> msg;

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<String>>() {
				}.getType();

				try {
					msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						ToolToast.showShort(context, "头像修改成功！");
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.showShort(context, msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
			}
		});
	}

	/**
	 * 在子线程中提交性别或生日的修改
	 */
	private void getData1() {
		// The request is started from a worker thread that prepares its own Looper, because the
		// async HTTP handler expects a Looper on the calling thread; Looper.loop keeps that thread
		// alive until onFinish quits it, so toasts are posted to the UI thread.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				getNetData1();
				Looper.loop();
			}
		}).start();
	}

	private void getNetData1() {
		// 提交性别或生日的修改
		RequestParams params = new RequestParams();
		params.add("userid", user.getUserid());
		// Only one field is sent per request, chosen by issex. Both the gender popup and the date
		// dialog set the field they need before calling getData1.
		if (issex.equals("1")) {
			params.add("act", "editgender");
			params.add("gender", sexid);
		} else {
			params.add("act", "editbirthday");
			params.add("birthday", birth.getText().toString());
		}
		System.out.println(birth.getText().toString());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			// The parsed reply carries no payload; only its success flag and message are used.
			Msg<Null> msg;

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();

				try {
					msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						// This callback runs on the worker thread's Looper, so the toast is moved
						// onto the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToolToast.showShort(context, "修改成功！");
							}
						});
					} else {
						// A failure reported by the server is only logged, and the gender or date
						// already shown on screen is left as it is.
						Log.i(TAG, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the worker thread ends in either
				// case.
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
					}
				});
			}
		});
	}

	/**
	 * Request codes 10, 20 and 30 differ from the photo codes 1, 2 and 3, so a single switch in
	 * onActivityResult can tell every result apart.
	 */
	public static final int resultcode_nickname = 10; // 修改昵称请求码
	public static final int resultcode_tel = 20; // 修改手机号请求码
	public static final int resultcode_community = 30; // 修改社区请求码
	private static final String PHOTO_TYPE = "image/*";// 相册类型
	private static final int PHOTO_ZOOM = 1; // 相册请求码
	private static final int IMAGE_RESULT = 2; // 裁剪图像请求码
	private static final int PHOTO_GRAPH = 3; // 相机拍照请求码
	private Bitmap bmp; // 裁剪后的头像图片
	private File cropfile; // 裁剪后缓存图片
	private Intent intent;
	private MyProgressDialog progress;
	/**
	 * Timestamp that names the camera's output file. It is set when the camera starts and used
	 * again in onActivityResult to find the photo, so it must stay unchanged between the two.
	 */
	private long currentTime;

	/** 初始化头像PopupWindows **/
	private void initPopupwindows() {
		// 加载弹出框的布局
		mPopView = LayoutInflater.from(this).inflate(
				R.layout.user_photo_popup, null);
		// The window is full width and as tall as its content. The final true makes it focusable,
		// so it takes touches and the back key.
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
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
				// 判断SDcard上是否存在文件夹，若不存在则创建文件夹用于存放临时的照片
				File lcoalfile = new File(Environment
						.getExternalStorageDirectory(), "Muzhijie/Temp/Img/");
				File dir = new File(lcoalfile.getPath());
				if (!dir.exists()) {
					dir.mkdirs();
					System.out.println("创建文件夹成功！");
				}

				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				currentTime = System.currentTimeMillis();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(),
						"Muzhijie/Temp/Img/" + currentTime + ".jpg")));
				startActivityForResult(intent, PHOTO_GRAPH);
			}
		});

		pop_xiangce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// Picks one image from the media store. Its content Uri comes back as data under
				// PHOTO_ZOOM and goes on to the crop step.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						PHOTO_TYPE);
				startActivityForResult(intent, PHOTO_ZOOM);
			}
		});
	}

	/** 初始化sexPopupWindows **/
	private void initPopupwindowsSex() {
		// 加载弹出框的布局
		mPopView_sex = LayoutInflater.from(this).inflate(
				R.layout.user_sex_popup, null);
		mPopupWindow_sex = new PopupWindow(mPopView_sex,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		female = (TextView) mPopView_sex.findViewById(R.id.sex_popup_female);
		male = (TextView) mPopView_sex.findViewById(R.id.sex_popup_male);
		secret = (TextView) mPopView_sex.findViewById(R.id.sex_popup_secret);
		sex_cancle = (TextView) mPopView_sex.findViewById(R.id.sex_popup_cancle);

		// Each gender choice closes the popup, sets the code and label, and marks issex "1" before
		// getData1 sends the gender request.
		female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow_sex.dismiss();
				sexid = "2";
				sex.setText("女");
				issex = "1";
				getData1();
			}
		});
		male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow_sex.dismiss();
				sexid = "1";
				sex.setText("男");
				issex = "1";
				getData1();
			}
		});
		secret.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow_sex.dismiss();
				sexid = "0";
				sex.setText("保密");
				issex = "1";
				getData1();
			}
		});
		sex_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow_sex.dismiss();
			}
		});
	}

	/** 裁剪方法 **/
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop scaled to 200 by 200. Because return-data is true, the
		// cropped bitmap comes back in the "data" extra, which is read under IMAGE_RESULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_RESULT);
	}

	/** 系统方法 (重写返回的intent来获取传递的参数) **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is handled before the null check because the capture writes to the
		// file named by currentTime and usually returns no data Intent; only a successful capture
		// reaches the crop step.
		if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Muzhijie/Temp/Img/" + currentTime + ".jpg");
			startPhotoZoom(Uri.fromFile(file));
		}
		// Every case below needs the returned Intent. The "info" extra is read for all of them but
		// is used only by the three edit-screen codes.
		if (data != null) {
			// 收取传递的参数
			String info = data.getStringExtra("info");
			System.out.println("info====" + info);
			switch (requestCode) {
			case PHOTO_ZOOM: // 相册
				Uri uri = data.getData();
				startPhotoZoom(uri); // 裁剪
				break;
			case IMAGE_RESULT: // 裁剪
				// The cropped bitmap is kept in bmp so that onDestroy can recycle it.
				bmp = data.getExtras().getParcelable("data");

				// 判断SDcard上是否存在文件夹，若不存在则创建文件夹用于存放临时的照片
				File tmp = new File(Environment.getExternalStorageDirectory(),
						"Muzhijie/Temp/CropImg");
				File dir = new File(tmp.getPath());
				if (!dir.exists()) {
					dir.mkdirs();
					System.out.println("创建图片临时存放文件夹成功！");
				}

				// A new name based on the current millisecond is used for each crop. The file is
				// written at JPEG quality 100 before getData runs, because getData uploads this
				// file.
				cropfile = new File(Environment.getExternalStorageDirectory()
						+ "/Muzhijie/Temp/CropImg/"
						+ System.currentTimeMillis() + ".jpg");
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(cropfile.getPath()));
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The rounded copy is shown at once, before the upload result is known.
				head.setImageBitmap(ImageUtil.toRoundBitmap(bmp));// 加载到界面
				getData();
				break;
			case resultcode_nickname:
				name.setText(info);
				break;
			case resultcode_tel:
				tel.setText(info);
				break;
			// The community name arrives as "info", and the id and room arrive as separate extras.
			case resultcode_community:
				communityid = data.getStringExtra("communityid");
				communityname = info;
				room = data.getStringExtra("room");
				com_2.setText(info);
				break;
			}
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(!TextUtils.isEmpty(MyApplication.edittel)){
			finish();
			MyApplication.edittel = "";
		}
	}

	/** 销毁当前Activity时也销毁bmp对象 **/
	@Override
	public void onDestroy() {
		// Releases the cropped bitmap's pixels and drops the reference once the screen is gone.
		super.onDestroy();
		if (bmp != null) {
			bmp.recycle();
		}
		bmp = null;
	}
}
