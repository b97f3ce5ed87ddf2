/*
 * Opens a SQLCipher-encrypted database named "gangroad" at schema version 1 and builds its schema
 * from an asset script when the database is first created. onCreate hands the new database to
 * runSqlScript, which reads create_table.sql as UTF-8 and executes each non-blank trimmed line as
 * one SQL statement, so every statement in that script must fit on a single line. onUpgrade is
 * empty, so raising the version passed to the super constructor changes no tables.
 */
package jp.co.pelberix.monsterfrontierProduct.database;

import android.content.Context;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;
import info.guardianproject.database.sqlcipher.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import jp.co.pelberix.monsterfrontierProduct.download.DebugLog;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    public Context context;

    public DatabaseHelper(Context context) {
        // The open helper compares version 1 with the stored version to choose between onCreate
        // and onUpgrade; the null factory selects the default cursor.
        super(context, "gangroad", null, 1);
        this.context = context;
    }

    // アセットのSQLファイルを1行ずつ実行
    private void runSqlScript(SQLiteDatabase database, String filePath) {

        InputStream strm = null;
        Reader rdr = null;
        BufferedReader brdr = null;

        try {
            // An IOException while opening or reading is logged and swallowed, so statements
            // already executed stay applied and the caller is not told that the script stopped
            // early.
            strm = context.getAssets().open(filePath);
            rdr = new InputStreamReader(strm, "UTF-8");
            brdr = new BufferedReader(rdr);

            for (; ; ) {

                String line = brdr.readLine();
                if (line == null)
                    break;

                // Trimming turns whitespace-only lines into empty strings, which are skipped
                // instead of being passed to execSQL.
                line = line.trim();
                if (line.length() > 0)
                    database.execSQL(line);
            }

        } catch (IOException ie) {
            DebugLog.logError(TAG, ie.getMessage(), ie);
        } finally {
            if (strm != null) {
                try {
                    strm.close();
                } catch (IOException e) {
                    DebugLog.logError(TAG, e.getMessage(), e);
                }
            }

            if (rdr != null) {
                try {
                    rdr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (brdr != null) {
                try {
                    brdr.close();
                } catch (IOException e) {
                    DebugLog.logError(TAG, e.getMessage(), e);
                }
            }
        }
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
			  runSqlScript(database, "create_table.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

}
