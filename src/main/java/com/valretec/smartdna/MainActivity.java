/*
 * Wraps a website in a main WebView and adds two popup WebViews, a bottom button bar and Play
 * Billing purchases started from page JavaScript. All three WebViews share one AppWebViewClient
 * listener and one WebChromeClient. The listener drives the progress dialog, the error layout and
 * the back and forward buttons. The chrome client places each window a page opens into popup 1 and
 * then popup 2, while links to a fixed set of hosts open in an outside viewer instead. A
 * JavaScript bridge passes a user id and product id to onPurchase, which launches the flow for an
 * SKU loaded when billing setup finished. The purchase is then acknowledged, consumed and reported
 * back to the page through a javascript: URL.
 */
package com.valretec.smartdna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valretec.smartdna.common.AppBaseActivity;
import com.valretec.smartdna.common.AppFirebaseMessagingService;
import com.valretec.smartdna.common.AppWebBridge;
import com.valretec.smartdna.common.AppWebViewClient;
import com.valretec.smartdna.component.AppDevice;
import com.valretec.smartdna.util.AppAlert;
import com.valretec.smartdna.util.AppLog;
import com.valretec.smartdna.util.AppPreferences;
import com.valretec.smartdna.util.AppString;
import com.valretec.smartdna.util.AppUIHelper;
import com.valretec.smartdna.widget.AppProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity registers itself as the billing client's PurchasesUpdatedListener, so both the
 * results of launched flows and the purchases replayed at setup go through onPurchasesUpdated.
 */
public class MainActivity extends AppBaseActivity implements  PurchasesUpdatedListener{


    /**
     * Set by the first back press on the root page and cleared either by the timer message 2000 ms
     * later or by a second press; together with mCurrTimeInMillis it gives
     * press-back-twice-to-exit.
     */
    private boolean mIsBackKeyPressed = false;
    /**
     * Wall-clock time in milliseconds of the first back press, compared against the second press
     * in onBackPressed.
     */
    private long mCurrTimeInMillis = 0;
    private AppWebViewClient mAppWebViewClient = null;
    /**
     * Single-Uri callback stored by the legacy openFileChooser overloads; onActivityResult answers
     * it for request code 1 and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage = null;
    /**
     * Multi-Uri callback from onShowFileChooser; onActivityResult answers it for request code 2,
     * and a new chooser request first completes any one still pending.
     */
    private ValueCallback<Uri[]> mFilePathCallback = null;
    /**
     * Makes setLayout run only on the first window-focus gain, when the top and bottom bars
     * already have measured heights.
     */
    private boolean mIsFirst = true;
    /**
     * Limits the notification prompt in showNotification to the first finished page load of this
     * activity instance.
     */
    private boolean mIsNotificationAllow = false;
    private AppWebBridge mAppWebBridge = null;
    /**
     * User id from the bridge, kept until successPurchase passes it to the page's OnBilling call.
     */
    private String mStrUserId = null;
    /**
     * Holds the raw product id from the bridge until onPurchase replaces it with the prefixed SKU,
     * so OnBilling receives the prefixed form.
     */
    private String mStrProductId = null;
    /**
     * Filled only by getPayload, with the current time in milliseconds as a decimal string.
     */
    private String mStrPayload = null;
    /**
     * Token returned by a successful consume; successPurchase sends it to the page.
     */
    private String mStrPurchaseToken = null;

// Layout Top Start
    private LinearLayout mLinearLayoutTop = null;
// Layout Top End

// Layout Bottom Start
    private LinearLayout mLinearLayoutBottom = null;
// Layout Bottom End


// WebView Start
    private WebView mWebViewBrowser = null;
    /**
     * Shown in place of mWebViewBrowser when a load reports an error, and hidden again when the
     * next load starts.
     */
    private LinearLayout mLinearLayoutError = null;
// WebView End

// Buttons Start
    private Button mButtonHome = null;
    /**
     * Back and forward start disabled in initialize and are re-evaluated after every finished load
     * from the main browser's history.
     */
    private Button mButtonBack = null;
    private Button mButtonForward = null;
    private Button mButtonRefresh = null;
    private Button mButtonMyPage = null;
    private Button mButtonSetting = null;
// Buttons End

    private AppProgressDialog mAppProgressDialog = null;

// WebView Start
    private boolean mIsPopupWindow1 = false;
    /**
     * True while the matching popup holds an opened window; onCreateWindow sets flag 2 only when
     * flag 1 is already set, and every close path unwinds popup 2 before popup 1.
     */
    private boolean mIsPopupWindow2 = false;
    /**
     * Popup views are created hidden inside the root FrameLayout and replaced by fresh instances
     * after each close, so they are non-null outside the close methods.
     */
    private WebView mWebViewPopupWindow1 = null;
    private WebView mWebViewPopupWindow2 = null;
    /**
     * Injected root container that the popup WebViews are added to and removed from; it must be
     * set before createPopupWindow1 and createPopupWindow2 run.
     */
    private FrameLayout mFrameLayoutRootView = null;
    /**
     * Marker "View1" or "View2" set by onCreateWindow so that the next onStarted reveals that
     * popup; it is reset to null once the popup is shown.
     */
    private String mStrCurrentView = null;
// WebView End

    private AppWebBridge.OnWebBridgeListener mOnWebBridgeListener = new AppWebBridge.OnWebBridgeListener() {
        // Runs when page JavaScript calls the bridge; values that pass the checks are stored and
        // start a purchase.
        @Override
        public void onData(String strUserId, String strProductId) {
            // Logs both ids before validation, so rejected calls still appear in the log.
            AppLog.e("strUserId : " + strUserId + ", strProductId : " + strProductId);

            // A null or empty id from either argument ends the call without starting a purchase.
            if( strUserId == null || "".equals(strUserId) || strProductId == null || "".equals(strProductId) ){
                return;
            }

            // A JavaScript undefined arrives as the string "undefined"; the comparison uses the
            // lowercased value, so "Undefined" is rejected too.
            if( "undefined".equals(AppString.toLowerCase(strUserId)) || "undefined".equals(AppString.toLowerCase(strProductId)) ){
                return;
            }

            // Stored before onPurchase runs so that successPurchase can report them later;
            // onPurchase then overwrites mStrProductId with the prefixed SKU.
            mStrUserId = strUserId;
            mStrProductId = strProductId;

            // In App Billing START
            onPurchase(AppString.toLowerCase(strProductId));
            // In App Billing END
        }
    };

    /**
     * Dispatches on which button was clicked, by comparing object identity with the injected
     * button fields.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLog.e("view : " + view);
            // Home closes both popups first. If the main view is already at the site root, with or
            // without a trailing slash, it reloads only when the error layout is showing, so a
            // working root page is not reloaded.
            if( view == mButtonHome ){
                closePopupWindow1();
                closePopupWindow2();
                if( "https://valretec.com".equals(mWebViewBrowser.getUrl()) || "https://valretec.com/".equals(mWebViewBrowser.getUrl()) ){
                    if( mLinearLayoutError.getVisibility() == View.VISIBLE ){
                        mWebViewBrowser.loadUrl("https://valretec.com");
                    }
                    return;
                }
                mWebViewBrowser.loadUrl("https://valretec.com");
            } else if( view == mButtonBack ){
                // Uses the same unwinding order as onBackPressed, popup 2 before popup 1 before
                // main history, but never exits the app.
                if( mIsPopupWindow2 ){
                    closePopupWindow2();
                } else if( mIsPopupWindow1 ){
                    closePopupWindow1();
                } else {
                    mWebViewBrowser.goBack();
                }
            } else if( view == mButtonForward ){
                mWebViewBrowser.goForward();
            } else if( view == mButtonRefresh ){
                // Popups lie on top of the main browser, so they are closed before the reload
                // becomes visible.
                closePopupWindow1();
                closePopupWindow2();
                mWebViewBrowser.reload();
            } else if( view == mButtonMyPage ){
                closePopupWindow1();
                closePopupWindow2();
                mWebViewBrowser.loadUrl("https://valretec.com/mypage");
            } else if( view == mButtonSetting ){
                // Request code 10 ties the result to the settings branch of onActivityResult,
                // where result codes 101 to 106 choose a site page.
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                MainActivity.this.startActivityForResult(intent, 10);
            }
        }
    };

    private AppWebViewClient.OnWebViewClientListener mOnWebViewClientListener = new AppWebViewClient.OnWebViewClientListener() {
        @Override
        public void onStarted() {
            AppLog.e("");
            // All three WebViews share this listener, so a load starting in any of them shows the
            // dialog and clears a previous error state.
            showProgressDialog();
            mLinearLayoutError.setVisibility(View.GONE);
            mWebViewBrowser.setVisibility(View.VISIBLE);

            // A popup's reveal waits until its first load starts. For example, onCreateWindow sets
            // "View1", popup 1 begins loading, and this branch shows it on top and clears the
            // marker so later loads do not raise it again.
            if( mStrCurrentView != null && !"".equals(mStrCurrentView) && "View1".equals(mStrCurrentView) ){
                mWebViewPopupWindow1.setVisibility(View.VISIBLE);
                mWebViewPopupWindow1.bringToFront();
                mStrCurrentView = null;
            } else if( mStrCurrentView != null && !"".equals(mStrCurrentView) && "View2".equals(mStrCurrentView) ){
                mWebViewPopupWindow2.setVisibility(View.VISIBLE);
                mWebViewPopupWindow2.bringToFront();
                mStrCurrentView = null;
            }
        }

        @Override
        public void onFinished() {
            AppLog.e("");
            // The dialog is closed only when it is showing, so repeated finish events do nothing
            // extra.
            if( mAppProgressDialog != null && mAppProgressDialog.isShowing() ){
                mAppProgressDialog.dismiss();
                mAppProgressDialog.cancel();
            }

            // Button state always follows the main browser's history, even when the load that just
            // finished ran in a popup.
            mButtonBack.setEnabled(mWebViewBrowser.canGoBack());
            mButtonForward.setEnabled(mWebViewBrowser.canGoForward());

            // Runs the notification prompt once, after the first finished load, so that the dialog
            // appears over loaded content.
            if( !mIsNotificationAllow ){
                showNotification();
                mIsNotificationAllow = true;
            }
        }

        @Override
        public void onError() {
            AppLog.e("");
            if( mAppProgressDialog != null && mAppProgressDialog.isShowing() ){
                mAppProgressDialog.dismiss();
                mAppProgressDialog.cancel();
            }
            // Replaces the browser with the error layout; onStarted of the next load swaps them
            // back.
            mLinearLayoutError.setVisibility(View.VISIBLE);
            mWebViewBrowser.setVisibility(View.GONE);
        }

        @Override
        public void onUploadError() {
            AppAlert.alert(MainActivity.this, getString(R.string.app_name), getString(R.string.txt_upload_error));
            // Popup 1 is checked first, so when both popups are open only popup 1 is closed.
            if( mIsPopupWindow1 ){
                closePopupWindow1();
            } else if( mIsPopupWindow2 ){
                closePopupWindow2();
            }
        }

        @Override
        public void onClose() {
            try{
                // A popup is closed only when its current URL contains "/close_window" and
                // contains neither "cancel_url" nor the app's own site domain. For example, an
                // outside-host URL ending in /close_window?result=ok closes it, while the same
                // path carrying cancel_url leaves it open.
                String strUrl1 = mWebViewPopupWindow1.getUrl();
                String strUrl2 = mWebViewPopupWindow2.getUrl();
                if( (strUrl1 != null && !"".equals(strUrl1) && strUrl1.indexOf("/close_window") >= 0) && (strUrl1.indexOf("cancel_url") < 0 && strUrl1.indexOf("valretec.com") < 0) ){
                    closePopupWindow1();
                } else if( (strUrl2 != null && !"".equals(strUrl2) && strUrl2.indexOf("/close_window") >= 0) && (strUrl2.indexOf("cancel_url") < 0 && strUrl2.indexOf("valretec.com") < 0) ){
                    closePopupWindow2();
                }

            }catch(Exception ex){
                // Any exception while the URLs are inspected is logged and both popups stay as
                // they are.
                ex.printStackTrace();
            }
        }

        @Override
        public void onAlert(String url, String message) {
        }
    };

    /**
     * Shared by the main browser and both popups. It handles new windows, JavaScript dialogs and
     * file choosers for all three.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient(){
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // Called for window.open or target=_blank requests, which reach this method only
            // because multiple-window support and automatic window opening are enabled on each
            // view.
            AppLog.e("view : " + view + ", dialog : " + dialog + ", userGesture : " + userGesture +  ", resultMsg : " + resultMsg);
            // The outside-host check below uses requestFocusNodeHref and runs only on KitKat and
            // newer; on older devices every request goes to a popup.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
                try{
                    // requestFocusNodeHref writes the URL of the link that triggered the window
                    // into the message's data bundle under "url"; when that key is missing the
                    // host stays empty.
                    Message msgHref = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(msgHref);

                    String strHost = "";
                    String strUrl = msgHref.getData().getString("url");
                    if( strUrl != null ){
                        strHost = Uri.parse(strUrl).getHost();
                    }

                    AppLog.e("strHost : " + strHost);

                    // Links to this fixed list of outside hosts, or any URL naming the listed PDF,
                    // open through ACTION_VIEW in another app, and returning false tells WebView
                    // that no window was created.
                    if( "gene2me.global".equals(strHost) || "www.gene2me.global".equals(strHost)
                            || "diagnomics.com".equals(strHost) || "www.diagnomics.com".equals(strHost)
                            || "edgc.com".equals(strHost) || "www.edgc.com".equals(strHost)
                            || "filezilla-project.org".equals(strHost) || "www.filezilla-project.org".equals(strHost)
                            || "mgb2016testgrpwebfile.blob.core.windows.net".equals(strHost)
                            || strUrl.indexOf("Manual_FileZilla.pdf") >= 0
                            || "kiragen.com".equals(strHost) || "www.kiragen.com".equals(strHost)
                            || "www.ncbi.nlm.nih.gov".equals(strHost)
                            || "www.snpedia.com".equals(strHost)
                    ){
                        // If no app can handle the intent, startActivity throws, and the catch
                        // falls through to the popup path below.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                        startActivity(intent);
                        return false;
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            try{
                // A first window goes to popup 1. While popup 1 is open, every further window is
                // bound to popup 2, including a third one, which replaces popup 2's content.
                if (mIsPopupWindow1) {
                    mIsPopupWindow2 = true;
                    mStrCurrentView = "View2";
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(mWebViewPopupWindow2);
                    // Sending the transport message hands the chosen popup to the WebView engine,
                    // which loads the new window there; its visibility is switched on later in
                    // onStarted.
                    resultMsg.sendToTarget();
                    mWebViewPopupWindow2.scrollTo(0, 0);
                    showProgressDialog();
                } else {
                    mIsPopupWindow1 = true;
                    mStrCurrentView = "View1";
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(mWebViewPopupWindow1);
                    resultMsg.sendToTarget();
                    mWebViewBrowser.scrollTo(0, 0);
                    showProgressDialog();
                }
                showProgressDialog();
            }catch(Exception ex){
                ex.printStackTrace();
            }
            // Returning true reports that the window was created, so the engine keeps the popup
            // attached.
            return true;
        }

        @Override
        public void onCloseWindow(WebView view) {
            // Runs for window.close() in a popup; only the view that asked to close is torn down
            // and replaced.
            AppLog.e("view : " + view);
            if( view == mWebViewPopupWindow1 ){
                closePopupWindow1();
            } else if( view == mWebViewPopupWindow2 ){
                closePopupWindow2();
            }super.onCloseWindow(view);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AppLog.e("view : " + view + ", url : " + url + ", message : " + message + ", result : " + result);
            // The dialog cannot be cancelled, so the only way out is the confirm button, and the
            // page's alert() always completes through result.confirm().
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_DeviceDefault));
            // Without this, dismissing by back or an outside tap would leave the JsResult
            // unanswered.
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppLog.e("dialog : " + dialog + ", which : " + which);
                    result.confirm();
                }
            });
            builder.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AppLog.e("view : " + view + ", url : " + url + ", message : " + message + ", result : " + result);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_DeviceDefault));
            // Being non-cancelable, the dialog ends only through one of its two buttons, so each
            // confirm() call in the page gets exactly one answer, true or false.
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppLog.e("dialog : " + dialog + ", which : " + which);
                    result.confirm();
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppLog.e("dialog : " + dialog + ", which : " + which);
                    result.cancel();
                }
            });
            builder.show();
            return true;
        }

        // The three openFileChooser overloads serve older WebView versions. Each stores the
        // single-Uri callback and opens a chooser for any openable type under request code 1,
        // ignoring acceptType and capture.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            AppLog.e("uploadMsg : " + uploadMsg);
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.txt_select_file)), 1);
        }

        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
            AppLog.e("uploadMsg : " + uploadMsg + ", acceptType : " + acceptType);
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.txt_select_file)), 1);
        }

        @Override
        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture ) {
            AppLog.e("uploadMsg : " + uploadMsg + ", acceptType : " + acceptType + ", capture : " + capture);
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.txt_select_file)), 1);
        }

        // Lollipop and newer call this method instead of openFileChooser. Returning true means the
        // activity will answer filePathCallback through onActivityResult with request code 2.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            AppLog.e("webView : " + webView + ", filePathCallback : " + filePathCallback + ", fileChooserParams : " + fileChooserParams);

            // A callback still pending from an earlier chooser is answered with null first, so
            // that the page's earlier file input is released before the new one is stored.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }

            mFilePathCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE); intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.txt_select_file)), 2);
            return true;
        }
    };

    /**
     * Downloads started by any of the three views go to the system DownloadManager. The page's
     * user agent and cookies are sent, and the file is saved under the public Downloads folder.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            AppLog.e("url : " + url + ", userAgent : " + userAgent + ", contentDisposition : " + contentDisposition + ", mimetype : " + mimetype + ", contentLength : " + contentLength);
            try{
                // URLUtil.guessFileName builds the saved name from the URL, Content-Disposition
                // and MIME type when the request is built below.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.addRequestHeader("User-Agent", userAgent);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                // Cookies come from the CookieManager that all the WebViews share, so files behind
                // a logged-in session download with that session.
                request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
                DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
            }catch (Exception ex){
                ex.printStackTrace();
                // Any failure in building or enqueuing the request, such as a URL that cannot be
                // parsed, shows the download-error alert instead.
                AppAlert.alert(MainActivity.this, getString(R.string.app_name), getString(R.string.txt_download_error));
            }
        }
    };

    /**
     * Handles message 1 posted by startTimer 2000 ms after the first back press; clearing the flag
     * makes the next press count as a first press again.
     */
    private Handler mTimerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            AppLog.e("msg : " + msg);
            if( msg.what == 1 ){
                mIsBackKeyPressed = false;
            }
        }
    };

    /**
     * The order matters: the SKU list must exist before billing setup can add to it, and
     * initialize injects the views that billing and the later steps rely on. The method then
     * clears the app's notification and registers the messaging token with the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.e("savedInstanceState : " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before initializeInApp because the async SKU query appends to this list and
        // onPurchase iterates over it.
        myskudetails = new ArrayList<>();

        initialize();

// In App Billing START
        initializeInApp(this);
//End    In App Billing


        cancelNotification();

        sendRegistrationToServer();
    }

    /**
     * Wires views, listeners and WebViews and loads the start page. injectViews must run first,
     * because every button, layout and root-container field used below is filled by it.
     */
    private void initialize(){
        AppLog.e("");
        AppUIHelper.injectViews(this);

        mAppProgressDialog = new AppProgressDialog(this);
        // Constructed on the UI thread inside onCreate, so the Handler it receives is bound to the
        // main looper.
        mAppWebBridge = new AppWebBridge(new Handler());
        mAppWebViewClient = new AppWebViewClient(getApplicationContext());

        mButtonHome.setOnClickListener(mOnClickListener);
        mButtonBack.setOnClickListener(mOnClickListener);
        mButtonForward.setOnClickListener(mOnClickListener);
        mButtonRefresh.setOnClickListener(mOnClickListener);
        mButtonMyPage.setOnClickListener(mOnClickListener);
        mButtonSetting.setOnClickListener(mOnClickListener);

        mAppWebBridge.setWebBridgeListener(mOnWebBridgeListener);
        mAppWebViewClient.setOnWebViewClientListener(mOnWebViewClientListener);

        settingBrowser();
        createPopupWindow1();
        createPopupWindow2();

        mButtonBack.setEnabled(false);
        mButtonForward.setEnabled(false);

        mLinearLayoutError.setVisibility(View.GONE);
        mWebViewBrowser.setVisibility(View.VISIBLE);

        // A notification link that passes getLinkForFCM opens directly. A missing or rejected link
        // falls back to the site root.
        String strLink = getLinkForFCM();
        if( strLink == null || "".equals(strLink) ){
            strLink = "https://valretec.com";
        }
        mWebViewBrowser.loadUrl(strLink);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("AddJavascriptInterface")
    private void settingBrowser() {
        AppLog.e("");
        // Exposes the bridge to page JavaScript under the name given here; only the main browser
        // gets it, so pages in popups cannot call onData.
        mWebViewBrowser.addJavascriptInterface(mAppWebBridge, "ValreTec");
        mWebViewBrowser.getSettings().setDisplayZoomControls(false);
        mWebViewBrowser.getSettings().setJavaScriptEnabled(true);
        mWebViewBrowser.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebViewBrowser.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebViewBrowser.getSettings().setBuiltInZoomControls(true);
        mWebViewBrowser.getSettings().setSupportZoom(true);
        mWebViewBrowser.getSettings().setDomStorageEnabled(true);
        mWebViewBrowser.getSettings().setAllowFileAccess(true);
        mWebViewBrowser.getSettings().setAllowContentAccess(true);
        mWebViewBrowser.getSettings().setAppCacheEnabled(true);
        mWebViewBrowser.getSettings().setLoadWithOverviewMode(true);
        mWebViewBrowser.getSettings().setUseWideViewPort(true);
        // Initial scale of 30 percent, combined with the wide viewport and overview mode, starts
        // pages zoomed out to fit the screen width.
        mWebViewBrowser.setInitialScale(30);
        // These two settings are what route window.open and target=_blank links to onCreateWindow
        // instead of loading them in the same view.
        mWebViewBrowser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebViewBrowser.getSettings().setSupportMultipleWindows(true);
        mWebViewBrowser.setWebViewClient(mAppWebViewClient);
        mWebViewBrowser.setWebChromeClient(mWebChromeClient);
        mWebViewBrowser.setDownloadListener(mDownloadListener);

        // Fixing text zoom at 100 percent stops the system font-size setting from scaling page
        // text.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebViewBrowser.getSettings().setTextZoom(100);
        }

        // Pages loaded from file URLs may not read other files or other origins, even though
        // general file access is enabled above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebViewBrowser.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebViewBrowser.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // HTTP resources are blocked inside HTTPS pages, and third-party cookies are accepted for
        // this view through the shared CookieManager singleton.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            mWebViewBrowser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mWebViewBrowser, true);
        }
    }

    /**
     * Builds popup 1 with the same settings as the main browser but without the JavaScript bridge,
     * then adds it full size to the root container, hidden until onStarted reveals it.
     */
    @SuppressWarnings("deprecation")
    private void createPopupWindow1(){
        AppLog.e("");
        mWebViewPopupWindow1 = new WebView(this);
        mWebViewPopupWindow1.getSettings().setDisplayZoomControls(false);
        mWebViewPopupWindow1.getSettings().setJavaScriptEnabled(true);
        mWebViewPopupWindow1.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebViewPopupWindow1.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebViewPopupWindow1.getSettings().setBuiltInZoomControls(true);
        mWebViewPopupWindow1.getSettings().setSupportZoom(true);
        mWebViewPopupWindow1.getSettings().setDomStorageEnabled(true);
        mWebViewPopupWindow1.getSettings().setAllowFileAccess(true);
        mWebViewPopupWindow1.getSettings().setAllowContentAccess(true);
        mWebViewPopupWindow1.getSettings().setAppCacheEnabled(true);
        mWebViewPopupWindow1.setInitialScale(30);
        mWebViewPopupWindow1.getSettings().setLoadWithOverviewMode(true);
        mWebViewPopupWindow1.getSettings().setUseWideViewPort(true);
        mWebViewPopupWindow1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebViewPopupWindow1.getSettings().setSupportMultipleWindows(true);
        mWebViewPopupWindow1.setWebViewClient(mAppWebViewClient);
        mWebViewPopupWindow1.setWebChromeClient(mWebChromeClient);
        mWebViewPopupWindow1.setDownloadListener(mDownloadListener);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebViewPopupWindow1.getSettings().setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebViewPopupWindow1.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebViewPopupWindow1.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            mWebViewPopupWindow1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mWebViewPopupWindow1, true);
        }

        // Full-size layout params make the popup cover the whole root container when it is shown.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebViewPopupWindow1.setLayoutParams(layoutParams);
        mFrameLayoutRootView.addView(mWebViewPopupWindow1);
        mWebViewPopupWindow1.setVisibility(View.GONE);
    }

    /**
     * Mirror of createPopupWindow1 for the second popup level, using the same shared client,
     * chrome client and download listener.
     */
    @SuppressWarnings("deprecation")
    private void createPopupWindow2(){
        AppLog.e("");
        mWebViewPopupWindow2 = new WebView(this);
        mWebViewPopupWindow2.getSettings().setDisplayZoomControls(false);
        mWebViewPopupWindow2.getSettings().setJavaScriptEnabled(true);
        mWebViewPopupWindow2.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebViewPopupWindow2.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebViewPopupWindow2.getSettings().setBuiltInZoomControls(true);
        mWebViewPopupWindow2.getSettings().setSupportZoom(true);
        mWebViewPopupWindow2.getSettings().setDomStorageEnabled(true);
        mWebViewPopupWindow2.getSettings().setAllowFileAccess(true);
        mWebViewPopupWindow2.getSettings().setAllowContentAccess(true);
        mWebViewPopupWindow2.getSettings().setAppCacheEnabled(true);
        mWebViewPopupWindow2.setInitialScale(30);
        mWebViewPopupWindow2.getSettings().setLoadWithOverviewMode(true);
        mWebViewPopupWindow2.getSettings().setUseWideViewPort(true);
        mWebViewPopupWindow2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebViewPopupWindow2.getSettings().setSupportMultipleWindows(true);
        mWebViewPopupWindow2.setWebViewClient(mAppWebViewClient);
        mWebViewPopupWindow2.setWebChromeClient(mWebChromeClient);
        mWebViewPopupWindow2.setDownloadListener(mDownloadListener);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebViewPopupWindow2.getSettings().setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebViewPopupWindow2.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebViewPopupWindow2.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            mWebViewPopupWindow2.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mWebViewPopupWindow2, true);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebViewPopupWindow2.setLayoutParams(layoutParams);
        mFrameLayoutRootView.addView(mWebViewPopupWindow2);
        mWebViewPopupWindow2.setVisibility(View.GONE);
    }

    /**
     * Tears down popup 1, stopping it, removing it from the root and destroying it, then builds a
     * fresh hidden instance and clears the flag. When popup 1 is not open, the only effect is
     * raising popup 2.
     */
    private void closePopupWindow1(){
        AppLog.e("");
        // Recreating the view instead of reusing it means the next window starts with no history
        // or content from the previous one.
        if( mIsPopupWindow1 ){
            mWebViewPopupWindow1.stopLoading();
            mFrameLayoutRootView.removeView(mWebViewPopupWindow1);
            mWebViewPopupWindow1.setVisibility(View.GONE);
            mWebViewPopupWindow1.setFocusable(false);
            mWebViewPopupWindow1.clearCache(true);
            mWebViewPopupWindow1.clearDisappearingChildren();
            mWebViewPopupWindow1.destroy();
            mWebViewPopupWindow1.clearFocus();
            mWebViewPopupWindow1.clearFormData();
            mWebViewPopupWindow1.clearHistory();
            mWebViewPopupWindow1.clearMatches();
            mWebViewPopupWindow1 = null;
            createPopupWindow1();
            mIsPopupWindow1 = false;
        }

        // The new popup 1 was added last and so sits on top of the drawing order; this moves popup
        // 2 back above it.
        if( mWebViewPopupWindow2 != null ){
            mWebViewPopupWindow2.bringToFront();
        }
    }

    /**
     * Same teardown and rebuild as closePopupWindow1, applied to the second popup.
     */
    private void closePopupWindow2(){
        AppLog.e("");
        if( mIsPopupWindow2 ){
            mWebViewPopupWindow2.stopLoading();
            mFrameLayoutRootView.removeView(mWebViewPopupWindow2);
            mWebViewPopupWindow2.setVisibility(View.GONE);
            mWebViewPopupWindow2.setFocusable(false);
            mWebViewPopupWindow2.clearCache(true);
            mWebViewPopupWindow2.clearDisappearingChildren();
            mWebViewPopupWindow2.destroy();
            mWebViewPopupWindow2.clearFocus();
            mWebViewPopupWindow2.clearFormData();
            mWebViewPopupWindow2.clearHistory();
            mWebViewPopupWindow2.clearMatches();
            mWebViewPopupWindow2 = null;
            createPopupWindow2();
            mIsPopupWindow2 = false;
        }

        // Returns popup 1 to the top of the drawing order over the freshly added, hidden popup 2.
        if( mWebViewPopupWindow1 != null ){
            mWebViewPopupWindow1.bringToFront();
        }
    }

    /**
     * Showing only when not already visible makes repeated calls, such as the several in
     * onCreateWindow, harmless.
     */
    private void showProgressDialog(){
        if( mAppProgressDialog != null && !mAppProgressDialog.isShowing() ){
            mAppProgressDialog.show();
        }
    }

    /**
     * Posts the device type, OS release, device model and the stored and current messaging tokens
     * as form parameters, so the server can replace the old token with the new one. Null values
     * are sent as empty strings, and the response or error is only logged.
     */
    private void sendRegistrationToServer(){
        AppLog.e("");
        try{
            String strDevice = "aos";
            String strDeviceVer = new AppDevice(MainActivity.this).getReleaseVersion();
            String strDeviceModel = new AppDevice(MainActivity.this).getDeviceModel();
            String strPrevRegToken = AppPreferences.readString(MainActivity.this, "registration_token");
            // FirebaseInstanceId.getToken returns null until a token has been generated; in that
            // case new_reg_token is sent empty and null is stored below.
            String strNewRegToken = FirebaseInstanceId.getInstance().getToken();
            AppLog.e("strDevice : " + strDevice);
            AppLog.e("strDeviceVer : " + strDeviceVer);
            AppLog.e("strDeviceModel : " + strDeviceModel);
            // Tokens are credentials; only their presence is logged
            AppLog.e("strPrevRegToken : " + (strPrevRegToken == null ? "null" : "***"));
            AppLog.e("strNewRegToken : " + (strNewRegToken == null ? "null" : "***"));

            // A new Volley queue is created for each call; the request runs asynchronously after
            // this method returns.
            RequestQueue rQueue = Volley.newRequestQueue(MainActivity.this);
            StringRequest sr = new StringRequest(Request.Method.POST, "https://valretec.com/fcmregist", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    AppLog.e("response : " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.e("error : " + error);
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("device", strDevice);
                    params.put("device_ver", strDeviceVer == null ? "" : strDeviceVer);
                    params.put("device_model", strDeviceModel == null ? "" : strDeviceModel);
                    params.put("prev_reg_token", strPrevRegToken == null ? "" : strPrevRegToken);
                    params.put("new_reg_token", strNewRegToken == null ? "" : strNewRegToken);
                    return params;
                }
            };


            // The token is stored before the request finishes, so the next launch sends it as
            // prev_reg_token whether or not this post succeeds.
            AppPreferences.saveString(MainActivity.this, "registration_token", strNewRegToken);
            rQueue.add(sr);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The first focus gain is the earliest point at which the bars have real heights; later focus
     * changes are only passed to super.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AppLog.e("hasFocus : " + hasFocus);
        if( hasFocus && mIsFirst ) {
            mIsFirst = false;
            setLayout();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Replaces the weight-based sizing of the top and bottom bars with the pixel heights measured
     * at first focus. For example, a bottom bar measured at 144 px gets height 144 and weight 0
     * and keeps that size from then on.
     */
    private void setLayout(){
        AppLog.e("");

        int heightTop = mLinearLayoutTop.getHeight();
        int heightBottom = mLinearLayoutBottom.getHeight();

        // getLayoutParams is cast to LinearLayout.LayoutParams, which holds only while the bars'
        // parent is a LinearLayout.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mLinearLayoutTop.getLayoutParams();
        params1.height = heightTop;
        params1.weight = 0f;
        mLinearLayoutTop.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mLinearLayoutBottom.getLayoutParams();
        params2.height = heightBottom;
        params2.weight = 0f;
        mLinearLayoutBottom.setLayoutParams(params2);
    }

    /**
     * Cancels the notification with the ID that AppFirebaseMessagingService uses, so opening the
     * app removes its pending message.
     */
    private void cancelNotification(){
        AppLog.e("");
        NotificationManager hNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        hNotificationManager.cancel(AppFirebaseMessagingService.NOTIFICATION_ID);
    }

    /**
     * Returns the notification intent's "link" extra only when it is an https URL whose host is
     * the site domain or one of its subdomains; anything else returns null and the caller loads
     * the root.
     */
    private String getLinkForFCM(){
        AppLog.e("");
        String strResult = getIntent().getStringExtra("link");
        if( strResult == null || "".equals(strResult) ){
            return null;
        }
        Uri uri = Uri.parse(strResult);
        String strScheme = uri.getScheme();
        String strHost = uri.getHost();
        if( strScheme == null || !"https".equalsIgnoreCase(strScheme) || strHost == null ){
            return null;
        }
        // Lowercasing with Locale.ROOT makes the host check independent of both letter case and
        // the device language.
        strHost = strHost.toLowerCase(Locale.ROOT);
        // The subdomain test requires a leading dot, so a host that merely ends with the domain
        // text, with no dot before it, is rejected.
        if( !"valretec.com".equals(strHost) && !strHost.endsWith(".valretec.com") ){
            return null;
        }
        return strResult;
    }

    /**
     * Prompts for notification consent only while the stored "notification" value is negative.
     * Allow stores 1 and deny stores 0, so after either choice the dialog is not shown again.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(){
        AppLog.e("");
        // The decision is only stored here; this method itself does not use it to change how
        // notifications are shown.
        if( AppPreferences.readInteger(getApplicationContext(), "notification") < 0 ){
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_DeviceDefault));
            builder.setCancelable(false);
            builder.setTitle(R.string.txt_notification);
            builder.setMessage(R.string.txt_notification_message);
            builder.setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppLog.e("dialog : " + dialog + ", which : " + which);
                    dialog.dismiss();
                    AppPreferences.saveInteger(getApplicationContext(), "notification", 1);
                }
            });
            builder.setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppLog.e("dialog : " + dialog + ", which : " + which);
                    dialog.dismiss();
                    AppPreferences.saveInteger(getApplicationContext(), "notification", 0);
                }
            });
            builder.show();
        }
    }

    /**
     * Back unwinds popup 2, then popup 1, then the main history. Only on the root page with no
     * popups open does it switch to double-press exit.
     */
    @Override
    public void onBackPressed() {
        AppLog.e("");
        // Example: a press at t=0 shows the toast and starts the 2000 ms timer. A press at t=1500
        // passes the time check and exits. After t=2000 the timer has cleared the flag, so the
        // next press counts as a first press again.
        if(!mWebViewBrowser.canGoBack() && !mIsPopupWindow1 && !mIsPopupWindow2){
            if(!mIsBackKeyPressed){
                mIsBackKeyPressed = true;
                mCurrTimeInMillis = Calendar.getInstance().getTimeInMillis();
                Toast.makeText(this, R.string.toast_back_finish, Toast.LENGTH_SHORT).show();
                startTimer();
            } else {
                mIsBackKeyPressed = false;
                // The time check also covers a second press that arrives before the timer message
                // has been handled but after the window has closed.
                if(Calendar.getInstance().getTimeInMillis() <= mCurrTimeInMillis + 2000){
                    System.exit(0);
                }
            }
        } else {
            if( mIsPopupWindow2 ){
                closePopupWindow2();
            } else if( mIsPopupWindow1 ){
                closePopupWindow1();
            } else {
                mWebViewBrowser.goBack();
            }
        }
    }

    /**
     * Posts message 1 for mTimerHandler with a 2000 ms delay, matching the exit window checked in
     * onBackPressed.
     */
    private void startTimer(){
        AppLog.e("");
        mTimerHandler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Builds a payload from the current time in milliseconds and also keeps it in mStrPayload.
     */
    private String getPayload(){
        mStrPayload = System.currentTimeMillis() + "";
        return mStrPayload;
    }

    /**
     * Routes results by request code: 1 and 2 answer the WebView file choosers, and 10 handles the
     * settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLog.e("requestCode : " + requestCode + ", Intent : " + intent);
        // If no callback is waiting, the result is dropped. Otherwise it receives the picked Uri
        // or, on cancel or missing data, null, so the page always gets an answer.
        if( requestCode == 1 ) {
            Uri result = null;
            if(mUploadMessage == null){
                return;
            }
            if( intent != null && resultCode == Activity.RESULT_OK ) {
                result = intent.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if( requestCode == 2 ){
            if(mFilePathCallback == null){
                return;
            }
            // parseResult turns the result into a Uri array, or null when the pick was cancelled,
            // before the callback is released.
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mFilePathCallback = null;
        } else if( requestCode == 10 ) {
            // Result codes 101 to 106 each select one site page. For example, 103 closes both
            // popups and loads the privacy page in the main browser. Any other code leaves strUrl
            // empty and nothing loads.
            String strUrl = "";
            if( resultCode == 101 ){
                strUrl = "https://valretec.com/aboutus";
            } else if( resultCode == 102 ){
                strUrl = "https://valretec.com/faq";
            } else if( resultCode == 103 ){
                strUrl = "https://valretec.com/privacy";
            } else if( resultCode == 104 ){
                strUrl = "https://valretec.com/terms";
            } else if( resultCode == 105 ){
                strUrl = "https://valretec.com/refund";
            } else if( resultCode == 106 ){
                strUrl = "https://valretec.com/disclaimer";
            }
            if( !"".equals(strUrl) ){
                closePopupWindow1();
                closePopupWindow2();
                mWebViewBrowser.loadUrl(strUrl);
            }
        }
        // Called for every request code, including the early returns above, which skip it.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Ends the billing connection and dismisses the dialog so the destroyed activity's window is
     * not leaked, then stops and destroys all three WebViews.
     */
    @Override
    protected void onDestroy() {
        AppLog.e("");
        super.onDestroy();

        // endConnection is wrapped so that a failing billing client cannot stop the WebView
        // cleanup below.
        try{
            if( billingClient != null ){
                billingClient.endConnection();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        if( mAppProgressDialog != null && mAppProgressDialog.isShowing() ){
            mAppProgressDialog.dismiss();
            mAppProgressDialog.cancel();
        }

        if( mWebViewBrowser != null ) {
            mWebViewBrowser.stopLoading();
            mWebViewBrowser.destroy();
        }

        if( mWebViewPopupWindow1 != null ) {
            mWebViewPopupWindow1.stopLoading();
            mWebViewPopupWindow1.destroy();
        }

        if( mWebViewPopupWindow2 != null ) {
            mWebViewPopupWindow2.stopLoading();
            mWebViewPopupWindow2.destroy();
        }
    }

    /**
     * Reports a consumed purchase to the page by calling its OnBilling function with the user id,
     * package name, prefixed SKU, purchase token and platform tag "aos".
     */
    private void successPurchase(){
        AppLog.e("");
        mWebViewBrowser.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the WebView runs loadUrl on the UI thread, whatever thread the
                // consume listener that called this method was on.
                String strOnBilling = "javascript:OnBilling('" + mStrUserId + "', '" + getPackageName() + "', '" + mStrProductId + "', '" + mStrPurchaseToken + "', 'aos');";
                AppLog.e("strOnBilling : " + strOnBilling);
                mWebViewBrowser.loadUrl(strOnBilling);
            }
        });
    }



//In App Billing START




    private BillingClient billingClient;
    /**
     * Filled asynchronously by loadAllSKUsInAPP; until that response arrives, onPurchase finds no
     * match and launches no flow.
     */
    List<SkuDetails> myskudetails;

    /**
     * Queries details for the eight fixed in-app SKU ids listed below and appends each returned
     * entry to myskudetails.
     */
    private void loadAllSKUsInAPP(){
        List<String> skuList = new ArrayList<>();

        skuList.add("aos_p20040002");
        skuList.add("aos_p17090003");
        skuList.add("aos_p20040004");
        skuList.add("aos_p20040005");
        skuList.add("aos_p20040003");
        skuList.add("aos_p17090001");
        skuList.add("aos_p20040001");
        skuList.add("aos_p17090002");


        // SkuType.INAPP marks these as one-time products, not subscriptions, which is what makes
        // the later consume step valid.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // A non-OK response or a null list adds nothing, so every later onPurchase
                        // call silently does nothing.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                myskudetails.add(skuDetails);

                            }

                        }
                    }
                });

    }


    /**
     * Builds a billing client with pending purchases enabled and this activity as listener, then
     * starts the connection asynchronously; everything below runs in its setup callback.
     */
    public void initializeInApp(Activity activity) {
        this.billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The SKU load and the purchase replay each sit in their own try block, so a
                // failure in one does not skip the other.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    try{
                        loadAllSKUsInAPP();
                    }catch (Exception e ){

                    }

                    try {

                        // Purchases already owned and cached by the billing client are passed to
                        // onPurchasesUpdated, which applies its usual SKU and state filtering to
                        // them.
                        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        List<Purchase> purchaseList = new ArrayList<>();
                        if (purchasesResult.getPurchasesList() != null) {
                            purchaseList.addAll(purchasesResult.getPurchasesList());
                        }
                        onPurchasesUpdated(result, purchaseList);
                    } catch (Exception e) {
                    }
                }
            }

            // On disconnect the client connection is ended and not restarted here, so later
            // billing calls use a client that is no longer connected.
            @Override
            public void onBillingServiceDisconnected() {
                try {
                    billingClient.endConnection();
                } catch (Exception e) {
                }
            }
        });
    }



    /**
     * SKU of the flow most recently launched; onPurchasesUpdated handles only purchases whose
     * first SKU equals it, and it stays empty until onPurchase runs.
     */
    String selectedProdId = "";

    /**
     * Launches the billing flow for the loaded SKU whose id is "aos_" plus the given product id;
     * when no loaded SKU matches, nothing happens and no message is shown.
     */
    private void onPurchase(String strProductId){
        AppLog.e("strProductId : " + strProductId);
        if( strProductId == null || "".equals(strProductId) ){
            return;
        }


        // Example: the bridge sends "P17090001", onData lowercases it to "p17090001", and the
        // prefix gives "aos_p17090001", which matches one of the SKUs queried in loadAllSKUsInAPP.
        selectedProdId = "aos_" + strProductId;
        mStrProductId = selectedProdId;

        try{


            // The loop continues after a match, so two identical entries in myskudetails would
            // each launch a flow.
            for (SkuDetails skuDetails : myskudetails) {

                if (selectedProdId.equals(skuDetails.getSku())) {

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
                }
            }






        }catch(Exception ex){
            // Only exceptions thrown while building or launching the flow reach this alert; a
            // rejected launch result is not checked.
            AppAlert.alert(MainActivity.this, getString(R.string.txt_payment_title), getString(R.string.txt_payment_failed));
            ex.printStackTrace();
        }
    }


    /**
     * Acknowledges each purchase whose first SKU matches selectedProdId and whose state is
     * PURCHASED. Pending purchases and a null list are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        if (purchases != null) {

            for (Purchase purchase : purchases) {
                // Only the first SKU of a purchase is compared.
                if (purchase.getSkus().get(0).equals(selectedProdId)) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        acknowledgePurchase(purchase);
                    }
                }
            }
        }
    }

    /**
     * Acknowledges a purchase that has not yet been acknowledged and consumes it once the
     * acknowledgement succeeds; purchases already acknowledged are skipped entirely.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            try {
                final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                // Acknowledge and consume run one after the other, because consumeResponse is
                // called only inside this OK callback.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            consumeResponse(purchase);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

    }

    /**
     * Consumes the purchase so that the same one-time product can be bought again, and on success
     * reports it to the page through successPurchase.
     */
    public void consumeResponse(Purchase purchase) {

        try {
            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken());

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The token comes from the consume callback; a failed consume leaves
                        // mStrPurchaseToken and the page unchanged.
                        mStrPurchaseToken = purchaseToken;

                        successPurchase();
                    }
                }
            };

            billingClient.consumeAsync(consumeParams.build(), listener);
        } catch (Exception e) {
        }

    }




//End In App Billing



}
