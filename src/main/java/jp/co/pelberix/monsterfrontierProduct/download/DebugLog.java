/*
 * Wrappers around Android Log that print only while the shared static flag enabled is true, so
 * clearing it silences every caller at once.
 */
package jp.co.pelberix.monsterfrontierProduct.download;

import android.util.Log;

public class DebugLog {
	public static boolean enabled = true;
	
	public static void logDebug(final String tag,final String string) {
		if (enabled) {
			// A null message is replaced by the text "null" here, unlike logDebugRaw, which passes
			// it through unchanged.
			Log.d(tag, string == null ? "null" : string);
		}
	}
	
	public static void logDebugThrowable(final String tag,final String string, final Throwable throwable) {
		if (enabled) {
			Log.d(tag, string, throwable);
		}
	}
	
	public static void logDebugRaw(final String tag,final String string) {
		if (enabled) {
			Log.d(tag, string);
		}
	}
	
	public static void logError(final String tag,final String string, final Throwable throwable) {
		if (enabled) {
			Log.e(tag, string, throwable);
		}
	}
}
