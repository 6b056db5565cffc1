/*
 * Acts as the launch gate in front of MainActivity. onCreate first runs three root checks, and if
 * any of them hits, a dialog that cannot be cancelled offers only exit. Otherwise initialize reads
 * an optional "link" extra and wires an AppNetworkCheck, and permissionCheck then requests
 * phone-state and storage permissions. Granting them starts network monitoring, whose status
 * callback either forwards at once, asks about mobile data, or exits, while denial ends the
 * process. Forwarding waits 1.5 seconds, then opens MainActivity with the saved link and finishes
 * this screen.
 */
package com.valretec.smartdna;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.valretec.smartdna.common.AppBaseActivity;
import com.valretec.smartdna.component.AppNetworkCheck;
import com.valretec.smartdna.util.AppLog;
import com.valretec.smartdna.util.AppPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class IntroduceActivity extends AppBaseActivity {

	/**
	 * Created in initialize and released in onDestroy; it stays null on the rooted-device path,
	 * which is why onDestroy checks it before use.
	 */
	private AppNetworkCheck mAppNetworkCheck = null;
	/**
	 * Optional value from the launching intent's "link" extra, handed on to MainActivity; null
	 * when the intent has no extras or no such key.
	 */
	private String mStrLink = null;
	//---------------------------------------------------------------------------------------------
	// Initialize
	//---------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	AppLog.e("savedInstanceState : " + savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		// Short-circuit evaluation means the costlier checks (file probes, then spawning a
		// process) run only when the earlier ones find nothing.
		if(checkRootMethod1() || checkRootMethod2() || checkRootMethod3()){
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault));
			builder.setCancelable(false);
			builder.setMessage("Cannot access Smart DNA App from rooted device");		
			builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface xdialog, int whichButton) {
					exit();
				}
			});
			builder.show();
		} else {
			initialize();
			permissionCheck();
		}
	}
	
	/**
	 * A hit when the build tags contain "test-keys", i.e. the system image was signed with test
	 * keys.
	 */
	private static boolean checkRootMethod1(){
	    String buildTags = Build.TAGS;
	    return buildTags != null && buildTags.contains("test-keys");
	}
	/**
	 * The existence of any one of the listed su or Superuser paths counts as a hit.
	 */
	private static boolean checkRootMethod2(){
	    String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
	        "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
	    for(String path : paths){
	        if(new File(path).exists()) return true;
	    }
	    return false;
	}
	/**
	 * Runs "which su" and treats any output line as a hit; any failure, including a missing which
	 * binary, counts as not found, and the process is destroyed in every case.
	 */
	private static boolean checkRootMethod3(){
	    Process process = null;
	    try {
	        process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
	        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
	        if(in.readLine() != null) return true;
	        else return false;
	    } catch(Throwable t){
	        return false;
	    } finally {
	        if(process != null) process.destroy();
	    }
	}
	private void initialize() {
    	AppLog.e("");
		FirebaseMessaging.getInstance().setAutoInitEnabled(true);			
		mAppNetworkCheck = new AppNetworkCheck(getApplicationContext());
		mAppNetworkCheck.setOnNetworkStatusListener(mNetworkStatusListener);
		Intent hIntent = getIntent();
		if(hIntent != null) {
			Bundle hBundle = hIntent.getExtras();
			if(hBundle != null) {
				try {
					mStrLink = hBundle.getString("link");
				} catch(Exception e) {
					e.printStackTrace();
				}
				AppLog.e("mStrLink : " + mStrLink);
			}
		}
	}

	private void permissionCheck() {
    	AppLog.e("");
    	// Navigation depends on onPermissionGranted starting the network monitor, so nothing moves
    	// forward until the requested permissions are granted.
    	TedPermission.with(this).setPermissionListener(mPermissionListener)
    	.setDeniedTitle(R.string.txt_denied_title)
        .setDeniedMessage(R.string.txt_denied_message)
        .setPermissions(android.Manifest.permission.READ_PHONE_STATE, 
        		android.Manifest.permission.READ_EXTERNAL_STORAGE, 
        		android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .check();
	}
	
	PermissionListener mPermissionListener = new PermissionListener() {
	
		@Override 
		public void onPermissionGranted() {
	        AppLog.e("");
	        mAppNetworkCheck.setNetworkReceive();
		}
		
		@Override 
		public void onPermissionDenied(ArrayList<String> deniedPermissions) {
	        AppLog.e("");
	        exit();
		}
	};	

	private void exit() {
    	AppLog.e("");
    	// System.exit ends the whole process, not just this activity.
    	System.exit(0);
	}
	
	private AppNetworkCheck.OnNetworkStatusListener mNetworkStatusListener = new AppNetworkCheck.OnNetworkStatusListener() {
	
		@Override
		public void onNetworkStatus(int nStatus) {
			AppLog.e("nStatus : " + nStatus);
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(IntroduceActivity.this, android.R.style.Theme_DeviceDefault));
			builder.setTitle(R.string.txt_newwork);
			builder.setCancelable(false);
			switch(nStatus) {
				case 1: // mobile network
					// A stored "network_no_show" flag, which the neutral button below sets, skips
					// the mobile-data prompt entirely.
					if(AppPreferences.readBoolean(getApplicationContext(), "network_no_show")) {
						nextActivity();
						return;
					}
					builder.setMessage(R.string.txt_newwork_is_mobile);		
					builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface xdialog, int whichButton) {
							xdialog.dismiss();
							nextActivity();
						}
					});
					builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface xdialog, int whichButton) {
							xdialog.dismiss();
							exit();
						}
					});	
					builder.setNeutralButton(R.string.btn_no_show, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface xdialog, int whichButton) {
							xdialog.dismiss();
							AppPreferences.saveBoolean(getApplicationContext(), "network_no_show", true);
							nextActivity();
						}
					});
					break;
				case 2: // wifi
					nextActivity();
					return;
				case 0: // not connected
					builder.setMessage(R.string.txt_newwork_not_connected);		
					builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface xdialog, int whichButton) {
							xdialog.dismiss();
							exit();
						}
					});
					break;
			}
			// Case 2 and the saved-preference path return before this point, so they show no
			// dialog.
			builder.show();
		}
	};

	private void nextActivity() {
		// The Handler binds to the calling thread's Looper; the 1500 ms delay keeps the intro
		// visible before MainActivity starts.
		new Handler().postDelayed(new Runnable() {
	
			@Override
			public void run() {
				AppLog.e("");
				Intent i = new Intent(IntroduceActivity.this, MainActivity.class);
				i.putExtra("link", mStrLink);
				startActivity(i);
				// Finishing removes the intro from the back stack, so Back from MainActivity does
				// not return here.
				finish();
			}
		}, 1500);
	}
	
	@Override
	protected void onDestroy() {
		AppLog.e("");
		// The monitor is released before the base class recycles the views.
		if(mAppNetworkCheck != null) mAppNetworkCheck.destroy();
		super.onDestroy();
	}
}
