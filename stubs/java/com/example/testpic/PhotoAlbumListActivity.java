// Stand-in for the photo picker's album screen (com.example.testpic): lists the jpg/png files
// in the device's public Pictures and DCIM directories, newest first. Tapping a picture selects
// or unselects it, up to MyPicApplication.photonum pictures in Bimp.drr in all; 完成 adds the
// selected paths to Bimp.drr and finishes. Started with startActivity: the publish screen
// reads Bimp.drr when it comes back.
package com.example.testpic;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoAlbumListActivity extends Activity {

	private final List<String> paths = new ArrayList<String>();
	private final List<String> selected = new ArrayList<String>();
	private PhotoAdapter adapter;
	private Button done;
	private int limit;
	private int cellSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		limit = MyPicApplication.photonum - Bimp.drr.size();
		cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		List<File> files = new ArrayList<File>();
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File file : files) {
			paths.add(file.getPath());
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(this);
		title.setText("相册");
		title.setTextSize(18);
		title.setPadding(24, 0, 0, 0);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		done = new Button(this);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.drr.addAll(selected);
				finish();
			}
		});
		bar.addView(done);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		if (paths.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText("没有找到图片");
			empty.setGravity(Gravity.CENTER);
			root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		} else {
			GridView grid = new GridView(this);
			grid.setNumColumns(3);
			adapter = new PhotoAdapter();
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					toggle(paths.get(position));
				}
			});
			root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		setContentView(root);
		updateDone();
	}

	/** Adds the jpg/png files under dir (hidden folders such as .thumbnails left out). */
	private void findImages(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String name = child.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (child.isDirectory()) {
				findImages(child, files);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				files.add(child);
			}
		}
	}

	private void toggle(String path) {
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= limit) {
			Toast.makeText(this, "最多只能选择" + MyPicApplication.photonum + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		done.setText("完成(" + selected.size() + "/" + Math.max(limit, 0) + ")");
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(PhotoAlbumListActivity.this);
				image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			String path = paths.get(position);
			try {
				image.setImageBitmap(Bimp.decodeScaled(path, cellSize));
			} catch (IOException e) {
				image.setImageBitmap(null);
			}
			// 选中的图片加一圈蓝色边框
			boolean isSelected = selected.contains(path);
			int border = isSelected ? cellSize / 20 : 0;
			image.setPadding(border, border, border, border);
			image.setBackgroundColor(isSelected ? 0xff33bbee : Color.TRANSPARENT);
			return image;
		}
	}
}
