/*
 * Collects attribute key/value pairs and sends them as one conversion report URL built from a
 * tracking configuration. The constructor reads app name, user id, unique id, base URL, context
 * and transaction id from the config once. addParam fills a map. send builds the URL from the
 * fixed fields plus every non-reserved parameter and hands it to a ReportTask, but only while the
 * config is enabled.
 */
package jp.co.e.a.tracking;

import android.content.Context;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.adsdk.core.ReportTask;
import jp.co.adsdk.core.StringUtils;
import jp.co.adsdk.core.TrackingConfig;
import jp.co.adsdk.core.TrackingConstants;

/**
 * <p>
 * コンバージョンを送信するクラス
 * </p>
 */
public final class ConversionReporter {
	/**
	 * Raw map from attribute key to value; buildQuery casts both keys and values to String.
	 */
	private HashMap params;
	private String uniqueId;
	private String appName;
	private String baseUrl;
	private String userId;
	private Context context;
	private TrackingConfig config;
	private String transactionId;

	public ConversionReporter(TrackingConfig param) {
		this.uniqueId = "";
		this.appName = "";
		this.baseUrl = "";
		this.userId = "";
		this.transactionId = "";
		this.params = null;
		this.context = null;
		this.config = null;

		this.params = new HashMap();

		this.config = param;
		this.appName = this.config.getAppName();
		this.uniqueId = this.config.getUniqueId();
		this.userId = this.config.getUserId();
		this.baseUrl = this.config.getBaseUrl();
		this.context = this.config.getContext();
		this.transactionId = this.config.getTransactionId();
	}

	/**
	 * Linear scan of TrackingConstants.RESERVED_KEYS that keeps going after a match and returns
	 * true if any entry equals key.
	 */
	private static boolean isExcludedKey(String key) {
		boolean bool = false;

		for (int ite = 0; ite < TrackingConstants.RESERVED_KEYS.length; ite++) {
			if (key.equals(TrackingConstants.RESERVED_KEYS[ite])) {
				bool = true;
			}
		}
		return bool;
	}

	/**
	 * Order is fixed: _app, _xuid and _xuniq, then _xtid if present, then user params, with
	 * baseUrl prefixed last. Example: baseUrl "B", app "a", user "u", unique "q", no transaction
	 * id, params {k=v} gives "B/p/cv?_app=a&_xuid=u&_xuniq=q&k=v".
	 */
	private String buildUrl() {
		String str = StringUtils.format(
				"/p/cv?_app={0}&_xuid={1}&_xuniq={2}",
				new String[] { this.appName, this.userId, this.uniqueId });

		if (!StringUtils.isEmpty(this.transactionId)) {
			str = str + "&_xtid=" + this.transactionId;
		}
		String query = buildQuery();
		if (!StringUtils.isEmpty(query)) {
			str = str + "&" + query;
		}

		str = this.baseUrl + str;

		return str;
	}

	/**
	 * Only values go through the one-argument URLEncoder.encode; keys are appended as given.
	 * firstFlg puts "&" only between pairs, so an empty map or one with only reserved keys yields
	 * "". Pair order follows HashMap iteration.
	 */
	private String buildQuery() {
		String pair = null;
		String str = "";
		StringBuffer buffer = new StringBuffer();

		if (this.params.size() != 0) {
			boolean firstFlg = false;
			for (Iterator ite = this.params.keySet().iterator(); ite.hasNext();) {
				String key = (String) ite.next();
				if (!isExcludedKey(key)) {
					str = (String) this.params.get(key);

					pair = key + "=" + URLEncoder.encode(str);
					if (firstFlg) {
						buffer.append("&");
					}
					buffer.append(pair);
					firstFlg = true;
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * コンバージョンを送信します。
	 */
	public final void send() {
		// With the config disabled, send does nothing: no URL is built and no task runs.
		if (this.config.isEnabled()) {
			String url = buildUrl();
			new ReportTask(this.config).execute(new String[] { url });
		}
	}

	/**
	 * コンバージョンに付加する属性情報をセットします。<br>
	 * keyが空の場合は、何も行いません。
	 * 
	 * @param key
	 *            属性のkey
	 * @param value
	 *            属性のvalue
	 */
	public final void addParam(String key, String value) {
		// A repeated key overwrites its earlier value.
		if (!StringUtils.isEmpty(key))
			this.params.put(key, value);
	}
}
