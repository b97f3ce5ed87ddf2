/*
 * Reads device and environment details: the Wi-Fi MAC address, switching Wi-Fi on temporarily when
 * needed, a server environment number taken from MonfroActivity's static flags, and a key cut from
 * a string's two ends.
 */
package jp.co.pelberix.monsterfrontierProduct.download;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import jp.co.pelberix.monsterfrontierProduct.MonfroActivity;

/**
 * クライアントの状態や端末情報を提供する。
 * 
 */
public class DeviceUtil {
	private static final String TAG = DeviceUtil.class.getSimpleName();
	public static Handler handler = null;
	public static Runnable runnable = null;
	/**
	 * Cached across calls, but the retry loop below rereads and overwrites it on every call.
	 */
	private static String macAddress = null;
	
	
	/**
	 * Wi-Fi接続時にMacAddress情報を取得する。
	 * スレッド中でこのメソッドを利用できる。
	 * @param context コンテキスト
	 * @return macAddress MacAddress
	 */
	public static String getMacAddress(final Context context) {
		boolean offFlag = true;
		
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wm.getConnectionInfo();
		
		if (macAddress == null) {
			macAddress = wInfo.getMacAddress();
		}
		// offFlag stays true only when the address was missing at first, and then Wi-Fi is turned
		// off at the end whatever its earlier state.
		if (macAddress == null || "".equals(macAddress)) {
			// MACアドレスを取得できなかった場合のみWifiをONにして取得する
			wm.setWifiEnabled(true);
		} else {
			offFlag = false;
		}

		// MACアドレスを取得できるまでループをまわす（Wifiが使えない場合は5回で諦める）
		int tries = 0;
		// At most five reads with a 2-second sleep after each failed one, so a device without
		// Wi-Fi blocks the calling thread for about 10 seconds.
		do {
			wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wInfo = wm.getConnectionInfo();
			macAddress = wInfo.getMacAddress();
			if (macAddress == null || "".equals(macAddress)) {
				try {
					DebugLog.logDebug(TAG, "sleep 1 second getMacAddressNoThread....");
					Thread.sleep(2000);
				} catch (Exception exception) {
					DebugLog.logDebugThrowable(TAG, exception.getMessage(), exception);
				}
			} else {
				break;
			}
		} while (++tries < 5);

		if (offFlag) {
			wm.setWifiEnabled(false);
		}
		// Never returns null; an unavailable address yields an empty string.
		return macAddress == null ? "" : macAddress;
	}
	
	/**
	 * 現在の環境を取得する。
	 * 
	 * @return 環境番号(0, 1, 2)
	 */
	public static int getEnvironment() {
		// The initial 1 is always overwritten: envEnabled false or a serverMode outside 0..2 gives
		// 2, otherwise serverMode itself, e.g. 1 gives 1 and 7 gives 2.
		int env = 1;
		if (MonfroActivity.envEnabled) {
			if (MonfroActivity.serverMode == 0) {
				DebugLog.logDebug(TAG, "Util.env:" + MonfroActivity.serverMode);
				env = 0;
			} else if (MonfroActivity.serverMode == 1) {
				DebugLog.logDebug(TAG, "Util.env:" + MonfroActivity.serverMode);
				env = 1;
			} else if (MonfroActivity.serverMode == 2) {
				DebugLog.logDebug(TAG, "Util.env:" + MonfroActivity.serverMode);
				env = 2;
			} else {
				DebugLog.logDebug(TAG, "Util.env:" + MonfroActivity.serverMode);
				env = 2;
			}
		} else {
			env = 2;
		}
		return env;
	}
	
	/**
	 * キーを生成する。
	 * 
	 * @param input
	 *            元の文字列
	 * @return 先頭5文字と末尾27文字を連結したキー
	 */
	public static final String buildKey(final String input) {
	    // Input needs at least 27 characters or substring throws; the result is always 32
	    // characters, e.g. a 40-char input gives chars 0-4 plus 13-39, and 30 chars overlap at
	    // positions 3-4.
	    String head = input.substring(0, 5);
	    String tail = input.substring(input.length() - 27);
	    String ret = head + tail;
	    
	    return ret;
  }
}
