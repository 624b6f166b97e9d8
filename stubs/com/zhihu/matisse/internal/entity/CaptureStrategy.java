// Small working replacement for zhihu Matisse's CaptureStrategy (not served here): where a camera
// shot would be stored; the system picker offers no camera tile, so nothing reads it.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
