// Stand-in for TedPermission 2.x (the 2.x API that this app calls is not served): the callback
// that check() answers.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
