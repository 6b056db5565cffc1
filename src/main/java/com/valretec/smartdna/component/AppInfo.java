/*
 * Looks up this app's own package info once, at construction, and serves its version name and
 * code. If the lookup fails, the getters fall back to an empty string and 0.
 */
package com.valretec.smartdna.component;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valretec.smartdna.util.AppLog;

public class AppInfo {

	private PackageInfo mPackageInfo = null;

	public AppInfo(Context context) {
		AppLog.e("context : " + context);
		try {
			// Flags 0 asks for the basic package info only, which is enough for both version
			// fields.
			mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getVersionName() {
		AppLog.e("");
		return (mPackageInfo == null) ? "" : mPackageInfo.versionName;
	}

	@SuppressWarnings("deprecation")
	public int getVersionCode() {
		AppLog.e("");
		return (mPackageInfo == null) ? 0 : mPackageInfo.versionCode;
	}
}
