/*
 * Settings screen for sound and push options, loaded from the preferences_sound resource. While
 * the screen is in the foreground it listens for preference changes. A change to any key with the
 * "chk_" prefix starts a ParamLoaderTask with the key's suffix and "1" or "0" for the new checked
 * state. pushConfig sends such a setting to the server as a POST. Tapping the "dl_again"
 * preference starts a CallbackTask that pairs a progress-dialog task with an alarm-setup task.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jp.co.pelberix.monsterfrontierProduct.download.DebugLog;
import jp.co.pelberix.monsterfrontierProduct.download.DeviceUtil;
import jp.co.pelberix.monsterfrontierProduct.download.KeyEncryptor;

public class SoundPrefActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener {


	/**
	 * Posts m=<encrypted, URL-encoded MAC>&on=<iSetParam> to root + "/android_api/" + iPushKey.
	 * Returns 0 for any 2xx status and -1 for other statuses and for every exception. The network
	 * call blocks, so callers must run it off the main thread.
	 */
	final Integer pushConfig(String iPushKey ,String iSetParam){
		
		DebugLog.logDebug("SoundPrefActivity","---- push_config api start ----");
		DebugLog.logDebug("SoundPrefActivity","pushKey:"+iPushKey);
		DebugLog.logDebug("SoundPrefActivity","pushOn:"+iSetParam);
	    HttpURLConnection con = null;
	    // Stays -1 unless a 2xx status is received, which is what every catch branch returns.
	    Integer result = -1;
	    StringBuilder sb = new StringBuilder();
	    sb.append(getRootUrl() + "/android_api/");
	    sb.append(iPushKey);
	    try {
	      URL url = new URL(sb.toString());
	      con = (HttpURLConnection)url.openConnection();

	      con.setRequestMethod("POST");
	      con.setDoOutput(true);
	      // Only the connect wait is limited to 30 seconds; no read timeout is set.
	      con.setConnectTimeout(30000);

	      OutputStream out = con.getOutputStream();
	      StringBuilder paramStr = new StringBuilder();
	      paramStr.append("m=");
	      // Uses the MAC held statically in MonfroActivity; if encryption throws, the generic
	      // catch logs it and the result stays -1.
	      paramStr.append(URLEncoder.encode(KeyEncryptor.encryptPayload(MonfroActivity.macAddress) , "UTF-8").toString());
	      paramStr.append("&");
	      paramStr.append("on=" + iSetParam);
	      DebugLog.logDebug("SoundPrefActivity","push_config post:" + paramStr.toString());
	      PrintStream ps = new PrintStream(out);
	      ps.print(paramStr.toString());
	      ps.close();

	      int status = con.getResponseCode();

	      // Any 2xx counts as success here, unlike the GCM post, which accepts only 200.
	      if ((200 <= status) && (status < 300)) {
	        result = 0;
	        InputStreamReader inReader = new InputStreamReader(con.getInputStream());
	        BufferedReader bufReader = new BufferedReader(inReader, 8192);
	        String line = null;
	        // the response body is read and discarded
	        while ((line = bufReader.readLine()) != null) {
	        }
	        bufReader.close();
	        inReader.close();
	        Log.d("SoundPrefActivity" , iPushKey+" result: " + result);
	      } else {
	        Log.d("SoundPrefActivity" , iPushKey+" url: " + url.toString());
	        Log.d("SoundPrefActivity" , iPushKey+" resCode: " + status);
	        result = -1;
	      }
	    }
	    catch (SocketTimeoutException tex)
	    {
	      Log.e("SoundPrefActivity", tex.getMessage(), tex);
	    } catch (MalformedURLException e) {
	      Log.e("SoundPrefActivity", e.getMessage(), e);
	    } catch (IOException e) {
	      Log.e("SoundPrefActivity", e.getMessage(), e);
	    } catch (Exception e) {
	      Log.e("SoundPrefActivity", e.getMessage(), e);
	    } finally {
	      if (con != null) {
	        con.disconnect();
	      }
	    }

		return result;
	}
	

	/**
	 * Taken from the default SharedPreferences in onCreate; the change listener is added to it in
	 * onResume and removed in onPause.
	 */
	private SharedPreferences preferences;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_sound);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Uses the same environment-code mapping as GCMIntentService.buildRootUrl, but works it out
	 * again on every call.
	 */
	private String getRootUrl(){
		int envCode = DeviceUtil.getEnvironment();
		String str = "";
		str += "http://";
		if(envCode == 0){
			str += "dev.game.example/app_google";
		}else if(1 == envCode ){
			str += "stg.game.example";
		}else if(2 == envCode ){
			str += "game.example";
		}else{
			str += "game.example";
		}
        Log.d("getRootURL" ,str);
			return str;

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so changes made while the screen is paused
		// start no server call.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.d(getClass().getName(), "onPreferenceClick() start");

		//DL処理
		CallbackTask task1 = new CallbackTask(
			 new ShowProgressDialogTask(this),
			 new SetupAlarmTask(this));
		task1.execute();

		Log.d(getClass().getName(), "onPreferenceClick() end");
		// Returning false leaves the click open to the preference's default handling after the
		// task is started.
		return false;
	}


	@Override
	protected void onResume() {
		super.onResume();
		preferences.registerOnSharedPreferenceChangeListener(this);

	    preferences.getAll();
		
	    // The click listener is set again on each resume; setting it again replaces the earlier
	    // one.
	    Preference dl = findPreference("dl_again");
	    dl.setOnPreferenceClickListener(this);
	    
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    	if ((sharedPreferences != null) && (key != null)) {
    		Map<String, ?> allEntries = sharedPreferences.getAll();
    		Object objParam = allEntries.get(key);
    		SharedPreferences preferences = findPreference(key).getSharedPreferences();
    		// Only checkbox keys with the "chk_" prefix start a server update, and the text after
    		// the prefix becomes the API name.
    		if (key.substring(0, 4).equals("chk_")) {
    			//個別プッシュ通知ON/OFF
    			String iPushKey = key.substring(4);
    			String iSetParam = "";
    			// The stored Boolean is compared as text, so true maps to "1" and anything else to
    			// "0". For example, checking "chk_event" starts ParamLoaderTask with ("event",
    			// "1").
    			if (objParam.toString().equals("true")) {
    				iSetParam = "1";
    			} else {
    				iSetParam = "0";
    			}
    			new ParamLoaderTask(this).execute(iPushKey,iSetParam);

    		}

    	}

    }


    

}
