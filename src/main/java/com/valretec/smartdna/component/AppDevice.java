/*
 * Reads the platform release string and the device model from Build; the constructor only logs its
 * context and keeps nothing.
 */
package com.valretec.smartdna.component;

import android.content.Context;
import android.os.Build;

import com.valretec.smartdna.util.AppLog;

public class AppDevice {

	public AppDevice(Context context) {
		AppLog.e("context : " + context);
	}

	/**
	 * Android release, for example "15".
	 */
	public String getReleaseVersion() {
		AppLog.e("");
		return Build.VERSION.RELEASE;
	}

	public String getDeviceModel() {
		AppLog.e("");
		return Build.MODEL;
	}
}
