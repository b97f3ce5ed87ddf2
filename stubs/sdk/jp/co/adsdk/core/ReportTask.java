/*
 * Stand-in for the conversion SDK's sender: requests each report URL it is given.
 */
package jp.co.adsdk.core;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportTask extends AsyncTask<String, Void, Void> {
    private final TrackingConfig config;

    public ReportTask(TrackingConfig config) {
        this.config = config;
    }

    @Override
    protected Void doInBackground(String... urls) {
        for (String url : urls) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                Log.d("ReportTask", config.getAppName() + " " + url + " : " + con.getResponseCode());
                con.disconnect();
            } catch (IOException e) {
                Log.e("ReportTask", url + " : " + e.getMessage());
            }
        }
        return null;
    }
}
