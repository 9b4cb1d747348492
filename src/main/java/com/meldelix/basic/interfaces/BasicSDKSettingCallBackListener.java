/*
 * Callback with one method for a confirm choice and one for a cancel choice.
 */
package com.meldelix.basic.interfaces;

public interface BasicSDKSettingCallBackListener {
    void onConfirm();

    void onCancel();
}
