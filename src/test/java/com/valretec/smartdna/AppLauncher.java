package com.valretec.smartdna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as the launcher does, from IntroduceActivity to MainActivity, on a device that
 * is not rooted, whose user grants the permissions and that is on Wi-Fi; prints what each screen
 * shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        AppTestSupport.grantGatePermissions();
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppTestSupport.app(), IntroduceActivity.class);
        Activity intro = Robolectric.buildActivity(IntroduceActivity.class, launch).setup().get();
        show(intro);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(intro).getNextStartedActivity();
        System.out.println("IntroduceActivity starts: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next == null) return;
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show(main);
        WebView browser = main.findViewById(R.id.mWebViewBrowser);
        System.out.println("MainActivity loads: " + shadowOf(browser).getLastLoadedUrl());
    }

    private static void show(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        AlertDialog dialog = AppTestSupport.latestDialog();
        if (dialog != null) System.out.println("Dialog: " + AppTestSupport.message(dialog));
    }
}
