// Stand-in for Firebase Cloud Messaging (the real SDK needs Google Play services and Google's
// servers): only the members that this app calls. Auto-init has nothing to start here, since the
// push service hands messages straight to the app's FirebaseMessagingService.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
    }
}
