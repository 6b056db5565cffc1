/*
 * Robolectric tests of the start screen's gate. A rooted-looking build, missing permissions,
 * mobile data and no network each lead to a dialog, and only a cleared gate starts MainActivity
 * after a delay. Each test sets device state through AppTestSupport before building the activity,
 * because the dialogs are expected right after setup. Exits are caught with exitStatus, and
 * idleFor advances the main looper's clock to step over the delayed start.
 */
package com.valretec.smartdna;

import static com.valretec.smartdna.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.valretec.smartdna.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {

    /**
     * setup runs create, start, postCreate, resume and visible, so anything the screen shows on
     * launch is up when this returns.
     */
    private IntroduceActivity start(Intent intent) {
        return Robolectric.buildActivity(IntroduceActivity.class, intent).setup().get();
    }

    private IntroduceActivity start() {
        return start(new Intent(app(), IntroduceActivity.class));
    }

    @Test
    public void rootedDeviceGetsCannotAccessDialogWhoseButtonExits() {
        // Adding test-keys to the build tags is the only difference from the Wi-Fi test, so the
        // "Cannot access" dialog comes from that tag.
        ShadowBuild.setTags("release-keys,test-keys");
        grantGatePermissions();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        IntroduceActivity activity = start();
        AlertDialog dialog = latestDialog();
        assertTrue(message(dialog).startsWith("Cannot access"));
        // Two seconds is past the 1.5 second delay of the normal path, so the null below shows
        // that no MainActivity start was scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The positive button calls System.exit(0); exitStatus returns that 0 instead of ending
        // the test JVM.
        assertEquals(Integer.valueOf(0), exitStatus(() -> click(dialog, DialogInterface.BUTTON_POSITIVE)));
    }

    @Test
    public void deniedPermissionsAreToldThenExit() {
        // Only READ_PHONE_STATE is granted, leaving denied the two storage permissions that
        // grantGatePermissions would add.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        IntroduceActivity activity = start();
        AlertDialog dialog = latestDialog();
        assertEquals(app().getString(R.string.txt_denied_message), message(dialog));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Integer.valueOf(0), exitStatus(() -> click(dialog, DialogInterface.BUTTON_POSITIVE)));
    }

    @Test
    public void wifiOpensMainActivityAfterOneAndAHalfSecondsWithTheLink() {
        grantGatePermissions();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The link extra is expected to reach MainActivity unchanged.
        IntroduceActivity activity = start(new Intent(app(), IntroduceActivity.class).putExtra("link", "https://valretec.com/news/1"));
        assertNull(latestDialog());
        // Advancing 1400 ms and then 100 ms pins the delay: nothing has started at 1.4 s, and
        // MainActivity has started by 1.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://valretec.com/news/1", next.getStringExtra("link"));
        // isFinishing shows that the start screen called finish after starting MainActivity.
        assertTrue(activity.isFinishing());
    }

    /**
     * Four launches share one preferences store. The positive button continues, the negative
     * button exits with 0, and the neutral button stores network_no_show and continues. The fourth
     * launch then shows no dialog of its own.
     */
    @Test
    public void mobileDataAsksAndRemembersDontShowAgain() {
        grantGatePermissions();
        setNetwork(ConnectivityManager.TYPE_MOBILE);

        IntroduceActivity confirmed = start();
        assertEquals(app().getString(R.string.txt_newwork_is_mobile), message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull(shadowOf(confirmed).getNextStartedActivity());

        start();
        AlertDialog cancel = latestDialog();
        // Cancelling on the second launch ends in System.exit(0), caught by exitStatus.
        assertEquals(Integer.valueOf(0), exitStatus(() -> click(cancel, DialogInterface.BUTTON_NEGATIVE)));

        IntroduceActivity noShow = start();
        click(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(AppPreferences.readBoolean(app(), "network_no_show"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull(shadowOf(noShow).getNextStartedActivity());

        AlertDialog last = latestDialog();
        IntroduceActivity skipped = start();
        // latestDialog is unchanged from before the fourth launch, whether it is the third
        // launch's dialog or null, so that launch put up no new dialog.
        assertSame(last, latestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull(shadowOf(skipped).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsDialogWhoseButtonExits() {
        grantGatePermissions();
        setNetwork(NO_NETWORK);
        IntroduceActivity activity = start();
        AlertDialog dialog = latestDialog();
        assertEquals(app().getString(R.string.txt_newwork_not_connected), message(dialog));
        assertEquals(Integer.valueOf(0), exitStatus(() -> click(dialog, DialogInterface.BUTTON_POSITIVE)));
        // After the exit is caught, nothing was started, so no network means the gate never
        // passes.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
