/*
 * Receives an in-app call from page JavaScript and passes it to a listener on the thread of the
 * supplied Handler. inApp runs on the WebView's JavaScript thread, so it only posts a Runnable.
 * The listener is read when that Runnable runs, so a listener set or cleared in between decides
 * whether the data is delivered.
 */
package com.valretec.smartdna.common;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.valretec.smartdna.util.AppLog;

public class AppWebBridge {
	
	private Handler mHandler;
	private OnWebBridgeListener mOnWebBridgeListener = null;
	
	//---------------------------------------------------------------------------------------------
    // Constructor
	//---------------------------------------------------------------------------------------------
	public AppWebBridge(Handler hHandler) {
		// This Handler's Looper decides which thread onData runs on.
		mHandler = hHandler;
	}
	
	//---------------------------------------------------------------------------------------------
	// Method
	//---------------------------------------------------------------------------------------------
	public void setWebBridgeListener(OnWebBridgeListener listener) {
		AppLog.e("listener : " + listener);
		mOnWebBridgeListener = listener;
	}

	//---------------------------------------------------------------------------------------------
	// JavaScript
	//---------------------------------------------------------------------------------------------
	@JavascriptInterface
	public void inApp(String strUserId, String strProductId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		    	AppLog.e("");
		    	// A call that arrives while no listener is set is dropped without notice.
		    	if(mOnWebBridgeListener != null) mOnWebBridgeListener.onData(strUserId, strProductId);
			}
		});
	}
	//---------------------------------------------------------------------------------------------
	// Interface
	//---------------------------------------------------------------------------------------------
	public interface OnWebBridgeListener {
		public void onData(String strUserId, String strProductId);
	}
}
