/*
 * Runs the game's WebView front end and the native services its pages call: sound playback for SE,
 * BGM and jingles, in-app billing with server receipt verification, push registration, loading
 * overlays and downloaded content kept under external storage. onCreate sets up the WebView,
 * exposes a JsBridge as "android_api" and loads the environment's root URL with an encrypted MAC
 * header, after which page scripts drive methods such as playBgm, playJsAnimation and
 * purchaseItem. Static fields (userAgent, macAddress, appService, purchaseIdle) and the
 * paused/destroyed flags are shared across these calls, and every sound method checks the flags.
 * onStart must run initBilling before onResume, because onResume calls
 * appService.restoreTransactions directly.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appanalyzerseed.c;
import com.facebook.android.Facebook;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;
import jp.co.CAReward_Ack.CARAck;
import jp.co.pelberix.monsterfrontierProduct.order.OrderDao;
import jp.co.pelberix.monsterfrontierProduct.download.AssetDownloader;
import jp.co.pelberix.monsterfrontierProduct.download.DeviceUtil;
import jp.co.pelberix.monsterfrontierProduct.download.KeyEncryptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself only as the completion listener of sePlayer, so onCompletion always refers to
 * the SE channel.
 */
public class MonfroActivity extends Activity implements
		MediaPlayer.OnCompletionListener {

	/**
	 * Captured from the WebView settings in onCreate and sent as the User-Agent header of the
	 * verification POST, so it stays null until onCreate has run.
	 */
	public static String userAgent;
	/**
	 * Read from the "pref" file key "mac", or fetched from DeviceUtil when that key is empty;
	 * KeyEncryptor encrypts it for the APP_F_ACCESS_CODE header and the "m" field of the
	 * verification POST.
	 */
	public static String macAddress;
	public static String viewerId;
	public static LtvManager sdkHelper;

	public static boolean nonceRequired = true;
	public static boolean envEnabled = true;

	/** サーバーモード値 */
	public static int serverMode = 2;

	/**
	 * requestPurchase sets this to false just before the billing request; onPurchaseVerified sets
	 * it back to true once the signed data has a nonce and at least one order.
	 */
	public static boolean purchaseIdle = true;
	public static boolean rewardEnabled = false;
	static boolean busy = false;

	/** アプリサービス */
	static AppService appService;

	/**
	 * Holds the GcmRegisterTask started in onCreate, or the GcmServerRegisterTask started later by
	 * startGCMRegister; onDestroy cancels whichever one was stored last.
	 */
	AsyncTask gcmTask;

	protected WebView webView;
	protected View loadingView;

	/**
	 * One player per channel; each play method stops and releases the previous player of its own
	 * channel before creating a new one, so each channel plays at most one sound at a time.
	 */
	MediaPlayer bgmPlayer = null;
	MediaPlayer sePlayer = null;
	MediaPlayer jinglePlayer = null;

	Handler handler;

	/**
	 * Name of the last requested BGM; playBgm ignores a repeat of the same name, and onPause moves
	 * it into resumeBgm so that onResume can start it again.
	 */
	String currentBgm = null;
	String currentJingle = null;
	String resumeBgm = null;
	/**
	 * Position matters: index i is passed to getResourceId mode 0 as case i, so "se_button" at
	 * index 6 resolves to R.raw.se_button; reordering this array without reordering the switch
	 * plays the wrong sound.
	 */
	String[] seNames = { "se_attackup", "se_battlepreresult",
			"se_bonusexp", "se_bonusmoney", "se_bossattack",
			"se_bossrestore", "se_button", "se_cardlevelup",
			"se_enhance1", "se_gachatap", "se_isekiresult",
			"se_itemget", "se_skilleffect", "se_stoneget",
			"jingle_gacha2", "jingle_gachatap2" };
	/**
	 * Matched by index against getResourceId mode 1, cases 0 to 12; names outside this list go to
	 * the downloaded-file path in playBgm.
	 */
	String[] bgmNames = { "bgm_battle", "bgm_boss", "bgm_default",
			"bgm_evolve", "bgm_gacha", "bgm_quest", "bgm_remains",
			"bgm_ultimate", "jingle_gachaback",
			"bgm_event_tower01_quest", "bgm_event_tower02_quest",
			"bgm_event_raid_quest", "bgm_event_tower03_quest" };
	/**
	 * Thirty-five names that map by index to getResourceId mode 2, cases 0 to 34; for example
	 * "jingle_reach_burst" at index 34 resolves to R.raw.jingle_reach_burst.
	 */
	String[] jingleNames = { "jingle_battlebatsu", "jingle_battlelose",
			"jingle_battletrap", "jingle_battlewin",
			"jingle_bossappear", "jingle_bosslose",
			"jingle_bosswin", "jingle_branch", "jingle_dooropen",
			"jingle_enhance10", "jingle_evolve", "jingle_gacha1",
			"jingle_gacha2", "jingle_gacha3", "jingle_gachaback",
			"jingle_gachatap1", "jingle_gachatap2",
			"jingle_gachatap3", "jingle_isekicardget",
			"jingle_isekihakken", "jingle_isekiomedeto",
			"jingle_isekiopen", "jingle_keyget", "jingle_levelup",
			"jingle_loginbonus", "jingle_newareaopen",
			"jingle_questcardget", "jingle_questclear",
			"jingle_stonecomp", "jingle_titleget",
			"jingle_ultimate", "jingle_event_tower01_floorclear",
			"jingle_addcard", "jingle_reach_aura",
			"jingle_reach_burst" };

	int[] slotCounts = new int[14];

	/**
	 * Set by initBilling from checkBillingSupported; requestPurchase shows the "billing
	 * unsupported" dialog while it is false.
	 */
	boolean billingAvailable = false;
	/**
	 * The one dialog reference shared by all dialog methods; each of them dismisses a dialog that
	 * is still showing before it builds the next, so only one is visible.
	 */
	AlertDialog dialog = null;
	/**
	 * Set to true when the home menu item reloads the top page.
	 */
	private boolean fromHomeMenu = false;
	boolean pendingReload = false;
	/** Twitterから戻る場合のURL */
	String twitterUrl = "";
	boolean ready = false;

	/** リロード処理用URL */
	String reloadUrl = "";
	/** HTMLコンテント */
	String htmlContent = "";
	/** 現在URL */
	String currentUrl = "";

	/**
	 * Together with paused, this makes playSe, playJingle and playBgm return without doing
	 * anything; set as the first step of onDestroy and onPause.
	 */
	private boolean destroyed = false;
	private boolean paused = false;

	private String pendingTag = "";

	/** ルートフォルダ */
	final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** 現在フォルダ */
	private String currentFolder = null;

	/**
	 * Created again on every initBilling call, registered with ResponseHandler there, and removed
	 * from it in onDestroy.
	 */
	private LoggingPurchaseObserver billingObserver;

	private c seedThread;

	/**
	 * ローディング表示中ならtrue
	 */
	boolean overlayShown;

	String logTag = "";

	/**
	 * 購入復旧処理
	 * @param appService
	 */
	private void restoreDatabase(AppService appService) {
		// Uses the activity's own preference file from getPreferences, not the "pref" file used
		// elsewhere; the flag defaults to false, so restoreTransactions runs whenever the key has
		// never been written.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		boolean initialized = prefs.getBoolean(
				"db_initialized", false);
		if (!initialized) {
			appService.restoreTransactions();
			
			Log.i("restoreDatabase", "Restoring transactions");
		}
	}

	/**
	 * 課金API連携処理
	 * @param ctx
	 *            Toastを表示するためのcontext.
	 * @param signedData
	 *            jsonデータ
	 * @param signature
	 *            signature文字列
	 * @return 購入情報登録結果マップ
	 */
	private HashMap callVerifyApi(Context ctx, String signedData,
			String signature) {
		// Posts the signed purchase data to the environment's verify endpoint. The returned map
		// holds exactly one of two keys: "json_result_key" with the response body on a 2xx status,
		// or "connection_error_key" on any other status or exception. The request runs on the
		// calling thread.
		Log.d(getClass().getName(), "callVerifyApi2 start");
		Log.d(getClass().getName(), "singnedData : " + signedData);
		Log.d(getClass().getName(), "signature : " + signature);

		HashMap<Object, String> resultMap = new HashMap<Object, String>();

		// Same host choice as getRootUrl: 0 selects the dev host, 1 staging, 2 production, and any
		// other value also falls back to production.
		int environment = DeviceUtil.getEnvironment();

		StringBuilder sb = new StringBuilder();
		sb.append("http://");
		if (environment == 0) {
			sb.append("dev.g.game.example/app_google");
		} else if (1 == environment) {
			sb.append("stg.g.game.example");
		} else if (2 == environment) {
			sb.append("g.game.example");
		} else {
			sb.append("g.game.example");
		}
		sb.append("/android_api/android_verify");

		try {
			// APIの接続確認
			URL url = new URL(sb.toString());
			// Only a 30-second connect timeout (1000 * 30 ms) is set; no read timeout is
			// configured here.
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("User-Agent", userAgent);
			urlConnection.setDoOutput(true);
			urlConnection.setConnectTimeout(1000 * 30);
			OutputStream os = urlConnection.getOutputStream();

			StringBuilder postSb = new StringBuilder();
			// Body layout: signature=<URL-encoded signature>&signedData=<URL-encoded Base64 of the
			// data bytes>&m=<URL-encoded Base64 of the encrypted MAC>. Base64.DEFAULT inserts line
			// breaks, which URL encoding turns into %0A.
			String p = URLEncoder.encode(signature, "UTF-8");
			postSb.append("signature=").append(p + "&");
			p = URLEncoder
					.encode(Base64.encodeToString(signedData.getBytes(), Base64.DEFAULT),
							"UTF-8");
			postSb.append("signedData=").append(p);

			// 連携追加フィールド macAddressをAPIに渡す
			postSb.append("&");
			String encodedMac = KeyEncryptor
					.encryptPayload(macAddress);
			String m = URLEncoder.encode(
					Base64.encodeToString(encodedMac.getBytes(), Base64.DEFAULT),
					"UTF-8");
			postSb.append("m=").append(m);

			Log.d(getClass().getName(), "verify.post : " + postSb);
			Log.d(getClass().getName(), "url"+sb.toString());
			// Writes the form body to the connection stream; getResponseCode then completes the
			// request and reads the status line.
			PrintStream ps = new PrintStream(os);
			ps.print(postSb.toString());

			// JSONデータを取得
			int responseCode = urlConnection.getResponseCode();
			Log.d(getClass().getName(),
					"kakin.vel.rCode : " + responseCode);
			// Any status from 200 through 299 counts as success; for example, 204 takes this
			// branch and stores whatever body there is, even an empty one.
			if ((200 <= responseCode) && (responseCode < 300)) {
				// 正常レスポンス
				InputStream is = urlConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader isReader = new BufferedReader(
						isr, 8192);

				StringBuilder resSb = new StringBuilder();
				String line = null;
				// readLine drops line terminators, so a multi-line body is joined with no
				// separators; this is harmless for JSON but changes any text that relies on
				// newlines.
				while ((line = isReader.readLine()) != null) {
					resSb.append(line);
				}

				// 購入情報登録結果をMapに詰め替え
				resultMap.put("json_result_key",
						resSb.toString());
				Log.d(getClass().getName(),
						"kakin.vel.json:" + resSb.toString());

				isReader.close();
				isr.close();

			} else {
				// 接続失敗
				resultMap.put("connection_error_key",
						"connection_error");
			}

		} catch (SocketTimeoutException e) {
			Log.e(getClass().getName(), e.getMessage(), e);
			resultMap.put("connection_error_key",
					"connection_error");
		} catch (MalformedURLException e) {
			Log.e(getClass().getName(), e.getMessage(), e);
			resultMap.put("connection_error_key",
					"connection_error");
		} catch (IOException e) {
			Log.e(getClass().getName(), e.getMessage(), e);
			resultMap.put("connection_error_key",
					"connection_error");
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
			resultMap.put("connection_error_key",
					"connection_error");
		}

		return resultMap;
	}

	/**
	 * 購入完了処理
	 * @param ctx
	 *            Toastを表示するためのcontext.
	 * @param signedData
	 *            jsonデータ
	 * @param signature
	 *            signature文字列
	 */
	private synchronized void onPurchaseVerified(Context ctx,
			String signedData, String signature) {
		// Synchronized on the activity so that two verified purchases cannot run this block at the
		// same time. Reads the nonce and only the first element of "orders"; an empty orders array
		// or an empty nonce skips all handling, including the reset of purchaseIdle.
		try {
			JSONObject jObject = new JSONObject(signedData);
			String nonce = jObject.getString("nonce");
			JSONArray jArray = jObject.getJSONArray("orders");
			if ((jArray != null) && (jArray.length() > 0)
					&& (nonce != null) && !"".equals(nonce)) {

				JSONObject json = jArray.getJSONObject(0);

				String orderId = json.getString("orderId");
				String purchaseState = json.getString("purchaseState");
				String productId = json.getString("productId");
				String purchaseTime = json.getString("purchaseTime");
				String packageName = json.getString("packageName");

				Log.d(getClass().getName(), "signedData : "
						+ signedData);
				Log.d(getClass().getName(), "nonce : " + nonce);
				Log.d(getClass().getName(), "orderId : " + orderId);
				Log.d(getClass().getName(), "purchaseState : "
						+ purchaseState);
				Log.d(getClass().getName(), "productId : "
						+ productId);
				Log.d(getClass().getName(), "purchaseTime : "
						+ purchaseTime);
				Log.d(getClass().getName(), "packageName : "
						+ packageName);

				// Nonceをチェック
				boolean chkNonce = NonceChecker.checkNonce(Long
						.parseLong(nonce));
				Log.d(getClass().getName(), "chkNonce : "
						+ chkNonce);

				// Reset before the package check, so even an order for another package ends the
				// purchase-in-progress state.
				purchaseIdle = true;
				// Only orders for this app's own package are completed. purchaseState "0" marks
				// the order complete through OrderDao.completeOrder and shows the success toast;
				// any other state shows the failure toast.
				if (packageName.equals(ctx.getPackageName())) {
					if ("0"
							.equals(purchaseState)) {
						OrderDao dao = new OrderDao();
						OrderRecord o = new OrderRecord();
						o.signature = signature;
						o.signedData = signedData;

						Log.d(getClass().getName(),
								"purchase end ok!! : "
										+ purchaseState);

						dao.completeOrder(ctx,
								orderId);
						Toast.makeText(ctx, "購入完了しました。",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast
								.makeText(ctx, "購入に失敗しました。",
										Toast.LENGTH_SHORT).show();
						Log.d(getClass().getName(),
								"purchase end NG : "
										+ purchaseState);
					}
				}
			}
		} catch (Exception ex){
			// JSON errors and parse errors are only logged; the user sees no message in that case.
			Log.e(getClass().getName(), ""+ex.getMessage());
		}
	}

	/**
	 * パラメータ分析処理
	 * @param itemId
	 *            アイテムID
	 * @param userId
	 *            ユーザーID
	 * @return パラメータマップ
	 */
	private HashMap buildPurchaseParams(String itemId,
			String userId) {
		// purchaseItem builds this map and reads both values straight back, so item and user IDs
		// go to requestPurchase unchanged.
		HashMap<Object, String> purchaseParamsMap = new HashMap<Object, String>();
		purchaseParamsMap.put("item_id", itemId);
		purchaseParamsMap.put("user_id", userId);
		return purchaseParamsMap;
	}

	/**
	 * ダイアログ表示処理
	 * @param ctx
	 *            context
	 * @param title
	 *            タイトル
	 * @param msg
	 *            メッセージ
	 */
	private void showDialog(Context ctx, String title,
			String msg) {
		// Builds a one-button dialog that does not use the shared dialog field, so it can stack on
		// top of a dialog already shown through that field.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// タイトル設定
		builder.setTitle(title);
		// メッセージ設定
		builder.setMessage(msg);
		// ダイアログ 閉じるボタン
		builder.setNegativeButton("閉じる",
				new IgnoreClickListener(this));
		builder.show();
	}

	/**
	 * アップデートダイアログ表示
	 * @param url
	 *            アップデート先URL
	 */
	private void showUpdateDialog(final String url) {
		// The update dialog cannot be cancelled; its only button hands url to
		// OpenUpdatePageListener.
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new AlertDialog.Builder(this).setIcon(
				android.R.drawable.ic_dialog_info).setTitle(
				R.string.app_verup_title).setMessage(
				R.string.app_verup_msg).setCancelable(false)
				.setPositiveButton(R.string.dialog_btn_update,
						new OpenUpdatePageListener(this, url))
				.show();
	}

	/**
	 * The OK button goes to ExitDialogListener and "いいえ" to CancelDialogListener; both are called
	 * from the back-key handling in onKeyDown.
	 */
	private void showExitDialog() {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new AlertDialog.Builder(this).setMessage(
				R.string.app_exit_msg).setPositiveButton(
				R.string.dialog_btn_ok, new ExitDialogListener(this))
				.setNegativeButton("いいえ", new CancelDialogListener(this))
				.show();
	}

	/**
	 * ルートURL取得処理
	 * @return　"ルートURL"
	 */
	private String getRootUrl() {
		// 接続環境の取得
		int environment = DeviceUtil.getEnvironment();
		String rootUrl = "";

		rootUrl = rootUrl + "http://";
		if (environment == 0) {
			// 開発環境
			rootUrl = rootUrl + "dev.g.game.example/app_google";
		} else if (1 == environment) {
			// ステージング環境
			rootUrl = rootUrl + "stg.g.game.example";
		} else if (2 == environment) {
			// 本番環境
			rootUrl = rootUrl + "g.game.example";
		} else {
			// 不明な場合は本番動作
			rootUrl = rootUrl + "g.game.example";
		}

		Log.d("getRootURL", rootUrl);
		return rootUrl;
	}

	/**
	 * 課金処理
	 */
	private void initBilling() {
		// The Handler binds to the thread running initBilling, which is the main thread when
		// onStart calls it.
		Handler handler = new Handler();
		billingObserver = new LoggingPurchaseObserver(this,
				handler);

		// appService is static and is created once, then reused across activity restarts;
		// onDestroy unbinds it and nulls it, so the next onStart creates a fresh one.
		if (appService == null) {
			appService = new AppService();
			appService.attachContext(this);
		}

		// Transactions are restored only when billing is supported, and then only when the
		// db_initialized flag is still false.
		if (!appService.checkBillingSupported()) {
			billingAvailable = false;
		} else {
			billingAvailable = true;
			restoreDatabase(appService);
		}
		ResponseHandler.setObserver(billingObserver);
	}

	/** 種撒き処理 */
	final void startSeed() {
		Log.d(getClass().getName(),"startSeed() start");
		seedThread = new c(this);
		seedThread.start();
		Log.d(getClass().getName(),"startSeed() end");
	}

	/**
	 * 接続エラーダイアログ表示
	 */
	private void showConnectionError() {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new AlertDialog.Builder(this).setTitle(
				R.string.dialog_title_connection_error).setMessage(
				R.string.dialog_msg_conection_error)
				.setPositiveButton(R.string.dialog_btn_close,
						new DismissClickListener(this)).show();
	}

	/**
	 * Returns an empty string when macAddress is null; otherwise returns the KeyEncryptor output
	 * for it.
	 */
	final String getEncodedMac() {
		String ret = "";
		if (macAddress == null) {
			return ret;
		}
		ret = KeyEncryptor
				.encryptPayload(macAddress);
		return ret;
	}

	/**
	 * リソースID取得
	 * @param idx
	 * @param mode
	 * @return リソースID
	 */
	public int getResourceId(int idx, int mode) {
		// 効果音
		if (mode == 0) {
			// idx is a position in the matching name array: mode 0 uses seNames, 1 uses bgmNames
			// and 2 uses jingleNames. An unknown idx or mode returns -1; for example, mode 1 with
			// idx 8 returns R.raw.jingle_gachaback.
			switch (idx) {
			case 0:
				return R.raw.se_attackup;
			case 1:
				return R.raw.se_battlepreresult;
			case 2:
				return R.raw.se_bonusexp;
			case 3:
				return R.raw.se_bonusmoney;
			case 4:
				return R.raw.se_bossattack;
			case 5:
				return R.raw.se_bossrestore;
			case 6:
				return R.raw.se_button;
			case 7:
				return R.raw.se_cardlevelup;
			case 8:
				return R.raw.se_enhance1;
			case 9:
				return R.raw.se_gachatap;
			case 10:
				return R.raw.se_isekiresult;
			case 11:
				return R.raw.se_itemget;
			case 12:
				return R.raw.se_skilleffect;
			case 13:
				return R.raw.se_stoneget;
			case 14:
				return R.raw.jingle_gacha2;
			case 15:
				return R.raw.jingle_gachatap2;

			default:
				return -1;
			}
		} else if (mode == 1) {
			// BGM
			switch (idx) {
			case 0:
				return R.raw.bgm_battle;
			case 1:
				return R.raw.bgm_boss;
			case 2:
				return R.raw.bgm_default;
			case 3:
				return R.raw.bgm_evolve;
			case 4:
				return R.raw.bgm_gacha;
			case 5:
				return R.raw.bgm_quest;
			case 6:
				return R.raw.bgm_remains;
			case 7:
				return R.raw.bgm_ultimate;
			case 8:
				return R.raw.jingle_gachaback;
			case 9:
				return R.raw.bgm_event_tower01_quest;
			case 10:
				return R.raw.bgm_event_tower02_quest;
			case 11:
				return R.raw.bgm_event_raid_quest;
			case 12:
				return R.raw.bgm_event_tower03_quest;
			default:
				return -1;
			}
		} else if (mode == 2) {
			// イベントジングル系
			switch (idx) {
			case 0:
				return R.raw.jingle_battlebatsu;
			case 1:
				return R.raw.jingle_battlelose;
			case 2:
				return R.raw.jingle_battletrap;
			case 3:
				return R.raw.jingle_battlewin;
			case 4:
				return R.raw.jingle_bossappear;
			case 5:
				return R.raw.jingle_bosslose;
			case 6:
				return R.raw.jingle_bosswin;
			case 7:
				return R.raw.jingle_branch;
			case 8:
				return R.raw.jingle_dooropen;
			case 9:
				return R.raw.jingle_enhance10;
			case 10:
				return R.raw.jingle_evolve;
			case 11:
				return R.raw.jingle_gacha1;
			case 12:
				return R.raw.jingle_gacha2;
			case 13:
				return R.raw.jingle_gacha3;
			case 14:
				return R.raw.jingle_gachaback;
			case 15:
				return R.raw.jingle_gachatap1;
			case 16:
				return R.raw.jingle_gachatap2;
			case 17:
				return R.raw.jingle_gachatap3;
			case 18:
				return R.raw.jingle_isekicardget;
			case 19:
				return R.raw.jingle_isekihakken;
			case 20:
				return R.raw.jingle_isekiomedeto;
			case 21:
				return R.raw.jingle_isekiopen;
			case 22:
				return R.raw.jingle_keyget;
			case 23:
				return R.raw.jingle_levelup;
			case 24:
				return R.raw.jingle_loginbonus;
			case 25:
				return R.raw.jingle_newareaopen;
			case 26:
				return R.raw.jingle_questcardget;
			case 27:
				return R.raw.jingle_questclear;
			case 28:
				return R.raw.jingle_stonecomp;
			case 29:
				return R.raw.jingle_titleget;
			case 30:
				return R.raw.jingle_ultimate;
			case 31:
				return R.raw.jingle_event_tower01_floorclear;
			case 32:
				return R.raw.jingle_addcard;
			case 33:
				return R.raw.jingle_reach_aura;
			case 34:
				return R.raw.jingle_reach_burst;
			default:
				return -1;
			}
		}

		else {
			return -1;
		}

	}

	/**
	 * リソースID取得
	 * @param file
	 * @param fileNames
	 * @param mode
	 * @return リソースID
	 */
	public int findResourceId(String file, String[] fileNames,
			int mode) {
		// Linear search for file in fileNames, then a lookup by that index. It returns 0 when the
		// name is absent or the mode is not 0 to 2; for example, ("bgm_boss", bgmNames, 1) finds
		// index 1 and returns R.raw.bgm_boss.
		int fileIdx = -1;
		int soundId = 0;
		for (int i = 0; i < fileNames.length; i++) {
			if (fileNames[i].equals(file)) {
				fileIdx = i;
				break;
			}
		}

		if (fileIdx >= 0) {
			// All three modes make the same call; the switch only filters out unsupported mode
			// values, which keep soundId at 0.
			switch (mode) {
			case 0:
				soundId = getResourceId(fileIdx, mode);
				break;
			case 1:
				soundId = getResourceId(fileIdx, mode);
				break;
			case 2:
				soundId = getResourceId(fileIdx, mode);
				break;
			default:
			}

		}

		return soundId;
	}

	/**
	 * プッシュ通知判定処理
	 */
	public void checkGcm() {

		// The pending push URL is cleared before it is loaded, so each push URL is loaded once; an
		// empty string means nothing is pending. onResume calls this on every resume.
		String url = GCMIntentService.getPushUrl();
		GCMIntentService.clearPushUrl();

		if (url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 購入チェック
	 * @param ctx
	 *            Toastを表示するためのcontext.
	 * @param signedData
	 *            jsonデータ
	 * @param signature
	 *            signature文字列
	 */
	public void verifyPurchase(Context ctx, String signedData,
			String signature) {
		// APIへの問い合わせ
		HashMap resultMap = callVerifyApi(ctx, signedData,
				signature);

		// 接続エラーの処理
		if (resultMap.get("connection_error_key") != null) {
			Log.d(getClass().getName(),
					"callPurcaseVerifyApi() 接続失敗");
		} else {
			// Sends a network request on the calling thread, so on newer Android versions it must
			// be called from a background thread. Only a "result" value of "0" passes on to
			// onPurchaseVerified; other values are only logged.
			String apiResult = (String) resultMap
					.get("json_result_key");
			String purchaseResult = null;

			try {
				// JSONを分析して結果を取得
				JSONObject jObject = new JSONObject(apiResult);
				purchaseResult = jObject.getString("result");
				Log.d(getClass().getName(),
						"kakin.ninsyo result : "
								+ purchaseResult);

				if ("0".equals(purchaseResult)) {
					onPurchaseVerified(ctx, signedData,
							signature);
				}

			} catch (JSONException e) {
				Log.d(getClass().getName(),
						"callPurcaseVerifyApi() JSONException : "
								+ e.getMessage());
			}
		}
	}

	/**
	 * 招待IDコピー処理
	 * @param clipText
	 *            招待ID(クリップボードにコピーされる)
	 */
	public void copyInviteId(String clipText) {
		// Uses the older android.text.ClipboardManager, which stores plain text only.
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cm.setText(clipText);
		// コピーした旨をトースト表示
		Toast.makeText(this, "招待IDをコピーしました", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * アイテム購入処理
	 * @param itemId
	 *            アイテムID
	 * @param userId
	 *            ユーザーID
	 */
	public void purchaseItem(String itemId, String userId) {
		HashMap purchaseParamsMap = buildPurchaseParams(
				itemId, userId);
		String itemId2 = (String) purchaseParamsMap
				.get("item_id");
		String userId2 = (String) purchaseParamsMap
				.get("user_id");
		requestPurchase(itemId2, userId2);
	}

	/**
	 * ローディング表示処理
	 */
	protected void showLoading() {
		// hideLoading always clears overlayShown first, so the check that follows always passes: a
		// visible overlay is hidden and shown again, and the flag ends as true.
		hideLoading();

		if (!overlayShown) {
			loadingView.setVisibility(View.VISIBLE);
			overlayShown = true;
		}
	}

	/**
	 * CAReward処理
	 * @param pid
	 *            CAReward用pid
	 */
	public void startCaReward(String pid) {
		// Starts the CARAck service with the app key, cid and cpi from string resources, the given
		// pid, the value returned by jp.co.d.a.c.a_2.a, and fixed values mcwait=false, nor=1 and
		// tks=true.
		Log.d(getClass().getName(),
				"CAReward2 setting start " + pid);

		String ua = jp.co.d.a.c.a_2.a(this);

		Intent caReward = new Intent(this, CARAck.class);
		caReward.putExtra("appkey", getResources().getText(
				R.string.ack_key));
		caReward.putExtra("cid", getResources().getText(R.string.cid));
		caReward.putExtra("pid", pid);
		caReward.putExtra("mcwait", false);
		caReward.putExtra("nor", 1);
		caReward.putExtra("tks", true);
		caReward.putExtra("cpi",
				getResources().getText(R.string.cpi));
		caReward.putExtra("i4sa", ua);

		startService(caReward);

		Log.d(getClass().getName(), "CAReward2 setting end "
				+ pid);
	}

	/**
	 * 描画アニメーション処理
	 * @param id
	 * @param dir
	 */
	public void playJsAnimation(String id, String dir) {
		// dir is a query string passed on to index.html. Each key card_image_0 to card_image_19
		// and other_image_0 to other_image_19 whose value has no "http" becomes a required file
		// path under the external assets folder; these paths are then checked or downloaded before
		// the page loads.
		Log.d(getClass().getName(), "playJSAnimation() start : "
				+ id + " : " + dir);
		String webUrl = null;

		ArrayList<String> sRequireCardFileNames = new ArrayList<String>();

		ArrayList<String> downloadFileNames = new ArrayList<String>();
		if (dir.indexOf("card_image_") >= 0) {
			// card_imageを使う可能性がある
			for (int i = 0; i < 20; i++) {
				// The key includes "=", so "card_image_1=" does not match inside "card_image_11=".
				// Example: dir "card_image_3=../card/a.png&x=1" is cut at "&", the key and "../"
				// are removed, and the result is "card/a.png" under storageRoot plus
				// "/jp.co.pelberix.monsterfrontierProduct2/assets/".
				String key = "card_image_" + i + "=";
				if (dir.indexOf(key) != -1) {
					String str = dir.substring(dir.indexOf(key));
					if (str.indexOf("&") == -1) {
						// substring(0) returns the same text; this is the case where the key is
						// the last parameter in dir.
						str = str.substring(0);
					} else {
						str = str.substring(0, str.indexOf("&"));
					}
					// card_image_[0-19]の文字列を含むとき
					Log.d(getClass().getName(), str);
					// A value containing "http" anywhere is skipped and never checked on local
					// storage.
					if (str.indexOf("http") == -1) {
						// ファイル名の先頭にhttpを含まない時

						str = str.replace(key, "");
						str = str.replace("../", "");

						sRequireCardFileNames.add(this.storageRoot
								+ "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/" + str);
						Log.d(getClass().getName(),
								"必要なcard_image : " + str);

					}
				}
			}
		}

		if (dir.indexOf("other_image_") >= 0) {
			// other_imageを使う可能性がある
			for (int i = 0; i < 20; i++) {
				String key = "other_image_" + i + "=";
				if (dir.indexOf(key) != -1) {
					// other_image_[0-19]の文字列を含むとき
					String str = dir.substring(dir.indexOf(key));
					if (str.indexOf("&") == -1) {
						str = str.substring(0);
					} else {
						str = str.substring(0, str.indexOf("&"));
					}
					Log.d(getClass().getName(), str);
					if (str.indexOf("http") == -1) {
						// ファイル名の先頭にhttpを含まない時

						str = str.replace(key, "");
						str = str.replace("../", "");

						sRequireCardFileNames.add(this.storageRoot
								+ "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/" + str);
						Log.d(getClass().getName(),
								"必要なother_image : " + str);

					}
				}
			}
		}

		// Default target is the downloaded copy on external storage; the branches below may
		// replace it with the bundled asset URL, or return before loading anything.
		webUrl = "file://" + storageRoot + "/jp.co.pelberix.monsterfrontierProduct2/"
		+ "assets/" + id
		+ "/index.html?" + dir;
		currentUrl = webUrl;
		currentFolder = id;

		File lp = new File(this.storageRoot
				+ "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/libs/");
		File cp = new File(this.storageRoot
				+ "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/" + id + "/");
		lp.exists();
		// When the id folder exists on external storage, the downloaded content wins over a
		// bundled asset with the same id.
		boolean contentsUsable = cp.exists();

		InputStream in = null;

		BufferedReader br = null;
		BufferedReader brSD = null;

		AssetManager as = this.getResources().getAssets();

		// Probes for a bundled id/index.html; on IOException in stays null. Otherwise in is left
		// non-null but closed, acting as an "asset exists" flag, and is reopened later before
		// reading.
		try {
			in = as.open(id + "/index.html");
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Three cases: the external folder exists (restore files and load from storage); no
		// external folder and no bundled asset (start a download and return without loading);
		// otherwise load the bundled asset.
		if (contentsUsable) {
			Log.d(getClass().getName(), "playJSAnimation() 画像ファイル復元開始");
			// contentsUsable=true 画像ファイルの復元が必要
			// 個別ダウンロード処理を呼び出して、ファイルダウンロードを実行する。
			String readPath = this.storageRoot
					+ "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/" + id + "/"
					+ "relativeDir.info";
			// Each line of relativeDir.info names a folder. The names array has room for three
			// entries, so the file is expected to hold at most three lines.
			File rf = new File(readPath);
			if (rf.exists()) {
				try {
					FileInputStream fins = new FileInputStream(rf);
					InputStreamReader inReader = new InputStreamReader(fins, "UTF-8");
					BufferedReader br2 = new BufferedReader(inReader);
					String line = "";
					String[] names = new String[3];

					int index = 0;
					while ((line = br2.readLine()) != null) {
						names[index] = line;
						// A "card_flash" line checks every required image: an existing file is
						// accepted, a prefixed copy gets its prefix removed, and a missing file is
						// queued for download.
						if (names[index].equals("card_flash")) {
							Iterator<String> it = sRequireCardFileNames
							.iterator();

							while (it.hasNext()) {
								String item = it.next();
								Log.d(getClass().getName(),
										"playJSAnimation() 必要なxs画像ファイル : "+item);
								File test = new File(item);
								if (test.exists() == true) {
									Log.d(getClass().getName(),
											"playJSAnimation() 復元済みファイルが存在した : "+item);
									continue;
								}
								String addPrefix = AssetDownloader
										.addPrefixToFile(item);
								File test2 = new File(addPrefix);
								if (test2.exists() == true) {
									Log.d(getClass().getName(),
											"playJSAnimation() 復元前ファイルが存在した : "+item);
									AssetDownloader
									.removePrefixFromFile(addPrefix);
									continue;
								} else {

									// Only the bare file name is queued, without its folder, so
									// DownLoadActivity2 receives names such as "a.png", not full
									// paths.
									downloadFileNames.add(test.getName());
									Log.d(
											getClass().getName(),
											"playJSAnimation() 復元前xs画像ファイルなし　→　個別ダウンロードへ : "
													+ addPrefix);
									Log.d(
											getClass().getName(),
											"playJSAnimation() xs画像ファイルなし　→　個別ダウンロードへ : "+item);
								}
							}
							// Missing images are requested in a single DownLoadActivity2 launch
							// with dlType 2, and "isReload" is set so that onResume reloads the
							// WebView after the download screen returns.
							if (downloadFileNames.size() > 0) {
								// 個別ダウンロード処理を呼び出して、画像ダウンロードを実行する
								String[] vv = new String[downloadFileNames
								                         .size()];
								for (int j = 0; j < downloadFileNames.size(); j++) {
									vv[j] = downloadFileNames.get(j);
								}

								Intent drb = new Intent(this, // 現在のActivity

										DownLoadActivity2.class); // 遷移先のActivity
								drb.putExtra("dlType", 2);
								drb.putExtra("downloadFile", vv);
								Log.d(getClass().getName(),
										"playJSAnimation() 個別ダウンロードファイル（複数）");
								startActivity(drb);

								SharedPreferences pref = getSharedPreferences(
										"pref", Activity.MODE_PRIVATE);
								// 表示画面の更新
								Editor editor = pref.edit();

								editor.putBoolean("isReload", true);
								editor.commit();
							}

						} else {
							AssetDownloader.removePrefixFromFiles(this.storageRoot
									+ "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/"
									+ names[index] + "/");
						}
						index++;
					}
					br2.close();
					inReader.close();
					fins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// Both runnables queue on loadingView's thread, while the prefix removal for the id
			// folder runs here in between; the queued show and hide therefore run only once the
			// current UI work has finished.
			loadingView.post(new PostShowViewRunnable(this));

			// 先頭に付与されたプレフィックスを削除する
			AssetDownloader.removePrefixFromFiles(this.storageRoot
					+ "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/" + id + "/");

			loadingView.post(new PostHideViewRunnable(this));

			Log.d(getClass().getName(), "playJSAnimation() 画像ファイル復元終了");
		} else if (null == in) {
			SharedPreferences pref = getSharedPreferences(
					"pref", Activity.MODE_PRIVATE);
			String fileName = pref.getString(id, "");
			Log.d(getClass().getName(), "playJSAnimation() downloadFile : "
					+ fileName);
			if ("".equals(fileName)) {
				// ダウンロードすべきファイルが無い時
				File target = new File(this.storageRoot
						+ "/jp.co.pelberix.monsterfrontierProduct2/", "master.info");
				if (target.exists()) {
					target.delete();
				}
				Intent intent = new Intent(this, AlarmService.class);
				this.startService(intent);
			} else {
				// ダウンロードすべきファイルがある時
				Intent dl = new Intent(this, DownLoadActivity2.class);
				dl.putExtra("dlType", 1);
				dl.putExtra("downloadFile", fileName);
				startActivity(dl);
			}
			// 表示画面の更新
			Editor editor = pref.edit();
			editor.putBoolean("isReload", true);
			editor.commit();
			return;
		} else {
			webUrl = "file:///android_asset/" + id
			+ "/index.html?" + dir;
			currentUrl = webUrl;
		}

		// Above API 10 the page text is read into htmlContent and handed to LoadHtmlRunnable; on
		// older versions the WebView loads webUrl directly.
		if (android.os.Build.VERSION.SDK_INT > 10) {

			StringBuilder sb = new StringBuilder();
			try {
				if (contentsUsable) {
					String readPath = this.storageRoot
					+ "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/" + id
					+ "/index.html";
					File readFile = new File(readPath);
					FileInputStream fis = new FileInputStream(readFile);
					InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
					brSD = new BufferedReader(reader);
					String line = "";

					while ((line = brSD.readLine()) != null) {
						// Lines are joined back with "\n", because readLine strips the original
						// terminators.
						sb.append(line + "\n");
					}

					fis.close();
				} else {
					// in is non-null only when the probe above found the bundled file; the stream
					// is reopened here because the probe closed it.
					if (in != null) {
						in = as.open(id + "/index.html");
						br = new BufferedReader(new InputStreamReader(in));
						String line = "";
						while ((line = br.readLine()) != null) {
							sb.append(line + "\n");
						}
					}
				}

			} catch (Exception ex) {
				Log.e(getClass().getName(), "PlayJSAnimationTask Exception"
						+ ex.getMessage());
			} finally {
				try {
					// Closes whichever reader was opened: br for the asset case, brSD for the
					// external copy.
					if (in != null && br != null) {
						br.close();
					} else if (brSD != null) {
						brSD.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			htmlContent = sb.toString();
			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one (the main thread, for example); without a Looper the constructor
			// throws.
			new Handler().post(new LoadHtmlRunnable(this));
		} else {
			webView.loadUrl(webUrl);
		}
		Log.d(getClass().getName(), "playJSAnimation() end");
	}

	/**
	 * ローディング非表示処理
	 */
	protected void hideLoading() {
		if (overlayShown) {
			loadingView.setVisibility(View.GONE);
			overlayShown = false;
		}
	}

	/**
	 * SE再生処理
	 */
	public void playSe(String filename) {
		// Does nothing while paused or destroyed, or when the "checkbox_se" preference (default
		// true) is off. Names in seNames play from raw resources; any other name is looked up as a
		// downloaded .ogg file under assets/sound/se.
		if (destroyed || paused) {
			return;
		}

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		boolean soundFlg = preference.getBoolean("checkbox_se", true);

		Log.d("sound filename ", filename);
		// The fallback branch runs on the last pass of the loop, once no earlier entry has matched
		// filename.
		for (int i = 0; i < seNames.length; i++) {
			if (seNames[i].equals(filename)) {

				if (soundFlg) {
					if (sePlayer != null) {
						if (sePlayer.isPlaying()) {
							sePlayer.stop();

						}
						sePlayer.release();
						sePlayer = null;
					}

					sePlayer = MediaPlayer.create(this,
							this.findResourceId(filename, seNames, 0));
					sePlayer.setLooping(false);
					// onCompletion releases sePlayer once this sound ends, so a finished SE player
					// is not held.
					sePlayer.setOnCompletionListener(this);
					sePlayer.start();
				}
				break;
			}

			if (i == seNames.length - 1
					&& !seNames[seNames.length - 1]
							.equals(filename)) {
				// 保存領域に存在しない場合

				if (soundFlg) {
					try {

						if (sePlayer != null) {
							if (sePlayer.isPlaying()) {
								sePlayer.stop();
							}
							sePlayer.release();
							sePlayer = null;
						}

						// SE files are looked up with the .ogg extension; jingles and BGM use
						// .mp3.
						String mp3Name = filename + ".ogg";
						String addPrefix = AssetDownloader
								.addExtensionPrefix(mp3Name);

						File tFile = new File(this.storageRoot
								+ "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/sound/se/"
								+ addPrefix);
						// The file is stored under its prefixed name. It is renamed to the plain
						// name for playback and renamed back once playback has started. If no
						// prefixed file exists, nothing plays and no error is reported.
						if (tFile.exists()) {
							// プレフィックスを削除する
							new File(this.storageRoot
									+ "/jp.co.pelberix.monsterfrontierProduct2/"
									+ "assets/sound/se/" + addPrefix)
									.renameTo(new File(this.storageRoot
											+ "/jp.co.pelberix.monsterfrontierProduct2/"
											+ "assets/sound/se/" + mp3Name));

							sePlayer = new MediaPlayer();
							sePlayer.setDataSource(this.storageRoot
									+ "/jp.co.pelberix.monsterfrontierProduct2/"
									+ "assets/sound/se/" + mp3Name);
							sePlayer.setLooping(false);
							sePlayer.setOnCompletionListener(this);
							sePlayer.prepare();
							sePlayer.start();

							// prefixを付与して終了
							new File(this.storageRoot
									+ "/jp.co.pelberix.monsterfrontierProduct2/"
									+ "assets/sound/se/" + mp3Name)
									.renameTo(new File(this.storageRoot
											+ "/jp.co.pelberix.monsterfrontierProduct2/"
											+ "assets/sound/se/" + addPrefix));
						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				break;
			}

		}
	}

	/**
	 * 遷移処理
	 */
	public void openExternalUrl(String url, String verup) {

		// verup is URL-decoded from UTF-8 and shown as the error message when opening url fails.
		// If decoding fails, the raw value is kept; if it is empty, one of two fixed messages is
		// used instead.
		String v = verup;
		try {
			v = URLDecoder.decode(verup, "UTF8")
					.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		try {
			Log.d(getClass().getName(), "access() : " + url);

			// ActivityNotFoundException means no app can handle the URI; the general catch covers
			// every other failure, such as an unparsable URI.
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);

		} catch (ActivityNotFoundException e) {
			Log.e(getClass().getName(),
					"access() e.getMessage() : " + e.getMessage());
			String msg = "";
			if ((v == null) || v.equals("")) {
				msg = "不正なURLのため、読み込むことができません。";
			} else {
				msg = v;
			}
			showDialog(this, "アクセスエラー", msg);
		} catch (Exception e) {
			Log.e(getClass().getName(), "access() : " + e.toString());
			String msg = "";
			if ((v == null) || v.equals("")) {
				msg = "予期せぬエラーのため、読み込むことができません。";
			} else {
				msg = v;
			}
			showDialog(this, "アクセスエラー", msg);
		}

	}

	/**
	 * ジングル停止処理
	 */
	public void stopJingle() {
		// Expects currentJingle to be set whenever jinglePlayer is non-null, which playJingle
		// guarantees by assigning the name before it creates a player.
		if (jinglePlayer != null && this.currentJingle.length() > 0) {
			if (jinglePlayer.isPlaying()) {
				jinglePlayer.stop();
			}
			jinglePlayer.release();
			jinglePlayer = null;
			this.currentJingle = null;
		}
	}

	/**
	 * ジングル再生処理
	 */
	public void playJingle(String filename) {
		// Returns while paused or destroyed, and on a repeat of the current name; the SE
		// preference "checkbox_se" also controls jingles.
		if (destroyed || paused) {
			return;
		}

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		boolean soundFlg = preference.getBoolean("checkbox_se", true);

		if (this.currentJingle != null
				&& this.currentJingle.equals(filename)) {
			// 既に再生済みの音楽ファイル
			return;
		}

		if (jinglePlayer != null) {
			if (jinglePlayer.isPlaying()) {
				jinglePlayer.stop();
			}
			jinglePlayer.release();
			jinglePlayer = null;
		}

		// The name is recorded before the lookup, so even when sound is off or no file is found, a
		// second request with the same name is ignored until stopJingle or onPause clears
		// currentJingle.
		this.currentJingle = filename;
		for (int i = 0; i < this.jingleNames.length; i++) {
			if (this.jingleNames[i].equals(filename)) {

				if (soundFlg) {
					jinglePlayer = MediaPlayer.create(this,
							this.findResourceId(filename, jingleNames, 2));
					// No completion listener is set, so a finished jingle player stays allocated
					// until the next playJingle, stopJingle or onPause.
					jinglePlayer.setLooping(false);
					jinglePlayer.start();
				}
				return;
			}

			if (i == this.jingleNames.length - 1
					&& !this.jingleNames[jingleNames.length - 1]
							.equals(filename)) {
				// 保存領域に存在しない場合

				if (soundFlg) {
					try {

						String mp3Name = filename + ".mp3";
						String addPrefix = AssetDownloader
								.addExtensionPrefix(mp3Name);

						File tFile = new File(this.storageRoot
								+ "/jp.co.pelberix.monsterfrontierProduct2/"
								+ "assets/sound/jingle/" + addPrefix);
						// Same rename, play and rename-back sequence as playSe, under
						// assets/sound/jingle with the .mp3 name.
						if (tFile.exists()) {
							// プレフィックスを削除する
							new File(this.storageRoot
									+ "/jp.co.pelberix.monsterfrontierProduct2/"
									+ "assets/sound/jingle/" + addPrefix)
									.renameTo(new File(this.storageRoot
											+ "/jp.co.pelberix.monsterfrontierProduct2/"
											+ "assets/sound/jingle/" + mp3Name));

							jinglePlayer = new MediaPlayer();
							jinglePlayer.setDataSource(this.storageRoot
									+ "/jp.co.pelberix.monsterfrontierProduct2/"
									+ "assets/sound/jingle/" + mp3Name);
							jinglePlayer.setLooping(false);
							jinglePlayer.prepare();
							jinglePlayer.start();

							// prefixを付与して終了
							new File(this.storageRoot
									+ "/jp.co.pelberix.monsterfrontierProduct2/"
									+ "assets/sound/jingle/" + mp3Name)
									.renameTo(new File(this.storageRoot
											+ "/jp.co.pelberix.monsterfrontierProduct2/"
											+ "assets/sound/jingle/" + addPrefix));
						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return;
			}
		}
	}

	/**
	 * BGM停止処理
	 */
	public void stopBgm() {
		// currentBgm is cleared in any case, while the player is stopped and released only when it
		// is playing at that moment.
		if (bgmPlayer != null && this.currentBgm.length() > 0) {
			if (bgmPlayer.isPlaying()) {
				bgmPlayer.stop();
				bgmPlayer.release();
				bgmPlayer = null;
			}
			this.currentBgm = null;
		}
	}

	/**
	 * BGM再生処理
	 */
	public void playBgm(String filename) {
		// Uses the "checkbox_bgm" preference (default true); the name is recorded even when that
		// preference is off, so turning BGM back on does not restart the same track until another
		// name is requested.
		if (destroyed || paused) {
			return;
		}

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean soundFlg = preference.getBoolean("checkbox_bgm", true);

		if (this.currentBgm != null
				&& this.currentBgm.equals(filename)) {
			// 既に再生済みの音楽ファイル
			return;
		}

		// The previous player is stopped and released only when it is still playing.
		if (bgmPlayer != null && bgmPlayer.isPlaying()) {
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}

		this.currentBgm = filename;
		for (int i = 0; i < this.bgmNames.length; i++) {
			if (this.bgmNames[i].equals(filename)) {

				if (soundFlg) {
					bgmPlayer = MediaPlayer.create(this,
							this.findResourceId(filename, bgmNames, 1));
					// BGM loops until stopped, so no completion listener is needed here.
					bgmPlayer.setLooping(true);
					bgmPlayer.start();
				}
				return;
			}

			if (i == this.bgmNames.length - 1
					&& !this.bgmNames[bgmNames.length - 1]
							.equals(filename)) {
				// 保存領域に存在しない場合

				if (soundFlg) {
					try {

						String mp3Name = filename + ".mp3";
						String addPrefix = AssetDownloader
								.addExtensionPrefix(mp3Name);

						File tFile = new File(this.storageRoot
								+ "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/sound/bgm/"
								+ addPrefix);
						// Downloaded BGM follows the same prefix rename sequence under
						// assets/sound/bgm; a missing file leaves bgmPlayer null.
						if (tFile.exists()) {
							// プレフィックスを削除する
							new File(this.storageRoot
									+ "/jp.co.pelberix.monsterfrontierProduct2/"
									+ "assets/sound/bgm/" + addPrefix)
									.renameTo(new File(this.storageRoot
											+ "/jp.co.pelberix.monsterfrontierProduct2/"
											+ "assets/sound/bgm/" + mp3Name));
							bgmPlayer = new MediaPlayer();
							bgmPlayer.setDataSource(this.storageRoot
									+ "/jp.co.pelberix.monsterfrontierProduct2/"
									+ "assets/sound/bgm/" + mp3Name);
							bgmPlayer.setLooping(true);
							bgmPlayer.prepare();
							bgmPlayer.start();

							// 元のファイルに戻して終了
							new File(this.storageRoot
									+ "/jp.co.pelberix.monsterfrontierProduct2/"
									+ "assets/sound/bgm/" + mp3Name)
									.renameTo(new File(this.storageRoot
											+ "/jp.co.pelberix.monsterfrontierProduct2/"
											+ "assets/sound/bgm/" + addPrefix));
						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return;
			}
		}
	}

	/**
	 * ローディング表示処理
	 */
	public void showOverlay() {
		// overlayShown is set at once on the calling thread, before the spawned thread runs, so a
		// second call right away does nothing.
		if (!overlayShown) {
			Thread t = new Thread(new PostShowViewRunnable(this));
			t.start();
			overlayShown = true;
		}
	}

	/**
	 * URLロード処理
	 */
	public void loadUrlAsync(String url) {
		// Hands the URL to PostLoadUrlRunnable on a new thread, so this call returns without
		// waiting for the load.
		Thread t = new Thread(new PostLoadUrlRunnable(this, url));
		t.start();
	}

	/**
	 * ローディング非表示処理
	 */
	public void hideOverlay() {
		if (overlayShown) {
			Thread t = new Thread(new PostHideViewRunnable(this));
			t.start();
			overlayShown = false;
		}
	}

	/**
	 * ブラウザオープン処理
	 */
	public void openInBrowser(String url) {
		// Unlike openExternalUrl, a URL that no app can handle throws ActivityNotFoundException to
		// the caller.
		Log.d(getClass().getName(), "shadow() : " + url);
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	/**
	 * 完了通知
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ignores mp, because only sePlayer uses this listener.
		if (sePlayer != null) {
			sePlayer.release();
			sePlayer = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_monfro);

		if (android.os.Build.VERSION.SDK_INT > 10) {
			Window w = getWindow();

			w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		String model = android.os.Build.MODEL;


		// For this one model string, AlarmService starts here on creation; onResume starts it for
		// every other model instead.
		if (model.equals("SH-XX")) {
			Intent i = new Intent(this, AlarmService.class);
			this.startService(i);
		}

		handler = new Handler();

		// Stored in the gcmTask field so that onDestroy can cancel it.
		GcmRegisterTask gcmTask = new GcmRegisterTask(this);
		gcmTask.execute();
		this.gcmTask = gcmTask;

		CampaignTask ct = new CampaignTask(this);
		ct.execute("1");

		// MACアドレス取得処理を追加
		// メンバ変数が設定されていなかったら取得
		SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
		macAddress = pref.getString("mac", "");
		if ("".equals(macAddress)) {
			macAddress = DeviceUtil.getMacAddress(this);
			Log.d(getClass().getName(), "macAddress再取得" + " : "
					+ macAddress);
		}

		// The loading overlay is added on top of the layout at full size and starts hidden;
		// showLoading, hideLoading and the overlay runnables toggle it.
		loadingView = new LoadingView(this);

		loadingView.setVisibility(View.GONE);
		LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		loadingView.setLayoutParams(loadingParams);
		addContentView(loadingView, loadingParams);

		webView = (WebView) findViewById(R.id.webView_res);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setDefaultTextEncodingName("utf-8");

		// Read before any page loads, so the verification POST sends the same User-Agent string as
		// the WebView.
		userAgent = webView.getSettings().getUserAgentString();
		JsBridge jsBridge = new JsBridge(this);

		// createInstance must run before getInstance; startSync begins syncing WebView cookies.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeExpiredCookie();

		// Page scripts reach this activity's methods through the JsBridge under the name
		// "android_api".
		webView.addJavascriptInterface(jsBridge, "android_api");

		getResources();
		String rootUrl = this.getRootUrl();

		// The APP_F_ACCESS_CODE header carries the URL-encoded, encrypted MAC; the home menu and
		// back navigation send the same header again when they load server pages.
		Map extra = new HashMap();
		String encodedMac = KeyEncryptor
				.encryptPayload(macAddress);

		try {
			extra.put("APP_F_ACCESS_CODE", URLEncoder.encode(
					encodedMac, "UTF-8").toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(getClass().getName(), "onCreate() : " + e.getMessage());
		}

		webView.loadUrl(rootUrl, extra);

		webView
				.setOnLongClickListener(new ConsumeLongClickListener(this));

		webView.setWebViewClient(new MonfroWebViewClient(this));

		try {
			Log.d(getClass().getName(), "FaceBook SDK start");
			// Wrapped in its own try so that a failure is logged without stopping the rest of
			// onCreate.
			new Facebook("YOUR_FACEBOOK_APP_ID").publishInstall(this);

			Log.d(getClass().getName(), "FaceBook SDK end");
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e(getClass().getName(), "FaceBook SDK : " + e1.getMessage());
		}

		try {
			// CallbackTask runs AdInitCallback; a failure to start it is logged and startup
			// continues.
			CallbackTask task = new CallbackTask(new AdInitCallback(
					this));
			task.execute();

			Log.d(getClass().getName(), "FOX start");
		} catch (Exception e) {
			Log.e(getClass().getName(), "FOX 起動 : " + e.getMessage());
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_monfro, menu);
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// destroyed is set first, so any sound call made during teardown returns at once.
		this.destroyed = true;
		super.onDestroy();

		if (bgmPlayer != null) {
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}

		// list() returns null when the assets folder is missing; otherwise one ImageRestorer task
		// runs for each entry found.
		File rootFolder = new File(this.storageRoot
				+ "/jp.co.pelberix.monsterfrontierProduct2/" + "assets");
		String[] folders = rootFolder.list();

		// フォルダが存在しない場合はnullが返る
		if (folders != null) {
			for (String folder : folders) {
				CallbackTask task = new CallbackTask(
						new ImageRestorer(this, folder));
				task.execute();
			}
		}

		if (gcmTask != null) {
			gcmTask.cancel(true);
		}

		// GCM解除処理
		try {
			// Unregisters from GCM on every destroy, so the next launch registers again through
			// startGCMRegister.
			if (GCMRegistrar.isRegistered(this)) {
				GCMRegistrar
						.unregister(this);
			}
		} catch (Exception e) {
			Log.d("GCMonDestroy", "GCMError" + e.getMessage());
		}


		try {
			// Unbind from billing service.
			if (appService != null) {
				appService.unbindBillingService();
				appService = null;
			}

			// Remove observer from the response handler.
			ResponseHandler.clearObserver(billingObserver);
		} catch (Exception e) {
			Log.d("BILLING_SERVICE", "BILLING_SERVICE Error" + e.getMessage());
		}

		// Loading is stopped and both clients detached before destroy, so no callbacks reach this
		// activity afterwards; webView is nulled last.
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		unregisterForContextMenu(webView);
		webView.destroy();
		webView = null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻るボタン処理
		boolean returnValue = false;
		// Back key: when history exists, a previous entry containing "android_asset" is skipped
		// over. For example, with 5 entries and current index 4, entry 3 is local, so entry 1
		// (current - 3) is loaded with the header; with 3 or fewer entries the exit dialog opens
		// instead.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (this.webView.canGoBack()) {
					WebBackForwardList list = this.webView
							.copyBackForwardList();
					Log.d("size", Integer.toString(list.getSize()));
					String backUrl = list
							.getItemAtIndex(list.getCurrentIndex() - 1)
							.getUrl();
					Log.d("history", backUrl);

					if (backUrl.indexOf("android_asset") >= 0) {
						if (list.getSize() <= 3) {
							showExitDialog();
						} else {
							// ベースページから２つ戻ったURLを取得
							backUrl = list.getItemAtIndex(
									list.getCurrentIndex() - 3).getUrl();

							Map extra = new HashMap();
							String encodedMac = KeyEncryptor
									.encryptPayload(macAddress);

							try {
								extra.put("APP_F_ACCESS_CODE",
										URLEncoder.encode(encodedMac, "UTF-8")
												.toString());
								webView.loadUrl(backUrl, extra);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								webView.loadUrl(backUrl);
							}
						}
					} else if (backUrl.indexOf("twitter") >= 0
							&& !"".equals(this.twitterUrl)) {
						Log.d(getClass().getName(),
								"onKeyDown() twitter から戻る場合 url : "
										+ this.twitterUrl);
						webView.loadUrl(this.twitterUrl);
						this.twitterUrl = "";

					} else {
						Log.d(getClass().getName(),
								"onKeyDown() webview.goback()");
						this.webView.goBack();
					}
					// The event counts as handled only when the WebView had history; otherwise the
					// exit dialog opens and super.onKeyDown also receives the key.
					returnValue = true;
				} else {
					showExitDialog();
				}
				break;
			default:
			}
		}

		if (returnValue == false) {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_reload:
			// reloadUrl is used once: a non-empty value is loaded and then cleared, so the next
			// reload uses webView.reload.
			if ("".equals(this.reloadUrl)) {
				this.webView.reload();
			} else {
				this.webView.loadUrl(reloadUrl);
				this.reloadUrl = "";
			}
			return true;
		case R.id.menu_home:
			String url = "";
			// The host here comes from the static serverMode, not from DeviceUtil.getEnvironment
			// as in getRootUrl; with serverMode 2 the production host is used.
			if (MonfroActivity.serverMode == 0) {
				url = url + "http://" + "dev.g.game.example/app_google";
			} else if (1 == MonfroActivity.serverMode) {
				url = url + "http://" + "stg.g.game.example";
			} else {
				url = url + "http://" + "g.game.example";
			}

			Map extra = new HashMap();
			String encodedMac = KeyEncryptor
					.encryptPayload(macAddress);

			try {
				// Set before the encoding step, so the flag is already true if encoding throws and
				// the page is never loaded.
				this.fromHomeMenu = true;
				url += "/?fuid=30000";

				extra.put("APP_F_ACCESS_CODE", URLEncoder.encode(
						encodedMac, "UTF-8").toString());
				webView.loadUrl(url, extra);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return true;
		case R.id.menu_sound:
			startActivity(new Intent(this, SoundPrefActivity.class));
			return true;
		default:
		}

		return super.onOptionsItemSelected(item);
	}

	/** {@inheritDoc} */
	@Override
	public void onPause() {
		// paused is set first so new sound calls stop at once. BGM and jingle players are released
		// here but sePlayer is not; the current BGM name moves to resumeBgm.
		this.paused = true;
		super.onPause();

		if (bgmPlayer != null) {
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}

		if (jinglePlayer != null) {
			jinglePlayer.stop();
			jinglePlayer.release();
			jinglePlayer = null;
		}

		this.resumeBgm = this.currentBgm;
		this.currentBgm = null;
		this.currentJingle = null;

		// pauseTimers is global and pauses JavaScript timers for every WebView in the process, not
		// just this one.
		this.webView.pauseTimers();

		try {
			// WebView.onPause is called through reflection, so a missing method is only logged.
			Class.forName("android.webkit.WebView").getMethod("onPause")
			.invoke(this.webView, (Object[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(getClass().getName(), "onPause() : " + ex.getMessage());
		}

		// Paired with sendStartSession at the end of onResume.
		AnalyticsManager.sendEndSession(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		// paused must be cleared before resumeBgm is replayed, because playBgm returns while
		// paused is true.
		this.paused = false;
		super.onResume();

		this.webView.resumeTimers();

		try {
			Class.forName("android.webkit.WebView").getMethod("onResume")
			.invoke(this.webView, (Object[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(getClass().getName(), "onResume() : " + ex.getMessage());
		}

		if (this.resumeBgm != null) {
			this.playBgm(this.resumeBgm);
			this.resumeBgm = null;
		}

		hideLoading();
		checkGcm();

		SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
		boolean popup = prefs.getBoolean("popup", false);
		String verupUrl = prefs.getString("verupUrl", null);

		// The popup flag is consumed before the update dialog opens, and the early return skips
		// InitTask, transaction restore and reload for this resume.
		if (popup) {
			Editor editor = prefs.edit();
			editor.putBoolean("popup", false);
			editor.commit();
			Log.d(getClass().getName(), "プリファレンス起動");
			showUpdateDialog(verupUrl);
			return;
		}

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Any extras bundle on the launch intent must carry an int "result"; a missing value
			// makes the Integer unboxing throw. Only result 9 opens the update dialog.
			int result = (Integer) bundle.get("result");
			if (result == 9) {
				Log.d(getClass().getName(), "インテント起動");
				verupUrl = bundle.getString("verupUrl");
				showUpdateDialog(verupUrl);
				return;
			}
		}

		boolean errorMode = prefs.getBoolean("error_page", false);
		String model = android.os.Build.MODEL;
		// All other models start AlarmService on each resume unless an error page is pending.
		if (!model.equals("SH-XX") && !errorMode) {
			Log.d(getClass().getName(), "端末モデル : " + Build.MODEL);
			Intent i = new Intent(this, AlarmService.class);
			this.startService(i);
		}

		InitTask initTask = new InitTask(this, this);
		initTask.execute();

		Log.d(getClass().getName(),
				"BILLING_SERVICE.restoreTransactions() start");

		// Needs appService from the initBilling call in onStart; it would be null if onResume ran
		// without onStart.
		boolean res = appService.restoreTransactions();
		Log.d(getClass().getName(),
				"BILLING_SERVICE.restoreTransactions() end : " + res);

		try {
			// "isReload" is set by playJsAnimation before it launches a download, so the WebView
			// reloads once on return; otherwise a pending error page is loaded and its flag
			// cleared.
			boolean isReload = prefs.getBoolean("isReload", false);
			if (isReload) {
				Log.d(getClass().getName(),
						"playJSAnimation()からのダウンロードによるリロード実行");
				webView.reload();
				Editor editor = prefs.edit();
				editor.putBoolean("isReload", false);
				editor.commit();
			} else {
				errorMode = prefs.getBoolean("error_page", false);
				if (errorMode) {
					AssetDownloader.loadErrorPage(this, this.webView);
					Editor editor = prefs.edit();
					editor.putBoolean("error_page", false);
					editor.commit();
				}
			}

		} catch (Exception e) {
			Log.e(getClass().getName(),
					"onResume() リロード時にエラー発生 : " + e.getMessage());
		}

		AnalyticsManager.sendStartSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, creating a new observer each time and restoring transactions while
		// the db_initialized flag is unset.
		initBilling();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 購入処理リクエスト
	 * @param productId
	 * @param userId
	 */
	public void requestPurchase(String productId, String userId) {

		// ネットワーク状況確認実行
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, and the error dialog opens instead of a
		// purchase request.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (null == netInfo) {
			Log.d(getClass().getName(),
					"requestPurchase() ネットワーク状況確認");
			showConnectionError();
		} else if (billingAvailable) {
			Log.d("requestPurchase productId:", productId);
			Log.d("requestPurchase userId:", userId);
			// Marks a purchase as in progress; userId is only logged, and the billing request
			// passes null in its place.
			purchaseIdle = false;
			appService.requestPurchase(productId, null);
		} else {
			// 課金非対応の場合
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			// ダイアログ表示を行う
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.dialog_title_info)).setMessage(
					getString(R.string.dialog_msg_billing_no_suport)).setCancelable(
					false).setPositiveButton(getString(R.string.dialog_btn_ok),
					new DismissDialogListener(this)).create();
			dialog.show();
		}

	}

	public void startGCMRegister() {
		// checkDevice and checkManifest throw when the device or manifest does not support GCM. An
		// empty registration ID starts registration with the sender ID; an existing ID not yet
		// registered on the server starts GcmServerRegisterTask, stored in gcmTask so onDestroy
		// can cancel it.
		GCMRegistrar.checkDevice(this);

		GCMRegistrar.checkManifest(this);
		String regid = GCMRegistrar
				.getRegistrationId(this);

		if (regid.equals("")) {
			GCMRegistrar.register(this, new String[] {"YOUR_GCM_SENDER_ID"});
		} else {
			if (!GCMRegistrar.isRegisteredOnServer(this)) {
				gcmTask = new GcmServerRegisterTask(this, this, regid);
				((GcmServerRegisterTask) gcmTask).execute(null, null, null);
			}
		}
	}
}
