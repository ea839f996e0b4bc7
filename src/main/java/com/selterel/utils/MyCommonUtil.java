/*
 * Opens the phone dialer with a number filled in, either at once or when a given view is clicked.
 * ACTION_DIAL only prefills the number; the user must still place the call.
 */
package com.selterel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public class MyCommonUtil {   
	//通用拨打电话
	public static void toCall(Context context,String telnum){
		Uri uri = Uri.parse("tel:"+telnum);  
		Intent ic=new Intent(Intent.ACTION_DIAL,uri);
		// NEW_TASK allows starting the dialer from an application or service Context.
		ic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(ic);
	}
	/**
	 * Behaves the same as the View overload; Java picks this one for TextView arguments because it
	 * is more specific.
	 */
	public static void toCall(final Context context,TextView tv,final String telnum){
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The number is captured when the listener is set, so later changes to the
				// caller's variable have no effect.
				Uri uri = Uri.parse("tel:"+telnum);  
				Intent ic=new Intent(Intent.ACTION_DIAL,uri);
				ic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(ic);
			}
		});
	}
	public static void toCall(final Context context,View view,final String telnum){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("tel:"+telnum);  
				Intent ic=new Intent(Intent.ACTION_DIAL,uri);
				ic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(ic);
			}
		});
	}
}
