// Stand-in for the photo picker's FileUtils (com.example.testpic): the PNG copies of the picked
// pictures that the publish screens upload, kept as SDPATH + name + ".PNG".
package com.example.testpic;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/Muzhijie/upload/";

	/** Saves bm as SDPATH + picName + ".PNG". */
	public static void saveBitmap(Bitmap bm, String picName) throws IOException {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, picName + ".PNG"));
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/** Deletes the copy saved by saveBitmap(bm, picName). */
	public static void delFile(String picName) {
		new File(SDPATH, picName + ".PNG").delete();
	}

	/** Deletes all the saved copies, once they are uploaded. */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
