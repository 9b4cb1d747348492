/*
 * Keeps string key-value pairs in a java.util.Properties file at a fixed path under external
 * storage. The Properties object and File are static, so every instance shares them and each new
 * instance replaces both. saveData reloads the file, sets one key and rewrites the whole file;
 * getData reloads it and returns the value or an empty string.
 */
package com.meldelix.basic.model;

import android.os.Environment;

import com.meldelix.basic.core.BasicSDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 这个房间用来装钥匙SimulateKeychain.java
 */
public class SimulateKeychain {
	private final String STORE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.cody/cat.png";
	private static Properties props;
	private static File file;

	public SimulateKeychain() {
		BasicSDKLog.d("path = " + STORE);
		props = new Properties();
		file = new File(STORE);
	}

	public void saveData(String key, String value) {
		try {
			if (!file.exists()) {
				if(!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			} else {
				// keeps the keys already stored, even before any getData
				FileInputStream fis = new FileInputStream(file);
				try {
					props.load(fis);
				} finally {
					fis.close();
				}
			}
			OutputStream fos = new FileOutputStream(STORE);
			try {
				props.setProperty(key, value);
				props.store(fos, null);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getData(String key) {
		String data = "";
		try {
			if (!file.exists()) {
				return "";
			}

			FileInputStream fis = new FileInputStream(file);
			try {
				props.load(fis);
			} finally {
				fis.close();
			}
			// A key absent from the file yields an empty string, as does any exception while
			// loading.
			data = props.getProperty(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
