/*
 * Records once, at process start, whether the installed package is marked debuggable and exposes
 * the answer through the static DEBUG flag. The flag stays false until onCreate runs, and also
 * when the package lookup fails.
 */
package com.valretec.smartdna.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valretec.smartdna.util.AppLog;

public class AppBaseApplication extends Application {

	public static boolean DEBUG = false;
	
	@Override
	public void onCreate() {
    	AppLog.e("");
		super.onCreate();
		DEBUG = isDebuggable(this);
	}
	
	private boolean isDebuggable(Context hContext) {
		AppLog.e("context : " + hContext);
		boolean debuggable = false;
		PackageManager pm = hContext.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(hContext.getPackageName(), 0);
			// Tests the FLAG_DEBUGGABLE bit in the package flags; a nonzero result means
			// debuggable.
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch(PackageManager.NameNotFoundException e) {
		}
		return debuggable;
	}
}
