// Stand-in for the JPush SDK's JPushInterface: the push service is not available here, so
// init only notes that no push messages will arrive; nothing is registered or started.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	private static boolean debugMode;

	/** 调试模式下 init 会打印一行日志 */
	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		if (debugMode) {
			Log.d(TAG, "push service not available, " + context.getPackageName() + " gets no push messages");
		}
	}
}
