// Stand-in for the photo picker's preview screen (com.example.testpic): shows the picked
// picture at the position given in the "ID" extra; 删除 takes it out of Bimp (path, bitmap and
// decoded count), 完成 finishes. The publish screen redraws its grid from Bimp when it comes back.
package com.example.testpic;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PhotoPreviewActivity extends Activity {

	private int position;
	private ImageView image;
	private TextView index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getIntent().getIntExtra("ID", 0);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		index = new TextView(this);
		index.setTextColor(Color.WHITE);
		index.setTextSize(18);
		index.setPadding(24, 0, 0, 0);
		bar.addView(index, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button delete = new Button(this);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		bar.addView(delete);
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(done);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		show();
	}

	private void show() {
		image.setImageBitmap(Bimp.bmp.get(position));
		index.setText((position + 1) + "/" + Bimp.bmp.size());
	}

	/** Removes the shown picture; the next one shows, or the screen closes when none is left. */
	private void delete() {
		Bimp.drr.remove(position);
		Bimp.bmp.remove(position);
		Bimp.max--;
		if (Bimp.bmp.isEmpty()) {
			finish();
			return;
		}
		if (position >= Bimp.bmp.size()) {
			position = Bimp.bmp.size() - 1;
		}
		show();
	}
}
