package com.meldelix.basic.interfaces;

/**
 * Result of a permission request: 0 granted, 1 refused, 2 refused for good (PCPermissionActivity).
 */
public interface BasicSDKPermissionListener {
    void finish(int resultCode);
}
