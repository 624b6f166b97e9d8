/*
 * Receives a permission request's result: granted, or the list of denied permissions.
 */
package com.renvevan.nsfeedback.uitl.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
