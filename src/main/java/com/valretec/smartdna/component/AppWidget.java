package com.valretec.smartdna.component;

import android.view.View;
import android.view.ViewGroup;

import com.valretec.smartdna.util.AppLog;

public class AppWidget {

	/**
	 * Margins are in pixels and go on the layout params the view already has.
	 */
	public static void setMargin(View view, int nLeft, int nTop, int nRight, int nBottom) {
		AppLog.e("view : " + view + ", nLeft : " + nLeft + ", nTop : " + nTop + ", nRight : " + nRight + ", nBottom : " + nBottom);
		ViewGroup.MarginLayoutParams hLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		hLayoutParams.setMargins(nLeft, nTop, nRight, nBottom);
		view.setLayoutParams(hLayoutParams);
	}
}
