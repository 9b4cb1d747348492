package com.sdk.util;

/**
 * Where SDKUtils hands each result for Lua: a code and its data text.
 */
public interface SDKCallbacker {
	void finish(int code, String data);
}
