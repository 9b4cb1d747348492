package com.meldelix.basic.interfaces;

import org.json.JSONObject;

/**
 * Gets latitude/longitude and the address fields, or only "tip" when no provider is usable.
 */
public interface BasicSDKLocationListener {
    void locationFinish(JSONObject result);
}
