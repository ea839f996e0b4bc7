/*
 * Shows a title bar over the shared single-fragment layout and places GoodBoughtListFragment,
 * built with the APIContact.我买过的商品 action, into its container.
 */
package com.selterel.activity.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.app.APIContact;
import com.selterel.fragment.store.GoodBoughtListFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.view.TitleBarView;

/** 
* @Description: 买过的商品
*/
public class GoodBoughtActivity extends MatchActionBarActivity {
	/**
	 * Adds nothing on restart, so coming back to this screen does not reload the list here.
	 */
	@Override
	protected void onRestart() { 
		super.onRestart();
 

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_fragment);

		initView();
		initviewTitle();

	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(0, 0, 8, 8, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this); 
		mTitleBarView.setTitleText("买过的商品"); 
	}
	 
	private void initView() { 

		 // replace removes any fragment already in pub_ac_fragment, so each onCreate installs a
		 // fresh list. commit schedules the change instead of running it immediately.
		 Fragment mFragment = GoodBoughtListFragment.newInstance(APIContact.我买过的商品);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.pub_ac_fragment, mFragment);
        ft.commit(); 

	}

  
 

}
