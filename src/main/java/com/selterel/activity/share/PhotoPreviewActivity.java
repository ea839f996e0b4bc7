/*
 * A full-screen pager of goods pictures decoded from the JSON in the "List<GoodPic>" extra. It
 * opens at the index given by "ID" and shows "current/total" in the title. The list has to be
 * parsed before initviewTitle and initViewPager, because both read its size. Each page is a new
 * ImageView whose picture is fetched by the base class's image loader; destroyItem removes that
 * view from the container.
 */
package com.selterel.activity.share;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.MyApplication;
import com.selterel.entity.newvs.GoodPic;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.ToolImage;
import com.selterel.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 图片预览：左右滑动查看 "List<GoodPic>"（JSON）中的图片，从第 "ID" 张开始
 */
public class PhotoPreviewActivity extends MatchActionBarActivity {
	private ViewPager mPager;
	private List<GoodPic> list;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_photo_preview);
		intent = getIntent();
		// A zero-based index. A missing extra gives 0, which shows as "1/n".
		position = intent.getIntExtra("ID", 0);
		Type type = new TypeToken<List<GoodPic>>() {
		}.getType();
		list = gson.fromJson(intent.getStringExtra("List<GoodPic>"), type);
		initviewTitle();
		initViewPager();
	}

	private void initviewTitle() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		// Example: position 2 in a list of 5 shows "3/5".
		mTitleBarView.setTitleText((position + 1) + "/" + list.size());
	}

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so comparing
				// identities is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView img = new ImageView(PhotoPreviewActivity.this);
				universalimageloader.displayImage(list.get(position).getUrl(), img,
						ToolImage.getFadeOptions(MyApplication.loadingImageResId, MyApplication.errorImageResid, MyApplication.emptyImageResId));
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Set after the adapter, so the index is checked against getCount.
		mPager.setCurrentItem(position);
		// 标题显示当前是第几张
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTitleBarView.setTitleText((position + 1) + "/" + list.size());
			}
		});
	}
}
