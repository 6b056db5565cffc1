/*
 * Test helpers for device state. They grant three permissions, fake the active network through
 * Robolectric's ConnectivityManager shadow, find the dialog currently showing and press its
 * buttons, and catch System.exit. Changes such as a new network or a click are followed by idling
 * the main looper. That way posted work and broadcast receivers run before the caller asserts.
 */
package com.valretec.smartdna;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.Permission;

/** The device's part in tests: network, permissions, dialogs and an exit that does not end the JVM. */
public final class AppTestSupport {

    /**
     * setNetwork turns this into a null active network, which AppNetworkCheck reads as status 0.
     */
    public static final int NO_NETWORK = -1;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantGatePermissions() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Sets the active network (a ConnectivityManager.TYPE_* or NO_NETWORK) and sends the sticky broadcast. */
    public static void setNetwork(int nType) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The fake network is CONNECTED, available and of subtype 0, so isConnected on it returns
        // true.
        shadowOf(cm).setActiveNetworkInfo(nType == NO_NETWORK ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, nType, 0, true, NetworkInfo.State.CONNECTED));
        // A sticky broadcast also reaches receivers registered later, such as the one
        // AppNetworkCheck registers during an activity's setup. The idle below delivers it to
        // receivers already registered.
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog is reported as null, so tests can assert that no dialog is up.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String message(AlertDialog dialog) {
        // Works only for dialogs built with a message, whose text sits in android.R.id.message;
        // for other dialogs the view is null and this throws NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void click(AlertDialog dialog, int nWhich) {
        // Idling after the click lets any work the button's listener posted run before the caller
        // checks results.
        dialog.getButton(nWhich).performClick();
        idle();
    }

    /** Runs the action and returns the status that it passed to System.exit, or null when it did not exit. */
    public static Integer exitStatus(Runnable action) {
        // The previous manager is saved and restored in finally, so the JVM is left as before
        // whether the action exits, returns or throws something else.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks allow everything, so installing this manager blocks nothing
            // but exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops System.exit before the JVM halts; the exception unwinds out
                // of action.run into the catch below.
                throw new ExitException(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (ExitException e) {
            return e.status;
        } finally {
            System.setSecurityManager(old);
        }
    }

    /**
     * It is a SecurityException, the type checkExit is declared to throw, and it carries the
     * status so exitStatus can return it.
     */
    private static final class ExitException extends SecurityException {
        final int status;

        ExitException(int status) {
            this.status = status;
        }
    }
}
