/*
 * Robolectric tests of the main browser screen. They drive its WebView through the WebViewClient,
 * WebChromeClient, download listener and JavaScript interface that the activity installs. They
 * assert on the URLs it loads, the dialogs and activities it starts, and the preferences it
 * stores. Three shadows cover what must not leave the test or what Robolectric lacks: Volley's
 * queue keeps the outgoing request, the file chooser result is parsed, and the WebView reports a
 * focused link for new windows. Every test builds the activity through start, and setUp first sets
 * Wi-Fi and a popup link on the home site.
 */
package com.valretec.smartdna;

import static com.valretec.smartdna.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valretec.smartdna.common.AppWebBridge;
import com.valretec.smartdna.util.AppPreferences;
import com.valretec.smartdna.widget.AppProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.ShadowVolley.class, MainActivityTest.ShadowFileChooserParams.class, MainActivityTest.ShadowLinkWebView.class})
public class MainActivityTest {

    /** Keeps the request that the app hands to Volley instead of sending it to the site. */
    @Implements(Volley.class)
    public static class ShadowVolley {
        /**
         * Static, so it outlives each activity and holds the request last passed to add;
         * pushTokenIsRegisteredAndKept reads it after each start.
         */
        static Request<?> sent;

        @Implementation
        protected static RequestQueue newRequestQueue(Context context) {
            // The queue is never started, so nothing goes over the network even though a real
            // HurlStack is built.
            return new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack())) {
                @Override
                public <T> Request<T> add(Request<T> request) {
                    // Returning the request without queueing it keeps it from being dispatched; a
                    // later add overwrites the earlier one.
                    sent = request;
                    return request;
                }
            };
        }
    }

    /** Android's WebView reads the chooser's answer; Robolectric has no WebView to do it. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Only an OK result carrying a data URI gives a one-element array; a cancel, a null
            // intent or a missing URI gives null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        }
    }

    /** Android's WebView tells which link the page opens a window for; Robolectric's does not. */
    @Implements(WebView.class)
    public static class ShadowLinkWebView extends ShadowWebView {
        /**
         * setUp sets this to a page on the home site; the popup test switches it to an outside
         * site to reach the other branch of onCreateWindow.
         */
        static String focusedHref;

        @Implementation
        protected Handler getHandler() {
            // A Handler on the main looper lets a Message targeted at the page view be delivered
            // by the test's idle calls.
            return new Handler(Looper.getMainLooper());
        }

        @Implementation
        protected void requestFocusNodeHref(Message message) {
            // Writes the address under the url key of the message's data, where Android's WebView
            // puts the focused link; the message is not sent from here.
            message.getData().putString("url", focusedHref);
        }
    }

    // Replaced by each start, so lifecycle steps such as destroy act on the most recently built
    // activity.
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Reset before each test because the popup test points it at an outside site.
        ShadowLinkWebView.focusedHref = "https://valretec.com/popup";
        // Wi-Fi is set before any activity is built, so pages load instead of showing the error
        // view that appears with no network.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private MainActivity start(String strLink) {
        Intent intent = new Intent(app(), MainActivity.class);
        if (strLink != null) intent.putExtra("link", strLink);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling runs work the activity posted during setup before the caller inspects it.
        idle();
        return controller.get();
    }

    private static WebView browser(Activity activity) {
        return activity.findViewById(R.id.mWebViewBrowser);
    }

    private static WebViewClient client(Activity activity) {
        return shadowOf(browser(activity)).getWebViewClient();
    }

    private static WebChromeClient chrome(Activity activity) {
        return shadowOf(browser(activity)).getWebChromeClient();
    }

    private static void click(Activity activity, int nId) {
        activity.findViewById(nId).performClick();
        idle();
    }

    private static WebView openPopup(Activity activity) {
        // onCreateWindow expects a Message whose obj is a WebViewTransport; the new popup is
        // handed back through that transport.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = browser(activity).new WebViewTransport();
        message.obj = transport;
        // True means the activity accepted the window; idling lets the popup be attached before
        // the transport is read.
        assertTrue(chrome(activity).onCreateWindow(browser(activity), false, true, message));
        idle();
        WebView popup = transport.getWebView();
        // Calling onPageStarted for the popup acts as its first page starting to load.
        client(activity).onPageStarted(popup, "https://pay.example/start", null);
        return popup;
    }

    // A null link loads the home URL, and an https link on a host of the home domain loads as
    // given. An http link, or a host that only begins with the home domain's name, falls back to
    // the home URL.
    @Test
    public void startPageIsHomeOrTheHandedOnValretecLink() {
        assertEquals("https://valretec.com", shadowOf(browser(start(null))).getLastLoadedUrl());
        // Read through controller before the next start replaces it, so this checks the first
        // activity's browser.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, browser(controller.get()).getSettings().getMixedContentMode());
        assertEquals("https://shop.valretec.com/item/7", shadowOf(browser(start("https://shop.valretec.com/item/7"))).getLastLoadedUrl());
        assertEquals("https://valretec.com", shadowOf(browser(start("http://valretec.com/item/7"))).getLastLoadedUrl());
        assertEquals("https://valretec.com", shadowOf(browser(start("https://valretec.com.evil.example/"))).getLastLoadedUrl());
    }

    @Test
    public void progressShowsWhileLoadingAndNoNetworkShowsTheErrorView() {
        MainActivity activity = start(null);
        // Calling the client directly plays out a page load with no real networking.
        client(activity).onPageStarted(browser(activity), "https://valretec.com/", null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client(activity).onPageFinished(browser(activity), "https://valretec.com/");
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // With no network, a page start swaps the browser for the error layout; restoring Wi-Fi
        // and starting a page again brings the browser back.
        setNetwork(NO_NETWORK);
        client(activity).onPageStarted(browser(activity), "https://valretec.com/faq", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mLinearLayoutError).getVisibility());
        assertEquals(View.GONE, browser(activity).getVisibility());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        client(activity).onPageStarted(browser(activity), "https://valretec.com/faq", null);
        assertEquals(View.VISIBLE, browser(activity).getVisibility());
    }

    @Test
    public void bottomBarNavigatesAndMatchesBackForwardToHistory() {
        MainActivity activity = start(null);
        WebView browser = browser(activity);
        View bottom = activity.findViewById(R.id.mLinearLayoutBottom);
        // The bar's laid-out height is read first. After focus, the layout params pin that height
        // and drop the weight, so the bar no longer takes a share of spare space.
        int nHeight = bottom.getHeight();
        activity.onWindowFocusChanged(true);
        assertEquals(nHeight, bottom.getLayoutParams().height);
        assertEquals(0f, ((LinearLayout.LayoutParams) bottom.getLayoutParams()).weight, 0f);
        // Back starts disabled because the fresh browser has no history.
        assertFalse(activity.findViewById(R.id.mButtonBack).isEnabled());

        click(activity, R.id.mButtonMyPage);
        assertEquals("https://valretec.com/mypage", shadowOf(browser).getLastLoadedUrl());
        // Two history entries make canGoBack true; the buttons change only once onPageFinished is
        // called.
        shadowOf(browser).pushEntryToHistory("https://valretec.com");
        shadowOf(browser).pushEntryToHistory("https://valretec.com/mypage");
        client(activity).onPageFinished(browser, "https://valretec.com/mypage");
        assertTrue(activity.findViewById(R.id.mButtonBack).isEnabled());
        assertEquals(browser.canGoForward(), activity.findViewById(R.id.mButtonForward).isEnabled());

        click(activity, R.id.mButtonHome);
        assertEquals("https://valretec.com", shadowOf(browser).getLastLoadedUrl());
        click(activity, R.id.mButtonRefresh);
        // Each button maps to one WebView call counted by the shadow: refresh to reload, back to
        // goBack and forward to goForward.
        assertEquals(1, shadowOf(browser).getReloadInvocations());
        click(activity, R.id.mButtonBack);
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        click(activity, R.id.mButtonForward);
        assertEquals(1, shadowOf(browser).getGoForwardInvocations());

        click(activity, R.id.mButtonSetting);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        // Settings opens for a result with request code 10, and settingsResultsLoadTheirPages
        // answers that request.
        assertEquals(10, started.requestCode);
    }

    @Test
    public void settingsResultsLoadTheirPages() {
        MainActivity activity = start(null);
        // Result codes 101 to 106 map in order to these pages; for example, 103 loads the privacy
        // page. RESULT_CANCELED leaves the last page loaded.
        String[] pages = {"aboutus", "faq", "privacy", "terms", "refund", "disclaimer"};
        for (int i = 0; i < pages.length; i++) {
            click(activity, R.id.mButtonSetting);
            Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(settings, 101 + i, null);
            assertEquals("https://valretec.com/" + pages[i], shadowOf(browser(activity)).getLastLoadedUrl());
        }
        click(activity, R.id.mButtonSetting);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("https://valretec.com/disclaimer", shadowOf(browser(activity)).getLastLoadedUrl());
    }

    @Test
    public void popupWindowsOpenAndCloseByBackByThePageAndByCloseWindow() {
        MainActivity activity = start(null);
        ViewGroup root = activity.findViewById(R.id.mFrameLayoutRootView);

        // Two popups in a row are separate views, both visible at once.
        WebView popup1 = openPopup(activity);
        assertEquals(View.VISIBLE, popup1.getVisibility());
        WebView popup2 = openPopup(activity);
        assertNotSame(popup1, popup2);
        assertEquals(View.VISIBLE, popup2.getVisibility());

        // onCloseWindow detaches the given popup and destroys it, leaving the older popup attached
        // to the root view.
        chrome(activity).onCloseWindow(popup2);
        assertNull(popup2.getParent());
        assertTrue(shadowOf(popup2).wasDestroyCalled());
        assertSame(root, popup1.getParent());

        // The back button closes the open popup without touching the main browser's history.
        click(activity, R.id.mButtonBack);
        assertNull(popup1.getParent());
        assertEquals(0, shadowOf(browser(activity)).getGoBackInvocations());

        WebView popup = openPopup(activity);
        // A popup that finishes a page whose path is close_window removes itself, and the root is
        // left with four children.
        popup.loadUrl("https://pay.example/close_window");
        client(activity).onPageFinished(popup, "https://pay.example/close_window");
        assertNull(popup.getParent());
        assertEquals(4, root.getChildCount());

        // An outside link makes onCreateWindow return false and open the address in an ACTION_VIEW
        // activity instead of a popup.
        ShadowLinkWebView.focusedHref = "https://www.snpedia.com/index.php/Rs53576";
        assertFalse(chrome(activity).onCreateWindow(browser(activity), false, true, Message.obtain()));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse(ShadowLinkWebView.focusedHref), outside.getData());
    }

    @Test
    public void javaScriptAlertAndConfirmAnswerThePage() {
        MainActivity activity = start(null);
        final Boolean[] answer = new Boolean[1];
        // The receiver records what the dialog reports back through getResult.
        JsResult.ResultReceiver receiver = result -> answer[0] = result.getResult();

        assertTrue(chrome(activity).onJsAlert(browser(activity), "https://valretec.com", "Saved", new JsResult(receiver)));
        AlertDialog alert = latestDialog();
        assertEquals("Saved", message(alert));
        // The alert's positive button confirms the JsResult, so the receiver gets true.
        AppTestSupport.click(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Boolean.TRUE, answer[0]);

        JsResult confirm = new JsResult(receiver);
        assertTrue(chrome(activity).onJsConfirm(browser(activity), "https://valretec.com", "Delete?", confirm));
        assertEquals("Delete?", message(latestDialog()));
        AppTestSupport.click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The confirm dialog's negative button cancels the JsResult rather than confirming it.
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void fileInputOpensAChooserAndHandsThePickedFileBack() {
        MainActivity activity = start(null);
        final Uri[][] picked = new Uri[1][];
        // Null FileChooserParams still give a chooser wrapping ACTION_GET_CONTENT; the callback is
        // held until the activity result arrives.
        assertTrue(chrome(activity).onShowFileChooser(browser(activity), value -> picked[0] = value, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri file = Uri.parse("content://media/external/file/12");
        // The RESULT_OK result goes through the shadowed parseResult, so the callback gets exactly
        // the picked URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked[0]);
    }

    @Test
    public void downloadIsQueuedWithUserAgentAndCookies() {
        MainActivity activity = start(null);
        // The cookie is set before the download starts, so the request can copy it from
        // CookieManager.
        CookieManager.getInstance().setCookie("https://valretec.com", "sid=42");
        shadowOf(browser(activity)).getDownloadListener().onDownloadStart("https://valretec.com/files/report.pdf",
                "SmartDNA-Agent", "attachment; filename=report.pdf", "application/pdf", 1024);
        DownloadManager dm = app().getSystemService(DownloadManager.class);
        // Exactly one DownloadManager request is queued, and its headers carry the user agent
        // passed in and the site's cookies.
        assertEquals(1, shadowOf(dm).getRequestCount());
        Map<String, String> headers = new HashMap<>();
        for (Pair<String, String> header : shadowOf(shadowOf(dm).getRequest(0)).getRequestHeaders()) {
            headers.put(header.first, header.second);
        }
        assertEquals("SmartDNA-Agent", headers.get("User-Agent"));
        assertTrue(headers.get("Cookie").contains("sid=42"));
    }

    @Test
    public void inAppPurchaseCallsOnBillingOnlyWhenTheStorePays() {
        MainActivity activity = start(null);
        // The bridge is fetched under the JavaScript interface name the activity registered.
        AppWebBridge bridge = (AppWebBridge) shadowOf(browser(activity)).getJavascriptInterface("ValreTec");

        bridge.inApp("user7", "P20040002");
        idle();
        // Without a paid flow, the purchase makes no page call, so the last URL stays the start
        // page.
        assertEquals("https://valretec.com", shadowOf(browser(activity)).getLastLoadedUrl());

        BillingClient.setNextFlowPaid(true);
        bridge.inApp("user7", "P20040002");
        idle();
        String strCall = shadowOf(browser(activity)).getLastLoadedUrl();
        // After setNextFlowPaid(true), inApp ends with a javascript: call to OnBilling. It passes
        // the user id, the package name, the product id lowercased behind a prefix, a 36-character
        // hex-and-dash id and a fixed last argument.
        assertTrue(strCall, strCall.matches("javascript:OnBilling\\('user7', 'com\\.valretec\\.smartdna', 'aos_p20040002', '[0-9a-f-]{36}', 'aos'\\);"));
    }

    @Test
    public void pushTokenIsRegisteredAndKept() throws Exception {
        // The token is read first so the posted fields can be compared with it.
        String strToken = FirebaseInstanceId.getInstance().getToken();
        start(null);
        Map<String, String> params = sentParams();
        // On first run the POST carries device details from Build, an empty previous token and the
        // current token, which is also saved under registration_token.
        assertEquals("https://valretec.com/fcmregist", ShadowVolley.sent.getUrl());
        assertEquals(Request.Method.POST, ShadowVolley.sent.getMethod());
        assertEquals("aos", params.get("device"));
        assertEquals(Build.VERSION.RELEASE, params.get("device_ver"));
        assertEquals(Build.MODEL, params.get("device_model"));
        assertEquals("", params.get("prev_reg_token"));
        assertEquals(strToken, params.get("new_reg_token"));
        assertEquals(strToken, AppPreferences.readString(app(), "registration_token"));

        start(null);
        // A second start sends the saved token as prev_reg_token.
        assertEquals(strToken, sentParams().get("prev_reg_token"));
    }

    // Decodes the kept request's form body into a map. split with limit -1 keeps empty values, so
    // "prev_reg_token=" gives an empty string instead of an out-of-bounds kv[1]. A pair without
    // "=" would still throw.
    private static Map<String, String> sentParams() throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(ShadowVolley.sent.getBody(), "UTF-8").split("&")) {
            String[] kv = pair.split("=", -1);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }

    @Test
    public void notificationConsentIsAskedOnceAfterTheFirstPage() {
        // The consent dialog appears on the first finished page; its negative button stores 0
        // under notification.
        MainActivity activity = start(null);
        client(activity).onPageFinished(browser(activity), "https://valretec.com/");
        AlertDialog ask = latestDialog();
        assertEquals(app().getString(R.string.txt_notification_message), message(ask));
        AppTestSupport.click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, AppPreferences.readInteger(app(), "notification"));

        // Removing the stored answer makes the next activity ask again. After a positive answer, 1
        // is stored, and later pages on the same activity ask nothing.
        AppPreferences.remove(app(), "notification");
        MainActivity again = start(null);
        client(again).onPageFinished(browser(again), "https://valretec.com/");
        AppTestSupport.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, AppPreferences.readInteger(app(), "notification"));
        client(again).onPageFinished(browser(again), "https://valretec.com/faq");
        assertNull(latestDialog());

        // A fresh activity with an answer already stored does not ask.
        MainActivity answered = start(null);
        client(answered).onPageFinished(browser(answered), "https://valretec.com/");
        assertNull(latestDialog());
    }

    @Test
    public void backKeyClosesPopupOrGoesBackElseToastsAndExitsOnSecondPressWithinTwoSeconds() {
        MainActivity activity = start(null);
        // The first back press only toasts. After 2001 ms the two-second window has passed, so the
        // next press toasts again instead of exiting. A press right after that exits with status
        // 0.
        activity.onBackPressed();
        assertEquals(app().getString(R.string.toast_back_finish), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        assertNull(exitStatus(activity::onBackPressed));
        assertEquals(Integer.valueOf(0), exitStatus(activity::onBackPressed));

        shadowOf(browser(activity)).pushEntryToHistory("https://valretec.com");
        shadowOf(browser(activity)).pushEntryToHistory("https://valretec.com/mypage");
        // With a popup open and history behind the browser, the first back press closes the popup
        // and the second goes back in history.
        WebView popup = openPopup(activity);
        activity.onBackPressed();
        assertNull(popup.getParent());
        assertEquals(0, shadowOf(browser(activity)).getGoBackInvocations());
        activity.onBackPressed();
        assertEquals(1, shadowOf(browser(activity)).getGoBackInvocations());
    }

    @Test
    public void startClearsThePushNotification() {
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // Posts a notification with the same id and channel the push service uses, so starting
        // MainActivity has one to cancel.
        nm.notify(4096, new Notification.Builder(app(), "push").setSmallIcon(android.R.drawable.stat_notify_chat).build());
        start(null);
        assertNull(shadowOf(nm).getNotification(4096));
    }

    @Test
    public void destroyLetsGoOfTheViews() {
        MainActivity activity = start(null);
        WebView browser = browser(activity);
        // Pause, stop and destroy run in lifecycle order. Afterwards the browser is detached, the
        // decor view holds no children and WebView.destroy has run.
        controller.pause().stop().destroy();
        assertNull(browser.getParent());
        assertEquals(0, ((ViewGroup) activity.getWindow().getDecorView()).getChildCount());
        assertTrue(shadowOf(browser).wasDestroyCalled());
    }
}
