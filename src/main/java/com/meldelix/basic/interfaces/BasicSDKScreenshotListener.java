/*
 * Callback that receives the file path or name of each detected screenshot.
 */
package com.meldelix.basic.interfaces;

public interface BasicSDKScreenshotListener {
    void onShot(String imagePath);
}
