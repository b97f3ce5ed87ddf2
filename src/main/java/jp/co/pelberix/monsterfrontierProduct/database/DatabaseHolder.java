/*
 * Opens the encrypted order database for one caller at a time: the constructor builds a
 * DatabaseHelper and opens it at once in read or write mode. The passphrase is the SHA-256 digest
 * of the device MAC address from DeviceUtil. Callers use the public database field directly and
 * must call close when they are done.
 */
package jp.co.pelberix.monsterfrontierProduct.database;

import android.content.Context;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

import jp.co.pelberix.monsterfrontierProduct.download.CryptoUtil;
import jp.co.pelberix.monsterfrontierProduct.download.DebugLog;
import jp.co.pelberix.monsterfrontierProduct.download.DeviceUtil;

/**
 * ゲームと購入確認接続用のDB
 *
 */
public class DatabaseHolder {

    private static final String TAG = DatabaseHolder.class.getSimpleName();
    public SQLiteDatabase database;
    private final DatabaseHelper helper;
    private boolean writable = false;
    private Context context;


    public DatabaseHolder(Context context, boolean writable) {
        this.context = context;
        this.writable = writable;
        helper = new DatabaseHelper(context);
        openDatabase();
    }

    /**
     * DBオープン（鍵はMACアドレスのSHA-256）
     */
    private void openDatabase() {

        // The key is derived anew on each open, so a database created earlier only opens if this
        // returns the same address.
        String macAddress = DeviceUtil.getMacAddress(context);

        DebugLog.logDebug(TAG, "macAddress loaded");

        if (database == null) {

            if (this.writable) {
                DebugLog.logDebug(TAG + ":establishDb() writable db", "");
                database = helper.getWritableDatabase(CryptoUtil.digest(macAddress, "SHA-256"));
            } else {
                DebugLog.logDebug(TAG + ":establishDb() Readable db", "");
                database = helper.getReadableDatabase(CryptoUtil.digest(macAddress, "SHA-256"));
            }
        }
    }


    /**
     * DBとじる
     */
    public void close() {
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
            // After close the field is null, so any later use of database on this holder fails;
            // open a new holder instead.
            database = null;
        }
    }
}
