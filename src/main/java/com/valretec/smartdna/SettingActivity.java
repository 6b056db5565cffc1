/*
 * Runs the settings screen: a notification switch backed by the "notification" preference, the app
 * version label, and buttons that end the screen with a result code. initialize binds views and
 * listeners, then setVersion fills the label, and after the window first gains focus the top
 * area's measured height is frozen. Each link button sets its own code from 101 to 106 and
 * finishes, leaving the caller to act on it; Close finishes without setting a result.
 */
package com.valretec.smartdna;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.valretec.smartdna.common.AppBaseActivity;
import com.valretec.smartdna.component.AppInfo;
import com.valretec.smartdna.util.AppLog;
import com.valretec.smartdna.util.AppPreferences;
import com.valretec.smartdna.util.AppUIHelper;

public class SettingActivity extends AppBaseActivity {

	private LinearLayout mLinearLayoutTop = null;
	
	/**
	 * Shown checked only when the stored "notification" integer equals 1; any other stored value
	 * displays as off.
	 */
	private SwitchButton mSwitchButtonNotification = null;

	private TextView mTextViewVersionName = null;

	private Button mButtonAboutUs = null;
	private Button mButtonFAQ = null;
	private Button mButtonPrivacyPolicy = null;
	private Button mButtonTermsOfService = null;
	private Button mButtonRefundPolicy = null;
	private Button mButtonDisclaimer = null;	
	private Button mButtonClose = null;
	
	/**
	 * Makes setLayout run on the first focus gain only, not each time the window regains focus.
	 */
	private boolean mIsFirst = true;
	
	//---------------------------------------------------------------------------------------------
	// Override
	//---------------------------------------------------------------------------------------------
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	AppLog.e("savedInstanceState : " + savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
        initialize();
        setVersion();
	}
	
	//---------------------------------------------------------------------------------------------
	// Initialize
	//---------------------------------------------------------------------------------------------
	private void initialize() {
		AppLog.e("");
		// The view fields are dereferenced right after this call, so it must have filled them or
		// the listener wiring below throws.
		AppUIHelper.injectViews(this);
		int nOnOff = AppPreferences.readInteger(getApplicationContext(), "notification");
		mSwitchButtonNotification.setChecked(nOnOff == 1);
		// The initial state is set before the listener is attached, so restoring it does not write
		// the preference back.
		mSwitchButtonNotification.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mButtonAboutUs.setOnClickListener(mOnClickListener);
		mButtonFAQ.setOnClickListener(mOnClickListener);
		mButtonPrivacyPolicy.setOnClickListener(mOnClickListener);
		mButtonTermsOfService.setOnClickListener(mOnClickListener);
		mButtonRefundPolicy.setOnClickListener(mOnClickListener);
		mButtonDisclaimer.setOnClickListener(mOnClickListener);
		mButtonClose.setOnClickListener(mOnClickListener);
	}
	
	private void setVersion() {
		AppInfo hAppInfo = new AppInfo(this);
		// Produces text such as "Ver.1.2 (release 12)" from AppInfo's version name and code.
		mTextViewVersionName.setText("Ver." + hAppInfo.getVersionName() + " (release " + hAppInfo.getVersionCode() + ")");
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	AppLog.e("hasFocus : " + hasFocus);
		// Heights are only valid after layout; the first window focus serves as the point where
		// getHeight returns a real size.
		if(hasFocus && mIsFirst) {					
			mIsFirst = false;
			setLayout();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void setLayout() {
    	AppLog.e("");
    	// Replaces the weighted height with the current pixel height and zero weight, so if the
    	// weight produced 300 px the area stays 300 px when the parent's size later changes.
    	int nHeight = mLinearLayoutTop.getHeight();
    	LinearLayout.LayoutParams hLayoutParams = (LinearLayout.LayoutParams) mLinearLayoutTop.getLayoutParams();
    	hLayoutParams.height = nHeight;
    	hLayoutParams.weight = 0;
    	mLinearLayoutTop.setLayoutParams(hLayoutParams);
	}

	//---------------------------------------------------------------------------------------------
	// Action
	//---------------------------------------------------------------------------------------------
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(view == mButtonAboutUs) {
				// Codes 101 to 106 map one-to-one to the link buttons; the starting activity
				// receives them in onActivityResult.
				setResult(101);
				finish();
			} else if(view == mButtonFAQ) {
				setResult(102);
				finish();
			} else if(view == mButtonPrivacyPolicy) {
				setResult(103);
				finish();
			} else if(view == mButtonTermsOfService) {
				setResult(104);
				finish();
			} else if(view == mButtonRefundPolicy) {
				setResult(105);
				finish();
			} else if(view == mButtonDisclaimer) {
				setResult(106);
				finish();
			} else if(view == mButtonClose) {
				// No setResult call here, so the caller gets the default canceled result.
				finish();
			}
		}	
	};
	
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton view, boolean b) {
	    	AppLog.e("b : " + b);
	    	// Stores 1 for on and 0 for off, the same encoding initialize reads back.
	    	AppPreferences.saveInteger(getApplicationContext(), "notification", (b) ? 1 : 0);
		}
	};
}
