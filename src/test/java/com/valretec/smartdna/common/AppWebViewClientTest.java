/*
 * Calls AppWebViewClient's callbacks directly on a plain WebView and reads the outcome from
 * Robolectric shadows: the last URL loaded into the view and the next activity started from the
 * application. The routing test covers outside hosts, purchase and member paths rewritten with a
 * query, share links handed back to the WebView, and other site pages loaded as given. The scheme
 * test covers sms, tel, mailto and market links. The error test checks when onError reaches the
 * listener.
 */
package com.valretec.smartdna.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Browser;
import android.webkit.WebView;

import com.valretec.smartdna.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppWebViewClientTest {

    private Application app;
    private WebView view;
    private AppWebViewClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        view = new WebView(app);
        client = new AppWebViewClient(app);
    }

    private String loaded() {
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * Registers a fake activity with the shadow package manager for exactly this action and URI,
     * so an intent for it resolves; the tel case below starts nothing until this is done.
     */
    private void addHandler(String strAction, String strUri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(strAction, Uri.parse(strUri)), info);
    }

    @Test
    public void webLinksAreRoutedByHostAndPath() {
        // A partner-a.example link is opened outside the app: an ACTION_VIEW intent for the same
        // URL is started and the view loads nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.partner-a.example/kit"));
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.partner-a.example/kit", outside.getDataString());
        assertNull(loaded());

        // Purchase paths gain a trailing slash plus device=aos, so /purchase/point becomes
        // /purchase/point/?device=aos, while /purchase/store/ keeps its single slash.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://valretec.com/purchase/point"));
        assertEquals("https://valretec.com/purchase/point/?device=aos", loaded());
        client.shouldOverrideUrlLoading(view, "https://valretec.com/purchase/store/");
        assertEquals("https://valretec.com/purchase/store/?device=aos", loaded());
        // /suc/purchase/point loads nothing, so the last loaded URL is still the store page.
        client.shouldOverrideUrlLoading(view, "https://valretec.com/suc/purchase/point");
        assertEquals("https://valretec.com/purchase/store/?device=aos", loaded());
        // Member registration gets join=aos instead of device=aos.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://valretec.com/member/regist"));
        assertEquals("https://valretec.com/member/regist/?join=aos", loaded());

        // Returning false hands these share links back to the WebView; because the client is
        // called directly here, nothing loads and the last URL stays the registration page.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://m.facebook.com/sharer.php"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://twitter.com/intent/tweet"));
        assertEquals("https://valretec.com/member/regist/?join=aos", loaded());

        // Other valretec.com pages load exactly as given, with no query added and no activity
        // started.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://valretec.com/faq"));
        assertEquals("https://valretec.com/faq", loaded());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otherSchemesGoToTheirApps() {
        addHandler(Intent.ACTION_SENDTO, "sms:01012345678");
        assertTrue(client.shouldOverrideUrlLoading(view, "sms:01012345678"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());

        // With no activity able to dial, tel still returns true but starts nothing; once a dialer
        // is registered, the same URL starts ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0212345678"));
        assertNull(shadowOf(app).getNextStartedActivity());
        addHandler(Intent.ACTION_DIAL, "tel:0212345678");
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());

        // No handler is registered for mailto, and it starts nothing while still returning true.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@valretec.com"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A market: link is sent as a browsable ACTION_VIEW that carries the app's package as
        // Browser.EXTRA_APPLICATION_ID, and it is not loaded into the view.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.valretec.smartdna"));
        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(app.getPackageName(), other.getStringExtra(Browser.EXTRA_APPLICATION_ID));
        assertNull(loaded());
    }

    @Test
    public void loadErrorsShowTheErrorViewOnlyWithoutNetwork() {
        // A one-element array lets the anonymous listener count onError calls, since it cannot
        // assign to a local int.
        final int[] errors = new int[1];
        client.setOnWebViewClientListener(new AppWebViewClient.OnWebViewClientListener() {
            public void onStarted() {}
            public void onFinished() {}
            public void onError() { errors[0]++; }
            public void onUploadError() {}
            public void onAlert(String url, String message) {}
            public void onClose() {}
        });
        // With Wi-Fi connected, even a timeout on the app's own page does not reach onError.
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        client.onReceivedError(view, -2, "timeout", "https://valretec.com/faq");
        assertEquals(0, errors[0]);

        AppTestSupport.setNetwork(AppTestSupport.NO_NETWORK);
        // Offline, an error on an outside page such as twitter.com is still ignored; only the
        // valretec.com page raises onError, and it does so once.
        client.onReceivedError(view, -2, "offline", "https://twitter.com/intent/tweet");
        assertEquals(0, errors[0]);
        client.onReceivedError(view, -2, "offline", "https://valretec.com/faq");
        assertEquals(1, errors[0]);
    }
}
