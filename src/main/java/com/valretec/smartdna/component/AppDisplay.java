package com.valretec.smartdna.component;

import android.content.Context;

import com.valretec.smartdna.util.AppLog;

public class AppDisplay {

	/**
	 * dp times the display density, for example 15 dp at density 2.0 is 30 px.
	 */
	public static float convertDpToPixel(Context context, float fDp) {
		AppLog.e("context : " + context + ", fDp : " + fDp);
		return fDp * context.getResources().getDisplayMetrics().density;
	}

	public static int getDisplayWidth(Context context) {
		AppLog.e("context : " + context);
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
