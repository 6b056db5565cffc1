/*
 * Reports whether the device has a connected network, and can push a status code to a listener on
 * every connectivity broadcast. getNetworkStatus maps the active network to 0, 1 or 2, and both
 * isConnected and the receiver read it. The receiver is held in a field so destroy can unregister
 * it. setNetworkReceive calls destroy first, so each instance has at most one registered receiver.
 * The listener may be set before or after registration, because onReceive reads the field when
 * each broadcast arrives.
 */
package com.valretec.smartdna.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valretec.smartdna.util.AppLog;

public class AppNetworkCheck {

	private final Context hContext;
	private BroadcastReceiver mNetworkReceiver = null;
	private OnNetworkStatusListener mOnNetworkStatusListener = null;

	//---------------------------------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------------------------------
	public AppNetworkCheck(Context context) {
		AppLog.e("context : " + context);
		hContext = context;
	}

	//---------------------------------------------------------------------------------------------
	// Method
	//---------------------------------------------------------------------------------------------
	public boolean isConnected() {
		AppLog.e("");
		return getNetworkStatus() != 0;
	}

	/**
	 * 0 : not connected, 1 : mobile network, 2 : wifi (or any other connected network)
	 */
	@SuppressWarnings("deprecation")
	private int getNetworkStatus() {
		AppLog.e("");
		ConnectivityManager hConnectivityManager = (ConnectivityManager) hContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo hNetworkInfo = (hConnectivityManager == null) ? null : hConnectivityManager.getActiveNetworkInfo();
		// A missing ConnectivityManager, no active network, or a network that is not yet connected
		// all count as 0.
		if(hNetworkInfo == null || !hNetworkInfo.isConnected()) return 0;
		return (hNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) ? 1 : 2;
	}

	/**
	 * Connectivity is a sticky broadcast, so the current status is reported as soon as the
	 * receiver is registered, then again on each change.
	 */
	@SuppressWarnings("deprecation")
	public void setNetworkReceive() {
		AppLog.e("");
		// Unregistering the previous receiver first keeps repeated calls from stacking
		// registrations on the same context.
		destroy();
		mNetworkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.e("intent : " + intent);
				// The status is read again from ConnectivityManager, not from the intent's extras,
				// so it reflects the active network at delivery time.
				if(mOnNetworkStatusListener != null) mOnNetworkStatusListener.onNetworkStatus(getNetworkStatus());
			}
		};
		hContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void destroy() {
		AppLog.e("");
		if(mNetworkReceiver != null) {
			// Clearing the field makes a second destroy a no-op; unregistering the same receiver
			// twice would throw IllegalArgumentException.
			hContext.unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
	}

	//---------------------------------------------------------------------------------------------
	// Interface
	//---------------------------------------------------------------------------------------------
	public interface OnNetworkStatusListener {
		public void onNetworkStatus(int nStatus);
	}
	public void setOnNetworkStatusListener(OnNetworkStatusListener listener) {
		AppLog.e("listener : " + listener);
		mOnNetworkStatusListener = listener;
	}
}
