/*
 * Lets the user write a share, add pictures from the camera or an album screen, and publish both.
 * Chosen paths are kept in the static Bimp.drr and decoded bitmaps in Bimp.bmp, with Bimp.max
 * counting how many paths are already decoded. GridAdapter.loading decodes the rest on a
 * background thread, saves a copy of each through FileUtils.saveBitmap, and passes each bitmap to
 * a Handler that adds it to Bimp.bmp and refreshes the grid. Publishing uploads the saved copies
 * one at a time, each success starting the next, and only after the last one calls addShare with
 * the joined urls. onDestroy clears the Bimp state.
 */
package com.selterel.activity.share;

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
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;

import com.example.testpic.Bimp;
import com.example.testpic.FileUtils;
import com.example.testpic.MyPicApplication;
import com.example.testpic.PhotoAlbumListActivity;
import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.app.MyApplication;
import com.selterel.entity.ImgUrl;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolToast;
import com.selterel.view.TitleBarViewText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 发布分享：文字加图片（至少一张：首页的社区分享显示每条的第一张图），图片逐张上传后随分享一起提交
 */
public class ShareAddActivity extends MatchActionBarActivity {
	private EditText content;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private User user;

	// 上传多张图片
	int conut = 0;
	/**
	 * Upload paths built by submit, in the same order as Bimp.drr.
	 */
	List<String> list = new ArrayList<String>();
	String urllist = ""; // 已上传的图片地址，逗号分隔

	private static final int TAKE_PICTURE = 30;
	/**
	 * The camera's output path, kept from photo() until onActivityResult, which does not read a
	 * path from the result intent.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_add);
		// Cleared on entry, so the flag is true afterwards only if addShare succeeds on this
		// screen.
		MyApplication.is_refresh_share = false;
		user = LoginInterceptor.getUserInfo(context);
		initviewTitle();
		initview();
	}

	// 从相册选图返回时，解码新选的图片
	@Override
	protected void onRestart() {
		// update() starts a background decode of any paths added while the screen was away, such
		// as the photo added by onActivityResult.
		adapter.update();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清空选图，下一个发布界面从空开始
		Bimp.bmp.clear();
		Bimp.drr.clear();
		// max goes back to 0 together with the two lists, so it stays within drr's size.
		Bimp.max = 0;
	}

	private void initviewTitle() {
		TitleBarViewText mTitleBarView = (TitleBarViewText) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText("发布分享");
		mTitleBarView.setTvRight("发布");
		mTitleBarView.setTvRightOnclick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(content.getText().toString().trim())) {
					ToolToast.showShort(context, "请填写分享内容！");
				} else if (Bimp.drr.size() == 0) {
					ToolToast.showShort(context, "请选择要上传的图片！");
				} else {
					submit();
				}
			}
		});
	}

	private void initview() {
		content = (EditText) findViewById(R.id.ac_share_add_et);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一格是加号：拍照或从相册选；其他格预览（可删除）该图
				if (position == Bimp.bmp.size()) {
					new PopupWindows(ShareAddActivity.this, noScrollgridview);
				} else {
					// The qualified name picks the PhotoPreviewActivity in com.example.testpic
					// rather than the one in this package; it is given only the index.
					Intent intent = new Intent(ShareAddActivity.this, com.example.testpic.PhotoPreviewActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 逐张上传图片，全部上传后提交分享
	 */
	private void submit() {
		progress.show();
		urllist = "";
		conut = 0;
		list.clear();
		// 上传的是选图时保存的副本：FileUtils.SDPATH + 文件名 + ".PNG"
		for (int i = 0; i < Bimp.drr.size(); i++) {
			// Example: "dir/photo1.jpg" becomes "photo1" and then SDPATH + "photo1.PNG", the same
			// base name that loading() passed to FileUtils.saveBitmap.
			String fileName = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
			list.add(FileUtils.SDPATH + fileName + ".PNG");
		}
		// submit runs only when Bimp.drr is not empty, so list.get(0) exists.
		uplod(new File(list.get(0)));
	}

	// 上传图片的方法
	private void uplod(File imgFile) {
		RequestParams params = new RequestParams();
		params.add("act", "uploadimg");
		params.add("dir", "share");
		try {
			// If the file is missing, the stack trace is printed and the request is still sent
			// without imgFile.
			params.put("imgFile", imgFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Log.i("uploadFile", "content:" + content);
				Type type = new TypeToken<Msg<ImgUrl>>() {
				}.getType();
				try {
					Msg<ImgUrl> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						// Each url is followed by a comma, so two uploads give "u1,u2," with a
						// comma at the end.
						urllist = urllist + msg.getItems().getImageurl() + ",";
						conut++;
						// 全部上传完毕后提交分享，否则上传下一张
						if (conut == list.size()) {
							addShare();
						} else {
							uplod(new File(list.get(conut)));
						}
					} else {
						Log.i("uploadFile", "失败原因:" + msg.getMsg());
						ToolToast.showShort(context, "失败原因:" + msg.getMsg());
						progress.dismiss();
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
					progress.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				progress.dismiss();
			}
		});
	}

	/**
	 * 发布分享
	 */
	private void addShare() {
		// The progress dialog shown in submit is still open here; this request's callbacks close
		// it.
		RequestParams params = new RequestParams();
		params.add("act", APIContact.发布分享);
		params.add("userid", user.getUserid());
		params.add("sharecontent", content.getText().toString().trim());
		params.add("sharepic", urllist);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i(TAG, content);
				Type type = new TypeToken<Msg<Null>>() {
				}.getType();
				try {
					Msg<Null> msg = gson.fromJson(content, type);
					if (msg.isSuccess()) {
						ToolToast.showShort(context, "发布成功！");
						// 分享列表返回时重新加载
						MyApplication.is_refresh_share = true;
						finish();
					} else {
						Log.i(TAG, "失败原因:" + msg.getMsg());
						ToolToast.showShort(context, "失败原因:" + msg.getMsg());
					}
				} catch (Exception e) {
					Log.i(TAG, "数据解析失败!");
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				ToolToast.showShort(context, "获取数据失败，请查看网络连接！");
				progress.dismiss();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		/**
		 * 图片之后多一格加号
		 */
		public int getCount() {
			// One more than the decoded bitmaps, which leaves room for the add cell.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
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
				// 图片数已满时隐藏加号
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
		 * Created with no Looper argument on the thread that built the adapter (onCreate's), so
		 * Bimp.bmp is changed and the grid refreshed on that thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The last message from loading carries no bitmap and only refreshes the grid.
					if (msg.obj != null) {
						Bimp.bmp.add((Bitmap) msg.obj);
					}
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * 后台解码 Bimp.drr 中尚未解码的图片，并保存一份待上传的副本
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					// Locking on Bimp.class keeps two loading threads, one from initview and one
					// from onRestart, from decoding the same index at once.
					synchronized (Bimp.class) {
					// Decodes from index max to the end of drr. A path that fails is removed, so
					// the same index then holds the next path and max does not advance.
					while (Bimp.max != Bimp.drr.size()) {
						String path = Bimp.drr.get(Bimp.max);
						Bitmap bm;
						try {
							bm = Bimp.revitionImageSize(getApplicationContext(), path);
						} catch (IOException e) {
							// 读不出的图片不再保留
							e.printStackTrace();
							Bimp.drr.remove(Bimp.max);
							continue;
						}
						// The file name without its folder or extension: "dir/photo1.jpg" gives
						// "photo1", the name submit later rebuilds.
						String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
						try {
							FileUtils.saveBitmap(bm, "" + newStr);
						} catch (IOException e) {
							// A failed save is only logged; the bitmap is still shown and max
							// still advances.
							e.printStackTrace();
						}
						Bimp.max += 1;
						Message message = new Message();
						message.what = 1;
						message.obj = bm;
						handler.sendMessage(message);
					}
					}
					// Sent even when nothing new was decoded, so the grid is redrawn after each
					// update().
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * A full-screen popup at the bottom with camera, album and cancel buttons; each button
	 * dismisses the popup before it acts.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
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
					Intent intent = new Intent(ShareAddActivity.this, PhotoAlbumListActivity.class);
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

	// 照相的调用
	private void photo() {
		// The folder under external storage is created if missing, and the file is named with the
		// current time in milliseconds plus ".png".
		File dir = new File(Environment.getExternalStorageDirectory() + MyApplication.take_photo_path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".png");
		// 拍照结果不带路径，先记下
		path = file.getPath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照成功且未满张数时加入选图，返回时 onRestart 解码
		if (requestCode == TAKE_PICTURE && Bimp.drr.size() < MyPicApplication.photonum && resultCode == RESULT_OK) {
			Bimp.drr.add(path);
		}
	}
}
