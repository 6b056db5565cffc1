/*
 * Base for the app's activities that ties WebView cookie syncing to the activity lifecycle.
 * onCreate creates the CookieSyncManager singleton, onResume starts its sync and onPause stops it.
 * onDestroy passes the whole view tree to AppRecycle.recursiveRecycle before requesting garbage
 * collection.
 */
package com.valretec.smartdna.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.valretec.smartdna.util.AppLog;
import com.valretec.smartdna.util.AppRecycle;

public class AppBaseActivity extends Activity {

	//---------------------------------------------------------------------------------------------
	// Override
	//---------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	AppLog.e("savedInstanceState : " + savedInstanceState);
		super.onCreate(savedInstanceState);
		// Must happen before onResume calls getInstance, which needs the instance to exist
		// already.
		CookieSyncManager.createInstance(getApplicationContext());
	}
	
	@Override
	protected void onResume() {
    	AppLog.e("");
        CookieSyncManager.getInstance().startSync();
        super.onResume();
	}
	
	@Override
	protected void onPause() {
    	AppLog.e("");
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
	}

	@Override
	protected void onDestroy() {
    	AppLog.e("");
    	AppRecycle.recursiveRecycle(getWindow().getDecorView());
    	System.gc();
    	super.onDestroy();
	}
}
