// Stand-in for the photo picker's Bimp (com.example.testpic): the pictures picked for the item
// being published, shared as static state by the publish screen and the picker screens.
// drr holds the picked file paths; the publish screen decodes drr[max..] into bmp, so bmp[i] is
// the picture of drr[i] and max counts the ones decoded.
package com.example.testpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Bimp {

	/** 上传用图片的最长边（像素） */
	private static final int MAX_SIDE = 1000;

	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/** Decodes the picture at path, scaled down so that no side is longer than MAX_SIDE. */
	public static Bitmap revitionImageSize(Context context, String path) throws IOException {
		return decodeScaled(path, MAX_SIDE);
	}

	/** Decodes the picture at path, halved until no side is longer than maxSide. */
	static Bitmap decodeScaled(String path, int maxSide) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		int sample = 1;
		while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = decode(path, options);
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		return bitmap;
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
