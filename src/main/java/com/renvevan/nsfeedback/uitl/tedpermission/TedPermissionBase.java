/*
 * Wraps a single Dexter permission check in the app's PermissionListener, turning Dexter's answers
 * into a granted call or a one-item list of denied names.
 */
package com.renvevan.nsfeedback.uitl.tedpermission;

import android.Manifest;
import android.content.Context;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the storage write permission through Dexter and reports the outcome to the app's own
 * PermissionListener.
 */
public class TedPermissionBase {

    public static void checkPermisionWrite(Context context, PermissionListener listener) {
        Dexter.withContext(context)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new com.karumi.dexter.listener.single.PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        listener.onPermissionGranted();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        List<String> denied = new ArrayList<>();
                        // Dexter reports a single permission here, so the list always holds one
                        // name: the storage write permission.
                        denied.add(response.getPermissionName());
                        listener.onPermissionDenied(denied);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Shows no explanation and goes straight on to the system prompt when
                        // Android would ask for a rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }
}
