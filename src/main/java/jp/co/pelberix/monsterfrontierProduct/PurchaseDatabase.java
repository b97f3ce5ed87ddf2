/*
 * Keeps purchase history in a SQLite table keyed by order id. updatePurchase replaces the row for
 * its order, so a newer state for the same order overwrites the older one. It then counts the rows
 * of that product that are in state PURCHASED. Calls are synchronized on the instance, and close
 * releases the helper's database.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Purchase history kept on the device: one row per order, with the state the store last gave it.
 */
class PurchaseDatabase {
    private final SQLiteOpenHelper helper;

    PurchaseDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, "purchase.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // state holds PurchaseState.ordinal(), so reordering that enum would change the
                // meaning of stored rows.
                db.execSQL("create table history (order_id text primary key, state integer, product_id text, purchase_time integer, developer_payload text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * @return how many of productId are owned after this change
     */
    synchronized int updatePurchase(String orderId, String productId, PurchaseState state, long purchaseTime, String developerPayload) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        values.put("state", state.ordinal());
        values.put("product_id", productId);
        values.put("purchase_time", purchaseTime);
        values.put("developer_payload", developerPayload);
        // replace removes any row with the same order_id first. For example, order A stored as
        // PURCHASED and then as REFUNDED leaves a single refunded row, and the count drops by one.
        db.replace("history", null, values);
        Cursor cursor = db.rawQuery("select count(*) from history where product_id = ? and state = ?",
                new String[] { productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) });
        try {
            // count(*) always yields one row, so moveToFirst has data; the count is 0 when no row
            // of the product is purchased.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    void close() {
        helper.close();
    }
}
