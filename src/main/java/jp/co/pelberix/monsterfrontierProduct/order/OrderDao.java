/*
 * Reads and writes rows of the orders table for purchase records, opening a fresh DatabaseHolder
 * for every call and closing it before returning. Both queries map each row to an OrderRecord by
 * column position, and return null rather than an empty list when nothing matches. insertOrder
 * stores a new row with completion_flg 0, and completeOrder later sets it to 1 for every row with
 * the given order_id, which removes those rows from getUncompletedOrders. Each write runs in a
 * transaction that commits only when every step before setTransactionSuccessful succeeds.
 */
package jp.co.pelberix.monsterfrontierProduct.order;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import jp.co.pelberix.monsterfrontierProduct.OrderRecord;
import jp.co.pelberix.monsterfrontierProduct.database.DatabaseHolder;
import jp.co.pelberix.monsterfrontierProduct.download.DebugLog;

public class OrderDao {

    private static final String TAG = InfoKeys.class.getSimpleName();

    /**
     * Code relies on these positions: the selections use entries 4 and 1, and row mapping reads
     * cursor columns 0 to 4 in this order, so reordering the array changes which field receives
     * which value.
     */
    public static String[] ORDER_COLUMNS = {"_id", "order_id", "singnedData", "signature", "completion_flg"};



    /**
     * 完了フラグが立っていないオーダ情報を取得
     * @param context
     * @return
     */
    public ArrayList getUncompletedOrders(Context context) {

        ArrayList orders = null;
        DatabaseHolder databaseHolder = null;

        Cursor cursor = null;
        try {
            // Opened read-only because this method only queries.
            databaseHolder = new DatabaseHolder(context, false);
            cursor = databaseHolder.database.query(
                    "orders",
                    ORDER_COLUMNS,
                    ORDER_COLUMNS[4] + " = ? ",
                    new String[]{"0"},
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {

                orders = new ArrayList();

                // The loop runs getCount times after moveToFirst and advances one row per pass, so
                // each matching row is read once.
                cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); i++) {

                    OrderRecord aOrder = new OrderRecord();
                    aOrder.id = cursor.getInt(0);
                    aOrder.orderId = cursor.getString(1);
                    aOrder.signedData = cursor.getString(2);
                    aOrder.signature = cursor.getString(3);
                    aOrder.completionFlag = cursor.getInt(4);

                    orders.add(aOrder);
                    cursor.moveToNext();
                }
            } else {
                orders = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHolder != null) {
                databaseHolder.close();
            }
        }
        return orders;
    }


    /**
     * OrderIdを元にレコードを取得
     * @param context
     * @param orderId
     * @return
     */
    public ArrayList getOrdersByOrderId(Context context, final String orderId) {

        DebugLog.logDebug("---------- getOrderAll -------", "getOrderAll");

        ArrayList orders = null;
        DatabaseHolder databaseHolder = null;

        Cursor cursor = null;
        try {
            databaseHolder = new DatabaseHolder(context, false);
            cursor = databaseHolder.database.query(
                    "orders",
                    ORDER_COLUMNS,
                    ORDER_COLUMNS[1] + " = ? ",
                    new String[]{orderId},
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {

                orders = new ArrayList();

                cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); i++) {

                    OrderRecord aOrder = new OrderRecord();
                    aOrder.id = cursor.getInt(0);
                    aOrder.orderId = cursor.getString(1);
                    aOrder.signedData = cursor.getString(2);
                    aOrder.signature = cursor.getString(3);
                    aOrder.completionFlag = cursor.getInt(4);

                    orders.add(aOrder);
                    cursor.moveToNext();
                    DebugLog.logDebug("------------- all data !!! ---------", "id:" + aOrder.id
                                    + ",orderId:" + aOrder.signedData
                                    + ", productId:" + aOrder.signature
                                    + ", completionFlg:" + aOrder.completionFlag
                    );
                }
            } else {
                orders = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHolder != null) {
                databaseHolder.close();
            }
        }
        return orders;
    }


    /**
     * オーダーと情報のキーを格納
     * @param context
     * @param order
     */
    public void insertOrder(Context context, OrderRecord order) {

        //オーダーごとセーブ
        DatabaseHolder databaseHolder = null;

        try {
            databaseHolder = new DatabaseHolder(context, true);

            databaseHolder.database.beginTransaction();

            info.guardianproject.database.sqlcipher.SQLiteStatement insert;

            // _id is left out so the table assigns it; completion_flg is bound to 0, so every new
            // row starts uncompleted whatever completionFlag the record holds.
            final String INSERT_SQL = "insert into orders(order_id,singnedData, signature, completion_flg) values (?,?, ?, ?)";
            insert = databaseHolder.database.compileStatement(INSERT_SQL);

            insert.bindString(1, order.orderId);
            insert.bindString(2, order.signedData);
            insert.bindString(3, order.signature);
            insert.bindLong(4, 0);


            insert.executeInsert();

            // Without this call endTransaction rolls back, so a failure in binding or inserting
            // leaves no row.
            databaseHolder.database.setTransactionSuccessful();
        } catch (Exception e) {
            if (e != null) {
                Log.e(getClass().getName(), e.getMessage());
            }
        } finally {
            databaseHolder.database.endTransaction();
            if (databaseHolder != null) {
                databaseHolder.close();
            }
        }
    }

    /**
     * 完了フラグを立てる
     * @param context
     * @param orderId
     */
    public void completeOrder(Context context, final String orderId) {

        //オーダーごとセーブ
        DatabaseHolder databaseHolder = null;

        try {
            databaseHolder = new DatabaseHolder(context, true);

            databaseHolder.database.beginTransaction();

            info.guardianproject.database.sqlcipher.SQLiteStatement update;

            // Updates every row with this order_id; when none matches, nothing changes and no
            // error is raised.
            final String UPDATE_SQL = "update orders set completion_flg = ? where order_id = ?";
            update = databaseHolder.database.compileStatement(UPDATE_SQL);

            // The value 1 marks the order complete, which getUncompletedOrders excludes by asking
            // only for 0.
            update.bindLong(1, 1);
            update.bindString(2, orderId);

            update.execute();

            databaseHolder.database.setTransactionSuccessful();
        } catch (Exception e) {
            if (e != null) {
                Log.e(getClass().getName(), e.getMessage());
                e.printStackTrace();
            }
        } finally {
            databaseHolder.database.endTransaction();
            if (databaseHolder != null) {
                databaseHolder.close();
            }
        }
    }

}
