/*
 * Lets a seller create a new product or edit an existing one, depending on whether a "goodid"
 * extra is present. On start it fetches the category list on a looper thread, then loads the
 * existing product from the server or restores a draft saved in shared preferences. The cover
 * image comes from the camera or gallery, goes through a 4:3 crop and is written to a temporary
 * JPEG held in cropfile. Extra photos are tracked as paths in Bimp.drr and bitmaps in Bimp.bmp and
 * shown by GridAdapter. Submit uploads the cover, then each extra photo one at a time, and finally
 * posts either the publish or the edit request.
 */
package com.selterel.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.selterel.entity.TypeList;
import com.selterel.entity.newvs.GoodManageInfo;
import com.selterel.entity.newvs.GoodManageInfoSave;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.MsgList;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.AbAppConfig;
import com.selterel.utils.AsyncBitmapLoader;
import com.selterel.utils.DensityUtil;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.ImageUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.SharedUtil;
import com.selterel.utils.TimeUtil;
import com.selterel.utils.ToolToast;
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

/**
 * 商品管理
 * 
 */
public class GoodManageAddActivity extends MatchActionBarActivity implements
		View.OnClickListener, View.OnTouchListener {
	// 标题
	private String title;
	// PopupWindow对象
	private PopupWindow mPopupWindow;
	// PopupWindow布局文件
	private View mPopView;
	private TextView pop_paizhao;
	private TextView pop_xiangce;
	private TextView pop_cancle;
	private EditText type;
	private EditText name, no, stock, price, oriprice, intro;
	private RelativeLayout rl_type;
	private ImageView img;
	private TextView tip;
	private Button submit, save;
	private User user;
	private String goodid;
	/**
	 * Stays null until the category request succeeds; the category row refuses to open the picker
	 * while it is null.
	 */
	private List<TypeList> tlist;
	/**
	 * Starts empty. Its typeid is sent by save and submit. It is replaced by the picker result
	 * (request code 10) or gets only its typeid from loaded or draft data.
	 */
	private TypeList typeList = new TypeList();
	private GoodManageInfo minfo;
	private Gson gson = new Gson();
	private CheckBox isRecommend;
	/**
	 * Mirrors the recommend checkbox as "0" or "1" and is sent as the isRecommend parameter.
	 */
	private String isRecommend_value = "0";
	private RadioGroup goodtype_rg;
	/**
	 * Holds only "1", "2" or "3" from the radio group. The view fillers map it back with
	 * getChildAt(goodtype - 1), so the radio buttons' child order must match these values.
	 */
	private String goodtype = "1";
	/**
	 * Comma-joined URLs of the uploaded extra photos, each followed by a comma, e.g. "u1,u2,".
	 */
	String urllist = "";
	String imageurl = "";
	/**
	 * Counts the uploads finished in the current submit chain; 0 means the next success is the
	 * cover.
	 */
	int conut = 0;
	/**
	 * Local paths of the extra photos waiting to be uploaded, rebuilt on each submit from
	 * Bimp.drr.
	 */
	List<String> list = new ArrayList<String>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends Looper.loop() on the category thread started by getData2, letting that thread
		// finish.
		if (dataLooper != null) {
			dataLooper.quit();
		}
		// The photo lists are static, so they are emptied here to keep them from appearing in the
		// next screen that uses them; max goes back to 0 so decoding restarts from index 0.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		// With drr empty and max 0, loading finds max == size at once and only posts a refresh.
		adapter.update();
	}

	@Override
	protected void onRestart() {
		Log.i("test", "onRestart");
		// Re-runs loading so entries of Bimp.drr past Bimp.max, such as the camera path added in
		// onActivityResult, are decoded and shown.
		adapter.update();
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_manage_add);
		// The user is needed for the userid parameter of the category, publish and edit requests.
		user = LoginInterceptor.getUserInfo(getApplicationContext());
		// Reset here and set to true only after a successful publish or edit.
		MyApplication.is_refresh_good_manage = false;
		// Init creates the adapter, which onDestroy, onRestart and the loaders use. getData2 runs
		// last because its callbacks write to views bound by initview.
		Init();
		initviewTitle();
		initview();
		initPopupwindows();
		getData2();
	}

	private void initviewTitle() {
		intent = getIntent();
		// A null goodid means a new product: submit then publishes. Otherwise the product is
		// loaded by getData1 and submit edits it.
		goodid = intent.getStringExtra("goodid");
		title = intent.getStringExtra("title");
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		// 设置标题栏的样式及内容
		mTitleBarView.setCommonTitle(0, 0, 8, 8, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText(title);
	}

	private void initview() {
		rl_type = (RelativeLayout) findViewById(R.id.good_manage_add_rl_type);
		img = (ImageView) findViewById(R.id.good_manage_add_iv_img);
		tip = (TextView) findViewById(R.id.good_manage_add_tv_tip);
		type = (EditText) findViewById(R.id.good_manage_add_type);
		name = (EditText) findViewById(R.id.good_manage_add_goodname);
		no = (EditText) findViewById(R.id.good_manage_add_no);
		stock = (EditText) findViewById(R.id.good_manage_add_stock);
		price = (EditText) findViewById(R.id.good_manage_add_price);
		oriprice = (EditText) findViewById(R.id.good_manage_add_priceo);
		intro = (EditText) findViewById(R.id.good_manage_add_et);
		isRecommend = (CheckBox) findViewById(R.id.good_manage_add_cb);
		goodtype_rg = (RadioGroup) findViewById(R.id.good_manage_add_rg);
		submit = (Button) findViewById(R.id.good_manage_edit_btn_submit);
		save = (Button) findViewById(R.id.good_manage_edit_btn_save);
		rl_type.setOnClickListener(this);
		img.setOnClickListener(this);
		submit.setOnClickListener(this);
		save.setOnClickListener(this);
		// The category is set only through the picker, and the number is prefilled below from the
		// current time, so neither can be typed.
		type.setEnabled(false);
		no.setEnabled(false);
		isRecommend
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The good-type radio group only shows while the product is recommended;
						// the chosen goodtype stays in place when it is hidden.
						if (isChecked) {
							isRecommend_value = "1";
							goodtype_rg.setVisibility(View.VISIBLE);
						} else {
							isRecommend_value = "0";
							goodtype_rg.setVisibility(View.GONE);
						}
					}
				});

		goodtype_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// An id matching none of the three buttons leaves goodtype unchanged.
						if (checkedId == R.id.good_manage_add_rb_type1) {
							goodtype = "1";
						}
						if (checkedId == R.id.good_manage_add_rb_type2) {
							goodtype = "2";
						}
						if (checkedId == R.id.good_manage_add_rb_type3) {
							goodtype = "3";
						}

					}
				});

		// Default number for a new product; loaded or draft data overwrite it with their goodsku.
		no.setText(TimeUtil.getTimeSecond(System.currentTimeMillis()));
		// 防止ScrollView嵌套EdittView无法滑动的问题
		intro.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.good_manage_add_et:
			// While a finger is on the intro field the parent may not intercept, so the field
			// scrolls its own text; ACTION_UP hands scrolling back to the parent. Returning false
			// lets the EditText still process the event.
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

	@Override
	public void hideInput() {
		// Without a focused view there is no window token to hide the keyboard from.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.good_manage_add_iv_img:
			// Hides the keyboard, then shows the cover-picture popup, whose buttons lead to the
			// camera or the gallery.
			hideInput();
			// 设置背景颜色
			mPopupWindow
					.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));// 设置半透明
			mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
			// 设置动画效果
			mPopupWindow.setAnimationStyle(R.style.app_pop);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(mPopView);
			break;
		case R.id.good_manage_add_rl_type:

			// The picker gets the categories as JSON and returns the chosen one under request code
			// 10, handled in onActivityResult.
			if (tlist != null) {
				intent = new Intent(getApplicationContext(),
						TypeListActivity.class);
				intent.putExtra("title", "类别");
				intent.putExtra("list", gson.toJson(tlist));
				intent.putExtra("resultcode", 10);
				startActivityForResult(intent, 10);
			} else {
				Toast.makeText(getApplicationContext(),
						"亲，请您先添加分类再来尝试吧！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.good_manage_edit_btn_save:

			// Stores a draft as JSON under "share_goodinfo". The cover is kept as the local
			// cropfile path and the extra photos as the local paths in Bimp.drr;
			// initViewcontentByShare restores them for a new product.
			GoodManageInfoSave goodinfo = new GoodManageInfoSave();
			goodinfo.setTypeid(typeList.getTypeid());
			goodinfo.setGoodname(name.getText().toString().trim());
			goodinfo.setGoodsku(no.getText().toString().trim());
			goodinfo.setOriginalprice(oriprice.getText().toString().trim());
			goodinfo.setGoodprice(price.getText().toString().trim());
			goodinfo.setStock(stock.getText().toString().trim());
			goodinfo.setGoodintro(intro.getText().toString().trim());
			goodinfo.setIsRecommend(isRecommend_value);
			// goodtype only ever holds "1", "2" or "3", so this yields 1 to 3.
			goodinfo.setGoodtype(Integer.valueOf(goodtype));

			if (cropfile != null) {
				goodinfo.setGoodpic(cropfile.getAbsolutePath());
			} else {
				goodinfo.setGoodpic("");
			}

			goodinfo.setGoodpiclist(Bimp.drr);

			SharedUtil.putString(getApplicationContext(), "share_goodinfo",
					gson.toJson(goodinfo));
			ToolToast.showShort(context, "商品信息保存成功！");
			break;
		case R.id.good_manage_edit_btn_submit:

			// Six text fields must be non-empty; the intro may stay empty. After that a cover file
			// is also required.
			if (TextUtils.isEmpty(name.getText().toString().trim())
					|| TextUtils.isEmpty(type.getText().toString().trim())
					|| TextUtils.isEmpty(no.getText().toString().trim())
					|| TextUtils.isEmpty(stock.getText().toString().trim())
					|| TextUtils.isEmpty(price.getText().toString().trim())
					|| TextUtils.isEmpty(oriprice.getText().toString().trim())) {

				Toast.makeText(getApplicationContext(), "信息不完整，请检查一下！",
						Toast.LENGTH_SHORT).show();

			} else {

				if (cropfile == null) {

					Toast.makeText(getApplicationContext(), "请选择要上传的图片！",
							Toast.LENGTH_SHORT).show();
					return;

				}

				// Each drr path is mapped to FileUtils.SDPATH plus its base name plus ".PNG",
				// using the same base name that loading passes to FileUtils.saveBitmap. Example:
				// "/x/DCIM/a123.jpg" gives imgname "a123" and the entry SDPATH + "a123.PNG".
				list.clear();
				list = new ArrayList<String>();

				for (int i = 0; i < Bimp.drr.size(); i++) {

					String imgname = Bimp.drr.get(i).substring(
							Bimp.drr.get(i).lastIndexOf("/") + 1,
							Bimp.drr.get(i).lastIndexOf("."));

					list.add(FileUtils.SDPATH + imgname + ".PNG");
				}

				// Clears the state of any earlier chain before uploading the cover, which always
				// goes first.
				conut = 0;
				urllist = "";
				img_imageurl = "";
				uplod(cropfile);
			}
			break;
		default:
			break;
		}
	}

	// 上传图片
	private void uplod(final File imgFile) {
		// The dialog stays up across the whole chain; it is dismissed on a failure here or by the
		// final publish or edit handler.
		progress.show();
		RequestParams params = new RequestParams();
		params.add("act", "uploadimg");
		params.add("dir", "image");
		try {
			// If the file does not exist the exception is only printed, and the request is sent
			// without the imgFile part.
			params.put("imgFile", imgFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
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

					// The first success is the cover; later ones are appended to urllist. Example
					// with two extra photos: cover sets img_imageurl and conut 1, then list[0] is
					// uploaded; conut 2 leads to list[1]; conut 3 ends with urllist "u1,u2,".
					if (conut != 0) {
						urllist += imageurl + ",";
					} else {
						img_imageurl = imageurl;
					}

					conut++;

					// The chain ends once the cover plus every list entry is uploaded, i.e. conut
					// == list.size() + 1. With an empty list this is true right after the cover
					// upload. conut is reset here; a new submit also resets urllist and img_imageurl.
					if (list.size() == (conut - 1)) {
						System.out.println("urllist==" + urllist);
						conut = 0;
						if (goodid != null) {
							getData();
						} else {
							getNetData4();
						}
					} else {

						// After the cover conut is 1, so index conut - 1 walks list from 0. The
						// existence check only logs; the upload runs either way.
						File f = new File(list.get(conut - 1));

						if (!f.exists()) {

							System.out.println("文件不存在！");

						} else {
							System.out.println("文件存在！");
						}
						System.out.println("地址==" + list.get(conut - 1));

						uplod(f);
					}
				} else {
					// A rejected upload stops the chain; URLs collected so far are cleared by the
					// next submit.
					Log.i("uploadFile", "失败原因:" + msg.getMsg());
					Toast.makeText(getApplicationContext(),
							"失败原因:" + msg.getMsg(), Toast.LENGTH_SHORT).show();
					progress.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(),
						"获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}

	// 数据请求
	private void getNetData4() {
		RequestParams params = new RequestParams();
		// Publishes a new product. goodpic is the uploaded cover URL and goodpiclist the
		// comma-joined URLs of the extra photos.
		params.add("act", APIContact.发布商品);
		params.add("userid", user.getUserid());
		params.add("typeid", typeList.getTypeid());
		params.add("goodname", name.getText().toString().trim());
		params.add("goodsku", no.getText().toString().trim());
		params.add("originalprice", oriprice.getText().toString().trim());
		params.add("goodprice", price.getText().toString().trim());
		params.add("stock", stock.getText().toString().trim());
		params.add("goodintro", intro.getText().toString().trim());
		params.add("goodpic", img_imageurl);
		params.add("isRecommend", isRecommend_value);
		params.add("goodtype", goodtype);
		params.add("goodpiclist", urllist);
		System.out.println("params.toString()-->" + params.toString());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				Msg<Null> msg1;
				try {
					msg1 = gson.fromJson(content, type);
					// On success the temporary files are deleted, the draft is cleared, the screen
					// closes and the product list is flagged for refresh.
					if (msg1.isSuccess()) {
						Toast.makeText(getApplicationContext(), "发布成功!",
								Toast.LENGTH_SHORT).show();
						FileUtils.deleteDir();
						SharedUtil.putString(getApplicationContext(),
								"share_goodinfo", null);
						GoodManageAddActivity.this.finish();
						MyApplication.is_refresh_good_manage = true;
					} else {
						Log.i(TAG, "失败原因:" + msg1.getMsg());
						Toast.makeText(getApplicationContext(),
								"失败原因:" + msg1.getMsg(), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(),
						"获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}

	// 数据请求
	private void getData() {
		RequestParams params = new RequestParams();
		// Same fields as publishing plus goodid. A successful edit leaves the saved draft and the
		// files in place.
		params.add("act", APIContact.修改商品信息);
		params.add("userid", user.getUserid());
		params.add("goodid", goodid);
		params.add("typeid", typeList.getTypeid());
		params.add("goodname", name.getText().toString().trim());
		params.add("goodsku", no.getText().toString().trim());
		params.add("originalprice", oriprice.getText().toString().trim());
		params.add("goodprice", price.getText().toString().trim());
		params.add("stock", stock.getText().toString().trim());
		params.add("goodintro", intro.getText().toString().trim());
		params.add("goodpic", img_imageurl);
		params.add("isRecommend", isRecommend_value);
		params.add("goodtype", goodtype);
		params.add("goodpiclist", urllist);
		System.out.println("params.toString()-->" + params.toString());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				Msg<Null> msg1;
				try {
					msg1 = gson.fromJson(content, type);
					if (msg1.isSuccess()) {
						Toast.makeText(getApplicationContext(), "修改成功",
								Toast.LENGTH_SHORT).show();
						GoodManageAddActivity.this.finish();
						MyApplication.is_refresh_good_manage = true;
					} else {
						Log.i(TAG, "失败原因:" + msg1.getMsg());
						Toast.makeText(getApplicationContext(),
								"失败原因:" + msg1.getMsg(), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(),
						"获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}

	// 数据请求
	private void getData1() {
		RequestParams params = new RequestParams();
		// Loads the product being edited. It is called from the category callback, which runs on
		// the looper thread, so view work is posted to the UI thread.
		params.add("act", APIContact.商品详细信息);
		params.add("goodid", goodid);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Type type = new TypeToken<Msg<GoodManageInfo>>() {
				}.getType();
				Msg<GoodManageInfo> msg1;
				try {
					msg1 = gson.fromJson(content, type);
					if (msg1.isSuccess()) {
						minfo = msg1.getItems();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								initViewcontent();
								File mlocalfile = new File(
										Environment
												.getExternalStorageDirectory(),
										AbAppConfig.DOWNLOAD_IMAGE_DIR);
								// Both the cover and the extra photos are expected under this
								// download directory, named by the last URL segment.
								localPath = mlocalfile.getPath() + "" + "/";

								imgName = minfo
										.getGoodpic()
										.substring(
												minfo.getGoodpic()
														.lastIndexOf("/") + 1);

								asyncBitmapLoader.loadBitmap(
										img,
										minfo.getGoodpic(),
										new AsyncBitmapLoader.ImageCallBack() {

											@Override
											public void imageLoad(
													ImageView imageView,
													Bitmap bitmap) {

												imageView
														.setImageBitmap(bitmap);
												// cropfile is set only once the cover bitmap has
												// arrived; until then submit refuses for lack of a
												// picture.
												cropfile = new File(localPath
														+ imgName);
											}
										});

								DensityUtil.setDisplayWeightRelativeLayout(
										context, img, 0.75);
								tip.setVisibility(View.GONE);
								// The extra pictures are fetched with a null view; this code only
								// uses their callbacks.
								ImageView imageView = null;
								for (int i = 0; i < minfo.getGoodpiclist()
										.size(); i++) {
									Log.i(TAG,
											"图片地址:"
													+ minfo.getGoodpiclist()
															.get(i).getUrl());
									// bitmapName is a field rewritten on every pass, so once the
									// loop ends it holds the last picture's name.
									bitmapName = minfo
											.getGoodpiclist()
											.get(i)
											.getUrl()
											.substring(
													minfo.getGoodpiclist()
															.get(i).getUrl()
															.lastIndexOf("/") + 1);
									Log.i(TAG, "本地地址:" + localPath
											+ bitmapName);
									// Each picture's expected local path enters Bimp.drr at once,
									// before its download completes.
									Bimp.drr.add(localPath + bitmapName);

									asyncBitmapLoader
											.loadBitmap(
													imageView,
													minfo.getGoodpiclist()
															.get(i).getUrl(),
													new AsyncBitmapLoader.ImageCallBack() {

														@Override
														public void imageLoad(
																ImageView imageView,
																Bitmap bitmap) {
															// num counts finished downloads. When it reaches the
															// list size, the last picture's file is checked and
															// the adapter reloads so loading decodes the new drr
															// entries.
															num++;
															System.out
																	.println("num=========="
																			+ num);

															if (num == minfo
																	.getGoodpiclist()
																	.size()) {

																System.out
																		.println("下载完毕====================");

																File f = new File(
																		localPath
																				+ bitmapName);

																if (!f.exists()) {

																	System.out
																			.println("文件不存在！");
																	System.out
																			.println("地址"
																					+ localPath
																					+ bitmapName);
																} else {
																	System.out
																			.println("文件存在！");

																	adapter.update();

																	progress.dismiss();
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
				// Runs as soon as the response is parsed, before the posted UI work and the
				// downloads run.
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				Toast.makeText(getApplicationContext(),
						"获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}

	/**
	 * URL of the uploaded cover, filled by the first success of the upload chain.
	 */
	private String img_imageurl = "";
	String localPath;
	String imgName;
	String bitmapName;
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
	/**
	 * Counts finished extra-picture downloads in getData1.
	 */
	int num = 0;
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile Looper dataLooper;

	/**
	 * Runs the category request on a new thread with its own Looper, so HttpUtil callbacks are
	 * delivered on that thread. Looper.loop() blocks until the looper is quit in onDestroy.
	 */
	private void getData2() {
		// Shown here and dismissed on each outcome of the category request or the product load
		// that follows it.
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				dataLooper = Looper.myLooper();

				getNetData2();

				Looper.loop();
			}
		}).start();
	}

	private void getNetData2() {
		RequestParams params = new RequestParams();
		// Fetches the user's product categories. Every branch below either continues loading or
		// dismisses the dialog.
		params.add("act", APIContact.商品类别列表);
		params.add("userid", user.getUserid());
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				Type type1 = new TypeToken<MsgList<TypeList>>() {
				}.getType();
				MsgList<TypeList> msg1;
				try {
					msg1 = gson.fromJson(content, type1);
					if (msg1.isSuccess()) {
						// tlist must be set before getData1 or initViewcontentByShare, because
						// both look up the category name in it.
						tlist = msg1.getItems();

						if (goodid != null) {
							getData1();
						} else {

							// 读取商品信息
							final GoodManageInfoSave goodinfo = gson
									.fromJson(
											SharedUtil
													.getString(context,
															"share_goodinfo"),
											GoodManageInfoSave.class);

							if (goodinfo != null) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										initViewcontentByShare(goodinfo);
									}
								});
							}

							progress.dismiss();

						}

					} else {
						Log.i(TAG, "失败原因:" + msg1.getMsg());
						// The user has no categories or the request was rejected, so the form
						// stays empty.
						ToolToast.showShort(context, "亲，请您先添加分类再来添加商品吧！");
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
				Toast.makeText(getApplicationContext(),
						"获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		});
	}

	private void initViewcontentByShare(GoodManageInfoSave minfo) {

		name.setText(minfo.getGoodname());
		String info = minfo.getGoodintro();
		// Removes paragraph tags so the intro shows as plain text.
		info = info.replaceAll("<p>", "");
		info = info.replaceAll("</p>", "");
		intro.setText(info);
		no.setText(minfo.getGoodsku());
		stock.setText(minfo.getStock());
		price.setText(minfo.getGoodprice());
		oriprice.setText(minfo.getOriginalprice());

		// Shows the name of the category whose typeid matches; with no match the field keeps its
		// old text.
		for (int i = 0; i < tlist.size(); i++) {
			if (tlist.get(i).getTypeid().equals(minfo.getTypeid())) {
				type.setText(tlist.get(i).getTypename());
			}
		}

		// Only the typeid is restored into typeList; submit sends typeid alone, so the name is not
		// needed.
		typeList.setTypeid(minfo.getTypeid());

		if (minfo.getIsRecommend().equals("0")) {
			isRecommend.setChecked(false);
			goodtype_rg.setVisibility(View.GONE);
		} else {
			isRecommend.setChecked(true);
			goodtype_rg.setVisibility(View.VISIBLE);
		}

		// goodtype 1 selects the first child, 2 the second, 3 the third.
		RadioButton rb = (RadioButton) goodtype_rg.getChildAt(minfo
				.getGoodtype() - 1);
		rb.setChecked(true);

		// The draft stores the cover as a local path, which becomes cropfile again, so submit can
		// upload it without a new pick.
		if (!TextUtils.isEmpty(minfo.getGoodpic())) {
			File imgfile = new File(minfo.getGoodpic());

			if (imgfile != null) {
				cropfile = new File(minfo.getGoodpic());
				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) img
						.getLayoutParams(); // 取控件当前的布局参数
				// Width is the screen width minus 30dp and height is 3/4 of it with integer
				// division. Example: 1080 - 90 = 990, 990 / 4 = 247, times 3 = 741.
				int width = DensityUtil.getDisplayWidth(context)
						- DensityUtil.dip2px(context, 30);
				linearParams.width = width;
				// 宽高比 4:3
				linearParams.height = ((width) / 4) * 3;

				img.setLayoutParams(linearParams);
				img.setImageBitmap(ImageUtil.getBitmap(cropfile));
			}
		}

		// The draft photo list is restored only if its first path still exists; it replaces
		// Bimp.drr and update decodes from Bimp.max onward.
		if (minfo.getGoodpiclist().size() > 0
				&& FileUtils.fileIsExists(minfo.getGoodpiclist().get(0))) {

			Bimp.drr = minfo.getGoodpiclist();
			adapter.update();
		}
	}

	/**
	 * Fills the form from the loaded product; getData1 handles the pictures itself.
	 */
	private void initViewcontent() {
		name.setText(minfo.getGoodname());
		String info = minfo.getGoodintro();
		info = info.replaceAll("<p>", "");
		info = info.replaceAll("</p>", "");
		intro.setText(info);
		no.setText(minfo.getGoodsku());
		stock.setText(minfo.getStock());
		price.setText(minfo.getGoodprice());
		oriprice.setText(minfo.getOriginalprice());

		for (int i = 0; i < tlist.size(); i++) {
			if (tlist.get(i).getTypeid().equals(minfo.getTypeid())) {
				type.setText(tlist.get(i).getTypename());
			}
		}

		typeList.setTypeid(minfo.getTypeid());

		if (minfo.getIsRecommend().equals("0")) {
			isRecommend.setChecked(false);
			goodtype_rg.setVisibility(View.GONE);
		} else {
			isRecommend.setChecked(true);
			goodtype_rg.setVisibility(View.VISIBLE);
		}

		RadioButton rb = (RadioButton) goodtype_rg.getChildAt(minfo
				.getGoodtype() - 1);
		rb.setChecked(true);
	}

	private void initPopupwindows() {
		// Popup for the cover picture with camera, gallery and cancel entries.
		mPopView = LayoutInflater.from(this).inflate(
				R.layout.user_photo_popup, null);
		mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_cancle = (TextView) mPopView.findViewById(R.id.chat_app_cancle);
		pop_paizhao = (TextView) mPopView
				.findViewById(R.id.phone_popup_paizhao);
		pop_xiangce = (TextView) mPopView.findViewById(R.id.phone_popup_xiangce);
		/*
		 * 设置按钮的监听
		 */
		// 取消
		pop_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// 相机
		pop_paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();

				// Makes sure DCIM/camera/ exists before the camera is told to write there.
				File lcoalfile = new File(
						Environment.getExternalStorageDirectory(), imgpath);
				File dir = new File(lcoalfile.getPath());
				// 判断文件夹是否存在，如果不存在，创建文件夹
				if (!dir.exists()) {
					dir.mkdirs();
					System.out.println("创建文件夹成功！");
				}
				// 调用系统的拍照功能
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Kept so onActivityResult can rebuild the same file name when the camera returns.
				currentTime = System.currentTimeMillis();
				// 指定调用相机拍照后照片的储存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), imgpath
								+ currentTime + ".jpg")));
				startActivityForResult(intent, PHOTO_GRAPH);
			}
		});
		// 相册
		pop_xiangce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						PHOTO_TYPE);
				// The picked image's URI returns under PHOTO_ZOOM and is passed on to the crop.
				startActivityForResult(intent, PHOTO_ZOOM);

			}
		});
	}

	/**
	 * Request codes 1, 2 and 3 here, 10 for the category picker and 30 for the grid camera must
	 * stay distinct, because onActivityResult dispatches on them.
	 */
	private static final String PHOTO_TYPE = "image/*";// 相册的类型
	private static final int PHOTO_ZOOM = 1; // 相册
	private static final int IMAGE_RESULT = 2; // 结果
	private static final int PHOTO_GRAPH = 3; // 拍照
	/**
	 * Cover image file. It is set by the crop result, the edit-load callback or the draft restore;
	 * submit needs it.
	 */
	private File cropfile; // 裁剪后的图片文件
	/**
	 * Bitmap returned by the crop in the "data" extra.
	 */
	private Bitmap bmp; // 图片流
	private String imgpath = "DCIM/camera/"; // 拍照图片存放的文件夹
	private long currentTime;

	/**
	 * 启动图片裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a 4:3 crop of 400 by 300 pixels returned as a bitmap in the result extras,
		// which the IMAGE_RESULT branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, PHOTO_TYPE);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, IMAGE_RESULT);

	}

	// 相册上传
	// -----------------------------------------------------------------
	private GridView noScrollgridview;
	private GridAdapter adapter;

	/**
	 * Output path of the latest grid camera shot, set by photo and read when TAKE_PICTURE returns.
	 */
	private String path = "";

	public void Init() {

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		// A transparent selector, so tapping a cell shows no highlight.
		noScrollgridview.setSelector(new ColorDrawable(0));
		adapter = new GridAdapter(this);
		// Starts decoding whatever Bimp.drr already holds before the grid is attached.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				hideInput();

				// The last cell, at index bmp.size(), is the add cell and opens the source
				// chooser; other cells open a preview with their index as "ID".
				if (arg2 == Bimp.bmp.size()) {

					new PopupWindows(GoodManageAddActivity.this,
							noScrollgridview);

				} else {

					Intent intent = new Intent(GoodManageAddActivity.this,
							PhotoPreviewActivity.class);
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});

	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private boolean shape;
		private int selectedPosition = -1;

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

		@Override
		public int getCount() {
			// One cell per decoded bitmap plus the trailing add cell.
			return (Bimp.bmp.size() + 1);
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.image.setVisibility(View.VISIBLE);
			// The add cell shows a plus icon but is hidden once the bitmap count reaches
			// MyPicApplication.photonum. Example: with photonum 9 and 9 bitmaps, the tenth cell is
			// blank.
			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.jia));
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
		 * Created while the adapter is built on the main thread, so refreshes sent from the
		 * loading thread run notifyDataSetChanged on the main thread.
		 */
		Handler handler = new Handler() {
			@Override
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
		 * A background thread decodes Bimp.drr from Bimp.max to the end, appends each bitmap to
		 * Bimp.bmp and saves a copy under its base name. It posts a refresh after each picture and
		 * once more when done. Example: 3 paths with max 1 decode indices 1 and 2.
		 */
		public void loading() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								System.out.println(path);
								Bitmap bm = Bimp.revitionImageSize(
										getApplicationContext(), path);
								Bimp.bmp.add(bm);
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));

								// A failed save deletes the partial file and only reports it; the
								// bitmap stays in bmp and max still advances.
								try {
									FileUtils.saveBitmap(bm, "" + newStr);

								} catch (Exception e) {

									Log.i(TAG, "图片保存异常！！");
									ToolToast.showShort(context, "图片保存异常！！");
									FileUtils.delFile(newStr);
									e.printStackTrace();
								}

								// Advanced only after the add, so bmp index i always belongs to
								// drr index i.
								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								// A path that cannot be decoded is dropped, so drr keeps matching bmp.
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
				}
			}).start();
		}
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cover camera shot: the same path, built from imgpath and currentTime, is sent to the
		// crop.
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照
		if (requestCode == PHOTO_GRAPH && resultCode == Activity.RESULT_OK) {
			File file = new File(Environment.getExternalStorageDirectory(),
					imgpath + currentTime + ".jpg");
			startPhotoZoom(Uri.fromFile(file));
		}
		// 相机上传
		if (requestCode == TAKE_PICTURE) {
			Log.i("test", "Bimp.drr.size()======" + Bimp.drr.size());
			Log.i("test", "path=====" + path);
			if (Bimp.drr.size() < MyPicApplication.photonum
					&& resultCode == Activity.RESULT_OK) {
				Bimp.drr.add(path);
				Log.i("test", "dddddd=====" + Bimp.drr.get(0));
			}
			Log.i("test", "eeeeeeeeeeeeeeeeee");
		}

		// The gallery, crop and category results read their payload from data, so they are skipped
		// when it is null.
		if (data != null) {
			switch (requestCode) {
			case PHOTO_ZOOM: // 相册
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;
			case IMAGE_RESULT: // 结果
				Bundle extras = data.getExtras();
				bmp = extras.getParcelable("data"); // 获取图片流

				File tmp = new File(
						Environment.getExternalStorageDirectory(),
						"Muzhijie/Temp/CropImg");
				File dir = new File(tmp.getPath());
				// 判断文件夹是否存在，如果不存在，创建文件夹
				if (!dir.exists()) {
					dir.mkdirs();
					System.out.println("创建图片临时存放文件夹成功！");
				}
				// The crop result goes to a new JPEG named by the current milliseconds, at quality
				// 100; this file becomes the cover for submit.
				cropfile = new File(Environment.getExternalStorageDirectory()
						+ "/Muzhijie/Temp/CropImg/"
						+ System.currentTimeMillis() + ".jpg");
				// 保存到文件
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(cropfile.getPath()));
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The same 4:3 sizing as in initViewcontentByShare, e.g. 990 wide gives 741 high.
				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) img
						.getLayoutParams(); // 取控件当前的布局参数
				int width = DensityUtil.getDisplayWidth(context)
						- DensityUtil.dip2px(context, 30);
				linearParams.width = width;
				// 宽高比 4:3
				linearParams.height = ((width) / 4) * 3;

				img.setLayoutParams(linearParams);
				img.setImageBitmap(bmp); // 显示图片
				tip.setVisibility(View.GONE);

				break;

			// The category picker returns the chosen TypeList as JSON under "TypeList", which
			// replaces typeList as a whole.
			case 10:
				String info = data.getStringExtra("TypeList");
				typeList = gson.fromJson(info, TypeList.class);
				System.out.println("info====" + info);
				type.setText(typeList.getTypename());

				break;
			}
		}

	}

	/**
	 * Full-screen chooser for grid photos. Camera goes to photo, album opens
	 * PhotoAlbumListActivity without waiting for a result, and cancel only closes it.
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

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is set so outside touches and back can dismiss the popup on
			// older platform versions.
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
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					photo();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					Intent intent = new Intent(GoodManageAddActivity.this,
							PhotoAlbumListActivity.class);
					startActivity(intent);

				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	private static final int TAKE_PICTURE = 30;

	private void photo() {
		System.out.println("run photo!!!");

		File lcoalfile = new File(
				Environment.getExternalStorageDirectory(),
				MyApplication.take_photo_path);
		File dir = new File(lcoalfile.getPath());
		// 判断文件夹是否存在，如果不存在，创建文件夹
		if (!dir.exists()) {
			dir.mkdirs();
		}

		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is the current milliseconds plus ".png"; the path is kept for
		// onActivityResult, since the camera writes directly to the EXTRA_OUTPUT URI.
		File file = new File(Environment
				.getExternalStorageDirectory()
				+ MyApplication.take_photo_path, String.valueOf(System
				.currentTimeMillis())
				+ ".png");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
}
