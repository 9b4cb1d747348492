/*
 * Looks up keys in a properties file from the assets of SDKUtils' activity, loading it on the
 * first call and keeping it afterwards.
 */
package com.sdk.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Game-side settings shipped in assets/sdk_game_ext.properties, loaded once.
 */
public class SDKGameExtHelper {
	private static final String FILE = "sdk_game_ext.properties";
	private static Properties props;

	public static synchronized String getSdkGameExtValue(String configKey) {
		if (props == null) {
			Properties p = new Properties();
			try {
				InputStream in = SDKUtils.getInstance().activity.getAssets().open(FILE);
				try {
					p.load(in);
				} finally {
					in.close();
				}
				props = p;
			} catch (Exception e) {
				// A failed load leaves props null, so the next call tries the file again; absent
				// keys also give empty text.
				Logger.info("SDKGameExtHelper: cannot read " + FILE + ": " + e);
				return "";
			}
		}
		return props.getProperty(configKey, "");
	}
}
