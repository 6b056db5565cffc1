// Stand-in for Firebase Cloud Messaging (the real SDK needs Google Play services and Google's
// servers): only the members that this app calls. It keeps the auto-init flag and does no more.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private boolean autoInitEnabled = false;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
