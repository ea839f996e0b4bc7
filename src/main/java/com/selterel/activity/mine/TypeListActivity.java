/*
 * Shows a list handed over as a JSON string in the "list" extra and returns the entry the user
 * taps. Gson parses the string into TypeList objects for a TypeAdapter. A tap serializes that one
 * element back to JSON as the "TypeList" extra and finishes, using the "resultcode" extra as the
 * result code.
 */
package com.selterel.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.adapter.TypeAdapter;
import com.selterel.entity.TypeList;
import com.selterel.mthumbstreet.R;
import com.selterel.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TypeListActivity extends Activity {

	private Intent intent;

	private ListView listview;
	private TypeAdapter aAdapter;

	String title, liststr;
	int code;
	private Gson gson = new Gson();
	private List<TypeList> list = new ArrayList<TypeList>();

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_no_pull_list);
		initviewTitle();
		initView();
	}

	private void initviewTitle() {
		intent = getIntent();
		title = intent.getStringExtra("title");
		liststr = intent.getStringExtra("list");
		Type type = new TypeToken<List<TypeList>>() {
		}.getType();
		// Must run before initView, which hands this list to the adapter.
		list = gson.fromJson(liststr, type);
		code = intent.getIntExtra("resultcode", 0);
		System.out.println("liststr==" + liststr + "   size==" + list.size());
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText(title);
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.pub_list_lv);
		aAdapter = new TypeAdapter(this, list);
		listview.setAdapter(aAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent resultIntent = new Intent();
				// The caller receives JSON and has to parse it back into a TypeList.
				resultIntent.putExtra("TypeList",
						gson.toJson(list.get(position)));
				setResult(code, resultIntent);
				finish();
			}
		});
	}

}
