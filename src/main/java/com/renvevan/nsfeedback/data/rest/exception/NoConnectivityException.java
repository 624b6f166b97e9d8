/*
 * IOException with a fixed message, thrown before a request is sent when the device is offline.
 */
package com.renvevan.nsfeedback.data.rest.exception;

import java.io.IOException;

public class NoConnectivityException extends IOException {
    @Override
    public String getMessage() {
        return "No network connection";
    }
}
