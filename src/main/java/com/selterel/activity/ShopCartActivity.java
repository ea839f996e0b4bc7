/*
 * Shows the shopping cart by placing a ShopCartFragment into the fg_shop_cart container when the
 * activity is created.
 */
package com.selterel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.selterel.fragment.ShopCartFragment;
import com.selterel.mthumbstreet.R;

/**
 * 购物车
 */
public class ShopCartActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cart);
		initview();
	}
	
	private void initview() {
		// This runs on every onCreate, including recreation, and replace swaps out any fragment
		// already in the container instead of stacking a second one.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ShopCartFragment shopf = new ShopCartFragment();
		ft.replace(R.id.fg_shop_cart, shopf);
		ft.commit();
	}
	
}
