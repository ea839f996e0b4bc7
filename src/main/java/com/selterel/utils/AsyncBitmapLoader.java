/*
 * Returns a Bitmap for an image URL by trying three sources in order: an in-memory map of soft
 * references, then a file in the external-storage image directory named after the URL's last path
 * segment, then a background download. Each source also posts the bitmap to the caller's
 * ImageCallBack through a Handler created on every call. The callback therefore runs on the thread
 * that called loadBitmap, and that thread needs a Looper. A download returns null at once; the
 * thread later fills the map, writes a PNG copy to disk and posts the result.
 */
package com.selterel.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

//通过异步获取图片示例 
@SuppressLint("HandlerLeak")
public class AsyncBitmapLoader {
	/**
	 * The map is keyed by the full URL. Soft references let the runtime reclaim bitmaps under
	 * memory pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;
	File lcoalfile = new File(Environment.getExternalStorageDirectory(),AbAppConfig.DOWNLOAD_IMAGE_DIR);
	String localPath = lcoalfile.getPath() + "/";
	public AsyncBitmapLoader() {
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
			final ImageCallBack imageCallBack) {
		// The Handler binds to the calling thread's Looper, so imageLoad is delivered there even
		// when the message comes from the download thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);
			}
		};
		// 如果缓存过就会从缓存中取出数据
		if (imageCache.containsKey(imageURL)) {
			// If the URL is in the map but its bitmap was reclaimed, neither branch returns.
			// Control then skips the disk lookup and goes straight to a new download.
			SoftReference<Bitmap> reference = imageCache.get(imageURL);
			Bitmap bitmap1 = reference.get();
			if (bitmap1 != null) {
				// 回调加载图片
				Message msg = handler.obtainMessage(0, bitmap1);
				handler.sendMessage(msg);
				return bitmap1;
			}
		}else{ 
			// 取缓存路径下的图片
			String bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
			File cacheDir = new File(localPath);
			File[] cacheFiles = cacheDir.listFiles();
			// i ends at the index of the matching file, or at cacheFiles.length when none matches.
			// For example, for ".../a/b.png" the name sought is "b.png".
			int i = 0;     
			if (null != cacheFiles) {
				for (; i < cacheFiles.length; i++) { 
					if (bitmapName.equals(cacheFiles[i].getName())) {
						break; 
					}  
				} 
				if (i < cacheFiles.length) { 
					// The file is decoded twice, once for the callback and once for the return
					// value, so the two are separate Bitmap objects.
					Message msg = handler.obtainMessage(0, BitmapFactory.decodeFile(localPath+bitmapName)); 
					handler.sendMessage(msg);
					return BitmapFactory.decodeFile(localPath + bitmapName);//从SD卡取出图片
				}
			} 
		}
		// 如果缓存中没有就开启一个线程下载图片
		new Thread() {
			// Runs off the calling thread. A null stream, or a stream that fails to decode, ends
			// the thread without calling back.
			public void run() {
				// 下载图片
				InputStream bitmapIs = HttpUtil.getStreamFromURL(imageURL);
				if (bitmapIs != null) {
					final Bitmap bitmap = BitmapFactory
							.decodeStream(bitmapIs);// 将下载后存入缓存
					try {
						bitmapIs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bitmap == null) {
						return;
					}
					// Only downloaded bitmaps are put in the map; images found on disk are not.
					imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
					File dir = new File(localPath);  
					if (!dir.exists()) {  
						dir.mkdirs();
						System.out.println("创建文件夹成功！");
					}
					// The file name is the text after the last slash, the same name the disk
					// lookup searches for.
					File bitmapFile = new File(localPath  
							+ imageURL.substring(imageURL.lastIndexOf("/") + 1));      
					if (!bitmapFile.exists()) {  
						try {  
							bitmapFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						FileOutputStream fos = new FileOutputStream(bitmapFile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
					} catch (FileNotFoundException e) { 
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage(0, bitmap);
					handler.sendMessage(msg);
				}
			}
		}.start(); 
		// Null means the image will arrive only through the callback.
		return null; 
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
