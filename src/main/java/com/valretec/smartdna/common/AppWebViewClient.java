/*
 * Routes WebView navigation and reports page lifecycle events to a single optional listener.
 * shouldOverrideUrlLoading sorts http and https links into reloads with an added device or join
 * query, hand-offs to the system browser, loads in the same view, or default handling, and sends
 * other schemes to matching apps through intents. onPageStarted and onReceivedError ask an
 * AppNetworkCheck owned by this client whether the device is still online and report an error when
 * it is not. onPageFinished signals completion, spots a close marker in the URL and syncs cookies.
 * Every listener callback is skipped while the listener is null.
 */
package com.valretec.smartdna.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valretec.smartdna.component.AppNetworkCheck;
import com.valretec.smartdna.util.AppLog;

public class AppWebViewClient extends WebViewClient {

	private final Context hContext;
	private AppNetworkCheck mAppNetworkCheck = null;
	private OnWebViewClientListener mOnWebViewClientListener = null;
	
	//---------------------------------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------------------------------
	public AppWebViewClient(Context context) {
    	AppLog.e("context : " + context);
		hContext = context;
		initialize();
	}
	
	//---------------------------------------------------------------------------------------------
	// Initialize
	//---------------------------------------------------------------------------------------------
	private void initialize() {
    	AppLog.e("");
    	// Used here only for isConnected queries; no status listener is attached.
    	mAppNetworkCheck = new AppNetworkCheck(getContext());
	}
	
	//---------------------------------------------------------------------------------------------
	// Method
	//---------------------------------------------------------------------------------------------
	public Context getContext() {
    	AppLog.e("");
		return hContext;
	}

	//---------------------------------------------------------------------------------------------
	// Override
	//---------------------------------------------------------------------------------------------
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
    	AppLog.e("view : " + view + ", strUrl : " + strUrl);    	
		// Only http and https URLs go through the host and path rules; every other scheme goes to
		// the intent handling below.
		if(strUrl.startsWith("http://") || strUrl.startsWith("https://")) {
			try {
				Uri hUri = Uri.parse(strUrl);
				String strHost = hUri.getHost();
				// Upload pages on Android 4.4.2 are blocked and reported through onUploadError
				// when a listener exists; otherwise they take the default handling.
				if(strUrl.endsWith("storage/upload") || strUrl.endsWith("storage/upload/")) {
					if(Build.VERSION.RELEASE.equals("4.4.2") && mOnWebViewClientListener != null) {
						mOnWebViewClientListener.onUploadError();
						return true;
					}
				} else if("dev.vendor-one.example".equals(strHost)) {
					// left to the default handling
				} else if("partner-a.example".equals(strHost)
					|| "www.partner-a.example".equals(strHost)
					|| "partner-b.example".equals(strHost)
					|| "www.partner-b.example".equals(strHost)
					|| "partner-c.example".equals(strHost)
					|| "www.partner-c.example".equals(strHost)
					|| "filezilla-project.org".equals(strHost)
					|| "www.filezilla-project.org".equals(strHost)
					|| "webfiles.storage-host.example".equals(strHost)
					|| strUrl.indexOf("Manual_FileZilla.pdf") >= 0
					|| "partner-d.example".equals(strHost)
					|| "www.partner-d.example".equals(strHost)
					|| "www.ncbi.nlm.nih.gov".equals(strHost)
					|| "www.snpedia.com".equals(strHost)
					) {
					// external sites open in the system browser
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						// On API 19 (KitKat) and below these hosts skip this block and take the
						// default handling instead.
						Intent hIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
						// NEW_TASK lets the intent start from a context that may not be an
						// Activity.
						hIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						hContext.startActivity(hIntent);
						return true;
					}
				} else if(strUrl.endsWith("purchase/point") || strUrl.endsWith("purchase/point/")
					|| strUrl.endsWith("purchase/store") || strUrl.endsWith("purchase/store/")) {
					// A URL containing "suc" anywhere is left to the default handling.
					if(strUrl.indexOf("suc") < 0) {
						// Appends the device marker, so ".../purchase/point" becomes
						// ".../purchase/point/?device=aos"; the reloaded URL no longer ends with
						// the matched path, so it is not rewritten again.
						view.loadUrl(strUrl + ((strUrl.endsWith("/")) ? "?" : "/?") + "device=aos");
						return true;
					}
				} else if(strUrl.endsWith("regist") || strUrl.endsWith("regist/")) {
					// Same rewrite as the purchase case, so ".../regist/" becomes
					// ".../regist/?join=aos".
					view.loadUrl(strUrl + ((strUrl.endsWith("/")) ? "?" : "/?") + "join=aos");
					return true;
				} else if("m.facebook.com".equals(strHost) || "www.facebook.com".equals(strHost) || "facebook.com".equals(strHost)) {
					// Returning false lets the WebView load these social hosts itself.
					return false;
				} else if("m.twitter.com".equals(strHost) || "www.twitter.com".equals(strHost) || "twitter.com".equals(strHost)) {
					return false;
				} else {
					// Any other http or https URL is loaded explicitly in this same view.
					view.loadUrl(strUrl);
					return true;
				}
			} catch(Exception e) {
				// Parsing or launch failures fall through to the default handling below.
				e.printStackTrace();
			}
	        // Reached by the upload, dev-host, older-KitKat and "suc" paths, as well as after an
	        // exception.
	        return super.shouldOverrideUrlLoading(view, strUrl);
		}
    	// Generic fallback intent, tagged with this package as the browser application id so that
    	// links from this app share one browser window.
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, getContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(strUrl.startsWith("sms:")) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(strUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The intent starts only when some app resolves it, but the URL counts as handled
			// either way.
			if(intent.resolveActivity(getContext().getPackageManager()) != null) getContext().startActivity(intent);
			return true;
		}
		if(strUrl.startsWith("tel:")) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(strUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(intent.resolveActivity(getContext().getPackageManager()) != null) getContext().startActivity(intent);
			return true;
		}
		// mailto links are consumed without launching anything.
		if(strUrl.startsWith("mailto:")) {
			return true;
		}
		try {
			// For any other scheme; if no app can handle the intent, returning false lets the
			// WebView try the URL itself.
			getContext().startActivity(intent);
			return true;
		} catch(ActivityNotFoundException e) {
		}
		return false;
    }

    @Override
    public void onPageStarted(WebView view, String strUrl, Bitmap favicon) {
    	AppLog.e("view : " + view + ", strUrl : " + strUrl + ", favicon : " + favicon);
	    if(mOnWebViewClientListener != null) mOnWebViewClientListener.onStarted();
	    // onStarted goes out before the connectivity check, so an offline load gives the listener
	    // started and then error.
	    if(!mAppNetworkCheck.isConnected()) {
		    if(mOnWebViewClientListener != null) mOnWebViewClientListener.onError();
	    }
	    super.onPageStarted(view, strUrl, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String strUrl) {
    	AppLog.e("view : " + view + ", strUrl : " + strUrl);
	    if(mOnWebViewClientListener != null) {
	    	mOnWebViewClientListener.onFinished();
	    	// A URL containing "close_window" asks the host to close, after onFinished has already
	    	// been delivered.
	    	if(strUrl != null && !"".equals(strUrl) && strUrl.indexOf("close_window") >= 0) {
				mOnWebViewClientListener.onClose();
	    	}
	    }
	    // Cookies are synced after every page, whether or not a listener is set.
	    CookieSyncManager.getInstance().sync();
	    super.onPageFinished(view, strUrl);
    }

    @Override 
    public void onReceivedError(WebView view, int nErrorCode, String strDescription, String strFailingUrl) {
    	AppLog.e("view : " + view + ", nErrorCode : " + nErrorCode + ", strDescription : " + strDescription + ", strFailingUrl : " + strFailingUrl);
    	if(mOnWebViewClientListener != null) {
    		// Failures on the tweet intent URL are ignored; other failures are reported only while
    		// the device is offline, so errors that occur while connected produce no callback.
    		if(!"https://twitter.com/intent/tweet".equals(strFailingUrl)) {
    			if(!mAppNetworkCheck.isConnected()) mOnWebViewClientListener.onError();		
    		}
    	}
    	super.onReceivedError(view, nErrorCode, strDescription, strFailingUrl);
    }
	
	//---------------------------------------------------------------------------------------------
	// Interface
	//---------------------------------------------------------------------------------------------
    public interface OnWebViewClientListener {
	    public void onStarted();
	    public void onFinished();
	    public void onError();
	    public void onUploadError();
	    public void onAlert(final String url, String message);
	    public void onClose();
    }
    /**
     * Can be set at any time after construction; until then every notification is dropped.
     */
    public void setOnWebViewClientListener(OnWebViewClientListener listener) {
    	AppLog.e("listener : " + listener);
    	mOnWebViewClientListener = listener;
    }
}
