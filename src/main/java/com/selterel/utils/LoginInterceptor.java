/*
 * Sends the user to LoginActivity, and reads the stored user and current community back from JSON
 * strings kept in SharedUtil, parsed with Gson.
 */
package com.selterel.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.selterel.activity.user.LoginActivity;
import com.selterel.entity.newvs.Community;
import com.selterel.entity.newvs.User;

//登录拦截器
public class LoginInterceptor {
    public static void ToLogin(Context context){
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        // NEW_TASK lets this start an activity from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    public static User getUserInfo(Context context){
    	 Gson gson = new Gson();
         // A null or empty stored string yields null rather than an object, so callers must check
         // the result.
         User u = gson.fromJson(SharedUtil.getString(context, "user"), User.class);
         return u;
    } 
    
    public static Community getCommunity(Context context){
   	 Gson gson = new Gson();
     Community u = gson.fromJson(SharedUtil.getString(context, "current_community"), Community.class);
     return u;
} 
}
